/*
 * Binds meetings under review to rows showing name, location, creation time and banner, and gives
 * each row a pop-out menu with a single View action. The one open menu is held in m_content.
 * Opening a menu, dismissing it, or rebinding any row posts a HidePopEntity on the default
 * EventBus, and onEventMainThread hides the menu still attached to a row. The constructor
 * registers with the bus, and the owner must call unregisterEventBus to release it. The View
 * action picks MeetingManageNewActivity or MeetingDetailActivity from the record's audit_Status.
 */
package cn.galvorix.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingManageNewActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 审核中的会议列表
 */
public class MyMeetingCheckListAdapter extends BaseAdapter {

	/* 当前弹出的操作菜单 */
	private View m_content;
	private LayoutInflater mInflater;
	private List<ImsMeetingDetail> m_data;
	private BaseActivity m_context;
	private MyApplication m_application;

	/**
	 * Delivery is synchronous under the default thread mode, so a post returns only after the
	 * current menu is hidden. An id of "-2" picks the fast hide and any other id the animated one.
	 * A menu already detached from its row is ignored.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		if (m_content != null && m_content.getParent() != null) {
			if ("-2".equals(model.getId())) {
				CMTool.hideToolsFast(m_context, m_content);
			} else {
				CMTool.hideTools(m_context, m_content);
			}
		}
	}

	public MyMeetingCheckListAdapter(BaseActivity context,
			List<ImsMeetingDetail> list) {
		this.m_data = list;
		this.m_context = context;
		this.mInflater = LayoutInflater.from(this.m_context);
		m_application = (MyApplication) m_context.getApplication();
		// isRegistered prevents the exception EventBus throws when the same subscriber registers a
		// second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Call this when the adapter is discarded, so the bus stops holding this adapter and its
	 * activity.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// On first use the row is inflated and its views cached in a tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.list_my_meeting_item,
					null);
			holder.m_textMeetingName = (TextView) convertView
					.findViewById(R.id.text_meeting_title);
			holder.m_textAddressTime = (TextView) convertView
					.findViewById(R.id.text_address_time);
			holder.m_imageMore = (ImageView) convertView
					.findViewById(R.id.image_more);
			holder.m_imageMeeting = (ImageView) convertView
					.findViewById(R.id.image_meeting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImsMeetingDetail imsMeeting = m_data.get(position);

		holder.m_textMeetingName.setText(imsMeeting.base_Name);

		// The province loses "省" and "市" and the city loses "市", only for the comparison. "上海市"
		// and "上海市" both give "上海", so only "上海市|<time>" is shown. When the stripped names differ,
		// the province is printed followed by the city.
		String pro = imsMeeting.province.replace("省", "").replace("市", "").trim();

		String ci = imsMeeting.city.replace("市", "").trim();

		if (pro.equals(ci)) {
			holder.m_textAddressTime
					.setText(imsMeeting.province
							+ "|"
							+ CMTool.getUnyearTime(CMTool
									.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		} else {
			holder.m_textAddressTime
					.setText(imsMeeting.province
							+ imsMeeting.city
							+ "|"
							+ CMTool.getUnyearTime(CMTool
									.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		}
		// Hides any open menu on every bind, so a recycled row never carries a menu from another
		// position.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;

		holder.m_imageMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, imsMeeting, position);
			}
		});

		// A banner that is empty after trimming takes the placeholder branch below.
		String szPic = m_data.get(position).banner.trim();

		// The placeholder is set first so a reused row does not briefly show the previous
		// meeting's banner.
		holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		if (!"".equals(szPic)) {
			// The URL is sized for a 120×80 dp slot, converted to pixels.
			String szSrcPic = m_application.GetUrlImage(szPic,
					CMTool.dip2px(120), CMTool.dip2px(80));

			holder.m_imageMeeting.setTag(szSrcPic);

			if (!TextUtils.isEmpty(szSrcPic)) {
				// If the loader throws, the placeholder stays and the error does not escape
				// getView.
				try {
					ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szSrcPic);
				} catch (Exception e) {
					holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
				}
			}
		} else {
			holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		}

		return convertView;
	}

	/**
	 * Posting before m_content is reassigned hides the previous menu first, so only one menu is
	 * open. The menu is the screen width minus 90 dp, full height, and is appended to the row,
	 * whose root must be a ViewGroup.
	 */
	private void showMore(View convertView, final ImsMeetingDetail result,
			final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		m_content = mInflater.inflate(R.layout.list_item_my_meeting_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool
				.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_context, m_content);

		LinearLayout layoutNone = (LinearLayout) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.layout_none);
		TextView textDetial = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_contact);
		TextView textCancel = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_collect);
		TextView textCheck = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_check);

		// Only the contact slot is used, relabelled View; the collect and check slots are hidden.
		textDetial.setText("查看");
		textCancel.setVisibility(View.GONE);
		textCheck.setVisibility(View.GONE);
		// Tapping outside the buttons hides the menu and rebinds all rows.
		layoutNone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				notifyDataSetChanged();
			}
		});

		textDetial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// An audit_Status of 0 or -1 opens the detail page with manage=true; any other
				// status opens the management screen with the id and the record as "meeting". For
				// example, status 1 leads to MeetingManageNewActivity and -1 to
				// MeetingDetailActivity.
				if (0 != result.audit_Status && -1 != result.audit_Status) {
					Intent intent = new Intent(m_context,
							MeetingManageNewActivity.class);
					intent.putExtra("meetingid", result.base_Id);
					Bundle bundle = new Bundle();
					bundle.putParcelable("meeting", result);
					intent.putExtras(bundle);
					m_context.jumpActivity(intent);
				} else {
					Intent intent = new Intent(m_context,
							MeetingDetailActivity.class);
					intent.putExtra("meetingid", result.base_Id);
					intent.putExtra("manage", true);
					m_context.jumpActivity(intent);
				}
			}
		});

	}

	/**
	 * A cache of the row's views, stored as the convertView tag.
	 */
	private final class ViewHolder {
		public TextView m_textMeetingName, m_textAddressTime;
		public ImageView m_imageMore, m_imageMeeting;
	}
}

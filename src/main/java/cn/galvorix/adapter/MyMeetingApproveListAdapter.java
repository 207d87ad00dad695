/*
 * Binds a list of ImsMeetingDetail records to rows showing name, location, creation time and
 * banner, and gives each row a pop-out action menu with Edit and Manage. Only one menu is tracked,
 * in m_content. Opening a menu, dismissing it, or rebinding any row posts a HidePopEntity on the
 * default EventBus, and onEventMainThread hides whatever menu is still attached. The constructor
 * registers the adapter with the bus, so the owner must call unregisterEventBus to release it.
 * Both menu buttons start a new screen and pass the row's record as a Parcelable.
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
import cn.galvorix.activity.mine.mymeeting.MeetingManageNewActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyMeetingApproveListAdapter extends BaseAdapter {

	/* 当前弹出的操作菜单 */
	private View m_content;
	private LayoutInflater mInflater;
	private List<ImsMeetingDetail> m_data;
	private BaseActivity m_context;
	private MyApplication m_application;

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

	public MyMeetingApproveListAdapter(BaseActivity context,
			List<ImsMeetingDetail> list) {
		this.m_data = list;
		this.m_context = context;
		this.mInflater = LayoutInflater.from(this.m_context);
		m_application = (MyApplication) m_context.getApplication();
		// The isRegistered guard avoids the exception EventBus throws when the same subscriber
		// registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * The owner calls this when the adapter is discarded; otherwise the bus keeps holding this
	 * adapter and, through it, the activity.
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
		// A new row is inflated and its child views cached in a ViewHolder tag once; recycled rows
		// reuse that tag.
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

		final ImsMeetingDetail imsMeeting = this.m_data.get(position);

		holder.m_textMeetingName.setText(imsMeeting.base_Name);

		// Suffixes are stripped only for the comparison, so a municipality is not printed twice.
		// Province "北京市" and city "北京市" both become "北京", giving "北京市|<time>". "广东省" and "广州市"
		// become "广东" and "广州", which differ, giving "广东省广州市|<time>".
		String pro = imsMeeting.province.replace("省", "").replace("市", "").trim();

		String ci = imsMeeting.city.replace("市", "").trim();

		if (pro.equals(ci)) {
			holder.m_textAddressTime
					.setText(imsMeeting.province
							+ "|"
							+ CMTool
									.getUnyearTime(CMTool
											.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		} else {
			holder.m_textAddressTime
					.setText(imsMeeting.province
							+ imsMeeting.city
							+ "|"
							+ CMTool
									.getUnyearTime(CMTool
											.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		}

		// Every bind hides any open menu, so a recycled row never keeps a menu that was opened for
		// another position.
		EventBus.getDefault().post(new HidePopEntity());
		// The click listener needs the row view, because the menu is added to it as a child.
		final View finalConvertView = convertView;

		holder.m_imageMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showMore(finalConvertView, imsMeeting, position);
			}
		});

		String szPic = "";
		// Emptiness is checked before trimming; an empty banner leaves szPic as "" and takes the
		// placeholder branch.
		if (!StringUtils.isEmpty(this.m_data.get(position).banner)) {
			szPic = this.m_data.get(position).banner.trim();
		}

		// The placeholder is set first so a reused row does not show the previous meeting's banner
		// while the new one loads.
		holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		if (!"".equals(szPic)) {
			// Requests a URL sized for a 120×80 dp slot, converted to pixels.
			String szSrcPic = m_application.GetUrlImage(szPic,
					CMTool.dip2px(120), CMTool.dip2px(80));

			holder.m_imageMeeting.setTag(szSrcPic);
			
			if (!TextUtils.isEmpty(szSrcPic)) {
				// If the loader throws, the row falls back to the placeholder instead of the error
				// escaping getView.
				try {
					ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szSrcPic);
				} catch (Exception e) {
					holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
				}
			}
		}else{
			holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		}
		
		
		return convertView;
	}



	/**
	 * Posting first hides the open menu before m_content is replaced, so at most one menu is
	 * visible. The new menu is the screen width minus 90 dp, full height, and is added to the row,
	 * whose root must therefore be a ViewGroup.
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

		// The shared menu layout's contact and collect slots are relabelled Edit and Manage here,
		// and the check slot is hidden.
		LinearLayout layoutNone = (LinearLayout) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.layout_none);
		TextView textEdit = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_contact);
		TextView textManage = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_collect);
		TextView textCheck = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,
				R.id.text_check);

		textEdit.setText("编辑");
		textManage.setText("管理");
		textCheck.setVisibility(View.GONE);
		// Tapping outside the buttons hides the menu and rebinds every row; each rebind posts
		// another hide.
		layoutNone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				notifyDataSetChanged();
			}
		});

		// Opens the management screen with the meeting id as an extra and the whole record as the
		// "meeting" Parcelable, sliding in from the right.
		textManage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				Intent intent = new Intent(m_context,
						MeetingManageNewActivity.class);
				intent.putExtra("meetingid", result.base_Id);
				Bundle bundle = new Bundle();
				bundle.putParcelable("meeting", result);
				intent.putExtras(bundle);
				m_context.startActivity(intent);
				m_context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// Opens the posting screen with the record as "model" and isDraf set to false.
		textEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				Intent intent = new Intent(m_context,
						MyMeetingPostMeetingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("model", result);
				intent.putExtra("isDraf", false);
				intent.putExtras(bundle);
				m_context.startActivity(intent);
				m_context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public TextView m_textMeetingName, m_textAddressTime;
		public ImageView m_imageMore, m_imageMeeting;
	}
}

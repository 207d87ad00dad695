/*
 * Lists a user's meetings (ImsMeetingDetail rows) with a "more" button that adds an action panel
 * over the row. The panel offers edit, delete and view-comments actions, reported through
 * ICustomListener with codes 1, 2 and 3. Only the latest panel is tracked, in m_content, and any
 * HidePopEntity posted on the default EventBus hides it. The adapter posts one whenever a row is
 * bound, before a new panel opens, and on every panel click. The constructor registers the adapter
 * with EventBus, so the owner calls unregisterEventBus to stop it receiving events.
 */
package cn.galvorix.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyMeetingReturnListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImsMeetingDetail> m_data;
	private MyApplication m_application;

	private BaseActivity m_context;
	/**
	 * Holds the most recently opened action panel, or null before any is opened. The subscriber
	 * checks getParent, so a panel no longer attached to a row is left alone.
	 */
	private View m_content;
	private ICustomListener m_listener;

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		if (m_content != null && m_content.getParent() != null) {
			// An id of "-2" selects CMTool.hideToolsFast, and any other id selects
			// CMTool.hideTools.
			if ("-2".equals(model.getId())) {
				CMTool.hideToolsFast(m_context, m_content);
			} else {
				CMTool.hideTools(m_context, m_content);
			}
		}
	}

	public MyMeetingReturnListAdapter(BaseActivity context, List<ImsMeetingDetail> list, ICustomListener listener) {
		m_data = list;
		m_context = context;
		m_listener = listener;
		mInflater = LayoutInflater.from(m_context);
		m_application = (MyApplication) m_context.getApplication();
		// The isRegistered check matters because EventBus throws if the same subscriber registers
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Every row uses the fixed list_my_meeting_item layout. Its views are cached in a
			// holder stored as the row's tag, so recycled rows skip findViewById.
			convertView = mInflater.inflate(R.layout.list_my_meeting_item, null);
			holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
			holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
			holder.m_imageMore = (ImageView) convertView.findViewById(R.id.image_more);
			holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImsMeetingDetail imsMeeting = m_data.get(position);
		holder.m_textMeetingName.setText(imsMeeting.base_Name);
		// Same place rule as the meeting list: "省"/"市" are stripped from province and "市" from
		// city, and if they then match only the province is shown. The time shown here is
		// base_CreateTime.
		String province = imsMeeting.province.replace("省", "").replace("市", "").trim();
		String city = imsMeeting.city.replace("市", "").trim();
		if (province.equals(city)) {
			holder.m_textAddressTime.setText(imsMeeting.province + "|"
					+ CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		} else {
			holder.m_textAddressTime.setText(imsMeeting.province + imsMeeting.city + "|"
					+ CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		}
		// Posting a hide event on every bind closes any open panel whenever the list redraws or
		// scrolls.
		EventBus.getDefault().post(new HidePopEntity());
		// The listener captures this final copy, so "more" opens the panel on the row being bound
		// now.
		final View finalConvertView = convertView;
		holder.m_imageMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, imsMeeting, position);
			}
		});

		String szPic = m_data.get(position).banner.trim();
		// The placeholder is set before loading, so a recycled row does not keep the previous
		// meeting's banner.
		holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		if (!"".equals(szPic)) {
			// The URL comes from GetUrlImage for a 120 by 80 dp target and is stored as the view's
			// tag. If the loader throws, the placeholder is shown instead.
			String szSrcPic = m_application.GetUrlImage(szPic, CMTool.dip2px(120), CMTool.dip2px(80));
			holder.m_imageMeeting.setTag(szSrcPic);
			if (!TextUtils.isEmpty(szSrcPic)) {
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

	private final class ViewHolder {
		public TextView m_textMeetingName;
		public TextView m_textAddressTime;
		public ImageView m_imageMore;
		public ImageView m_imageMeeting;
	}

	private void showMore(View convertView,
                          final ImsMeetingDetail result,
                          final int position) {
		// @Subscribe uses the default posting thread mode, so this event is handled before post
		// returns. The previous panel is therefore hidden while m_content still refers to it,
		// before the field is replaced below.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = mInflater.inflate(R.layout.list_item_my_meeting_more, null);
		// The panel is the screen width minus 90 dp and fills the row's height. It is added as a
		// child of the row, so the row's root view must be a ViewGroup.
		m_content.setLayoutParams(
				new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_content);

		CMTool.showTools(m_context, m_content);
		LinearLayout layoutNone = cn.galvorix.utils.ViewHolder.get(m_content, R.id.layout_none);
		TextView textEdit = cn.galvorix.utils.ViewHolder.get(m_content, R.id.text_contact);
		TextView textCancel = cn.galvorix.utils.ViewHolder.get(m_content, R.id.text_collect);
		TextView textCheck = cn.galvorix.utils.ViewHolder.get(m_content, R.id.text_check);
		textCheck.setText("查看意见");
		textEdit.setText("编辑");
		textCancel.setText("删除");
		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// Tapping the empty area closes the panel and rebinds the rows, and each rebind
				// also posts a hide event from getView.
				notifyDataSetChanged();
			}
		});

		// Each action first hides the panel, then calls the listener with its code, the meeting
		// and its position. text_collect sends delete (2), text_check sends view comments (3) and
		// text_contact sends edit (1).
		textCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(2, result, position);
			}
		});

		textCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(3, result, position);
			}
		});

		textEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(1, result, position);
			}
		});
	}
}

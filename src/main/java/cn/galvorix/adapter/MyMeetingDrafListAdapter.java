/*
 * Binds draft meetings to rows showing name, location, creation time and banner, and gives each
 * row a pop-out menu with Edit and Delete. Neither button starts a screen itself. Each hands the
 * record and its list position to the ICustomListener supplied at construction, with code 1 for
 * edit and 2 for delete. The one open menu lives in m_content and is hidden through HidePopEntity
 * posts on the default EventBus, which the constructor subscribes to. The owner must call
 * unregisterEventBus to release the adapter.
 */
package cn.galvorix.adapter;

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
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 草稿箱
 */
public class MyMeetingDrafListAdapter extends BaseAdapter {

	/* 当前弹出的操作菜单 */
	private View m_content;
	private LayoutInflater mInflater;
	private List<ImsMeetingDetail> m_data;
	private BaseActivity m_context;
	private MyApplication m_application;
	private ICustomListener m_listener;

	/**
	 * Runs synchronously for each post. An id of "-2" picks the fast hide and any other id the
	 * animated one. A menu no longer attached to a row is skipped.
	 */
	@Subscribe
    public void onEventMainThread(HidePopEntity model) {
        if (m_content != null && m_content.getParent() != null) {
        	if ("-2".equals(model.getId())) {
        		CMTool.hideToolsFast(m_context, m_content);
			}else {
				CMTool.hideTools(m_context, m_content);
			}
        }
    }
	/**
	 * The listener is called from the menu buttons without a null check, so a working listener has
	 * to be passed here.
	 */
	public MyMeetingDrafListAdapter(BaseActivity context,
			List<ImsMeetingDetail> list,ICustomListener listener) {
		this.m_data = list;
		this.m_context = context;
		this.m_listener = listener;
		this.mInflater = LayoutInflater.from(this.m_context);
		this.m_application = (MyApplication) m_context.getApplication();
		// isRegistered avoids the exception EventBus throws on a duplicate registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
	    }
	}

	/**
	 * The owner calls this when the list is discarded, so the bus releases this adapter.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return this.m_data.size();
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
		// The row is inflated once and its views are cached in the tag; recycled rows reuse the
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

		final ImsMeetingDetail imsMeeting = this.m_data.get(position);

		holder.m_textMeetingName.setText(imsMeeting.base_Name);
		
		// Example: province "天津市" and city "天津市" both strip to "天津", giving "天津市|<time>". "江苏省"
		// and "南京市" strip to "江苏" and "南京", which differ, giving "江苏省南京市|<time>".
		String pro=imsMeeting.province.replace("省", "").replace("市", "").trim();

		String ci=imsMeeting.city.replace("市", "").trim();
		
		if (pro.equals(ci)) {
			holder.m_textAddressTime
					.setText(imsMeeting.province
							+ "|"
							+ CMTool.getUnyearTime(CMTool
									.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		}else {
			holder.m_textAddressTime
			.setText(imsMeeting.province +imsMeeting.city
					+ "|"
					+ CMTool.getUnyearTime(CMTool
							.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
		}
		// Each bind hides any open menu, so a reused row never shows a menu from another position.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;
		holder.m_imageMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, imsMeeting,position);
			}
		});
		
		// A banner that is empty after trimming falls through to the placeholder branch.
		String szPic = this.m_data.get(position).banner.trim();
		
		// The placeholder is set first so the previous row's banner is not shown while loading.
		holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		if (!"".equals(szPic)) {
			String szSrcPic = m_application.GetUrlImage(szPic,CMTool.dip2px(120), CMTool.dip2px(80));
			
			holder.m_imageMeeting.setTag(szSrcPic);
			
			if (!TextUtils.isEmpty(szSrcPic)) {
				// If loading throws, the row keeps the placeholder.
				try {
					ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szSrcPic);
				} catch (Exception e) {
					holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
				}
			}
		}else {
			holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
		}

		return convertView;
	}


	/**
	 * Posting first hides the current menu before m_content is replaced. The new menu is the
	 * screen width minus 90 dp and is added as a child of the row, which must be a ViewGroup.
	 */
	private void showMore(View convertView,final ImsMeetingDetail result,final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		m_content = this.mInflater.inflate(
				R.layout.list_item_my_meeting_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool
				.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_context, m_content);

		LinearLayout layoutNone = (LinearLayout) cn.galvorix.utils.ViewHolder.get(m_content,R.id.layout_none);
		TextView textEdit = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,R.id.text_contact);
		TextView textCancel = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,R.id.text_collect);
		TextView textCheck = (TextView) cn.galvorix.utils.ViewHolder.get(m_content,R.id.text_check);

		// The contact and collect slots are relabelled Edit and Delete, and the check slot is
		// hidden.
		textEdit.setText("编辑");
		textCancel.setText("删除");
		textCheck.setVisibility(View.GONE);
		// Tapping outside the buttons hides the menu and rebinds all rows.
		layoutNone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				notifyDataSetChanged();
			}
		});
		
		// Delete reports code 2 with the record and its position; this adapter does not change
		// m_data itself.
		textCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(2, result,position);

			}
		});
		// Edit reports code 1 with the same record and position.
		textEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(1, result,position);
			}
		});

	}

	/**
	 * Holds the row's views so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public TextView m_textMeetingName, m_textAddressTime;
		public ImageView m_imageMore, m_imageMeeting;
	}
}

/*
 * Shows each ServerNeedListEntity row with its title and days left until its deadline, and lets a
 * row open an action panel whose buttons depend on m_type. showMore inflates the panel, adds it
 * into the tapped row and keeps it in m_content. Every HidePopEntity posted on the default
 * EventBus reaches onEventMainThread, which hides whatever panel m_content holds. Binding a row,
 * opening a panel and tapping a panel button all post that event, so only the newest panel stays
 * open. Panel buttons report to ICustomListener with an action code, the row entity and its
 * position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerIssueNeedListAdapter extends BaseAdapter {
	private Context m_Context;
	private int m_itemViewResource;
	private LayoutInflater m_listContainer;
	private List<ServerNeedListEntity> m_listItems;
	private ICustomListener m_listener;
	/**
	 * Holds only the most recently opened panel. Opening another panel replaces this reference.
	 */
	private View m_content;
	/**
	 * Chooses the panel buttons in showMore. Values other than "1" to "5" leave the buttons with
	 * their layout text and no click handlers.
	 */
	private String m_type = "";

	public MyServerIssueNeedListAdapter(Context mContext,
			List<ServerNeedListEntity> data, int resource,
			ICustomListener listener, String type) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;

		// EventBus throws if the same object registers twice, which is why the check is here. The
		// bus keeps this adapter and delivers events to it until unregisterEventBus runs.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Acts only while the panel is still attached to a row. An id of "-1" picks the fast hide;
		// any other id picks the normal one.
		if (this.m_content != null) {
			if (this.m_content.getParent() != null) {
				if ("-1".equals(model.getId())) {
					CMTool.hideToolsFast(m_Context, m_content);
				} else {
					CMTool.hideTools(m_Context, m_content);
				}
			}
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final View finalConvertView = convertView;
		final ServerNeedListEntity result = m_listItems.get(position);

		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

		// The more button is hidden when there is no listener, because every panel button calls
		// m_listener.
		if (m_listener == null) {
			m_imageMore.setVisibility(View.GONE);
		} else {
			m_imageMore.setVisibility(View.VISIBLE);
		}

		// Divides by 86,400,000, the milliseconds in a day, and truncates toward zero. 129,600,000
		// gives 1 and the "days left" text. Both 72,000,000 and -72,000,000 give 0 and the "today"
		// text, so only a value of a full day or more below zero shows the expired text.
		long iDay = result.m_ulResttime / (1000 * 60 * 60 * 24);
		if (0 == iDay) {
			m_textTime.setText("今天截止");
		} else if (iDay < 0) {
			m_textTime.setText("已截止");
		} else {
			m_textTime.setText(iDay + "天后截止");
		}
		m_textName.setText(result.m_szTitle);

		// Posting on every bind closes an open panel whenever rows are redrawn or recycled.
		EventBus.getDefault().post(new HidePopEntity());
		m_imageMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	private void showMore(final View convertView, final ServerNeedListEntity result, final int position) {
		// This is posted while m_content still points at the old panel, so the handler hides the
		// old panel and not the new one.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel is the screen width less 90 dp wide. The row's root view must be a ViewGroup
		// for the addView cast to work.
		m_content.setLayoutParams(new LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// Action codes sent to the listener: type "1" sends edit as 1 and delete as 2; types "2"
		// and "5" show only view, code 3; type "3" sends edit as 1 and take-down as 4; type "4"
		// sends return-opinion as 5 and delete as 2.
		if ("1".equals(m_type)) {
			textContact.setText("编辑");
			textCollect.setText("删除");

			textContact.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(1, result, position);
				}
			});
			textCollect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(2, result, position);
				}
			});
		} else if ("2".equals(m_type) || "5".equals(m_type)) {
			textContact.setVisibility(View.GONE);
			textCollect.setText("查看");

			textCollect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(3, result, position);
				}
			});
		} else if ("3".equals(m_type)) {
			textContact.setText("编辑");
			textCollect.setText("下架");

			textContact.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(1, result, position);
				}
			});
			textCollect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(4, result, position);
				}
			});
		} else if ("4".equals(m_type)) {
			textContact.setText("退回意见");
			textCollect.setText("删除");

			textContact.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(5, result, position);
				}
			});
			textCollect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(2, result, position);
				}
			});
		}

		// Tapping the empty area of the panel only dismisses it.
		layoutNone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
	}
}

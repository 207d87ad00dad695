/*
 * Shows each ServerListEntity row with its image, name, first category and a formatted time, and
 * lets a row open an action panel whose buttons depend on m_type. showMore adds the panel into the
 * tapped row and keeps it in m_content. Each HidePopEntity posted on the default EventBus makes
 * onEventMainThread hide that panel. The event is posted on every bind, before each panel opens
 * and on every panel tap, which keeps at most the newest panel showing. Button taps reach
 * ICustomListener as an action code with the entity and position.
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
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerIssueServerListAdapter extends BaseAdapter {
	private Context m_Context;
	private int m_itemViewResource;
	private LayoutInflater m_listContainer;
	private List<ServerListEntity> m_listItems;
	private ICustomListener m_listener;
	/**
	 * Holds only the latest panel. showMore overwrites it, so earlier panels must be hidden before
	 * that happens.
	 */
	private View m_content;
	/**
	 * Picks the panel buttons. Values other than "1" to "5" leave every button with its layout
	 * text and no handler.
	 */
	private String m_type = "";

	public MyServerIssueServerListAdapter(Context mContext, List<ServerListEntity> data, int resource, ICustomListener listener, String type) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_type = type;

		// Guards against the exception EventBus throws on a second register. The adapter keeps
		// receiving events, and stays referenced by the bus, until unregisterEventBus is called.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Hides the panel only if it is still in a row; the id "-1" selects the fast hide.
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
		final ServerListEntity result = m_listItems.get(position);

		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView m_imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);

		// Every panel button calls m_listener, so the more button is shown only when a listener
		// exists.
		if (m_listener == null) {
			m_imageMore.setVisibility(View.GONE);
		} else {
			m_imageMore.setVisibility(View.VISIBLE);
		}

		m_textName.setText(result.base_Name);
		// Writing an empty string when there is no category stops a recycled row from keeping the
		// previous item's type text.
		if (result.kindFirst != null) {
			m_textType.setText(result.kindFirst.base_Name);
		} else {
			m_textType.setText("");
		}

		m_textPrice.setVisibility(View.GONE);
		// The update time is used when present. When base_UpdateTime is null or empty the row
		// falls back to base_CreateTime. Either value is parsed, divided by 1000, then formatted.
		if (StringUtils.isEmpty(result.base_UpdateTime)) {
			m_textCompany.setText(CMTool.getFormatedTime(CMTool.getFormatedTimes(result.base_CreateTime) / 1000));
		} else {
			m_textCompany.setText(CMTool.getFormatedTime(CMTool.getFormatedTimes(result.base_UpdateTime) / 1000));
		}

		ImageLoaderUtil.defaultImage(m_image, result.image);

		// Posting on every bind hides any open panel as rows are redrawn or recycled.
		EventBus.getDefault().post(new HidePopEntity());
		m_imageMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	private void showMore(final View convertView, final ServerListEntity result, final int position) {
		// This is posted before m_content is reassigned, so the handler hides the panel that was
		// open before this one.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel width is the screen width minus 90 dp, at full height. The cast needs a
		// ViewGroup row root.
		m_content.setLayoutParams(new LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
		TextView textCredit = ViewHolder.get(m_content, R.id.text_credit);

		// Types "1", "2", "3" and "5" hide the extra credit button. Edit sends 1, delete 2, view 3
		// and take-down 4.
		if ("1".equals(m_type)) {
			textCredit.setVisibility(View.GONE);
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
			textCredit.setVisibility(View.GONE);
			textContact.setVisibility(View.GONE);
			textCollect.setText("查看");

			textCollect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(3, result, position);
				}
			});
		} else if ("3".equals(m_type)) {
			textCredit.setVisibility(View.GONE);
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
			// Only type "4" shows the third button. Here return-opinion sends 5, delete sends 2
			// and the extra edit button sends 1.
			textCredit.setVisibility(View.VISIBLE);
			textContact.setText("退回意见");
			textCollect.setText("删除");
			textCredit.setText("编辑");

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
			textCredit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(1, result, position);
				}
			});
		}

		// The empty area of the panel just dismisses it.
		layoutNone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
	}
}

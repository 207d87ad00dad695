/*
 * Binds a list of service-demand entries to list rows and manages a pop-out panel with contact and
 * collect actions for each row. getView fills in the title, category, deadline and price, then
 * wires the more icon to showMore. showMore inflates the panel, adds it inside the tapped row and
 * shows it through CMTool. Opening the panel, dismissing it and tapping either action each post a
 * HidePopEntity on the default EventBus. onEventMainThread receives that event and hides whatever
 * panel m_content currently holds, so only the most recently opened panel is tracked. The
 * constructor registers the adapter with EventBus, so the owner must call unregisterEventBus when
 * the list goes away.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 服务需求
 * 
 * 
 */
public class ServerListServerNeedAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<ServerNeedListEntity> m_listItems;
	/**
	 * When null, getView hides the more icon, so the panel actions that call this listener cannot
	 * be reached through that icon.
	 */
	private ICustomListener m_listener;
	/**
	 * The panel added by the latest showMore call. It is null until the first tap and is
	 * overwritten on every tap; the event handler reads it to decide what to hide.
	 */
	private View m_content;

	public ServerListServerNeedAdapter(Context mContext,
			List<ServerNeedListEntity> data, int resource,
			ICustomListener listener) {
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
		this.m_listener = listener;

		// The isRegistered check prevents registering the same subscriber twice, which EventBus
		// rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Until this runs, the default bus keeps a reference to the adapter and, through m_Context, to
	 * its Context.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// The panel is skipped if none has been opened or it is no longer attached to a parent. An
		// id of "-1" selects CMTool.hideToolsFast; any other id uses hideTools.
		if (null != m_content && null != m_content.getParent()) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	@Override
	public int getCount() {
		return m_listItems.size();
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
		if (null == convertView) {
			// Inflating with a null parent means the layout_* attributes on the row's root element
			// are not applied.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		// position indexes m_listItems directly; getCount reports the same list's size, so the two
		// stay in range together.
		final ServerNeedListEntity result = m_listItems.get(position);
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
		TextView textTag = ViewHolder.get(convertView, R.id.text_tag);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);

		// 如果可以编辑
		if (m_listener == null) {
			m_imageMore.setVisibility(View.GONE);
		} else {
			m_imageMore.setVisibility(View.VISIBLE);
		}

		// 是否紧急
		if ("1".equals(result.m_szIsurgent)) {
			// Only the exact string "1" marks an entry as urgent. INVISIBLE rather than GONE keeps
			// the tag's space, so urgent and normal rows line up.
			layoutTag.setVisibility(View.VISIBLE);
		} else {
			layoutTag.setVisibility(View.INVISIBLE);
		}
		m_textName.setText(Html.fromHtml(result.m_szTitle));
		// With kind1 "设计" and kind2 "logo" the text becomes "设计：logo"; when kind2 is empty only
		// kind1 is shown.
		if (StringUtils.isEmpty(result.m_szKind2)) {
			m_textType.setText(result.m_szKind1);
		} else {
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		}

		// 还剩多长时间
		long ndays = result.m_ulResttime / (1000 * 60 * 60 * 24);
		// m_ulResttime is in milliseconds and is divided by 86400000 with truncation toward zero.
		// For example, 36 hours gives 1, so "1天后截止" is shown. Minus 12 hours also gives 0, so it
		// still reads "今天截止"; only more than a full day past the deadline gives a negative value
		// and "已截止".
		if (0 == ndays) {
			m_textTime.setText("今天截止");
		} else if (ndays < 0) {
			m_textTime.setText("已截止");
		} else {
			m_textTime.setText(ndays + "天后截止");
		}

		// 价格
		m_textPrice.setText("￥"
				+ StringUtils.getFormatDouble(result.m_szPrice));
		// Posting on every bind closes any open panel whenever rows are redrawn, for example on
		// scroll or after a data change.
		EventBus.getDefault().post(new HidePopEntity());

		// The anonymous listener needs a final reference to the row that was bound on this call.
		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	/**
	 * 更多操作：联系、收藏
	 */
	private void showMore(final View convertView,
			final ServerNeedListEntity result, final int position) {
		// This is posted before m_content is replaced. A @Subscribe method with no thread mode
		// runs synchronously on the posting thread, so the previous panel is hidden while the
		// field still points to it.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more,
				null);
		// The panel width is the screen width minus CMTool.Dp2Px of 90, and its height matches the
		// row.
		int width = CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90);
		// The cast on the next line requires the root of the row layout to be a ViewGroup. The
		// panel is added to the row itself, not to the list.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

		// Tapping the blank area of the panel only dismisses it.
		layoutNone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		// 联系
		textContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// Code 3 means contact and code 4 means collect; the entity and its position are
				// passed along. The panel is hidden before the listener runs.
				m_listener.onCustomListener(3, result, position);
			}
		});

		// 收藏
		textCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});
	}

}

/*
 * Shows returned supply entries in rows with the title, trade type, an optional cooperation type
 * and a deadline. Each row can open a slide-in overlay whose single action reopens the entry for
 * editing. Rows and overlays behave as in the draft list: binds and overlay taps post
 * HidePopEntity on the default EventBus, and the adapter's subscriber hides the overlay held in
 * m_Content. Edit picks a posting screen from the entry's type and passes the model with draft set
 * to true. The adapter registers on the bus when it is built, so its owner has to call
 * unregisterEventBus.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.mine.mytechnology.PostPatentActivity;
import cn.galvorix.activity.mine.mytechnology.PostServiceActivity;
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMySupplyReturnAdapter extends BaseAdapter
{
	private List<TechnologyModel> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private Context m_Context;
	/**
	 * Holds the latest overlay from showMore, shared by all rows; the subscriber only ever hides
	 * this one.
	 */
	private View m_Content;

	public TechMySupplyReturnAdapter(Context context, List<TechnologyModel> data, int resource)
	{
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = data;

		// Registering the same subscriber twice makes EventBus throw, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Hides the overlay only while it is still attached to a row. An id of "-1" chooses the
		// fast hide; any other id uses the normal hide.
		if (m_Content != null && m_Content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_Content);
			} else {
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}
	
	/**
	 * Must be called by the owner so the bus drops its reference to this adapter and its Context.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused as they are; every field below is set again for the new
		// position.
		if (convertView == null)
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		final TechnologyModel result = m_listItems.get(position);
		TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
		TextView m_textTrading = (TextView) ViewHolder.get(convertView, R.id.text_trading);
		TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
		ImageView m_imgMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

		//数据的传递进行组装
		m_textName.setText(result.m_szTitle);
		m_textType.setText(result.m_szTradeType);

		// An empty or null cooperation type hides the tag, so a reused row does not keep the old
		// text.
		if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		} else {
			m_textTrading.setVisibility(View.GONE);
		}
		// The deadline is scaled by 1000 before formatting; for example, 1600000000 becomes
		// 1600000000000.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));

		// Binding a row asks any visible overlay to hide.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示更多操作
				showMore(finalConvertView, result, position);
			}
		});
		return convertView;
	}

	/**
	 * 显示更多操作（修改）
	 */
	private void showMore(final View convertView, final TechnologyModel result, final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The overlay spans the screen width minus 90dp, converted to pixels by Dp2Px, and the
		// full row height.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		ViewGroup viewGroup = (ViewGroup) convertView;
		viewGroup.addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = (TextView) ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCommit = (TextView) ViewHolder.get(m_Content, R.id.text_collect);
		textUpdate.setText("修改");
		// Only the edit action is offered here; the second slot of the shared overlay layout is
		// hidden.
		textCommit.setVisibility(View.GONE);

		layoutNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				// The type label selects the posting screen. A label other than these three leaves
				// the tap with no effect beyond closing the overlay.
				String szName = result.m_szType;
				if (szName.equals("我有专利"))
				{
					Intent intent = new Intent(m_Context, PostPatentActivity.class);
					// The posting screen is opened in draft mode here too, with the same "draft"
					// and "model" extras as the draft list uses.
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有技术")) {
					Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (szName.equals("我有服务")) {
					Intent intent = new Intent(m_Context, PostServiceActivity.class);
					intent.putExtra("draft", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
}

/*
 * Lists TechnologyModel entries, labelling each row with its trade type and its deadline, or 无截止日期
 * when the deadline is zero. A row's more button opens an action panel whose single action, 修改,
 * opens the Post screen for the entry's type with draft=false and approve=true. The constructor
 * subscribes the adapter to HidePopEntity on the default EventBus. Binds, new panels and panel
 * taps all post one to close the open panel, and m_Content holds the one panel an event can close.
 * Call unregisterEventBus when the adapter is no longer used.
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

/**
 * 审核中的数据
 *
 */
public class TechMySupplyApproveAdapter extends BaseAdapter {
	/**
	 * Cast to BaseActivity in the update action, so it must be one.
	 */
	private Context 			m_Context;
	private LayoutInflater 		m_listContainer;           						// 视图容器
	private int 				m_itemViewResource;    							// 自定义项视图源
	/**
	 * Stored as the caller's list reference and read directly by getCount and getView.
	 */
	private List<TechnologyModel> 		m_listItems;
	
	/**
	 * The latest panel added by showMore, or null before the first one; older panels are no longer
	 * tracked.
	 */
	private View m_Content;

	public TechMySupplyApproveAdapter(Context context, List<TechnologyModel> data, int resource) {
		m_Context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = data;

		// Register to EventBus
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Unregister from EventBus
	 */
	public void unregisterEventBus() {
		// Stops HidePopEntity delivery. Without it the default bus keeps this adapter registered.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs during post on the posting thread. It acts only when a panel is attached; id "-1"
	 * chooses the fast hide and any other id the animated one.
	 */
	@Subscribe
	public void onEventMainThread(final HidePopEntity info) {
		if (m_Content != null && m_Content.getParent() != null)
		{
			if ("-1".equals(info.getId()))
			{
				CMTool.hideToolsFast(m_Context, m_Content);
			}
			else
			{
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	/**
	 * Rows are not exposed here: every position returns a null item and id 0.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused when one is given; otherwise the item layout is inflated
			// without a parent.
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}

		final TechnologyModel result = m_listItems.get(position);

		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		m_textName.setText(result.m_szTitle);
		
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		// This list shows m_szTradeType where the unsubmitted list shows m_szInfoType.
		m_textType.setText(result.m_szTradeType);

		TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
		// The label is hidden when the cooperation type is empty, so recycled rows don't keep the
		// old text visible.
		if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0)
		{
			m_textTrading.setText(result.m_szCooperationType);
			m_textTrading.setVisibility(View.VISIBLE);
		}
		else
		{
			m_textTrading.setVisibility(View.GONE);
		}

		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		// A deadline of exactly zero shows 无截止日期. Any other value is scaled by 1000 before
		// formatting, so 3600 becomes 3600000.
		if (result.m_ulDeadlinedate == 0)
		{
			m_textTime.setText("无截止日期");
		}
		else
		{
			m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
		}

		ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);

		// Final copy so the click listener refers to this row.
		final View finalConvertView = convertView;

		// Each bind posts a hide, so an open panel is closed whenever rows are rebound.
		EventBus.getDefault().post(new HidePopEntity());

		// A new listener is set on every bind, so the recycled button always carries the current
		// item and position.
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}
	
	/**
	 * Attaches a fresh action panel to the tapped row, after asking any open panel to close.
	 */
	private void showMore(final View convertView, final TechnologyModel result, final int position)
	{		
		// The hide is delivered inside post, before m_Content is overwritten below, so it closes
		// the old panel rather than the new one.
		EventBus.getDefault().post(new HidePopEntity());
		
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The width leaves 90dp of the screen uncovered: at density 2 on a 720px screen that is
		// 720 - 180 = 540px. addView needs the row root to be a ViewGroup.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		
		LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCancle = ViewHolder.get(m_Content, R.id.text_collect);
		
		// Only the 修改 action remains; the second text is hidden.
		textUpdate.setText("修改");
		textCancle.setVisibility(View.GONE);
		
		// none
		layoutNone.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// A tap outside the actions just closes the panel.
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		
		// update
		textUpdate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				EventBus.getDefault().post(new HidePopEntity());
				
				// Must be non-null. Only the three listed types open a screen; any other type just
				// closes the panel.
				String szName = result.m_szType;
				if (szName.equals("我有专利"))
				{
					// Every branch sends draft=false, approve=true and the model as "model",
					// differing only in the activity opened.
					Intent intent = new Intent(m_Context, PostPatentActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if (szName.equals("我有技术"))
				{
					Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if (szName.equals("我有服务"))
				{
					Intent intent = new Intent(m_Context, PostServiceActivity.class);
					intent.putExtra("draft", false);
					intent.putExtra("approve", true);
					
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

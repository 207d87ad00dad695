/*
 * Shows a list of TechnologyModel entries. Each row has a more button that slides in an action
 * panel, and the panel's one action, 修改, opens the form for the entry's type with draft set to
 * true. The constructor subscribes the adapter to HidePopEntity on the default EventBus. Every
 * bind, every new panel and every panel tap posts one of these, which closes whatever panel is
 * open; a post from any other subscriber of the default bus closes it too. Only the latest panel
 * is held in m_Content, so it is the only one an event can close. Call unregisterEventBus once the
 * adapter is dropped.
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
import cn.galvorix.activity.mine.mytechnology.FindPatentActivity;
import cn.galvorix.activity.mine.mytechnology.FindServiceActivity;
import cn.galvorix.activity.mine.mytechnology.FindTechnologyActivity;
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
 * 未提交的
 *
 */
public class TechMyRequireReturnAdapter extends BaseAdapter {
	/**
	 * The update action casts this to BaseActivity for the transition, so the adapter must be
	 * built with one.
	 */
	private Context 			m_Context;
	private LayoutInflater 		m_listContainer;           						// 视图容器
	private int 				m_itemViewResource;    							// 自定义项视图源
	/**
	 * Kept as the reference passed in; getCount and getView read it directly.
	 */
	private List<TechnologyModel> 		m_listItems;
	
	/**
	 * Null until the first showMore. Each call replaces it, so earlier panels are out of reach of
	 * the hide handler.
	 */
	private View m_Content;

	public TechMyRequireReturnAdapter(Context context, List<TechnologyModel> data, int resource) {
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
		// Until this runs, the default bus holds the adapter as a subscriber and keeps delivering
		// HidePopEntity to it.
		EventBus.getDefault().unregister(this);
	}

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
	 * Rows are not exposed through these: every position gives a null item and id 0.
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
			// Inflated with a null root, so the inflater applies no layout params from a parent.
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}

		final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
		final TechnologyModel result = m_listItems.get(position);

		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		m_textName.setText(result.m_szTitle);
		
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		m_textType.setText(result.m_szInfoType);

		TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
		// The row shows the cooperation type only when it is non-empty, so a recycled row never
		// shows the previous item's value.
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
		// The deadline is multiplied by 1000 before formatting, so 86400 becomes 86400000. Zero
		// gets no special text here, unlike the approve list.
		m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));

		ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);

		// Final copy so the click listener can pass this exact row to showMore.
		final View finalConvertView = convertView;

		// Asks every subscriber to close its open panel whenever a row is bound.
		EventBus.getDefault().post(new HidePopEntity());

		// A fresh listener is set on each bind, so a recycled row's button always refers to its
		// current item and position.
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}
	
	/**
	 * Opens the action panel on one row: closes the previous panel, inflates and attaches a new
	 * one, then wires its two tap targets.
	 */
	private void showMore(final View convertView, final TechnologyModel result, final int position)
	{		
		// This must come before m_Content is reassigned. Delivery happens during post, so the hide
		// acts on the previously open panel, not the new one.
		EventBus.getDefault().post(new HidePopEntity());
		
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The width is screen width minus 90dp; for example, a 1080px screen at density 3 gives
		// 1080 - 270 = 810px. The row's root must be a ViewGroup for the addView below.
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		
		LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
		TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
		TextView textCancle = ViewHolder.get(m_Content, R.id.text_collect);
		
		// The shared panel layout is trimmed to one action: text_contact is relabelled 修改 and
		// text_collect is hidden.
		textUpdate.setText("修改");
		textCancle.setVisibility(View.GONE);
		
		// none
		layoutNone.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// A tap on the panel's empty area only closes it.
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
				
				// m_szType picks the target screen and must be non-null. A type matching none of
				// the three strings only closes the panel.
				String szName = result.m_szType;
				if (szName.equals("我找专利"))
				{
					// The three branches differ only in their target activity: each passes the
					// whole model as the Parcelable "model" and slides in from the right.
					Intent intent = new Intent(m_Context, FindPatentActivity.class);
					intent.putExtra("draft", true);  // go in draft
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if (szName.equals("我找技术"))
				{
					Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
					intent.putExtra("draft", true);  // go in draft
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					
					m_Context.startActivity(intent);
					((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if (szName.equals("我找服务"))
				{
					Intent intent = new Intent(m_Context, FindServiceActivity.class);
					intent.putExtra("draft", true);  // go in draft
					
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

/*
 * Lists daily listening items with title, time, source, keyword, playing state and progress. Each
 * row can open a slide-in options panel whose one active choice, share, is reported through
 * ICustomListener. The constructor registers the adapter with the default EventBus, and it stays
 * registered until unregistEventBus is called. Each HidePopEntity post reaches onEventMainThread,
 * which hides the panel in m_content if it is still attached. m_bVisible records whether a panel
 * is open, so that binding rows does not close it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayListenListAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;
	private List<ImsEverydayListen> m_listItems;
	/**
	 * The most recently opened options panel; only this one is hidden by events, so at most one
	 * panel is tracked at a time.
	 */
	private View m_content;
	private ICustomListener m_listener;
	/**
	 * Set true when a row's more button opens a panel and false once the panel is dismissed; while
	 * it is false, each getView posts a hide event.
	 */
	private boolean m_bVisible = false;
	
	public DayListenListAdapter(Context mContext, List<ImsEverydayListen> data, int resource, ICustomListener listener) {
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_nItemViewResource = resource;
		m_listItems = data;
		m_listener = listener;
		
		// This check avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		if (m_content != null && m_content.getParent() != null) {
			m_bVisible = false;
			// An id of "-1" hides the panel with hideToolsFast; any other id, null included, uses
			// hideTools.
			if ("-1".equals( model.getId() )) {
				CMTool.hideToolsFast(m_context, m_content);
			} else {
				CMTool.hideTools(m_context, m_content);
			}
		}
	}
	
	public void unregistEventBus() {
		EventBus.getDefault().unregister(this);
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
		if (convertView == null)
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		
		final ImsEverydayListen result = m_listItems.get(position);
		LinearLayout layout = (LinearLayout)ViewHolder.get(convertView, R.id.layout_background);
		ImageView image_ing = (ImageView)ViewHolder.get(convertView, R.id.image_ing);
		TextView m_text_title = (TextView)ViewHolder.get(convertView, R.id.text_title);
		TextView time = (TextView)ViewHolder.get(convertView, R.id.time);
		TextView fm = (TextView)ViewHolder.get(convertView, R.id.fm);
		TextView m_hotkey = (TextView)ViewHolder.get(convertView, R.id.hotkey);
		ImageView view = (ImageView)ViewHolder.get(convertView, R.id.artist);
		SeekBar m_pbDuration = (SeekBar)ViewHolder.get(convertView, R.id.pbDuration);
		m_pbDuration.setEnabled(false);
		ImageView m_imageMore = (ImageView)ViewHolder.get(convertView, R.id.image_more);
		
		m_text_title.setText(Html.fromHtml(result.title));
		
		//格式化时间
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The creation time goes through three CMTool conversions into yyyy-MM-dd HH:mm:ss
			// form before parsing; a failure anywhere in the chain blanks the time instead of
			// breaking the row.
			time.setText(CMTool.getNewsFormatedTime(sdf.parse(CMTool.getAllTimes(CMTool.getFormatedTimes(result.base_CreateTime)))));
		} catch (Exception e) {
			time.setText("");
		}
		
		fm.setText(result.sourceForm);
		
		if (result.keyword == null || StringUtils.isEmpty(result.keyword.title)) {
			m_hotkey.setVisibility(View.GONE);
		} else {
			m_hotkey.setVisibility(View.VISIBLE);
			m_hotkey.setText(result.keyword.title);
		}
		
		// An isPlaying of 1 starts the indicator's frame animation. A value of 0 keeps the red
		// title and the visible indicator but stops the animation. Any other value shows a tvc3
		// title with the indicator hidden.
		if (result.isPlaying == 1) {
			m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
			image_ing.setVisibility(View.VISIBLE);
			image_ing.setBackgroundResource(R.drawable.anim_daylisten);
			AnimationDrawable ad = (AnimationDrawable)image_ing.getBackground();
			ad.start();
		} else if (result.isPlaying == 0) {
			m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
			image_ing.setVisibility(View.VISIBLE);
			AnimationDrawable ad = (AnimationDrawable)image_ing.getBackground();
			ad.stop();
		} else {
			m_text_title.setTextColor(m_context.getResources().getColor(R.color.tvc3));
			image_ing.setVisibility(View.INVISIBLE);
			AnimationDrawable ad = (AnimationDrawable)image_ing.getBackground();
			ad.stop();
		}
		
		m_pbDuration.setProgress(result.m_progress);
		// While no panel is open, binding a row posts a hide event, so the last panel is removed
		// if it is still attached.
		if (!m_bVisible) {
			EventBus.getDefault().post(new HidePopEntity());
		}
		
		// Captured as final for the click listener, which adds the panel into this same row view.
		final View finalConvertView = convertView;
		
		m_imageMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
				m_bVisible = true;
			}
		});
		
		return convertView;
	}

	/**
     * 刷新列表数据
     */
	public void refresh(ArrayList<ImsEverydayListen> list)
	{
		// Keeps the given list reference rather than copying it, then redraws all rows.
		m_listItems = list;
		notifyDataSetChanged();
	}
	
	/**
	 * The subscriber uses EventBus's default posting mode, so the hide event posted first runs at
	 * once and hides the old panel before m_content is replaced. The new panel is then inflated,
	 * added to the row and shown.
	 */
	private void showMore(View convertView,final ImsEverydayListen result, final int position) {
		//先隐藏已弹出的选项
		EventBus.getDefault().post(new HidePopEntity());
		//弹出选项
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel is the screen width minus 90dp wide and fills the row's height; the row view
		// must be a ViewGroup for addView to work.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90.0F),ViewGroup.LayoutParams.MATCH_PARENT);
		m_content.setLayoutParams(params);
		((ViewGroup)convertView).addView(m_content);
		CMTool.showTools(m_context, m_content);
		
		LinearLayout layoutNone = (LinearLayout)ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact = (TextView)ViewHolder.get(m_content, R.id.text_contact);
		TextView textCollect = (TextView)ViewHolder.get(m_content, R.id.text_collect);
		
		// The contact option is hidden and the collect option is relabelled as share, leaving
		// share as the only action.
		textContact.setVisibility(View.GONE);
		textCollect.setText("分享");
		
		//点击消失监听
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_bVisible = false;
			}
		});
		
		//选项监听
		textCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_bVisible = false;
				EventBus.getDefault().post(new HidePopEntity());
				// Reports the choice to the listener with code 3, the item and its position.
				m_listener.onCustomListener(3, result, position);
			}
		});
	}

}

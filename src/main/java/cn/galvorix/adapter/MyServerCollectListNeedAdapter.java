/*
 * Binds service needs to a ListView with title, kind, deadline countdown, price, an urgent tag and
 * an optional delete checkbox. A more button, shown only when a listener exists, slides an action
 * panel into the row. Panels are closed through HidePopEntity events on the default EventBus,
 * which this adapter both posts and receives, so the owner must call unregisterEventBus when
 * finished with it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerCollectListNeedAdapter extends BaseAdapter {
	// 数据源
	private List<ServerNeedListEntity> m_listItems;
	private ImsShowDel m_imsShowDel;
	// 视图容器
	private LayoutInflater m_listContainer;
	// item的视图Id
	private int m_itemViewResource;
	// 监听
	private ICustomListener m_listener;
	// 上下文
	private Context m_Context;

	// 当前最后一个弹出的控件
	private View m_viewContent;
	
	public MyServerCollectListNeedAdapter(Context mContext,List<ServerNeedListEntity> data,
			int resource,ICustomListener listener,ImsShowDel imsShowDel) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext); 
		this.m_itemViewResource = resource;
		this.m_listItems = data;
		this.m_listener = listener;
		this.m_imsShowDel = imsShowDel;
		
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model){
		// Acts only on the most recent panel while it is still attached; id "-1" takes the fast
		// hide path.
		if(null != m_viewContent && null != m_viewContent.getParent()){
			if("-1".equals(model.getId())){
				CMTool.hideToolsFast(m_Context,m_viewContent);
			}
			else{
				CMTool.hideTools(m_Context,m_viewContent);
			}
		}
	}
	
	public void unregisterEventBus(){
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		}
		final ServerNeedListEntity result = this.m_listItems.get(position);
		
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name); 
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type); 
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company); 
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price); 
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
		TextView textTag = ViewHolder.get(convertView, R.id.text_tag);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		final CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
		
		// Set before the setChecked calls below so their callbacks update this position's
		// m_bSelected; in hidden mode, unchecking a recycled checked box clears that flag.
		m_cbDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					m_listItems.get(position).m_bSelected = true;
				}
				else{
					m_listItems.get(position).m_bSelected = false;
				}
			}
		});
		
		if(m_imsShowDel != null){
			if(this.m_imsShowDel.m_bIs3Visible){
				m_cbDelete.setVisibility(View.VISIBLE);
				m_cbDelete.setChecked(this.m_listItems.get(position).m_bSelected);
			}
			else{
				m_cbDelete.setChecked(false);
				m_cbDelete.setVisibility(View.GONE);
			}
		}
		
		// The panel's actions call m_listener, so the button that opens the panel is shown only
		// when a listener was supplied.
		if(null == m_listener){
			m_imageMore.setVisibility(View.GONE);
		}
		else{
			m_imageMore.setVisibility(View.VISIBLE);
		}
		
		// Only the exact string "1" marks a need as urgent; INVISIBLE rather than GONE keeps the
		// tag's space in the layout.
		if("1".equals(result.m_szIsurgent))
		{
			layoutTag.setVisibility(View.VISIBLE);
		}else{
			layoutTag.setVisibility(View.INVISIBLE);
		}
		m_textName.setText(result.m_szTitle);
		if(StringUtils.isEmpty(result.m_szKind2))
			m_textType.setText(result.m_szKind1);
		else
			m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
		
		// Remaining milliseconds are divided by one day and truncated toward zero. For example,
		// 1.5 days gives 1 (1天后截止), and -0.5 days gives 0, which still reads 今天截止. Only -1 day or
		// less reads 已截止.
		long days = result.m_ulResttime / (1000 * 60 * 60 * 24);
		if(0 == days) m_textTime.setText("今天截止");
		else if(days < 0) m_textTime.setText("已截止");
		else m_textTime.setText(days + "天后截止");
		// Cleared so a recycled row shows nothing from its previous binding.
		m_textCompany.setText("");
		m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));
		
		// Each bind closes any open panel, since the panel is a child of a row view that may now
		// show another item.
		EventBus.getDefault().post(new HidePopEntity());
		final View finalConvertView = convertView;
		m_imageMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMore(finalConvertView,result,position);
			}
		});
		return convertView;
	}
	
	/**
	 * Hides the previous panel, then inflates a new one into the row. Its width is screen width
	 * minus 90 dp, e.g. 810 px on a 1080 px screen if Dp2Px gives 270 px, and the row root must be
	 * a ViewGroup. Tapping the blank area only hides it; contact and collect hide it and pass
	 * codes 3 and 4 with the entity and position to m_listener.
	 */
	private void showMore(final View convertView,final ServerNeedListEntity result,final int position)
	{
		EventBus.getDefault().post(new HidePopEntity());
		
		m_viewContent = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) 
				- CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_viewContent);
		CMTool.showTools(m_Context, m_viewContent);
		
		LinearLayout layoutNone = ViewHolder.get(m_viewContent, R.id.layout_none);
		TextView textContact = ViewHolder.get(m_viewContent, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_viewContent, R.id.text_collect);
		textCollect.setText("取消");
		layoutNone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		
		textContact.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(3,result,position);
			}
		});
		
		textCollect.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4,result,position);
			}
		});
	}
}

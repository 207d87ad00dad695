/*
 * Binds a list of collected entries to a ListView in one of two modes fixed at construction:
 * service entries, or organisation entries when the org flag is set. Each row shows text and an
 * image. It also has an optional delete checkbox whose state is written back onto the entity, and
 * a more button that slides an action panel into the row. Open panels are closed through
 * HidePopEntity events on the default EventBus, which this adapter both posts and receives. The
 * owner must call unregisterEventBus when finished with it.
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
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerCollectListAdapter extends BaseAdapter {
	// 数据源
	private List<ServerListEntity> m_listItems;
	/**
	 * Holds the delete-mode flags read in getView; when null, the checkbox keeps whatever
	 * visibility and state the layout or recycled row already had.
	 */
	private ImsShowDel m_imsShowDel;
	// 视图容器
	private LayoutInflater m_listContainer;
	// item的视图Id
	private int m_itemViewResource;
	// 监听
	private ICustomListener m_listener;
	// 上下文
	private Context m_Context;
	// 商家数据源
	private List<ServerOrgEntity> m_orgList;
	/**
	 * Chooses which list getView and getCount use; it stays false with the first constructor,
	 * where m_orgList is left null.
	 */
	private boolean m_bIsOrg;
	
	// 当前最后一个弹出的控件
	private View m_viewContent;
	
	public MyServerCollectListAdapter(Context mContext,List<ServerListEntity> data,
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
	
	/**
	 * Organisation mode when isOrg is true; it registers on the default bus like the other
	 * constructor, so unregisterEventBus applies to both.
	 */
	public MyServerCollectListAdapter(Context mContext,List<ServerOrgEntity> orgData,
			int resource,boolean isOrg,ICustomListener listener,ImsShowDel imsShowDel) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext); 
		this.m_itemViewResource = resource;
		this.m_listener = listener;
		this.m_orgList = orgData;
		this.m_bIsOrg = isOrg;
		this.m_imsShowDel = imsShowDel;
		
		EventBus.getDefault().register(this);
	}
	
	@Subscribe
	public void onEventMainThread(HidePopEntity model){
		if(null != m_viewContent && null != m_viewContent.getParent()){
			if("-1".equals(model.getId())){
				CMTool.hideToolsFast(m_Context,m_viewContent);
			}
			else{
				CMTool.hideTools(m_Context,m_viewContent);
			}
		}
	}
	
	/**
	 * The default bus keeps a reference to each registered subscriber until this is called.
	 */
	public void unregisterEventBus(){
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public int getCount() {
		return m_bIsOrg ? m_orgList.size() : m_listItems.size();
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
		
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name); 
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type); 
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company); 
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price); 
		ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
		final CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
		
		// 商家或服务在这里区分
		if(this.m_bIsOrg){
			// The listener is replaced before the setChecked calls below, so the callbacks they
			// trigger write to this position's entity, not the one the recycled row last showed.
			m_cbDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						m_orgList.get(position).isCheck = true;
					}
					else{
						m_orgList.get(position).isCheck = false;
					}
				}
			});
			if(this.m_imsShowDel != null){
				// Visible mode restores the stored isCheck; hidden mode unchecks first, which
				// through the listener above clears isCheck if the recycled box was checked.
				if(this.m_imsShowDel.m_bIs1Visible){
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(this.m_orgList.get(position).isCheck);
				}
				else{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
			}
			final ServerOrgEntity result = this.m_orgList.get(position);
			m_textName.setText(result.baseName); 
			if(StringUtils.isEmpty(result.org_ScopeBussiness))
				m_textType.setText("主营："); 
			else
				m_textType.setText("主营：" + result.org_ScopeBussiness + "等"); 
			// The rate is scaled and truncated, e.g. 0.956 gives 95.6 and then 95, shown as
			// 好评率：95%.
			m_textCompany.setText("好评率：" + (int)(result.rate_Reputation * 100.0) + "%"); 
			m_textPrice.setVisibility(View.GONE);
			ImageLoaderUtil.defaultImage(m_image,result.image);
			// Binding any row closes the open panel, since that panel is a child of a row view
			// that may now be reused for another item.
			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMore(finalConvertView,result,position);
				}
			});
		}else{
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
			if(this.m_imsShowDel != null){
				if(this.m_imsShowDel.m_bIs2Visible){
					m_cbDelete.setVisibility(View.VISIBLE);
					m_cbDelete.setChecked(this.m_listItems.get(position).m_bSelected);
				}
				else{
					m_cbDelete.setChecked(false);
					m_cbDelete.setVisibility(View.GONE);
				}
			}
			final ServerListEntity result = this.m_listItems.get(position);
			m_textName.setText(result.baseName); 
			// A missing first-level kind clears the type text so a recycled row does not keep the
			// previous item's value.
			if(null != result.kindFirst)
				m_textType.setText(result.kindFirst.base_Name); 
			else
				m_textType.setText(""); 
			m_textCompany.setText(result.agencyName); 
			m_textPrice.setText("￥ " + String.valueOf(result.money) + "起"); 
			ImageLoaderUtil.defaultImage(m_image,result.image);
			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			m_imageMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMore(finalConvertView,result,position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Hides any open panel, inflates a new one and adds it as a child of the row view, whose root
	 * must be a ViewGroup for the cast. Its width is screen width minus 90 dp; if Dp2Px gives 270
	 * px on a 1080 px screen, the panel is 810 px wide and as tall as the row.
	 */
	private void showMore(final View convertView,final ServerListEntity result,final int position)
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
		// The blank area only closes the panel; contact and collect close it, then pass codes 3
		// and 4 with the entity and position to m_listener.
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
	
	/**
	 * Same panel flow for an organisation row; the listener receives a ServerOrgEntity with the
	 * same codes 3 and 4.
	 */
	private void showMore(final View convertView,final ServerOrgEntity result,final int position)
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

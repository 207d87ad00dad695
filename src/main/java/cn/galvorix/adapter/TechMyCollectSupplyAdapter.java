/*
 * Binds a list of ImsTechnologyInfo records into reusable row views, each with a selection
 * checkbox and a button that inserts an action panel into the row. The panel offers a contact
 * action and either adding to or removing from favourites, depending on the flag given at
 * construction. The favourite actions call the technology service through TechnologyViewModel and
 * refresh the list from their callbacks. Open panels are closed through EventBus: the adapter
 * posts HidePopEntity whenever a row is bound or a panel action is taken, and its own subscriber
 * hides the one panel held in m_content. The owner must call unregistEventBus when the list is
 * discarded, since the constructor registers the instance.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyCollectSupplyAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	private LayoutInflater m_listContainer;           //视图容器
    private int m_itemViewResource;              //自定义项视图源
    private List<ImsTechnologyInfo> m_listItems;
    private Context m_Context;
    private MyApplication m_application;
    /**
     * Shared delete-mode switch; when it is null, getView leaves the checkbox's visibility and
     * checked state as the recycled view had them.
     */
    private ImsShowDel m_showDel;
	/**
	 * The most recently opened action panel; the subscriber can hide only this one, so showMore
	 * hides the old panel before replacing it.
	 */
	private View m_content;
	/**
	 * True when the list shows items already in favourites: the panel button then reads "取消" and
	 * removes the item instead of adding it.
	 */
	private boolean m_flag;
    
    public TechMyCollectSupplyAdapter(Context mContext, List<ImsTechnologyInfo> data, int resource,boolean flag,ImsShowDel showDel) {
    	m_flag=flag;
    	m_Context=mContext;
    	// The casts require the Context to be a BaseActivity whose application is a MyApplication,
    	// otherwise construction throws ClassCastException.
    	m_application=(MyApplication) ((BaseActivity)m_Context).getApplication();
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
        m_showDel=showDel;
        // The guard avoids EventBus's exception on registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
    }

    @Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Nothing is hidden unless a panel exists and is still attached to a row; an id of "-1"
		// selects CMTool.hideToolsFast instead of hideTools.
		if (m_content != null && m_content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	//取消注册
	public void unregistEventBus(){
		// Must be called by the owner when finished, otherwise EventBus keeps this adapter
		// reachable and keeps delivering HidePopEntity to it.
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

    @SuppressWarnings("static-access")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	if(convertView==null){
    		convertView=m_listContainer.inflate(m_itemViewResource, null);
    	}
    	
    	final View finalConvertView = convertView;
    	LinearLayout m_layoutNews=ViewHolder.get(convertView, R.id.layout_news);
    	TextView m_textName=ViewHolder.get(convertView, R.id.text_name);
    	ImageView imageRecommend=ViewHolder.get(convertView, R.id.image_recommend);
    	TextView textRelease=ViewHolder.get(convertView, R.id.text_release);
		final CheckBox m_cbDelete=ViewHolder.get(convertView, R.id.cb_delete);
		ImageView m_imageTchenologyHelp=ViewHolder.get(convertView, R.id.image_technology_help);
		ImageView m_imgMore=ViewHolder.get(convertView, R.id.image_more);
		TextView m_textViewcount=ViewHolder.get(convertView, R.id.text_viewcount);
		
		// The listener is replaced before setChecked below, so on a recycled view the programmatic
		// check writes into this position's item rather than into the row the view showed last.
		m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					m_listItems.get(position).m_bSelected=true;
				}else{
					m_listItems.get(position).m_bSelected=false;
				}
			}
		});
		
		// In delete mode the checkbox mirrors m_bSelected; outside it, setChecked(false) fires the
		// listener above and clears m_bSelected for this position, so selections are dropped as
		// rows are rebound after the mode is turned off.
		if(m_showDel!=null){
			if(m_showDel.m_bIs2Visible){
				m_cbDelete.setVisibility(View.VISIBLE);
				m_cbDelete.setChecked(m_listItems.get(position).m_bSelected);
			}else{
				m_cbDelete.setChecked(false);
				m_cbDelete.setVisibility(View.GONE);
			}
		}
		
		// Resets state a reused view may carry: the help image is cleared and hidden, and the news
		// layout is shown.
		m_imageTchenologyHelp.setImageBitmap(null);
		m_layoutNews.setVisibility(View.VISIBLE);
		m_imageTchenologyHelp.setVisibility(View.GONE);
    	final ImsTechnologyInfo result = m_listItems.get(position);
		// The title is rendered as HTML, so markup in m_szTitle shows as formatting rather than as
		// text.
		m_textName.setText(android.text.Html.fromHtml(result.m_szTitle));
		m_textViewcount.setText("浏览量："+result.m_ulViewCount);
		
		// Binding any row hides whatever panel is open, so scrolling or notifyDataSetChanged
		// closes it.
		EventBus.getDefault().post(new HidePopEntity());
		//查看更多
		m_imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finalConvertView and result are captured at bind time; the view is where the
				// panel will be inserted.
				showMore(finalConvertView,result, position);
			}
		});
		
        return convertView;
    }

    /**
     * 查看更多
     * @param convertView
     * @param result
     * @param position
     */
	private void showMore(View convertView,ImsTechnologyInfo result,int position) {
		// EventBus's default delivery runs the subscriber during this post, before m_content is
		// reassigned, so the previous panel is still the one hidden.
		EventBus.getDefault().post(new HidePopEntity());
		
		m_content=m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel is as tall as the row and as wide as the screen less CMTool.Dp2Px(m_Context,
		// 90); it is added into convertView, so the row's root view must be a ViewGroup.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		
		LinearLayout layoutNone=ViewHolder.get(m_content, R.id.layout_none);
		TextView textContact=ViewHolder.get(m_content, R.id.text_contact);
		TextView textAddfavorite=ViewHolder.get(m_content, R.id.text_collect);
		
		textContact.setText("联系我");
		if(m_flag){
			textAddfavorite.setText("取消");
		}else{
			textAddfavorite.setText("收藏");
		}
		
		layoutNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		
		textContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
				// A logged-in user is sent to contact the publisher unless the item is their own,
				// in which case the tap only closes the panel; a user who is not logged in goes to
				// the login screen.
				if (m_application.IsLogin()) {
					long ulUserID=result.m_ulUserID;
					if(ulUserID!=m_application.GetLocalUserID()){
						CMTool.jumpContact((Activity)m_Context, ulUserID);
					}
				}else{
					Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
					((BaseActivity)m_Context).jumpActivity(intent);
				}
			}
		});
		
		//添加收藏
		textAddfavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
				if (!m_flag) {
					if (m_application.IsLogin()) {
						// m_ulIsCollection is set to 1 before the request, so a second tap while
						// it is pending shows the "已收藏" toast instead of sending again;
						// addFavorite resets it to 0 on failure.
						if(result.m_ulIsCollection==0){
							result.m_ulIsCollection=1;
							addFavorite((BaseActivity)m_Context,result.m_szTechnologyID,position);
						}else{
							CMTool.toast("已收藏");
						}
						notifyDataSetChanged();
					} else {
						Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
						((BaseActivity)m_Context).jumpActivity(intent);
					}
				}else{
					// Removal has no login check here; on success deleteFavorite drops the row
					// from m_listItems.
					deleteFavorite((BaseActivity)m_Context, result.m_szTechnologyID, position);
				}
			}
		});
	}

	/**
	 * 添加收藏
	 * @param activity
	 * @param szTechnologyID
	 * @param position
	 */
	private void addFavorite(BaseActivity activity,String szTechnologyID,final int position){
		ITechnologyResource iTechnologyResources= UtilHttpRequest.getITechnologyResources();
		final ImsTechnologyInfo item = m_listItems.get(position);
		// The session id comes from the application object; the "cg" argument is passed through as
		// it stands.
		Call<Object> call = iTechnologyResources.AddFavoriteTechnologySupply(m_application.m_szSessionId, szTechnologyID, "cg");
		TechnologyViewModel.AddFavorite(activity, call, new ResultStringCallBack() {
			
			@Override
			public void onSuccess(Map<String, String> map) {
				// Success writes through the index at reply time, while failure writes through the
				// item captured when the request was sent.
				m_listItems.get(position).m_ulIsCollection=1;
				CMTool.toast("收藏成功");
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String msg) {
				item.m_ulIsCollection=0;
				CMTool.toast("收藏失败");
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 取消收藏
	 * @param activity
	 * @param szTechnologyID
	 * @param position
	 */
	private void deleteFavorite(BaseActivity activity,String szTechnologyID,final int position){
		ITechnologyResource iTechnologyResources= UtilHttpRequest.getITechnologyResources();
		final ImsTechnologyInfo item = m_listItems.get(position);
		Call<Object> call = iTechnologyResources.DeleteFavoriteTechnologySupply(szTechnologyID,m_application.m_szSessionId);
		// No activity is passed to DeleteFavorite, unlike the AddFavorite call.
		TechnologyViewModel.DeleteFavorite(null, call, new ResultStringCallBack() {
			
			@Override
			public void onSuccess(Map<String, String> map) {
				item.m_ulIsCollection=0;
				// The item captured when the request was sent is removed, so a reply that arrives
				// after other removals still removes the right row.
				m_listItems.remove(item);
				CMTool.toast("收藏已取消");
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String msg) {
			}
		});
	}

}

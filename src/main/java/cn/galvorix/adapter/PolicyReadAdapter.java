/*
 * Lists policy-reading news items. Each row shows a title parsed from HTML, an image and a
 * formatted update time, plus a "more" button that opens an inline menu with a favourite action.
 * The adapter registers itself on the default EventBus when built and hides the open menu on each
 * HidePopEntity event. Rows post such an event whenever they are built and before a new menu
 * opens, so only one menu stays shown. unregistEventbus must be called when the adapter is
 * dropped, or the bus keeps holding it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class PolicyReadAdapter extends BaseAdapter {
	private List<ImsNewsWebDatas> m_listItems;// 数据集合
	private Context context;// 运行上下文	
	private LayoutInflater m_listContainer;// 视图容器
	/**
	 * The menu view opened most recently by showMore; the event handler only ever hides this one.
	 */
	private View content;
	private MyApplication m_application;
	
	public PolicyReadAdapter(BaseActivity context,  
            List<ImsNewsWebDatas> m_listItems) {
		m_listContainer = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
		this.context = context;
		EventBus.getDefault().register(this);
		this.m_listItems = m_listItems;// 设置绑定数据
		m_application = (MyApplication)context.getApplication();
		
	}
	
	
	/**销毁eventsbus*/
	public void unregistEventbus() {
		EventBus.getDefault().unregister(this);
	}
	
	 // 接受事件
	@Subscribe
	public void onEventMainThread(HidePopEntity model) {
		// Does nothing unless a menu has been opened and is still attached to a row. An event id
		// of "-1" selects the fast hide, and any other id the normal hide.
		if (content != null && content.getParent() != null) {
			if ("-1".equals(model.getId())) {
				CMTool.hideToolsFast(context,content);
			} else {
				CMTool.hideTools(context,content);
			}
		}
	}
	
	
	@Override
	public int getCount() {
		return m_listItems.size();// 返回数据集合大小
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
	public View getView(int index, View arg1, ViewGroup arg2) {
		final int position = index;
		final ImsNewsWebDatas imsNews = m_listItems.get(index);
		final View convertView;
		convertView = LayoutInflater.from(context).inflate(
				R.layout.list_interpretation_news_item, null);
		// 获取控件对象
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textReleastTime = ViewHolder.get(convertView, R.id.text_release_time);
		ImageView m_imageDetail = ViewHolder.get(convertView, R.id.image_detail);
		ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);
		m_textName.setText(Html.fromHtml(imsNews.Name));
		// Building any row hides an open menu, so a list refresh, including the one after
		// favouriting, closes it.
		EventBus.getDefault().post(new HidePopEntity());
		m_imgMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showMore(convertView, imsNews,position);
				
			}
		});
		//载入图片
		String m_szPolicypic = imsNews.ImagePath;
		//显示图片
		m_imageDetail.setImageResource(R.mipmap.interpretationi_load);
		if ( m_szPolicypic != null )
			ImageLoaderUtil.defaultImageRead( m_imageDetail,m_szPolicypic, R.mipmap.interpretationi_load);
		else
			m_imageDetail.setImageResource(R.mipmap.interpretationi_load);
		//处理时间
		Pattern   p = Pattern.compile("[^0-9]");
		Matcher   m = p.matcher(imsNews.UpdateTime);
		// Every non-digit is removed before parsing, so "12a-34" becomes 1234 and a minus sign is
		// dropped as well. A time with no digits leaves an empty string, and parseLong then throws
		// NumberFormatException.
		long l = Long.parseLong(m.replaceAll("").trim());
		String sz = String.format("%s", CMTool.getNewsFormatedTimeNo(l));
	    m_textReleastTime.setText(sz);
		return convertView;
	}
	
	
	
	private void showMore(View convertView, final ImsNewsWebDatas result,
			final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		content = m_listContainer.inflate(R.layout.list_item_server_need_more,
				null);
		// The menu is as wide as the screen minus 90dp and fills the row's height; it is added as
		// a child of the row, so the row's root view must be a ViewGroup.
		content.setLayoutParams(new ViewGroup.LayoutParams(
				CMTool.getScreenWidth(context) - CMTool.Dp2Px(context, 90f),
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(content);
		CMTool.showTools(context,content);

		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(content,
				R.id.layout_none);

		TextView textContact = (TextView) ViewHolder.get(content,
				R.id.text_contact);
		
		TextView textAddfavorite = (TextView) ViewHolder.get(content,
				R.id.text_collect);
		/**
		 * 联系人
		 */
		textContact.setVisibility(View.GONE);
		textAddfavorite.setText("收藏");

		layoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		textAddfavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
				// A logged-in user can favourite an item only while m_ulIsCollection is 0;
				// otherwise a toast is shown. The list refreshes at once in both cases, but the
				// collected flag changes only after the request succeeds.
				if (m_application.IsLogin()) {
					{
						if (result.m_ulIsCollection == 0) {
							AddFavorite((BaseActivity) context,MyApplication.m_szSessionId,
									result.BaseId, position);
						} else {
							CMTool.toast("已收藏");
						}
					}
					PolicyReadAdapter.this.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(context, LoginActvity.class);
					context.startActivity(intent);
				}
			}
		});
		
	}
	
	
	/**
	 * 收藏
	 * 
	 * @param context
	 * @param m_szSessionId
	 * @param m_ulNewsID
	 * @param m_ItemId
	 */
	private void AddFavorite(final BaseActivity context, String m_szSessionId, String m_ulNewsID,
			final int m_ItemId) {
		// Login is checked again here. When the user is not logged in, the login screen opens with
		// extra "mark" set to "login" and a slide transition.
		if (m_application.IsLogin()) {
			Call<Object> call = UtilHttpRequest.getINewsResources().AddReadFavorites(m_szSessionId, m_ulNewsID );
			PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack(){

				@Override
				public void onSuccess(Map<String, String> map) {
					CMTool.toast("收藏成功");
					// Finds the item by the position captured when the menu opened, and sets the
					// flag to 1 so that later taps show the already-collected toast.
					m_listItems.get(m_ItemId).m_ulIsCollection = 1;
					PolicyReadAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String string) {
					
					
				}}
					
					);
			
		} else {
			Intent intent = new Intent(context, LoginActvity.class);
			intent.putExtra("mark", "login");
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
	
}

/*
 * Binds a list of ImsNewsWebDatas items to list rows. Each row shows a title rendered from HTML,
 * an update time rebuilt from the digits of UpdateTime, and an image. The adapter also subscribes
 * to HidePopEntity events on the default EventBus. The constructor registers it and
 * unregistEventBus removes it, so the two calls must be paired for the adapter to leave the bus.
 * Row views come from convertView when one is passed, and child views are found through
 * ViewHolder.get.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetingSearchAdapter extends BaseAdapter 
{

	private List<ImsNewsWebDatas> m_listItems;// 数据集合

	private LayoutInflater m_listContainer;// 视图容器
	
	private int m_itemViewResource;// 自定义项视图源 
	
	private Context m_Context;
	private MyApplication m_application;

	
	private View m_content;
	
	
	/**
	 * Acts only while m_content is non-null and attached to a parent. An event id of exactly "-1"
	 * selects CMTool.hideToolsFast, and any other id, including null, selects hideTools.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model) 
	{
		if(m_content != null && m_content.getParent() != null)
		{
			if("-1".equals(model.getId()))
			{
				CMTool.hideToolsFast(m_Context, m_content);
			}
			else
			{
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	
	public MeetingSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> data,int resource)
	{
		m_Context = context;
		m_listContainer = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		m_listItems = data;
		m_application = (MyApplication)context.getApplication();
		m_itemViewResource = resource;
		// EventBus throws if a subscriber that is already registered registers again, so this
		// guard keeps a second registration of the same instance harmless.
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}
	/**
	 * Until this is called, the default EventBus keeps a reference to this adapter and therefore
	 * to the Context it holds.
	 */
	public void unregistEventBus() {
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public int getCount()
	{
		// The list passed to the constructor is kept by reference, so the count follows any later
		// changes the caller makes to it.
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		
		TextView m_textMeetingName = ViewHolder.get(convertView, R.id.text_meeting_title);
		TextView m_textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);
		TextView m_textDownTime = ViewHolder.get(convertView, R.id.text_downtime);
		ImageView m_imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);
		TextView m_textPrice = ViewHolder.get(convertView,R.id.text_price);
		// Price and countdown views are hidden on every bind, so they stay hidden on reused rows
		// as well.
		m_textPrice.setVisibility(View.GONE);
		m_textDownTime.setVisibility(View.GONE);
		ImsNewsWebDatas  imsMeeting = (ImsNewsWebDatas)m_listItems.get(position);
		m_textMeetingName.setText(Html.fromHtml(imsMeeting.Name));
		if(!StringUtils.isEmpty(imsMeeting.UpdateTime))
		{
				// Every non-digit character is removed and the remaining digits are parsed as one
				// long. For example, "ab12cd34" becomes 1234, which is then passed to
				// getNewsFormatedTimeNo. A value with no digits leaves an empty string, and a
				// value with more digits than a long can hold overflows; in both cases
				// Long.parseLong throws NumberFormatException.
				String regEx="[^0-9]";
		        Pattern p = Pattern.compile(regEx);  
		        String s=p.matcher(imsMeeting.UpdateTime).replaceAll("").trim();
		        long l=Long.parseLong(s);
		     	String sz = String.format("%s", CMTool.getNewsFormatedTimeNo(l));
				m_textAddressTime.setText(sz);
		}
		
		//这个要加载图片
		if(!TextUtils.isEmpty(imsMeeting.ImagePath))
		{
			ImageLoaderUtil.defaultImage(m_imageMeeting, imsMeeting.ImagePath);
		}
		else
		{
			m_imageMeeting.setImageResource(R.mipmap.image_load);
		}
	
		return convertView;
	}
}

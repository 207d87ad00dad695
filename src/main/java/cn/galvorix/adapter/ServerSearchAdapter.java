/*
 * Shows ImsNewsWebDatas search results as ListView rows, each with a title rendered from HTML, an
 * update time and an image. The price and date views are hidden. The constructor also registers
 * the adapter on the default EventBus so that HidePopEntity events can hide the m_content view.
 * unregistEventBus must be called when the adapter is finished with, or the bus keeps a reference
 * to it and keeps delivering events.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerSearchAdapter extends BaseAdapter {

	/** 为参加会议加载列表项的资源 */
	private int m_itemViewResource;
	/** 活动Context */
	private Context m_Context;
	/** listView中的信息列表 */
	private List<ImsNewsWebDatas> m_listItems;
	/** 程序应用类 */
	@SuppressWarnings("unused")
	private MyApplication m_application;
	/** 装载上下文的视图 */
	private LayoutInflater m_listContainer;
	/** 显示发布按钮的view */
	private View m_content;

	/** 构造函数 */
	public ServerSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> data, int resource) {
		super();
		this.m_Context = context;
		this.m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.m_listItems = data;
		this.m_application = (MyApplication) context.getApplication();
		this.m_itemViewResource = resource;
		/***************安装事件总线****************/
		if(!EventBus.getDefault().isRegistered(ServerSearchAdapter.this))
		{
			EventBus.getDefault().register(ServerSearchAdapter.this);
		}
	}

	/***
	 * 隐藏和显示发布界面
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity model)
	{
		// With no thread mode in @Subscribe, EventBus calls this on the thread that posts the
		// event. Nothing happens unless m_content is set and attached to a parent. An id of "-1"
		// picks the fast hide, and any other id picks the normal one.
		if(m_content!=null&&m_content.getParent()!=null)
		{
			if("-1".equals(model.getId()))
			{
				CMTool.hideToolsFast(m_Context, m_content);
			}else
			{
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	
	/***
	 * 解除事件总线
	 */
	public void unregistEventBus()
	{
		/***************解除事件总线****************/
		EventBus.getDefault().unregister(ServerSearchAdapter.this);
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
		if (convertView == null)
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		TextView m_textMeetingName = ViewHolder.get(convertView, R.id.text_meeting_title);//标题
		TextView m_textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);//更新时间
		TextView m_textDownTime = ViewHolder.get(convertView, R.id.text_downtime);//日期
		ImageView m_imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);//图片
		TextView m_Price = ViewHolder.get(convertView, R.id.text_price);//价格
		// Price and date are hidden on every bind, so a reused row never shows them.
		m_Price.setVisibility(View.GONE);
		m_textDownTime.setVisibility(View.GONE);
		// 获得文章对象
		final ImsNewsWebDatas imsMeeting = m_listItems.get(position);
		m_textMeetingName.setText(Html.fromHtml(imsMeeting.Name));
		//刷新时间
		if(!StringUtils.isEmpty(imsMeeting.UpdateTime)) {
			// Every non-digit is stripped and the rest is read as a long, so "a123b45" becomes
			// 12345. A value with no digits leaves an empty string, and Long.parseLong then throws
			// NumberFormatException.
			String regEx="[^0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(imsMeeting.UpdateTime);
			String s = m.replaceAll("").trim();
			long l = Long.parseLong(s);
			String sz = String.format("%s", CMTool.getNewsFormatedTimeNo(l));
			m_textAddressTime.setText(sz);
		}
		
		// 加载图片
		if(!TextUtils.isEmpty(imsMeeting.ImagePath)){
			ImageLoaderUtil.defaultImage(m_imageMeeting, imsMeeting.ImagePath);
		}else{
			m_imageMeeting.setImageResource(R.mipmap.image_load);
		}
		return convertView;
	}
}

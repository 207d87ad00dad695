/*
 * Fills home-page meeting rows with a title, a place-and-time line, a price label and a banner
 * image. Each ImsMeeting's start time arrives as an English month-name date string, is parsed
 * here, and is handed to CMTool.getUnyearTime in seconds. Banner paths go through the
 * application's GetUrlImage with a size of 120 by 80 dp converted to pixels before loading. The
 * constructor casts the context to BaseActivity, so it must be an activity of that type.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 首页-会议列表
 * 
 * 
 */
public class MainPageMeetingAdapter extends BaseAdapter{
	
	private Context m_context; // 运行上下文
	private List<ImsMeeting> m_listItems;// 数据列表
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private MyApplication m_application;// 程序管理者
	
	public MainPageMeetingAdapter(Context mContext,
			List<ImsMeeting> data, int resource) {
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
		m_itemViewResource = resource;
		m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
		m_listItems=data;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is returned as the id, so an id stays tied to a meeting only while
		// the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		// 获取list_item布局文件的视图
		TextView m_textMeetingName = ViewHolder.get(convertView,
				R.id.text_meeting_title);
		TextView m_textAddressTime = ViewHolder.get(convertView,
				R.id.text_address_time);
		ImageView m_imageMeeting = ViewHolder.get(
				convertView, R.id.image_meeting);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
		
		ImsMeeting imsMeeting = m_listItems.get(position);
		// A null name is written back into the entry as an empty string, because Html.fromHtml is
		// given this value directly.
		imsMeeting.base_Name=imsMeeting.base_Name==null?"":imsMeeting.base_Name;
		m_textMeetingName.setText(Html.fromHtml(imsMeeting.base_Name));
	
		// Province loses 省 and 市 and city loses 市 only for the comparison below; province 北京市 and
		// city 北京市 both become 北京, so the line shows 北京市 once rather than twice.
		String province = imsMeeting.province.replace("省", "").replace("市", "").trim();
		String city = imsMeeting.city.replace("市", "").trim();
		String time = imsMeeting.startTime;
		// 对Jun 12, 2016 12:05:00 PM转换进行
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
		try {
			// Milliseconds are divided by 1000 because getUnyearTime is given seconds; if parsing
			// throws, the place-and-time view keeps whatever text it had.
			long times = sdf.parse(time).getTime();
			if (province.equals(city)) {
				m_textAddressTime.setText(imsMeeting.province + "|"+CMTool.getUnyearTime(times / 1000));
			} else {
				m_textAddressTime.setText(imsMeeting.province + imsMeeting.city + "|"+CMTool.getUnyearTime(times / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Price types other than 1 and 2 leave the price view unchanged.
		if (imsMeeting.ticketPriceType == 1) {
			m_textPrice.setText("免费");
		} else if (imsMeeting.ticketPriceType == 2) {
			m_textPrice.setText("收费");
		}
		
		// 处理图片
		String szPic = imsMeeting.banner.trim();
		// An empty banner after trimming shows the placeholder image instead of calling the
		// loader.
		if (!("".equals(szPic)))
		{
			String szSrcPic = m_application.GetUrlImage(szPic , CMTool.dip2px(120),CMTool.dip2px(80));
			ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
		}
		else
		{
			m_imageMeeting.setImageResource(R.mipmap.image_load);
		}
		
		return convertView;
	}
}

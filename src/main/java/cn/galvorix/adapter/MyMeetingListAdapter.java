/*
 * Binds a list of ImsMeeting records into rows showing the title, a place-and-start-time line, a
 * registration countdown or closed label, a price label and a banner image. getView reuses the
 * recycled row when one is passed, looks up each child view through ViewHolder.get, and fills it
 * from the meeting at that position. Null name, province and city fields are replaced with empty
 * strings on the model objects themselves, so the list passed to the constructor is changed as
 * rows are drawn.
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

import java.util.List;

public class MyMeetingListAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private Context m_context;
	private List<ImsMeeting> m_listItems;
	private MyApplication m_application;

	public MyMeetingListAdapter(Context mContext, List<ImsMeeting> data, int resource) {
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		// The context must be a BaseActivity, or this cast throws a ClassCastException.
		m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
		m_listItems = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with no parent means layout parameters declared on the root of the item
			// layout are not applied.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		TextView m_textMeetingName = ViewHolder.get(convertView, R.id.text_meeting_title);
		TextView m_textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);
		TextView m_textDownTime = ViewHolder.get(convertView, R.id.text_downtime);
		ImageView m_imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);

		ImsMeeting imsMeeting = m_listItems.get(position);
		imsMeeting.base_Name = imsMeeting.base_Name == null ? "" : imsMeeting.base_Name;
		// The name is parsed as HTML, so any markup in it is rendered rather than shown as literal
		// text.
		m_textMeetingName.setText(Html.fromHtml(imsMeeting.base_Name));
		imsMeeting.province = imsMeeting.province == null ? "" : imsMeeting.province;
		imsMeeting.city = imsMeeting.city == null ? "" : imsMeeting.city;
		// Province loses both "省" and "市" suffixes, city only "市", so a municipality compares
		// equal to its city. For example, "北京市" and "北京市" both become "北京", and the line shows the
		// province once. "广东省" and "广州市" become "广东" and "广州", giving "广东省广州市|" followed by the
		// time.
		String province = imsMeeting.province.replace("省", "").replace("市", "").trim();
		String city = imsMeeting.city.replace("市", "").trim();
		if (province.equals(city)) {
			m_textAddressTime.setText(imsMeeting.province + "|"
					+ CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.startTime) / 1000));
		} else {
			m_textAddressTime.setText(imsMeeting.province + imsMeeting.city + "|"
					+ CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.startTime) / 1000));
		}

		// The time string goes through CMTool.getFormatedTimes and is divided by 1000 before the
		// comparison. A true result shows the red "报名结束" label; otherwise the row shows the blue
		// text from getDifferDayTime.
		if (CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeeting.ticketOvertime) / 1000)) {
			m_textDownTime.setTextColor(m_context.getResources().getColor(R.color.red));
			m_textDownTime.setText("报名结束");
		} else {
			m_textDownTime
					.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(imsMeeting.ticketOvertime) / 1000));
			m_textDownTime.setTextColor(m_context.getResources().getColor(R.color.blue));
		}
		// Only price types 1 and 2 set the price text; for other values this method leaves the
		// view's text as it is.
		if (imsMeeting.ticketPriceType == 1) {
			m_textPrice.setText("免费");
		} else if (imsMeeting.ticketPriceType == 2) {
			m_textPrice.setText("收费");

		}
		// A blank banner shows the placeholder image, and anything else is loaded through
		// ImageLoaderUtil.
		String szPic = imsMeeting.banner.trim();
		if (!"".equals(szPic)) {
			ImageLoaderUtil.defaultImage(m_imageMeeting, szPic);
		} else {
			m_imageMeeting.setImageResource(R.mipmap.image_load);
		}
		return convertView;
	}
}

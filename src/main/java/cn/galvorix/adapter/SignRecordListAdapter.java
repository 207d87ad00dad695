/*
 * Shows SignModel sign-in records as a timeline. A day/month header starts each run of records
 * that share day and month, and later records of the same day show a bottom line instead. Each row
 * gets the image, name, address, hour-and-minute time and remark. A tap on the image is passed to
 * the ICustomListener with code 0, the record and its position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SignRecordListAdapter extends BaseAdapter {
	/** Context */
	private Context m_Context;
	/** 为参加会议加载列表项的资源 */
	private int m_itemViewResource;
	/** 装载上下文的视图 */
	private LayoutInflater m_listContainer;
	/** listView中的信息列表 */
	private List<SignModel> m_listItems;
	/** 显示发布按钮的view */
	private View m_content;
	/**
	 * 回调函数
	 */
	private ICustomListener listener;

	/** 构造函数 */
	public SignRecordListAdapter(Context context, List<SignModel> listAddr, int resource, ICustomListener l) {
		super();
		this.m_Context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = listAddr;
		this.listener = l;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);

		ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView m_tvDay = ViewHolder.get(convertView, R.id.tv_day);
		TextView m_tvMonth = ViewHolder.get(convertView, R.id.tv_month);
		TextView m_tvTime = ViewHolder.get(convertView, R.id.tv_time);
		TextView m_tvPosition = ViewHolder.get(convertView, R.id.tv_position);
		TextView m_tvAddress = ViewHolder.get(convertView, R.id.tv_address);
		TextView m_tvRemark = ViewHolder.get(convertView, R.id.tv_remark);
		LinearLayout m_llTime = ViewHolder.get(convertView, R.id.ll_time);
		ImageView m_ivLine = ViewHolder.get(convertView, R.id.line_bottom);
		final SignModel result = m_listItems.get(position);
		// This parse-and-divide-by-1000 value feeds the day and month texts.
		long time = CMTool.getFormatedTimes(result.m_szCreateTime) / 1000;
		m_tvDay.setText(CMTool.getDay(time));
		m_tvMonth.setText(CMTool.getMonth(time));
		// Row 0 always opens with a header. Other rows compare their day and month text with the
		// row before, so records must be ordered by time for runs to form. Example: rows 4 and 5
		// on the same day give row 5 no header and a visible line, and a new day at row 6 brings
		// the header back.
		if(position == 0){
			m_llTime.setVisibility(View.VISIBLE);
			m_ivLine.setVisibility(View.GONE);
		}else{
			if(CMTool.getDay(time).equals(CMTool.getDay(CMTool.getFormatedTimes(m_listItems.get(position-1).m_szCreateTime) / 1000))
					&& CMTool.getMonth(time).equals(CMTool.getMonth(CMTool.getFormatedTimes(m_listItems.get(position-1).m_szCreateTime) / 1000))){
				m_llTime.setVisibility(View.GONE);
				m_ivLine.setVisibility(View.VISIBLE);
			}else{
				m_llTime.setVisibility(View.VISIBLE);
				m_ivLine.setVisibility(View.GONE);
			}
		}
		ImageLoaderUtil.defaultImage(m_ivPic, result.m_szImage);
		String location = result.province+result.city+result.area;
		m_tvPosition.setText(result.m_szName);
		m_tvAddress.setText(result.m_szAddress);
		m_tvTime.setText(CMTool.getHourAndMin(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
		m_tvRemark.setText(StringUtils.isEmpty(result.m_szRemark) ? "无" : result.m_szRemark);
		// An empty remark hides the view, so rows without remarks show no remark line at all.
		m_tvRemark.setVisibility(StringUtils.isEmpty(result.m_szRemark) ? View.GONE : View.VISIBLE);
		// Each bind replaces the previous click handler, so a recycled row reports this record and
		// position.
		m_ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCustomListener(0, result, position);
			}
		});

		return convertView;
	}
}

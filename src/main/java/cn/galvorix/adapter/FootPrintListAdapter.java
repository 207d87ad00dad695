/*
 * Binds a list of FootPrint records to ListView rows. getView fills each row with the record's
 * image, name, joined region and address, time and remark. It shows a day/month header only where
 * a row's day differs from the row above. A tap on the row image goes to the ICustomListener given
 * at construction, with code 0, the record and its position.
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
import cn.galvorix.model.FootPrint;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class FootPrintListAdapter extends BaseAdapter {
	/** Context */
	private Context m_Context;
	/** 为参加会议加载列表项的资源 */
	private int m_itemViewResource;
	/** 装载上下文的视图 */
	private LayoutInflater m_listContainer;
	/** listView中的信息列表 */
	private List<FootPrint> m_listItems;
	/** 显示发布按钮的view */
	private View m_content;
	/**
	 * 回调函数
	 */
	private ICustomListener listener;

	/** 构造函数 */
	public FootPrintListAdapter(Context context, List<FootPrint> listAddr, int resource, ICustomListener l) {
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
		// A reused row keeps the previous item's text and visibility, so every view below is set
		// again on each call.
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
		final FootPrint result = m_listItems.get(position);
		// The value from getFormatedTimes is divided by 1000 before it reaches the CMTool day,
		// month and hour helpers.
		long time = CMTool.getFormatedTimes(result.getM_szCreateTime()) / 1000;
		m_tvDay.setText(CMTool.getDay(time));
		m_tvMonth.setText(CMTool.getMonth(time));
		// Headers depend on the previous record, so records of the same day must sit next to each
		// other in the list. Example: if rows 3 and 4 share day and month, row 4 hides ll_time and
		// shows the bottom line instead.
		if(position == 0){
			m_llTime.setVisibility(View.VISIBLE);
			m_ivLine.setVisibility(View.GONE);
		}else{
			if(CMTool.getDay(time).equals(CMTool.getDay(CMTool.getFormatedTimes(m_listItems.get(position-1).getM_szCreateTime()) / 1000))
					&& CMTool.getMonth(time).equals(CMTool.getMonth(CMTool.getFormatedTimes(m_listItems.get(position-1).getM_szCreateTime()) / 1000))){
				m_llTime.setVisibility(View.GONE);
				m_ivLine.setVisibility(View.VISIBLE);
			}else{
				m_llTime.setVisibility(View.VISIBLE);
				m_ivLine.setVisibility(View.GONE);
			}
		}
		ImageLoaderUtil.defaultImage(m_ivPic, result.getM_szImage());
		m_tvPosition.setText(result.getM_szName());

		// The parts are joined with no separator, and a null part shows as the text "null".
		String location = result.getProvince()+result.getCity()+result.getArea()+result.getM_szAddress();

		m_tvAddress.setText(location);
		m_tvTime.setText(CMTool.getHourAndMin(time));
		m_tvRemark.setText(StringUtils.isEmpty(result.getM_szRemark()) ? "无" : result.getM_szRemark());
		// An empty remark hides the remark view, so the "无" placeholder set above does not show in
		// this row.
		m_tvRemark.setVisibility(StringUtils.isEmpty(result.getM_szRemark()) ? View.GONE : View.VISIBLE);
		m_ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCustomListener(0, result, position);
			}
		});

		return convertView;
	}
}

/*
 * Binds SignModel sign-in records to ListView rows showing image, name, address, full time and
 * remark, with "无" for an empty remark. Taps on the image go to the ICustomListener from the
 * constructor with code 0, the record and the row position. For that reason the listener must not
 * be null once rows can be clicked.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SignListAdapter extends BaseAdapter {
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
	public SignListAdapter(Context context, List<SignModel> listAddr, int resource, ICustomListener l) {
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
		// A row is inflated only when there is no recycled one. Every view is then set again, so
		// no data from another record remains.
		if (convertView == null)
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);

		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		TextView m_textAddress = ViewHolder.get(convertView, R.id.text_address);
		TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
		TextView m_textRemark = ViewHolder.get(convertView, R.id.text_remark);
		final SignModel result = m_listItems.get(position);
		ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
		m_textName.setText(result.m_szName);
		m_textAddress.setText(result.m_szAddress);
		// The creation time string is parsed by getFormatedTimes, divided by 1000, then formatted
		// by getAllTime.
		m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
		m_textRemark.setText(StringUtils.isEmpty(result.m_szRemark) ? "无" : result.m_szRemark);
		// setOnClickListener replaces the handler left from the row's previous record, so the
		// click reports this row's record and position.
		m_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCustomListener(0, result, position);
			}
		});
		return convertView;
	}
}

/*
 * Adapts BasePopUpWindowModel entries to text-only rows and marks one row as chosen. The
 * constructor stores that row's index in m_nDay. getView colours the row at that position orange
 * and every other row tvc3, then sets the entry's name.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class BaseStringPopUpWindowAdapter extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;
	private List<BasePopUpWindowModel> m_listItems;
	
	/**
	 * Position of the highlighted row; a value outside 0..size-1 leaves every row in the normal
	 * colour.
	 */
	private int m_nDay;
	
	public BaseStringPopUpWindowAdapter(Context mContext,List<BasePopUpWindowModel> data,int resource,int nDay) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_nItemViewResource = resource;
		this.m_listItems = data;
		
		m_nDay = nDay;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}
		BasePopUpWindowModel baseData = m_listItems.get(position);
		TextView textView = (TextView)ViewHolder.get(convertView, R.id.text_title);
		// Both branches set a colour because a recycled view keeps its last colour; with m_nDay =
		// 2, a view reused from row 2 for row 5 would stay orange without the else.
		if(position == m_nDay)
		{
			textView.setTextColor(m_Context.getResources().getColor(R.color.orange));
		} else {
			textView.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
		}
		textView.setText(baseData.m_szName);
		return convertView;
	}
}

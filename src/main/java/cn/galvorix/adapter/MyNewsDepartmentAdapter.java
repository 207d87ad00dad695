/*
 * Shows one of two built-in lists of government department names and highlights the selected row.
 * setCentralOrLocal picks the list: 1 gives the central list of nine entries, 2 the local list of
 * eight, and 0 gives no rows. Both lists start with "全部" at position 0. The setters do not notify
 * the list, so the caller refreshes it after changing them.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;

public class MyNewsDepartmentAdapter extends BaseAdapter {

	private String m_arrayCentral[] = { "全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部", "其他系统" };
	private String m_arrayLocal[] = { "全部", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统" };

	private Context m_context;
	/**
	 * getCount and getItem use the local array for any nonzero value other than 1, while getView
	 * sets text only for 1 or 2.
	 */
	private int m_nCentralOrLocal = 0;
	/**
	 * -1 leaves every row unhighlighted.
	 */
	private int m_nSelectedPos = -1;

	public MyNewsDepartmentAdapter(Context context) {
		m_context = context;
	}

	public void setSelectedPos(int nPos) {
		m_nSelectedPos = nPos;
	}

	public void setCentralOrLocal(int nCentralOrLocal) {
		m_nCentralOrLocal = nCentralOrLocal;
	}

	@Override
	public int getCount() {
		return m_nCentralOrLocal == 0 ? 0 : (m_nCentralOrLocal == 1 ? m_arrayCentral.length : m_arrayLocal.length);
	}

	@Override
	public Object getItem(int position) {
		// Mode 0 returns an empty string; getView never asks for it, because the count is then 0.
		return m_nCentralOrLocal == 0 ? "" : (m_nCentralOrLocal == 1 ? m_arrayCentral[position] : m_arrayLocal[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		public TextView m_textPlace;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.index_news_place_list2, null);
			holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (m_nCentralOrLocal == 1) {
			holder.m_textPlace.setText(m_arrayCentral[position]);
		} else if (m_nCentralOrLocal == 2) {
			holder.m_textPlace.setText(m_arrayLocal[position]);
		}

		// The selected row gets a red background with white text, and the others white with tvc3.
		// Setting both cases resets recycled rows.
		if (position == m_nSelectedPos) {
			holder.m_textPlace.setBackgroundResource(R.color.red);
			holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.white));
		} else {
			holder.m_textPlace.setBackgroundResource(R.color.white);
			holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.tvc3));
		}

		return convertView;
	}
}

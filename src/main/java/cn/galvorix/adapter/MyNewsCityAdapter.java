/*
 * Supplies the city names for a chosen province from PoliticalMap, with "全部" inserted as the first
 * entry, and highlights one selected position. The caller sets the province with setCity or clears
 * it with setEmptyCity, and chooses the highlight with setSelectedPos. None of these setters
 * notifies the list, so the caller refreshes it afterwards.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.PoliticalMap;

import java.util.List;

public class MyNewsCityAdapter extends BaseAdapter {

	/**
	 * -1 matches no position, so nothing is highlighted until a position is set. Positions count
	 * the "全部" entry, so the first real city is at 1.
	 */
	private int m_nSelectedPos = -1;

	private List<String> m_listCity;

	private Activity m_activity;

	public MyNewsCityAdapter(Activity activity) {
		m_activity = activity;
	}

	public void setSelectedPos(int nPos) {
		m_nSelectedPos = nPos;
	}

	public void setCity(String szProvince) {
		m_listCity = PoliticalMap.getCityList(m_activity.getResources(), szProvince);
		// Inserts into the list PoliticalMap returns, so that list must accept additions.
		m_listCity.add(0, "全部");

	}

	public void setEmptyCity() {
		m_listCity = null;
	}

	@Override
	public int getCount() {
		// Reports 0 rows before setCity is called and after setEmptyCity.
		return m_listCity == null ? 0 : m_listCity.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listCity.get(position);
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
			convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list2, null);
			holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.m_textPlace.setText(m_listCity.get(position));
		// Both branches set the background and the text colour, so a recycled row never keeps
		// another position's highlight.
		if (position == m_nSelectedPos) {
			holder.m_textPlace.setBackgroundResource(R.drawable.bg_text_no_corner);
			holder.m_textPlace.setTextColor(m_activity.getResources().getColor(R.color.red));
		} else {
			holder.m_textPlace.setBackgroundResource(R.color.gray);
			holder.m_textPlace.setTextColor(m_activity.getResources().getColor(android.R.color.black));
		}

		return convertView;
	}
}

/*
 * Shows a list of PoiInfo entries, one text row per entry holding its name, and reuses recycled
 * row views. The adapter keeps the caller's list itself, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.utils.ViewHolder;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Places found near the sign-in position (one row per POI, its name), for fine-tuning the place
 * of a sign-in.
 */
public class LocNearAddressAdapter extends BaseAdapter {
	private List<PoiInfo> m_listItems;

	private LayoutInflater m_listContainer;

	public LocNearAddressAdapter(Context context, List<PoiInfo> data)
	{
		m_listContainer = LayoutInflater.from(context);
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a row only when there is no recycled view to reuse; ViewHolder.get then finds
		// the name view.
		if (convertView == null)
			convertView = m_listContainer.inflate(R.layout.list_item_loc_near_address, null);
		TextView textName = ViewHolder.get(convertView, R.id.text_name);
		textName.setText(m_listItems.get(position).name);
		return convertView;
	}
}

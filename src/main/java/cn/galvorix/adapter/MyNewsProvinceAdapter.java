/*
 * Lists provinces from PoliticalMap with "全部" inserted at index 0, and gives the row at
 * m_nSelectedPos a gray background. It uses the same row layout, holder caching and selection
 * setters as the place adapter, and callers refresh the list after setSelectedPos.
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

public class MyNewsProvinceAdapter extends BaseAdapter {

    Activity m_activity;
    private List<String> m_listProvince;
    private int m_nSelectedPos = 0;

    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public int getSelectedPos() {
        return m_nSelectedPos;
    }

    public MyNewsProvinceAdapter(Activity activity) {
        m_activity = activity;
        // The insert shifts every province up by one, so position 0 means all provinces and
        // position i means index i-1 of PoliticalMap's list. The insert is made on the returned
        // list object itself.
        m_listProvince = PoliticalMap.getProvinceList(activity.getResources());
        m_listProvince.add(0, "全部");
    }

    @Override
    public int getCount() {
        return m_listProvince.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listProvince.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
            holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_textPlace.setText(m_listProvince.get(position));
        // Resetting to white in the else branch keeps recycled rows from carrying over the gray
        // selection.
        if (position == m_nSelectedPos) {
            holder.m_textPlace.setBackgroundColor(m_activity.getResources().getColor(R.color.gray));
        } else {
            holder.m_textPlace.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textPlace;
    }
}

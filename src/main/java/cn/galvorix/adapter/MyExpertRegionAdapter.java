/*
 * Supplies a fixed list of ten category labels for a list and highlights the one at the selected
 * index. setSelectedPos only stores the index, so the caller has to refresh the list for the
 * highlight to move.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;

public class MyExpertRegionAdapter extends BaseAdapter {
    Activity m_activity;
    /**
     * Defaults to 0, so the first label, 全部, starts highlighted.
     */
    private int m_nSelectedPos = 0;
    String[] m_arrayType = {"全部", "电子信息技术", "生物与新医药技术", "航空航天技术", "新材料技术", "高技术服务业",
            "新能源及节能技术", "资源与环境技术", "高新技术改造传统产业", "企业管理"};

    public MyExpertRegionAdapter(Activity activity) {
        m_activity = activity;
    }

    /**
     * There is no bounds check, so an index outside 0 to 9 highlights no row.
     */
    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public int getSelectedPos() {
        return m_nSelectedPos;
    }

    public int getCount() {
        return m_arrayType.length;
    }

    public Object getItem(int position) {
        return m_arrayType[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is stored as the tag, so findViewById runs only once per inflated row.
            convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
            holder.m_textType = (TextView) convertView.findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.m_textType.setText(m_arrayType[position]);

        // Both branches set a background, so a recycled row never keeps an old highlight.
        if (position == m_nSelectedPos) {
            holder.m_textType.setBackgroundResource(R.color.white);
        } else {
            holder.m_textType.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textType;
    }
}

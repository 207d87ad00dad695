/*
 * Supplies the three fixed place filters "全部", "中央" and "地方" to a list and highlights the one at
 * m_nSelectedPos. Callers change the highlight with setSelectedPos and then refresh the list,
 * because the setter alone does not redraw anything.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;

/**
 * 政策
 */
public class MyNewsPlaceAdapter extends BaseAdapter{
    Context m_context;
    /**
     * Starts at 0, so "全部" stays highlighted until a caller selects another index.
     */
    private int m_nSelectedPos = 0;

    String[] m_arrayPlace = {"全部", "中央", "地方"};
    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public int getSelectedPos() {
        return m_nSelectedPos;
    }

    public MyNewsPlaceAdapter(Context context) {
        m_context = context;
    }
    @Override
    public int getCount() {
        return m_arrayPlace.length;
    }

    @Override
    public Object getItem(int position) {
        return m_arrayPlace[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The TextView is looked up once per inflated row and cached in the view's tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.index_news_place_list, null);
            holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_textPlace.setText(m_arrayPlace[position]);
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // wrong styling: red with white text when selected, and white with the tvc3 colour
        // otherwise.
        if(position == m_nSelectedPos) {
            holder.m_textPlace.setBackgroundResource(R.color.red);
            holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.white));
        } else {
            holder.m_textPlace.setBackgroundResource(R.color.white);
            holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.tvc3));
        }
        return convertView;
    }
    public final class ViewHolder{
        public TextView m_textPlace;
    }
}

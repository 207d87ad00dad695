/*
 * Shows category strings in a popup. The chosen row gets orange text and a visible image_sel
 * marker, while every other row gets tvc6 text and a hidden marker. Each getView call reuses the
 * given row if there is one, fills the label from the list and sets both styles again. Because of
 * that, state from a recycled row does not carry over to its new position.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 分类列表适配器
 *
 */
public class PopupwindowTypeListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Activity m_Context;
    private List<String> m_listItems = null;

    public PopupwindowTypeListAdapter(Activity context, List<String> data, int resource) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        m_listItems = data;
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

    // 显示每行的字段
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final String item = m_listItems.get(position);

        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        ImageView image = ViewHolder.get(convertView, R.id.image_sel);


        mName.setText(item);
        mName.setTag(item);

        // Hiding uses INVISIBLE rather than GONE, so the marker keeps its space and the row layout
        // does not shift when the selection moves.
        if (position == selectItem) {
            mName.setTextColor(m_Context.getResources().getColor(R.color.orange));

            image.setVisibility(View.VISIBLE);
        } else {
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));

            image.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * -1 means that no row starts out selected.
     */
    private int selectItem = -1;

    /**
     * The marking moves only after the owner refreshes the list.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}

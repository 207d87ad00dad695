/*
 * Fills the child column of a popup list with plain strings, one label per row. The row at
 * selectItem gets a flat background_color, and the other rows keep the sub-list selector drawable.
 * Each string is also stored as its label's tag. The owner sets the selection and refreshes the
 * list to repaint it.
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

public class PopupwindowTypeSubListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Activity m_Context;

    private List<String> m_listItems = null;

    public PopupwindowTypeSubListAdapter(Activity context, List<String> data,
                                         int resource) {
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
        // Only a missing row is inflated; a recycled row is filled again in place.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final String item = m_listItems.get(position);

        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        ImageView image = ViewHolder.get(convertView, R.id.image_sel);


        mName.setText(item);
        mName.setTag(item);

        // Setting the selector drawable again in the else branch undoes any colour that a recycled
        // row still carries from an earlier selection.
        if (position == selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }

        return convertView;
    }

    /**
     * -1 matches no row.
     */
    private int selectItem = -1;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}

/*
 * Lists plain strings in a popup, one label per row. The row whose position equals selectItem gets
 * a red layout background and white text. Rows are inflated once and then reused, with child views
 * found through ViewHolder.get. Each string is also stored as its label's tag. The selection index
 * is set from outside and takes effect when rows are redrawn.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 系统列表适配器
 *
 */
public class PopupwindowSystemListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Activity m_Context;
    private List<String> m_listItems = null;

    public PopupwindowSystemListAdapter(Activity context, List<String> data, int resource) {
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

        // The highlight goes on this inner layout rather than on convertView itself.
        LinearLayout m_layout = ViewHolder.get(convertView, R.id.m_layout);
        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        ImageView image = ViewHolder.get(convertView, R.id.image_sel);


        mName.setText(item);
        mName.setTag(item);

        // Both branches set the layout background, so a recycled row that was once
        // selected loses the red while its text goes back to tvc6.
        if (position == selectItem) {
            m_layout.setBackgroundResource(R.color.red);

            mName.setTextColor(m_Context.getResources().getColor(R.color.white));
        } else {
            // Resource id 0 clears the background completely instead of applying another drawable.
            m_layout.setBackgroundResource(0);
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
        }

        return convertView;
    }

    /**
     * -1 matches no position, so nothing is red at first.
     */
    private int selectItem = -1;

    /**
     * Only stores the index. The caller must refresh the adapter so that getView repaints the old
     * and new rows.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}

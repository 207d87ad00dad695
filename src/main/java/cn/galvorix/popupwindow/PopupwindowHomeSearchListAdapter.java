/*
 * Supplies list rows for a list of strings by inflating the given item layout when no recycled
 * view is available. The row at selectItem is painted orange and every other row uses tvc6. The
 * list is held by reference, so callers that change it must call notifyDataSetChanged;
 * setSelectItem only stores the index and needs a redraw to show.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 首页搜索PopupwindowHomeSearchListAdapter
 */
public class PopupwindowHomeSearchListAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;           //视图容器
    private int m_itemViewResource;                   //自定义项视图源
    private List<String> m_listItems;
    private Activity m_Context;
    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    private int selectItem = -1;

    public PopupwindowHomeSearchListAdapter(Activity context, List<String> data, int resource) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);    //创建视图容器并设置上下文
        this.m_itemViewResource = resource;
        this.m_listItems = data;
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
        // The position doubles as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and ViewHolder.get locates the TextView inside it.
        if (convertView == null) {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }


        String m_item = m_listItems.get(position);
        TextView mName = (TextView) ViewHolder.get(convertView, R.id.m_name);
        mName.setText(m_item);
        // The tag carries the item text so that click handlers can read it straight from the view.
        mName.setTag(m_item);
        // Both branches set the color because a recycled row may still carry the highlight color
        // from the position it held before.
        if (position == selectItem) {
            mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
        } else {
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
        }
        return convertView;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}

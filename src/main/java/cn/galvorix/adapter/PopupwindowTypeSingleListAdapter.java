/*
 * Backs a single-column category popup with ServerTypeListEntity items, showing base_Name on each
 * row. The row whose position equals selectItem gets orange text and a visible image_sel marker.
 * Other rows go back to tvc6 text and a hidden marker. Rows are inflated on demand, their children
 * are found through ViewHolder.get, and the entity is stored as the label's tag.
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
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 分类单列下拉列表适配器
 *
 */
public class PopupwindowTypeSingleListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Activity m_Context;

    private List<ServerTypeListEntity> m_listItems = null;

    public PopupwindowTypeSingleListAdapter(Activity context, List<ServerTypeListEntity> data,
                                            int resource) {
        m_Context = context;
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

        final ServerTypeListEntity item = m_listItems.get(position);

        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        ImageView image = ViewHolder.get(convertView, R.id.image_sel);


        mName.setText(item.base_Name);
        // Tagging the whole entity lets code that holds only the label view get at its other
        // fields.
        mName.setTag(item);

        // Both the text colour and the marker visibility are set in each branch, because a
        // recycled row may arrive styled for another position.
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
     * -1 selects nothing, because positions start at 0.
     */
    private int selectItem = -1;

    /**
     * The new selection appears once the list redraws its rows.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}

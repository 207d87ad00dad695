/*
 * Feeds the second column of the service category popup with ServerTypeListEntity rows. Each row
 * shows base_Name, and the row at selectItem is marked with the pressed-item colour. A row is
 * inflated only when no recycled view is passed in, and its children are found through
 * ViewHolder.get on every call. The selection is held only as an index, which the owner sets
 * before refreshing the list.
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
 * 服务分类第二级下拉列表适配器
 *
 */
public class PopupwindowServerTypeSubListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Activity m_Context;
    private List<ServerTypeListEntity> m_listItems = null;

    public PopupwindowServerTypeSubListAdapter(Activity context, List<ServerTypeListEntity> data,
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
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ServerTypeListEntity item = m_listItems.get(position);

        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        ImageView image = ViewHolder.get(convertView, R.id.image_sel);

        mName.setText(item.base_Name);
        // Tagging the label with the entity lets a listener that holds the view reach all of the
        // entity's fields, not just the shown name.
        mName.setTag(item);

        // Either branch overwrites the background, so a recycled row never keeps an old highlight.
        // For example, with selectItem 2 only position 2 gets item_press_background.
        if (position == selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.item_press_background));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }

        return convertView;
    }

    /**
     * -1 leaves every row unmarked until setSelectItem stores a real position.
     */
    private int selectItem = -1;

    /**
     * Only stores the index. Rows show the change the next time getView runs for them.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}

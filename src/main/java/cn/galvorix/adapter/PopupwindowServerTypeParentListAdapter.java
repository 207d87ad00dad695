/*
 * Feeds the first column of a service category popup. Each row shows a ServerTypeListEntity's
 * base_Name, and the row chosen through setSelectItem gets a plain background colour. The
 * constructor keeps the given list by reference, so getCount and getView read it as it is now.
 * After changing the list or the selection, the owner must refresh the list view before rows
 * redraw.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ServerTypeListEntity;

import java.util.List;

/**
 * 服务分类第一级下拉列表适配器
 *
 */
public class PopupwindowServerTypeParentListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource; // 自定义项视图源
    private Activity m_Context;

    /**
     * Must not be null, because getCount calls size() on it with no check.
     */
    private List<ServerTypeListEntity> m_listItems = null;

    public PopupwindowServerTypeParentListAdapter(Activity context, List<ServerTypeListEntity> data,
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
        // 自定义视图
        ListItemView listItemView = null;

        // A freshly inflated row gets its name view cached in a ListItemView tag. A recycled row
        // reuses that tag and skips findViewById.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.m_name = (TextView) convertView
                    .findViewById(R.id.m_name);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // 设置文字
        ServerTypeListEntity result = m_listItems.get(position);
        listItemView.m_name.setText(result.base_Name);
        // The whole entity becomes the label's tag, so code that holds only the view can read the
        // entity back.
        listItemView.m_name.setTag(result);

        // Both branches set a background, so a recycled row that was highlighted goes back to the
        // selector when it shows another position.
        if (position == selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }

        return convertView;
    }

    static class ListItemView {
        private TextView m_name;

    }

    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setSelectItem is called.
     */
    private int selectItem = -1;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}

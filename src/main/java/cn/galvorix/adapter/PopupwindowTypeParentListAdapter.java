/*
 * Supplies the parent column of a popup list from RegionListEntity objects, labelling each row
 * with getTitle(). A ListItemView holder is built once per inflated row and kept as its tag, so
 * later calls cast the tag back instead of searching the layout. The row at selectItem gets
 * background_color, and every other row gets the round selector drawable. Each entity is kept as
 * its label's tag so it can be read back from the view.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.RegionListEntity;

import java.util.List;

public class PopupwindowTypeParentListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource; // 自定义项视图源
    private Activity m_Context;

    private List<RegionListEntity> m_listItems = null;

    public PopupwindowTypeParentListAdapter(Activity context, List<RegionListEntity> data,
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
        PopupwindowTypeParentListAdapter.ListItemView listItemView = null;

        // The holder is built only for freshly inflated rows. A reused row must carry this same
        // holder type as its tag, or the cast below throws.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);

            listItemView = new PopupwindowTypeParentListAdapter.ListItemView();
            // 获取控件对象
            listItemView.m_textName = (TextView) convertView
                    .findViewById(R.id.m_name);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (PopupwindowTypeParentListAdapter.ListItemView) convertView
                    .getTag();
        }
        // 设置文字
        RegionListEntity result = m_listItems.get(position);
        listItemView.m_textName.setText(result.getTitle());
        listItemView.m_textName.setTag(result);

        // Example: after setSelectItem(0), position 0 shows background_color and positions 1 and
        // up show the selector. This includes recycled views that were highlighted before.
        if (position == selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }

        return convertView;
    }

    /**
     * Holds the row's label view, so findViewById runs once per inflated row.
     */
    static class ListItemView {
        private TextView m_textName;

    }

    /**
     * -1 leaves every row unhighlighted until a position is set.
     */
    private int selectItem = -1;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}

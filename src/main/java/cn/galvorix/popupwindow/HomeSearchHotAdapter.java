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
 * 首页搜索的热门关键词适配器
 */
public class HomeSearchHotAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;           //视图容器
    private int m_itemViewResource;                   //自定义项视图源
    private List<String> m_listItems;

    public HomeSearchHotAdapter(Activity context, List<String> data, int resource) {
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        // Keeps the caller's list itself, not a copy; changes to it appear after
        // notifyDataSetChanged. data must not be null, because getCount calls size on it.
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
        // The id is the position, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a new row is inflated.
        if (convertView == null) {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }
        TextView mName = (TextView) ViewHolder.get(convertView, R.id.m_name);
        mName.setText(m_listItems.get(position));
        return convertView;
    }
}

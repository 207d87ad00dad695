/*
 * Shows ZCHB records in list rows with three text fields: the target amount after a yen sign, the
 * return time formatted by CMTool.getMeetingTime, and the return brief passed through
 * StringUtils.checkEmpty.
 */
package cn.galvorix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ZCHB;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 类描述：ZCHB列表Adapter
 */
public class ZCHBAdapter extends BaseAdapter {
    private BaseActivity m_Context;
    private LayoutInflater m_listContainer;
    private List<ZCHB> m_listItems;
    private View m_content;

    //子Item的布局资源
    private int m_itemViewResource;

    /**
     * Keeps the caller's list without copying it, so later changes to that list appear after
     * notifyDataSetChanged().
     */
    public ZCHBAdapter(BaseActivity mContext, List<ZCHB> orgData, int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = orgData;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0. Item data can therefore only
        // be reached through the list given to the constructor, for example in a click handler.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        if (convertView == null) {
            // A recycled row reuses the same three TextViews. All three are overwritten for each
            // position, so no text from an earlier record remains.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        TextView m_tv1 = (TextView) ViewHolder.get(convertView, R.id.tv_1);
        TextView m_tv2 = (TextView) ViewHolder.get(convertView, R.id.tv_2);
        TextView m_tv3 = (TextView) ViewHolder.get(convertView, R.id.tv_3);

        ZCHB result = m_listItems.get(position);

        m_tv1.setText("¥ "+result.getTargetAmount());
        m_tv2.setText(CMTool.getMeetingTime(result.getReturnTime()));
        m_tv3.setText(StringUtils.checkEmpty(result.getReturnBrief()));
        return convertView;
    }
}

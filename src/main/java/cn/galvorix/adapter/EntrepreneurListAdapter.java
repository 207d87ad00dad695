/*
 * Shows a list of header categories, highlighting the selected one in red and the rest in the
 * normal text colour. changeState keeps at most one selected item across calls by remembering the
 * last one it touched, then refreshes the list.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.EntrepreneurHeaderEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class EntrepreneurListAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;

    private List<EntrepreneurHeaderEntity> m_listItems;
    private int m_itemViewResource;
    private Context m_Context;
    /**
     * Tracks the item changeState last touched, so its flag can be cleared on the next call.
     */
    private EntrepreneurHeaderEntity lastItemInfo = null;

    public EntrepreneurListAdapter(Context mContext, List<EntrepreneurHeaderEntity> data, int resource) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
    }

    @Override
    public int getCount() {
        return this.m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图

        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        EntrepreneurHeaderEntity result = (EntrepreneurHeaderEntity) m_listItems.get(position);

        TextView text_tip = ViewHolder.get(convertView, R.id.text_tip);
        ImageView image_line = ViewHolder.get(convertView, R.id.image_line);

        text_tip.setText(result.m_szTypeName);

        // The divider is hidden on every fourth item, positions 3, 7, 11 and so on, since
        // (position + 1) % 4 is 0 there.
        if ((position + 1) % 4 == 0) {
            image_line.setVisibility(View.GONE);
        } else {
            image_line.setVisibility(View.VISIBLE);
        }

        // Colour follows the item's own flag, so the selection survives view recycling.
        if (result.m_szIsSelect) {
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
        } else {
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
        }

        return convertView;
    }

    /**
     * 选择具体项
     */
    public void changeState(EntrepreneurHeaderEntity itemInfo) {

        // The previous item is cleared before the new one is toggled. If the same item is passed
        // again, it is first set false and then toggled back to true, so it stays selected.
        // Passing a different item moves the selection to it.
        if (null != lastItemInfo) {
            lastItemInfo.m_szIsSelect = false;
        }
        itemInfo.m_szIsSelect = itemInfo.m_szIsSelect ? false : true;
        lastItemInfo = itemInfo;
        notifyDataSetChanged();
    }
}

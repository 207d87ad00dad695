/*
 * Feeds a grid or list of EntrepreneurTypeListEntity cells, each showing base_Name in red when its
 * m_szIsSelect flag is set and in the tvc3 colour otherwise, with every fourth cell hiding its
 * image_line divider. The selection state lives on the shared entity objects, not in the adapter.
 * changeState flips those flags, remembers the entity it last touched, and calls
 * notifyDataSetChanged so that getView repaints every colour from the flags.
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
import cn.galvorix.model.EntrepreneurTypeListEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class EntrepreneurOrgManageHeaderAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;//视图容器
    private int m_itemViewResource;//自订义项视图源
    private List<EntrepreneurTypeListEntity> m_listItems;
    /**
     * Entity handled by the previous changeState call; its flag is cleared at the start of the
     * next call so the earlier choice is dropped.
     */
    private EntrepreneurTypeListEntity lastItemInfo = null;

    public EntrepreneurOrgManageHeaderAdapter(Context mContext, List<EntrepreneurTypeListEntity> data,
                                              int resource) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is reused with its old child state,
        // so every visual property below is set on both branches.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        EntrepreneurTypeListEntity result = m_listItems.get(position);

        TextView text_tip = ViewHolder.get(convertView, R.id.text_tip);
        ImageView image_line = ViewHolder.get(convertView, R.id.image_line);
        // 设置文字和图片
        text_tip.setText(result.base_Name);
        // (position + 1) % 4 == 0 holds for positions 3, 7, 11 and so on, the 4th, 8th and 12th
        // cells. Those cells hide the divider and all others show it.
        if ((position + 1) % 4 == 0) {
            image_line.setVisibility(View.GONE);
        } else {
            image_line.setVisibility(View.VISIBLE);
        }
        // The colour is read from the flag on every bind, so a selection change only needs the
        // flags updated and a redraw requested.
        if (result.m_szIsSelect) {
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
        } else {
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));

        }
        return convertView;
    }

    /**
     * Trace: passing A first sets A true and records it. Passing B next clears A, sets B true and
     * records B. Passing A twice in a row clears A through lastItemInfo and then, since it now
     * reads false, sets it true again, so A stays selected. The else branch runs only for an
     * entity that is already selected but is not the recorded one.
     */
    public void changeState(EntrepreneurTypeListEntity itemInfo) {
        if (lastItemInfo != null) {
            lastItemInfo.m_szIsSelect = false;
        }
        if (!itemInfo.m_szIsSelect) {
            itemInfo.m_szIsSelect = true;
        } else {
            itemInfo.m_szIsSelect = false;
        }
        lastItemInfo = itemInfo;

        notifyDataSetChanged();

    }
}

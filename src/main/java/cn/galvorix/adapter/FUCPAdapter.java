/*
 * Fills a ListView with ServerListEntity items, each row showing an image, a name rendered from
 * HTML, the name of the entity's first kind, and an orange price label. Rows are inflated from the
 * layout resource given to the constructor, and their child views are fetched through
 * ViewHolder.get on each bind. The list is typed as Object, and each element is cast to
 * ServerListEntity in getView.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.StringUtils;

import java.util.List;

public class FUCPAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;//视图容器
    private int m_itemViewResource;//自订义项视图源
    /**
     * Every element must be a ServerListEntity, or the cast in getView throws for that row.
     */
    private List<Object> m_listItems;
    // 视图容器
    private View m_content;

    public FUCPAdapter(Context mContext, List<Object> orgData,
                       int resource) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;

        this.m_listItems = orgData;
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
        if (convertView == null) {
            // Inflated with a null parent, so the row is not attached here and the ListView
            // attaches it when getView returns it.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
        TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
        TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);
        ServerListEntity result = (ServerListEntity) m_listItems.get(position);
        // A missing base_Name is passed to Html.fromHtml as "".
        m_tv1.setText(Html.fromHtml(StringUtils.checkEmpty(result.base_Name)));
        // kindFirst may be null. Setting "" in that case stops a recycled row from keeping the
        // previous item's kind name.
        if (result.kindFirst != null) {
            m_tv2.setText(result.kindFirst.base_Name);
        } else {
            m_tv2.setText("");
        }
        // The colour is set on every bind rather than once at inflation, so it stays orange
        // whatever a reused row held before.
        m_tv3.setTextColor(m_Context.getResources().getColor(R.color.orange));
        // The price is turned into text with String.valueOf, so its form follows the field's Java
        // type. For example, an int price of 199 shows as "￥ 199起".
        m_tv3.setText("￥ " + String.valueOf(result.price) + "起");
        ImageLoaderUtil.defaultImage(m_ivPic, result.image, R.mipmap.image_load);
        return convertView;
    }
}

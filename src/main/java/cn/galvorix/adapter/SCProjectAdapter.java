/*
 * Binds a list of finance-project entities to list rows, one entity per row. If the list passes in
 * a recycled view, that view is reused; otherwise the layout resource given to the constructor is
 * inflated. The row's image view and three text views are then filled from the entity at that
 * position.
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
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SCProjectAdapter extends BaseAdapter
{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Typed as Object, but getView casts every element to EntrepreneurFinanceListEntity, so any
     * other element type throws ClassCastException when its row is drawn.
     */
    private List<Object> m_listItems;
    private View m_content;

    public SCProjectAdapter(Context mContext, List<Object> orgData, int resource)
    {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = orgData;
    }

    @Override
    public int getCount()
    {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters on the row layout's root are not
            // applied.
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }

        EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) m_listItems.get(position);
        ImageView m_ivPic = (ImageView) ViewHolder.get(convertView, R.id.iv_pic);
        TextView m_tv1 = (TextView) ViewHolder.get(convertView, R.id.tv_1);
        TextView m_tv2 = (TextView) ViewHolder.get(convertView, R.id.tv_2);
        TextView m_tv3 = (TextView) ViewHolder.get(convertView, R.id.tv_3);

        // The title is parsed as HTML, so any markup in it is rendered as styled text rather than
        // shown literally.
        m_tv1.setText(Html.fromHtml(StringUtils.checkEmpty(result.title)));
        m_tv2.setText(result.industry);
        // A null introduction is treated as empty; tabs are stripped.
        m_tv3.setText(StringUtils.checkEmpty(result.financeIntroduction).replace("\t",""));

        // R.mipmap.image_load is passed along with the entity's image value as the default
        // resource for the loader.
        ImageLoaderUtil.defaultImage(m_ivPic,result.image,R.mipmap.image_load);
        return convertView;
    }
}

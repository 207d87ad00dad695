/*
 * Lists Innovative items, and each row shows a logo, a title, an industry line and a brief.
 * getView reuses recycled rows, gets child views through ViewHolder.get, and casts the element to
 * Innovative. It then fills the texts and starts the logo load, with image_load as the fallback.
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
import cn.galvorix.model.Innovative;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SCProductAdapter extends BaseAdapter{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Every element must be an Innovative, or the cast in getView throws.
     */
    private List<Object> m_listItems = null;
    private View m_content;
    public SCProductAdapter(Context mContext, List<Object> orgData, int resource) {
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
            convertView = m_listContainer.inflate(m_itemViewResource,null);
        }

        ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
        TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
        TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);

        Innovative data = (Innovative) m_listItems.get(position);

        // The title is set as given, while the industry and brief go through
        // StringUtils.checkEmpty first.
        m_tv1.setText(data.title);
        m_tv2.setText("行业领域：" + StringUtils.checkEmpty(data.industry));
        m_tv3.setText(StringUtils.checkEmpty(data.brief));

        // The logo path is passed straight to the loader, and image_load is given as the drawable
        // to use in its place.
        ImageLoaderUtil.defaultImage(m_ivPic, data.logo, R.mipmap.image_load);

        return convertView;
    }
}

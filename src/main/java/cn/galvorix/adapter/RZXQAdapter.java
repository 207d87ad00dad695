/*
 * Shows financing items in a list, one XMFinancing per row, with a logo, title, financing stage,
 * industry and city. Each getView call inflates a row only if none is recycled, looks up its image
 * and four text views through ViewHolder.get, and fills them from the item. Every text field goes
 * through StringUtils.checkEmpty, and the three labelled lines carry a fixed Chinese prefix.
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
import cn.galvorix.model.XMFinancing;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class RZXQAdapter extends BaseAdapter{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Every element must be an XMFinancing, because getView casts it with no check.
     */
    private List<Object> m_listItems = null;
    private View m_content;
    public RZXQAdapter(Context mContext, List<Object> orgData, int resource) {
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
        TextView m_tv4 = ViewHolder.get(convertView, R.id.tv_4);

        XMFinancing data = (XMFinancing) m_listItems.get(position);

        // image_load is passed as the fallback drawable for this logo load.
        ImageLoaderUtil.defaultImage(m_ivPic, data.logo, R.mipmap.image_load);

        m_tv1.setText(StringUtils.checkEmpty(data.title));
        m_tv2.setText("融资阶段：" + StringUtils.checkEmpty(data.financeStep));
        m_tv3.setText("行业领域：" + StringUtils.checkEmpty(data.industry));
        // cityId is shown as stored, after the city label; this code does not look it up to a
        // name.
        m_tv4.setText("所在城市：" + StringUtils.checkEmpty(data.cityId));
        return convertView;
    }
}

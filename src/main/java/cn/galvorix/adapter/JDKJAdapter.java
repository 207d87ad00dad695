/*
 * Fills a ListView with BaseSpace entries, each row showing a picture, a title, the charge type
 * with a lease status, and an address. Rows come from the layout resource passed to the
 * constructor, and their child views are fetched through ViewHolder.get on every bind. Elements of
 * the Object list are cast to BaseSpace in getView.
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
import cn.galvorix.model.BaseSpace;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class JDKJAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;//视图容器
    private int m_itemViewResource;//自订义项视图源
    /**
     * Each element must be a BaseSpace for the cast in getView to succeed.
     */
    private List<Object> m_listItems;
    // 视图容器
    private View m_content;

    public JDKJAdapter(Context mContext, List<Object> orgData,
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
            // Only a null convertView is inflated; recycled rows are rebound in place, and every
            // field below is overwritten each time.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
        TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
        TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);
        BaseSpace result = (BaseSpace) m_listItems.get(position);
        ImageLoaderUtil.defaultImage(m_ivPic, result.getPicture(), R.mipmap.image_load);
        // A null title is shown as an empty string.
        m_tv1.setText(StringUtils.checkEmpty(result.getTitle()));
        // The charge type and the lease label are joined by two full-width spaces. isIsLease()
        // true picks "已出租" and false picks "未出租".
        m_tv2.setText(result.getChargeType() + "　　" + (result.isIsLease() ? "已出租" : "未出租"));
        // The address follows a fixed label, so a null address prints as "null".
        m_tv3.setText("地址：" + result.getAddress());
        return convertView;
    }
}

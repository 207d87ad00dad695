/*
 * Renders organisation rows from a list of ServerOrgEntity objects. Each row shows a name, an
 * industry line, a province, city and district line, and a thumbnail. getView reuses recycled
 * rows, finds child views through ViewHolder.get, and resets the visibility of the type, price,
 * image and more views on every call. Thumbnail URLs are built through the application's
 * GetUrlImage and loaded by ImageLoaderUtil, with a placeholder when no path is given. The
 * constructor needs a BaseActivity context, because it reads the MyApplication instance from it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class QYZYKAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Declared as Object, but getView casts each element to ServerOrgEntity, so an element of any
     * other type fails when its row is shown.
     */
    private List<Object> m_listItems = null;
    private View m_content;
    private MyApplication m_application;

    public QYZYKAdapter(Context mContext, List<Object> orgData, int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = orgData;
        // Throws ClassCastException unless the context is a BaseActivity whose application is a
        // MyApplication.
        m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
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
        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
        ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
        RelativeLayout m_nopicImageLayout = ViewHolder.get(convertView, R.id.layout_nopic);

        // These are set on every call, not only on inflation, so every row shows the type line and
        // hides the price, whatever state it was left in.
        m_textType.setVisibility(View.VISIBLE);
        m_textPrice.setVisibility(View.GONE);

        ServerOrgEntity item = (ServerOrgEntity) m_listItems.get(position);

        m_textName.setText(item.base_Name);
        // An empty scope still gets the same label prefix, followed by 暂无.
        if (!StringUtils.isEmpty(item.org_ScopeBussiness)) {
            m_textType.setText("行业类别：" + item.org_ScopeBussiness);
        } else {
            m_textType.setText("行业类别：暂无");
        }

        String province = StringUtils.isEmpty(item.m_szProvince) ? "" : item.m_szProvince;
        String city = StringUtils.isEmpty(item.m_szCity) ? "" : item.m_szCity;
        String district = StringUtils.isEmpty(item.m_szDistrict) ? "" : item.m_szDistrict;

        m_textCompany.setText(province + "　" + city + "　" + district);

        m_image.setVisibility(View.VISIBLE);

        // A null, empty or whitespace-only path falls back to the placeholder. Otherwise the
        // trimmed path goes to GetUrlImage along with CMTool.dip2px of 120 and 80.
        if (item.image != null && !"".equals(item.image.trim())) {
            String szSrcPic = m_application.GetUrlImage(item.image.trim(), CMTool.dip2px(120.0F), CMTool.dip2px(80.0F));

            ImageLoaderUtil.defaultImage(m_image, szSrcPic);
        } else {
            // Setting the placeholder here keeps a recycled row from showing the picture of the
            // organisation it held before.
            m_image.setImageResource(R.mipmap.image_load);
        }


        m_imageMore.setVisibility(View.GONE);
        return convertView;
    }
}

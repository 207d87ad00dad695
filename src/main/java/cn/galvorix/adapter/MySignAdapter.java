/*
 * Binds a list of SignModel records into rows showing an image, address, formatted creation time
 * and remark; tapping a row's image passes code 0 with the record and its position to the
 * ICustomListener.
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
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MySignAdapter extends BaseAdapter {


    private Context m_Context;

    private LayoutInflater m_listContainer;

    private int m_itemViewResource;

    private List<SignModel> m_listItems;

    private ICustomListener listener;

    private View m_content;

    public MySignAdapter(Context mContext,
                         List<SignModel> datas, int resource, ICustomListener listener) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = datas;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item is exposed here; the record reaches the owner through the listener callback
        // instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, so every field below is set on each bind to
        // overwrite the previous record's values.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        TextView m_textAddress = (TextView) ViewHolder.get(convertView, R.id.text_address);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
        TextView m_textRemark = (TextView) ViewHolder.get(convertView, R.id.text_remark);
        final SignModel result = m_listItems.get(position);
        ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
        m_textAddress.setText(result.m_szAddress);
        // The value from getFormatedTimes is divided by 1000 before getAllTime formats it, so
        // 1,700,000,000,000 becomes 1,700,000,000.
        m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
        // An empty remark shows a placeholder text instead of a blank field.
        m_textRemark.setText(StringUtils.isEmpty(result.m_szRemark) ? "无" : result.m_szRemark);
        m_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCustomListener(0, result, position);
            }
        });
        return convertView;
    }
}

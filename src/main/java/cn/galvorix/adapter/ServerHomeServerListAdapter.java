/*
 * Shows ServerListEntity items as rows with name, first-level kind, certifying company, a starting
 * price and an image loaded through ImageLoaderUtil. Nested objects may be absent, and each absent
 * case writes explicit fallback text because a recycled row would otherwise keep the previous
 * item's values.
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
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerHomeServerListAdapter extends BaseAdapter {
	private Context m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<ServerListEntity> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	
	
	public ServerHomeServerListAdapter(Context mContext, List<ServerListEntity> data, int resource) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext); 
		m_itemViewResource = resource;
		m_listItems = data;
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ServerListEntity result = m_listItems.get(position);

        ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);

        m_textName.setText(result.base_Name);
        // A null kindFirst leaves the type label empty rather than leaving older text in it.
        if(result.kindFirst != null){
            m_textType.setText(result.kindFirst.base_Name);
        }else{
            m_textType.setText("");
        }

        // Without sysAuthentication the company label reads 暂无 (none yet).
        if(result.sysAuthentication != null){
            m_textCompany.setText(result.sysAuthentication.base_Name);
        }else{
            m_textCompany.setText("暂无");
        }
        // The price is written as String.valueOf gives it, between a yuan prefix and a 起 (from)
        // suffix, e.g. a price whose text is 200 shows as ￥200起.
        m_textPrice.setText("￥" + String.valueOf(result.price) + "起");

        // The image is requested on every bind, so a recycled row's ImageView is pointed at the
        // item now shown in it.
        ImageLoaderUtil.defaultImage(m_image, result.image);

		return convertView;
	}
}

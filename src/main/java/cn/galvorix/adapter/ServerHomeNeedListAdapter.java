/*
 * Shows ServerNeedListEntity items as rows with a title, a kind label, a price and an urgent tag.
 * A flag fixed at construction decides whether rows are bound at all: when it is false, getView
 * only inflates or reuses the row layout and returns it untouched. The list is read by reference,
 * so the caller's changes appear after a data-set notification.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ServerHomeNeedListAdapter extends BaseAdapter {
	private Context m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<ServerNeedListEntity> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	/**
	 * Set once in the constructor; false makes every row show the bare item layout with no item
	 * data.
	 */
	private final boolean m_bVisible;
	
	public ServerHomeNeedListAdapter(Context mContext, List<ServerNeedListEntity> data, int resource, boolean isVisible) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext); 
		m_itemViewResource = resource;
		m_listItems = data;
		m_bVisible = isVisible;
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

		if(m_bVisible){
			ServerNeedListEntity result = m_listItems.get(position);

            ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
            ImageView image = (ImageView) ViewHolder.get(convertView, R.id.image);
            ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
            TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
            TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
            TextView textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
            TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);
            ImageView m_imageMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);
            LinearLayout layoutTag = (LinearLayout) ViewHolder.get(convertView, R.id.layout_tag);
            TextView textTag = (TextView) ViewHolder.get(convertView, R.id.text_tag);

            // The overflow button is hidden on every bound row, so this list offers no per-row
            // menu.
            m_imageMore.setVisibility(View.GONE);
            // Only the exact string "1" marks a need as urgent; null or any other value hides the
            // tag with INVISIBLE, which keeps its space so the row does not shift between urgent
            // and normal items.
            if("1".equals(result.m_szIsurgent)){
                layoutTag.setVisibility(View.VISIBLE);
            }else{
                layoutTag.setVisibility(View.INVISIBLE);
            }
            m_textName.setText(result.m_szTitle);
            // Same kind label rule as elsewhere: only kind1 when kind2 is empty, else
            // "kind1：kind2".
            if(StringUtils.isEmpty(result.m_szKind2)){
                m_textType.setText(result.m_szKind1);
            }else{
                m_textType.setText(result.m_szKind1 + "："+ result.m_szKind2);
            }
            // The price string is formatted by StringUtils.getFormatDouble and given a yuan sign
            // in front.
            m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));
		}
		
		return convertView;
	}
}

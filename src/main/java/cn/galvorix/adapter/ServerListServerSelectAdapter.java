/*
 * Binds service-category entries to read-only rows showing the name, first-level kind,
 * authentication name, starting price and image, with no click handling set here.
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
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 服务分类
 * 
 * 
 */
public class ServerListServerSelectAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	private List<ServerListEntity> m_listItems;
	private ICustomListener m_listener;

	public ServerListServerSelectAdapter(Context mContext,
			List<ServerListEntity> data, int resource, ICustomListener listener) {
		this.m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
		this.m_listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Rows are reused, so every text below is set on each bind, including the empty
			// fallbacks.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		// 图片
		ImageView m_image = ViewHolder.get(convertView, R.id.image);
		// 最新
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		// 标题
		TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
		// 类型
		TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
		// 公司
		TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
		// 价格
		TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);

		ServerListEntity result = m_listItems.get(position);
		m_textName.setText(result.base_Name);
		// A missing kindFirst clears the text so a reused row does not show the previous item's
		// type.
		if (result.kindFirst != null) {
			m_textType.setText(result.kindFirst.base_Name);
		} else {
			m_textType.setText("");
		}
		// Without an authentication object the placeholder "暂无" is shown.
		if (null != result.sysAuthentication) {
			m_textCompany.setText(result.sysAuthentication.base_Name);
		} else {
			m_textCompany.setText("暂无");
		}
		// The price is printed with String.valueOf and no formatting, unlike the demand list,
		// which formats through StringUtils.getFormatDouble.
		m_textPrice.setText(
				"￥ " + String.valueOf(result.price) + "起");

		// The image is loaded from result.image through ImageLoaderUtil.defaultImage on every
		// bind.
		ImageLoaderUtil.defaultImage(m_image, result.image);
		return convertView;
	}
}

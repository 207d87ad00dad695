/*
 * Supplies list-view rows for a list of ImsExpertInfo records. The constructor keeps the caller's
 * list and layout id, and getCount returns the list size. getView inflates a row only when none is
 * recycled, looks up its image and text views, reads the record at that position, and returns the
 * row.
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
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ZJKAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<Object> m_listItems;// 数据集合
	private View m_content;

	/**
	 * orgData is held by reference, not copied, so later changes show once rows are requested
	 * again. A null list makes getCount throw.
	 */
	public ZJKAdapter(Context mContext, List<Object> orgData, int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = orgData;
	}

	public int getCount() {
		return m_listItems.size();// 返回数组的长度
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		if (convertView == null) {
			// Inflating with a null parent means the layout parameters on the item layout's root
			// are not resolved against the list.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
		TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
		TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);
		TextView m_tv4 = ViewHolder.get(convertView, R.id.tv_4);

		// Throws ClassCastException if the element at this position is not an ImsExpertInfo.
		ImsExpertInfo result = (ImsExpertInfo) m_listItems.get(position);
		return convertView;
	}
}

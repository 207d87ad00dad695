/*
 * Fills list-view rows from CrowdSourcing records. getCount reports how many records the caller's
 * list holds. For each visible position, getView reuses or inflates the item layout, then writes
 * the record's name, service type, budget and creation date into four text views. getItem and
 * getItemId return null and 0 for every position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.CrowdSourcing;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ZhongBaoAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<Object> m_listItems;// 数据集合
	private View m_content;

	public ZhongBaoAdapter(Context mContext, List<Object> orgData, int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = orgData;
	}

	@Override
	public int getCount() {
		return m_listItems.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		if (convertView == null) {
			// Runs only when no recycled row is offered. Reused rows keep their views, and each
			// text view is overwritten below.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		TextView m_tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
		TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
		TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);

		// 设置文字
		CrowdSourcing result = (CrowdSourcing) m_listItems.get(position);

		// The cast above throws ClassCastException if the element is not a CrowdSourcing.
		m_tvTitle.setText(result.getBase_Name());
		m_tv1.setText("服务类型："+result.getIndustryType());
		m_tv2.setText("¥"+result.getBudgetAmount());
		// The creation time is turned into display text by CMTool.getYYYYMMDD, and the other
		// fields get fixed label prefixes.
		m_tv3.setText(CMTool.getYYYYMMDD(result.getBase_CreateTime()));

		return convertView;
	}

}

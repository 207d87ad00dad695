/*
 * Binds a list of CrowdFunding records to list-view rows. The constructor keeps the caller's list
 * and the item layout id, and getCount reports the list size. getView reuses or inflates a row,
 * then fills one image and four text views from the record at that position.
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
import cn.galvorix.model.CrowdFunding;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ZCXMAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<Object> m_listItems;// 数据集合
	private View m_content;

	/**
	 * resource is the layout inflated for each new row, and it needs the ids iv_pic and tv_1 to
	 * tv_4. orgData is kept by reference, so the caller owns its contents.
	 */
	public ZCXMAdapter(Context mContext, List<Object> orgData, int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_itemViewResource = resource;
		this.m_listItems = orgData;
	}

	public int getCount() {
		return m_listItems.size();// 返回数组的长度
	}

	/**
	 * Returns null for every position, and getItemId returns 0, so neither one identifies a row.
	 */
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
			// A recycled row is reused as it is, and every field is set again below so it shows
			// nothing from its previous position.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImageView m_ivPic = ViewHolder.get(convertView, R.id.iv_pic);
		TextView m_tv1 = ViewHolder.get(convertView, R.id.tv_1);
		TextView m_tv2 = ViewHolder.get(convertView, R.id.tv_2);
		TextView m_tv3 = ViewHolder.get(convertView, R.id.tv_3);
		TextView m_tv4 = ViewHolder.get(convertView, R.id.tv_4);

		// 设置文字和图片
		CrowdFunding result = (CrowdFunding) m_listItems.get(position);
		// The cast above throws ClassCastException if the element is not a CrowdFunding.
		ImageLoaderUtil.defaultImage(m_ivPic, result.getLogo(),
				R.mipmap.image_load);
		m_tv1.setText(StringUtils.checkEmpty(result.getBase_Name()));
		m_tv2.setText("¥" + result.getTargetAmount());
		m_tv3.setText("擅长领域：" + result.getIndustryType());
		m_tv4.setText("众筹状态：" + result.getStatusType());
		return convertView;
	}
}

/*
 * Lists SetIndustryListEntity names, each with an icon: accept when the entity is selected and
 * mine_arrow otherwise. changeState flips one entity's flag without touching the others, so
 * several entries can be selected together, and then redraws the list.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.SetIndustryListEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class SetIndustryTopListAdapter extends BaseAdapter {
	/** Context */
	private Activity m_Context;
	/** 为参加会议加载列表项的资源 */
	private int m_itemViewResource;
	/** 装载上下文的视图 */
	private LayoutInflater m_listContainer;
	/** listView中的信息列表 */
	private List<SetIndustryListEntity> m_listItems;
	private static SetIndustryListEntity lastItemInfo = null;
	/** 构造函数 */
	public SetIndustryTopListAdapter(Activity context,
			List<SetIndustryListEntity> listAddr, int resource) {
		super();
		this.m_Context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = listAddr;
	}

	@Override
	public int getCount() {
		return m_listItems.size();

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null)
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		final SetIndustryListEntity result = m_listItems.get(position);
		TextView mName = ViewHolder.get(convertView, R.id.m_name);
		ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);
		mName.setText(result.getM_szName());
		// The entity is stored as the name view's tag, so a handler that holds only the view can
		// get the entity back.
		mName.setTag(result);
		// Both branches set the icon and make it visible, so a reused row never keeps the other
		// icon.
		if (result.isSelect()) {
			imageSel.setImageResource(R.mipmap.accept);
			imageSel.setVisibility(View.VISIBLE);
		}else{
			imageSel.setImageResource(R.mipmap.mine_arrow);
			imageSel.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * 切换被选中的状态
	 * @param itemInfo 被选中的子类
	 */
	public void changeState(SetIndustryListEntity itemInfo)
	{
		// Only this item is toggled, so calling this twice returns it to unselected.
		itemInfo.setSelect(itemInfo.isSelect() ? false : true);
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}
}

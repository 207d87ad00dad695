/*
 * Shows ServerTypeListEntity names as rows in which one entry at a time is drawn in red and the
 * rest in tvc3. changeState moves the mark and redraws the list. getView reads each entity's
 * m_szIsSelect flag to choose the colour.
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
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ServerTypeListAdapter extends BaseAdapter {
	/** Context */
	private Context m_Context;
	/** 为参加会议加载列表项的资源 */
	private int m_itemViewResource;
	/** 装载上下文的视图 */
	private LayoutInflater m_listContainer;
	/** listView中的信息列表 */
	private List<ServerTypeListEntity> m_listItems;
	/** 记录当前被选中的子类*/
	private ServerTypeListEntity lastItemInfo = null;

	/** 构造函数 */
	public ServerTypeListAdapter(Context context,
			List<ServerTypeListEntity> listAddr, int resource) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = m_listContainer.inflate(this.m_itemViewResource, null);
		ServerTypeListEntity result = m_listItems.get(position);
		TextView text_tip = ViewHolder.get(convertView, R.id.text_tip);
		ImageView image_line = ViewHolder.get(convertView,R.id.image_line);
		text_tip.setText(result.base_Name);
		// The divider is hidden on every fourth row. Positions 3, 7 and 11 give (position+1) % 4
		// == 0.
		if((position+1) % 4 == 0) {
			image_line.setVisibility(View.GONE);
		} else {
			image_line.setVisibility(View.VISIBLE);
		}
		if( result .m_szIsSelect ){
			text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
		}else{
			text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
		}
		return convertView;
	}
	
	/**
	 * 更新被选中的状态，实现单选
	 * @param itemInfo 被选中的子类
	 */
	public void changeState(ServerTypeListEntity itemInfo)
	{
		// Clearing the previous item first keeps at most one item selected. Tapping the item that
		// is already selected sets it to false here, then the toggle below sets it back to true,
		// so it stays selected. Tapping a new item selects it and unselects the old one.
		if(lastItemInfo!=null)
			lastItemInfo.m_szIsSelect = false;
		itemInfo.m_szIsSelect =itemInfo.m_szIsSelect ? false : true;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}
}

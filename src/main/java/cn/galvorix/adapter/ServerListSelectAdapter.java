/*
 * Lists ServerTypeListEntity choices by name, each with an icon that shows a check mark when the
 * entity's isSelect flag is set and an arrow otherwise. Selection state lives in the entities
 * themselves, so getView only reflects it; changeState flips the flag on a given entity and asks
 * the list to redraw.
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
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.model.SetIndustryListEntity;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ServerListSelectAdapter extends BaseAdapter {
	private Activity m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<ServerTypeListEntity> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;

	private static SetIndustryListEntity lastItemInfo = null;

	public ServerListSelectAdapter(Activity context, List<ServerTypeListEntity> data, int resource) {
		m_Context = context;
		m_listContainer = LayoutInflater.from(context);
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

		ServerTypeListEntity result = m_listItems.get(position);

        TextView mName = (TextView) ViewHolder.get(convertView, R.id.m_name);
        ImageView imageSel = (ImageView) ViewHolder.get(convertView, R.id.image_sel);

		mName.setText(result.base_Name);
        // The entity is stored as the name view's tag so a click handler can get the row's item
        // back from the view.
        mName.setTag(result);

        // Both branches set the image and visibility because a recycled row may still carry the
        // other state.
        if(result.isSelect){
            imageSel.setImageResource(R.mipmap.accept);
            imageSel.setVisibility(View.VISIBLE);
        }else{
            imageSel.setImageResource(R.mipmap.mine_arrow);
            imageSel.setVisibility(View.VISIBLE);
        }

		return convertView;
	}

	public void changeState(SetIndustryListEntity itemInfo) {

		// The flag is flipped in place, and notifyDataSetChanged then makes the list call getView
		// again for its visible rows.
		itemInfo.setSelect(!itemInfo.isSelect());
		lastItemInfo = itemInfo;

		notifyDataSetChanged();
	}

}

/*
 * Adapts a list of BasePopUpWindowModel entries to rows that each show the entry's name next to an
 * icon. getView inflates the given layout only when no recycled view is passed in. It then finds
 * the title and icon views by id through ViewHolder.get and fills them from the entry at that
 * position.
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
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class BasePopUpWindowAdapter extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;
	private List<BasePopUpWindowModel> m_listItems;

	public BasePopUpWindowAdapter(Context mContext,List<BasePopUpWindowModel> data,int resource) {
		this.m_Context = mContext;
		this.m_listContainer = LayoutInflater.from(mContext);
		this.m_nItemViewResource = resource;
		this.m_listItems = data;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data (null and 0), so callers must read entries from the
		// list they passed in, by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}
		BasePopUpWindowModel baseData = m_listItems.get(position);
		TextView textView = (TextView)ViewHolder.get(convertView, R.id.text_title);
		ImageView imageView = (ImageView)ViewHolder.get(convertView, R.id.image_icon);
		textView.setText(baseData.m_szName);
		// m_nId is used here as a drawable resource id, not as a plain key.
		imageView.setImageResource(baseData.m_nId);
		return convertView;
	}

}

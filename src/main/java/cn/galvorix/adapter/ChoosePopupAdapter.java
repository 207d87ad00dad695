/*
 * Adapts BasePopUpWindowModel entries to a single-choice list. The row at position m_nDay gets
 * orange text and a visible selection mark; every other row gets tvc3 text with the mark hidden.
 * Rows are inflated from the given layout only when no recycled view is passed in, and child views
 * are found through ViewHolder.get.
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

public class ChoosePopupAdapter extends BaseAdapter
{
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;
	private List<BasePopUpWindowModel> m_listItems;
	
	private int m_nDay;
	
	public ChoosePopupAdapter(Context mContext,List<BasePopUpWindowModel> data,int resource,int nDay)
	{
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_nItemViewResource = resource;
		m_listItems = data;
		
		m_nDay = nDay;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}
		BasePopUpWindowModel model = m_listItems.get(position);	
		TextView mName = (TextView) ViewHolder.get(convertView, R.id.m_name);
		ImageView imageSel = (ImageView) ViewHolder.get(convertView, R.id.image_sel);
		// Both branches reset the colour and the mark, since a recycled view may still show an
		// earlier row's selection. INVISIBLE keeps the mark's space, so the name does not shift.
		if(position == m_nDay)
		{
			mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
			imageSel.setVisibility(View.VISIBLE);
		} else {
			mName.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
			imageSel.setVisibility(View.INVISIBLE);
		}
		mName.setText(model.m_szName);
		return convertView;
	}

}

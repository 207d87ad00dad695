/*
 * Shows a grid of 13 fixed group header images and returns the chosen index to the caller. A tap
 * stores the position in m_nSelect and redraws the grid to move the highlight. The confirm button
 * then sends the index back under the groupheader extra with RESULT_OK. If m_nSelect is still -1,
 * it asks for a choice instead.
 */
package cn.galvorix.activity.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class GroupHeaderActivity extends BaseActivity
{
	private GridView	m_gridViewImage = null;
	
	private MyAdapter	m_adapter = null;
	/**
	 * -1 means nothing picked yet; action_Right1 refuses to return it.
	 */
	private int			m_nSelect = -1;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_default_image;
	}

	@Override
	protected void initVariables()
	{
		m_adapter = new MyAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("默认头像");
		setTvRight1("确认");
		setShowRight1(true);
		
		m_gridViewImage = (GridView) findViewById(R.id.gridview_image);
		m_gridViewImage.setAdapter(m_adapter);
		
		m_gridViewImage.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				m_nSelect = position;
				m_adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void action_Right1(View v) 
	{
		if(m_nSelect < 0)
		{
			toast("请选择默认头像");
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("groupheader", m_nSelect);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}

	private class MyAdapter extends BaseAdapter
	{
		ViewHolder holder = null;
		
		public MyAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			// Fixed count: positions 0 to 12 map to images group00 to group12.
			return 13;
		}

		@Override
		public Object getItem(int position) 
		{
			// Clicks use the position directly, so no item object or ID is needed.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			holder = null;
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.group_header, null);
				holder.m_imageHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_layoutHeader = (LinearLayout) convertView.findViewById(R.id.layout_header);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String szID = "";
			// Pads indexes under 10 to two digits, so 3 looks up group03; GroupCreateActivity uses
			// the same naming for the returned index.
			if(position > 9)
			{
				szID = "group"+position;
			}
			else
			{
				szID = "group0"+position;
			}
			int resID = getResources().getIdentifier(szID, "mipmap", getApplication().getPackageName());
			holder.m_imageHeader.setImageResource(resID);
			
			// The selected cell gets the highlighted frame and every other cell is reset, so the
			// highlight follows m_nSelect after notifyDataSetChanged.
			if(m_nSelect == position)
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select);
			}
			else
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select_no);
			}
			
			return convertView;
		}

		private class ViewHolder
		{
			public ImageView m_imageHeader;
			public LinearLayout m_layoutHeader;
		}
	}
}

/*
 * Lets the user pick one of 56 default avatars from a grid and returns the chosen index to the
 * caller. Tapping a cell stores its position in m_nSelect and redraws the grid so MyAdapter
 * highlights that cell. The confirm button refuses to close until a cell is picked, then sets
 * RESULT_OK with the index under "headerphoto".
 */
package cn.galvorix.activity.mine.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

public class DefaultImageActivity extends BaseActivity {

	private GridView m_gridViewImage;
	
	private MyAdapter m_adapter;	
	
	/**
	 * -1 means nothing has been picked yet; positions 0 to 55 are valid choices.
	 */
	private int m_nSelect = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void action_Right1(View v) {
		// Position 0 is a valid choice, so only negative values are rejected.
		if ( m_nSelect < 0 )
		{
			toast("请选择默认头像");
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("headerphoto", m_nSelect);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_default_image;
	}

	@Override
	protected void initVariables() {
		m_adapter = new MyAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("默认头像");
		setShowRight1(true);
		setTvRight1("确认");
		m_gridViewImage = (GridView)findViewById(R.id.gridview_image);
		m_gridViewImage.setAdapter(m_adapter);
		m_gridViewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				m_nSelect = position;
				// A full redraw is needed because the cell highlighted before must lose its
				// selected background too.
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private class MyAdapter extends BaseAdapter
	{
	    /**
	     * Shared by all getView calls and reset at the start of each, so it only ever holds the
	     * current row's holder.
	     */
	    ViewHolder holder = null;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// A fixed cell count; the position alone decides which image is shown and which index
			// is returned.
			return 56;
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
			holder = null;
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.user_header, null);
				holder.m_imageHeader = (ImageView)convertView.findViewById(R.id.view_header);
				holder.m_layoutHeader = (LinearLayout)convertView.findViewById(R.id.layout_header);
				convertView.setTag(holder);
			}
			else
			{
				// Recycled cells keep their holder in the view tag, so the findViewById lookups
				// are not repeated.
				holder = (ViewHolder)convertView.getTag();
			}
			ImageLoaderUtil.setHeader(holder.m_imageHeader,  position);
			// Both branches set a background because a recycled view may still carry another
			// cell's highlight.
			if ( m_nSelect == position )
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select);
			}
			else
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select_no);
			}
			return convertView;
		}
		
	    private class ViewHolder {
	        public ImageView m_imageHeader;
	        public LinearLayout m_layoutHeader;
	    }
	}

}

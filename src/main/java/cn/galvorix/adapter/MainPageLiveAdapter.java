/*
 * Shows live broadcast entries with a title, a booking count and a status line. It keeps its own
 * ViewHolder in the row's tag: views are found once when a row is inflated and read back from the
 * tag when a row is reused. The constructor casts the context to BaseActivity to fetch the
 * application, so it must be given an activity of that type.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.LiveListEntity;

import java.util.List;

/**直播列表
 * 
 *
 */
public class MainPageLiveAdapter extends BaseAdapter
{
	private Context m_context;
	private MyApplication m_application;
	private List<LiveListEntity> m_listItems;
	private int m_itemViewResource;// 自定义项视图源
	
	public MainPageLiveAdapter(Context context, List<LiveListEntity> data, int itemViewResource)
	{
		m_context = context;
		m_itemViewResource = itemViewResource;
		m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
		m_listItems = data;
	}
	
	@Override
	public int getCount()
	{
		return m_listItems.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return m_listItems.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The tag set below is what the else branch reads back, so a reused row must have been
		// created by this same method.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(m_context, m_itemViewResource, null);
			holder.m_textTitle = (TextView) convertView.findViewById(R.id.live_title);
			holder.m_textStatus = (TextView) convertView.findViewById(R.id.live_status);
			holder.m_textRecNum = (TextView) convertView.findViewById(R.id.live_recNum);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LiveListEntity list = m_listItems.get(position);
		holder.m_textTitle.setText(list.m_szTitlt);
		// The count is joined to a booking suffix, so an m_szReNum of 12 gives 12人预约.
		holder.m_textRecNum.setText(list.m_szReNum + "人预约");
		int status = list.m_intStatus;
		// Status 0 means not started and is orange, 1 means live and is green; any other value is
		// shown as ended, and only the text is changed in that case.
		if (status == 0)
		{
			holder.m_textStatus.setText("直播未开始");
			holder.m_textStatus.setTextColor(m_context.getResources().getColor(R.color.orange));
		}
		else if (status == 1)
		{
			holder.m_textStatus.setText("直播中");
			holder.m_textStatus.setTextColor(m_context.getResources().getColor(R.color.green));
		}
		else
		{
			holder.m_textStatus.setText("直播已结束");
		}
		return convertView;
	}
	
	/**
	 * Holds the three text views of one row so getView can skip findViewById on reused rows.
	 */
	class ViewHolder
	{
		TextView m_textTitle;
		TextView m_textStatus;
		TextView m_textRecNum;
	}
	
}

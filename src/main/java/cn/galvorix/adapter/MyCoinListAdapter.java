/*
 * Shows ImsMyCoin records as rows with the record name, the coin amount prefixed with "+", and a
 * time formatted by CMTool.getAllTimes. A recycled convertView is reused, and all three texts are
 * rewritten on every bind, so nothing from an earlier row remains.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ImsMyCoin;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class MyCoinListAdapter extends BaseAdapter 
{
	private Context m_context;
	private List<ImsMyCoin> m_listItems;// 数据集合
	private LayoutInflater m_listContainer;// 视图容器
	private int m_nItemViewResource;// 自定义项视图源 
	
	public MyCoinListAdapter(Context context,List<ImsMyCoin> data, int resource)
	{
		m_context = context;
		m_listContainer = LayoutInflater.from(context);	
		m_nItemViewResource = resource;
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
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = m_listContainer.inflate(m_nItemViewResource, null);			
		}
		ImsMyCoin result = m_listItems.get(position);
		TextView text_tip = ViewHolder.get(convertView, R.id.text_tip);
		TextView text_time = ViewHolder.get(convertView, R.id.text_time);
		TextView text_count = ViewHolder.get(convertView, R.id.text_count);
		text_tip.setText(result.getName());
		// The "+" is always added before the value, so a coin value of 5 reads "+5".
		text_count.setText("+"+result.getCoin());
		// format with "%s" only turns the result into text, and a null result would appear as
		// "null".
		String sz = String.format("%s", CMTool.getAllTimes(result.getTime()));
		text_time.setText(sz);
			
		return convertView;
	}
}

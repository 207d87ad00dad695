/*
 * Shows Month entries as rows, each with a label and a checked or unchecked icon, and passes row
 * taps to a Click callback supplied through setClick. The checked state is only read here, from
 * Month.isChecked; the adapter does not change it.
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
import cn.galvorix.model.Month;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class MonthPickerAdapter extends BaseAdapter {
	private List<Month> m_listItems;// 数据集合
    
	private LayoutInflater m_listContainer;// 视图容器
	
	private int m_itemViewResource;// 自定义项视图源 
	
	private View m_content;
	
	private Context m_Context;
	public MonthPickerAdapter(Context context, List<Month> data,int resource) 
	{
		m_Context = context;
		m_listContainer = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		m_listItems = data;
		m_itemViewResource = resource;
	}
	/**
	 * The callback receives the tapped row's position. setClick must be called before any row can
	 * be tapped, because onClick invokes it without a null check.
	 */
	private Click click;
	public void setClick(Click click){
		this.click = click;
	}
	public interface Click{
		public void click(int position);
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


	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{	
		
		// A new view is inflated on every call and convertView is ignored, so no state from
		// another row can carry over.
		View view = LayoutInflater.from(m_Context)
				.inflate(m_itemViewResource, null);
		TextView mTvMonth = ViewHolder.get(view, R.id.tv_month);
		ImageView mIvCheck = ViewHolder.get(view, R.id.iv_check);
		
		
		Month month = m_listItems.get(position);
		mTvMonth.setText(month.getMonth());
		if(month.isChecked()){
			mIvCheck.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
		}else{
			mIvCheck.setImageResource(R.drawable.ssdk_oks_classic_check_default);
		}
		
		view.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// position is the final parameter captured by this listener, so each row reports
				// its own index.
				click.click(position);
			}
		});
		

		return view;
	}
	
}

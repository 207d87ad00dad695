/*
 * Backs the daily-listen list in the home side menu, showing each ImsEverydayListen title beside a
 * dot. The row whose base_Id equals the static MyApplication.m_szListen is highlighted, so code
 * that changes that value must call refresh or notifyDataSetChanged for the highlight to move.
 * refresh swaps in a new list and redraws.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 首页侧边菜单-每日收听的adapter
 * 
 * 
 */
public class MainPageDayListenAdapter extends BaseAdapter{
	
	private Context m_context; // 运行上下文
	private List<ImsEverydayListen> m_listItems;// 数据列表
	private LayoutInflater m_listContainer; // 视图容器
	private int m_nItemViewResource;// 自定义项视图源
	
	public MainPageDayListenAdapter(Context mContext,
			List<ImsEverydayListen> data, int resource) {
		// The context must be a BaseActivity, because getView casts it to one to reach the
		// application.
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
		m_nItemViewResource = resource;
		m_listItems = data;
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

		// 自定义视图
		if (convertView == null) {

			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}

		ImsEverydayListen result = m_listItems.get(position);
		
		// 获取list_item布局文件的视图
		TextView m_text_dot = ViewHolder.get(convertView,
				R.id.textView_dot);
		TextView m_text_title = ViewHolder.get(convertView,
				R.id.textView_title);
		
		m_text_title.setText(result.title);
		
		//增加播放助手整体变色
    	MyApplication m_myapplication = (MyApplication) ((BaseActivity)m_context).getApplication();
    	// A highlight needs both a match on the current listen id and an isPlaying of 1 or 0, and
    	// both of those give the red title and count icon; any other isPlaying value, like a
    	// non-matching row, gives the tvc2 colour and the plain dot shape.
    	if(MyApplication.m_szListen.equals(result.base_Id)){
    		if(result.isPlaying==1){
				m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
				m_text_dot.setBackgroundResource(R.mipmap.icon_count1);
    		}else if(result.isPlaying==0){
				m_text_title.setTextColor(m_context.getResources().getColor(R.color.red));
				m_text_dot.setBackgroundResource(R.mipmap.icon_count1);
    		}else{
				m_text_title.setTextColor(m_context.getResources().getColor(R.color.tvc2));
				m_text_dot.setBackgroundResource(R.drawable.shape_dot);
    		}
    	}else{
			m_text_title.setTextColor(m_context.getResources().getColor(R.color.tvc2));
			m_text_dot.setBackgroundResource(R.drawable.shape_dot);
    	}
		
		return convertView;
	}
	/**
	 * 刷新
	 */
	public void refresh(List<ImsEverydayListen> list){
		// The list reference is replaced rather than copied into, so the caller's new list becomes
		// the source; notifyDataSetChanged then makes the list view ask for counts and rows again.
		m_listItems=list;
		this.notifyDataSetChanged();
	}
}

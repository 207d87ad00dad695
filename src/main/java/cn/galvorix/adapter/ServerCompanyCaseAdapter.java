/*
 * Binds each ServerCaseListEntity in the supplied list to one row of the given item layout,
 * filling a type label, user name, creation time and content text. The list is held by reference,
 * so the caller changes it and then notifies the adapter; getCount reads its size on every call.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ServerCaseListEntity;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ServerCompanyCaseAdapter extends BaseAdapter {
	private Context m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<ServerCaseListEntity> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	
	public ServerCompanyCaseAdapter(Context mContext, List<ServerCaseListEntity> data, int resource) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext); 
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

		ServerCaseListEntity result = m_listItems.get(position);

        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
        TextView m_textDescription = (TextView) ViewHolder.get(convertView, R.id.text_description);

        // With no second kind only the first kind is shown; otherwise both are joined with a
        // full-width colon, e.g. kind1 "A" and kind2 "B" give "A：B".
        if(StringUtils.isEmpty(result.m_szKind2)){
            m_textType.setText(result.m_szKind1);
        }else{
            m_textType.setText(result.m_szKind1 + "："+ result.m_szKind2);
        }
        m_textName.setText(result.m_szUsername);
        // StringUtils.toDateMill turns the stored creation time into display text.
        m_textTime.setText(StringUtils.toDateMill(result.m_ulCreatetime));
        m_textDescription.setText(result.m_szContent);

        return convertView;
	}
}

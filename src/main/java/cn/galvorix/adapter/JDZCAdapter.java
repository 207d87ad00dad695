/*
 * Binds a list of Article records to rows of a caller-chosen layout, showing each title and its
 * creation date. The list is held by reference, so getCount and getView read whatever it contains
 * when they are called.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.Article;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class JDZCAdapter extends BaseAdapter {
	
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private View m_content;
    private Context m_Context;
    private List<Article> m_listItems;//数据列表
    
    /**
     * The caller's list is stored directly rather than copied, so entries added to it later show
     * up in getCount on its next call.
     */
    public JDZCAdapter(Context mContext, List<Article> orgData, int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = orgData;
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
     * Rows are reused when convertView is not null, so both text views must be set on every call
     * or a row would keep a previous article's text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if (convertView == null) {
        	//获取list_item布局文件的视图
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        
        TextView m_tvTitle=ViewHolder.get(convertView,R.id.tv_title);
        TextView m_tvTime=ViewHolder.get(convertView,R.id.tv_time);
        Article result=m_listItems.get(position);
        // The title goes through Html.fromHtml so any markup in it is rendered as styled text
        // rather than shown as tags.
        m_tvTitle.setText(Html.fromHtml(result.getTitle()));
        m_tvTime.setText(CMTool.getYYYYMMDD(result.getBase_CreateTime()));
        return convertView;
    }
}

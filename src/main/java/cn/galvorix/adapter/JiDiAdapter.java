/*
 * Lists bases in rows of a caller-chosen layout, filling a name, a base type line, a recognition
 * level line and a picture from each Base entry. The list passed in is kept by reference and
 * indexed directly by position, so getCount and getView agree on its current contents. A reused
 * row has all four views overwritten on each getView call.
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
import cn.galvorix.model.Base;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class JiDiAdapter extends BaseAdapter {
	
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private View m_content;
    private Context m_Context;
    private List<Base> m_listItems;//数据列表
    
    public JiDiAdapter(Context mContext,List<Base> orgData, int resource) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if (convertView == null) {
        	//获取list_item布局文件的视图
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        
        ImageView m_ivPic=ViewHolder.get(convertView,R.id.iv_pic);
        TextView m_tv1=ViewHolder.get(convertView,R.id.tv_1);
        TextView m_tv2=ViewHolder.get(convertView,R.id.tv_2);
        TextView m_tv3=ViewHolder.get(convertView,R.id.tv_3);
        Base result=m_listItems.get(position);
        // Unlike the other two text lines, the name is set without StringUtils.checkEmpty, so the
        // raw value goes straight to the view.
        m_tv1.setText(result.getBaseName());
        m_tv2.setText("基地类型："+StringUtils.checkEmpty(result.getBaseType()));
        m_tv3.setText("认定情况："+StringUtils.checkEmpty(result.getThatLevel()));
		// The picture is loaded after the text is set, with R.mipmap.image_load passed as the
		// fallback image.
		ImageLoaderUtil.defaultImage(m_ivPic,
				result.getPicture(), R.mipmap.image_load);

        return convertView;
    }
}

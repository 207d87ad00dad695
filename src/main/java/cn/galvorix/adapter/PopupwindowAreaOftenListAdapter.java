/*
 * Lists saved areas, one line of text each, built from an entity's province, city and district;
 * any part equal to "全部" is left out. Rows are recycled through a ListItemView holder kept as the
 * view's tag, so each inflated row looks up its name view only once.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.PolicyOftenListEntity;

import java.util.List;

/**
 * 常用区域列表适配器
 */
public class PopupwindowAreaOftenListAdapter extends BaseAdapter {
    private Activity m_Context;	    //上下文		（Context）
    private LayoutInflater m_listContainer;	//视图容器
    private List<PolicyOftenListEntity> m_listItems;	//数据集合
    private int m_itemViewResource;		//需要显示的布局
    /**
     * Kept as each inflated row's tag, so a recycled row reuses the TextView it already found
     * instead of calling findViewById again.
     */
    static class ListItemView {	//自定义控件集合  
        private TextView m_name;	//[Name]
    }
    
    //下拉选中的对象标记
    private int selectItem = -1;
    //设置选中的对象标记
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * 本类自定义的的构造函数 (Context, 数据集合, 需要显示的布局)
     */
    public PopupwindowAreaOftenListAdapter(Activity context, List<PolicyOftenListEntity> data, int resource) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);    //创建视图容器并设置上下文
        this.m_itemViewResource = resource;
        this.m_listItems = data;    //设置绑定数据
    }

    /**
     * 返回数据集合大小
     */
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * 主返回，用于生成Item列表的每一项（position从0开始，自动更新）
     */
	@Override
    public View getView(int index, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
        if (convertView == null) {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);// 构建一个列表项
            listItemView = new ListItemView();
            listItemView.m_name = (TextView) convertView.findViewById(R.id.m_name);
          
            convertView.setTag(listItemView);
        } else {
            // The cast expects every view handed back to have been inflated here with a
            // ListItemView tag.
            listItemView = (ListItemView) convertView.getTag();
        }
        
        PolicyOftenListEntity result = m_listItems.get(index);	//对象数据集合的索引
        //数据容器
        String str = "";
        if(!"全部".equals(result.getM_szProvince()) ){
        	str += result.getM_szProvince();
        }
        if(!"全部".equals(result.getM_szCity()) ){
        	str = result.getM_szCity();
        }
        if(!"全部".equals(result.getM_szDistrict()) ){
        	str += result.getM_szDistrict();
        }
        listItemView.m_name.setText(str);
        // The entity is set as the name view's tag, so a click handler can get the whole area back
        // with getTag.
        listItemView.m_name.setTag(result);
        
        return convertView;
    }
}

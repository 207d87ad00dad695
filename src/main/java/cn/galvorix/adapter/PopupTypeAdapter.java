/*
 * Fills a list of KindType entries with each entry's base name. The row at the selected position
 * is drawn in orange with its check image visible, and every other row in tvc6 with the image
 * hidden. The row layout comes from the constructor and must contain the m_name and image_sel
 * views.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.KindType;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 类型列表适配器
 *
 */
public class PopupTypeAdapter extends BaseAdapter {
    private Activity m_Context;	    //上下文		（Context）
    private LayoutInflater m_listContainer;	//视图容器
    private List<KindType> m_listItems;	//数据集合
    private int m_itemViewResource;		//需要显示的布局
    
    //下拉选中的对象标记
    private int selectItem = -1;
    //设置选中的对象标记
    public void setSelectItem(int selectItem) {
        // Only stores the index, which starts at -1 and so matches no row; the highlight moves the
        // next time getView runs, for example after notifyDataSetChanged.
        this.selectItem = selectItem;
    }

    /**
     * 本类自定义的的构造函数 (Context, 数据集合, 需要显示的布局)
     */
    public PopupTypeAdapter(Activity context, List<KindType> data, int resource) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
      
        if (convertView == null) {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);   //获取convertView引用
        }
        KindType result = m_listItems.get(position);	//对象数据集合的索引
        
        //获取控件对象
        TextView mName = ViewHolder.get(convertView, R.id.m_name);
        ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);
        //数据容器
        mName.setText(result.getBase_Name());
        // The entry itself is set as the name view's tag, so a click handler can read it back with
        // getTag.
        mName.setTag(result);
        
        // Both branches set the colour and the visibility, because a recycled row may still carry
        // the highlight of the row it showed before.
        if(position == selectItem){
        	mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
        	imageSel.setVisibility(View.VISIBLE);
        }else{
        	mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
        	imageSel.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
}

/*
 * Shows agricultural service entries, each with an image, an HTML-rendered name, a first-level
 * kind name and a starting price. Entries come from a ServerListEntity list kept by reference and
 * read by position on every getView call. Reused rows have all four views rewritten, including the
 * kind line, which is cleared when no kind is present.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.StringUtils;

import java.util.List;

/**
 *	涉农服务
 * 
 * 
 */
public class MainPageServerAdapter extends BaseAdapter {

	
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
    private Context m_Context;
    private List<ServerListEntity> m_listItems;//数据列表
    
    public MainPageServerAdapter(Context mContext, List<ServerListEntity> data, int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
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
        	//获取list_item布局文件的视图
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        
        ImageView m_image=ViewHolder.get(convertView,R.id.image);
        TextView m_textName=ViewHolder.get(convertView,R.id.text_name);
        TextView m_textType=ViewHolder.get(convertView,R.id.text_type);
        TextView m_textPrice=ViewHolder.get(convertView,R.id.text_price);
        ServerListEntity result=m_listItems.get(position);
        m_textName.setText(Html.fromHtml(StringUtils.checkEmpty(result.base_Name)));
        // kindFirst may be null; the else branch sets an empty string so a reused row does not
        // keep another service's kind.
        if(result.kindFirst!=null){
	        m_textType.setText(result.kindFirst.base_Name);
        }else{
	        m_textType.setText("");
        }
        // The price is turned into text with String.valueOf and wrapped with a currency sign and a
        // from suffix, so a value that prints as 50 gives ￥ 50起.
        m_textPrice.setText("￥ "+String.valueOf(result.price)+"起");
		// No fallback resource is passed here, unlike the calls that pass R.mipmap.image_load.
		ImageLoaderUtil.defaultImage(m_image,
				result.image);

        return convertView;
    }

}

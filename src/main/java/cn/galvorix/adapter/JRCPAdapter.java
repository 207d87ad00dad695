/*
 * Fills rows of a caller-chosen layout with financial product entries: a logo image and four text
 * lines for name, repayment method, loan limit and loan term. The list is typed as Object and each
 * entry is cast to JrProduct in getView, so the caller must put only JrProduct instances in it.
 * Rows are inflated once and reused afterwards, with views looked up by id through ViewHolder.get.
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
import cn.galvorix.model.JrProduct;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class JRCPAdapter extends BaseAdapter {
	
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private View m_content;
    private Context m_Context;
    private List<Object> m_listItems;//数据列表
    
    /**
     * The list is kept by reference, so entries added to it later are counted by getCount on its
     * next call.
     */
    public JRCPAdapter(Context mContext, List<Object> orgData, int resource) {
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
        TextView m_tv4=ViewHolder.get(convertView,R.id.tv_4);
        
		// An entry that is not a JrProduct makes this cast throw ClassCastException.
		JrProduct result=(JrProduct)m_listItems.get(position);
		
		// The logo is loaded into the image view, with R.mipmap.image_load passed as the fallback
		// resource.
		ImageLoaderUtil.defaultImage(m_ivPic, result.logo,
				R.mipmap.image_load);
		
		m_tv1.setText(StringUtils.checkEmpty(result.base_Name));
		// Each label is a fixed prefix plus the field run through StringUtils.checkEmpty, so a row
		// shows the prefix even when the field has no value.
		m_tv2.setText("还款方式："+StringUtils.checkEmpty(result.repaymentMethod));
		m_tv3.setText("贷款额度："+StringUtils.checkEmpty(result.loanLimit));
		m_tv4.setText("贷款期限："+StringUtils.checkEmpty(result.loanTerm));
        return convertView;
    }
}

/*
 * Shows investment organisations in rows of a caller-chosen layout: a picture, the name, a region
 * line and an industry line. Entries come from an Object list and are cast to InvestOrg, so any
 * other type in the list fails at display time. Each getView call rewrites every view in the row,
 * which matters because rows are reused as the list scrolls.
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
import cn.galvorix.model.InvestOrg;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class JRJGAdapter extends BaseAdapter {
	
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private View m_content;
    private Context m_Context;
    private List<Object> m_listItems;//数据列表
    
    public JRJGAdapter(Context mContext, List<Object> orgData, int resource) {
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
        
		InvestOrg result=(InvestOrg)m_listItems.get(position);
		
		ImageLoaderUtil.defaultImage(m_ivPic, result.getPic(),
				R.mipmap.image_load);
		
		m_tv1.setText(StringUtils.checkEmpty(result.getBaseName()));
		// The region is built only when a province is present; with no province, city and district
		// are ignored and a fixed none label is shown.
		if(StringUtils.isEmpty(result.getProvince())){
			m_tv2.setText("地域：暂无");
		}else{
			// An empty city or district becomes an empty string but its separating space stays, so
			// province 广东 with no city and district 天河 gives 地域：广东 and 天河 separated by two spaces.
			m_tv2.setText("地域："+result.getProvince()
					+" "+(StringUtils.isEmpty(result.getCity())?"":result.getCity())
					+" "+(StringUtils.isEmpty(result.getDistrict())?"":result.getDistrict()));
		}
		m_tv3.setText("行业分类："+StringUtils.checkEmpty(result.getIndustry()));
        return convertView;
    }
}

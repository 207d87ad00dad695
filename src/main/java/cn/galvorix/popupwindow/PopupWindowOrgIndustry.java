/*
 * Builds a full-width drop-down list of fixed industry labels from m_arr, with "全部" at index 0,
 * and reports the tapped label to the ICustomListener passed in. The constructor inflates the
 * layout, copies the labels into m_list, binds them to a PopupwindowTypeListAdapter and marks the
 * row matching the type argument as selected. setData then makes the inflated view the popup
 * content. A tap calls the listener with the label and its position, then closes the popup.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowTypeListAdapter;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowOrgIndustry extends PopupWindow {

	private ListView 					m_listView;
	private Activity 					m_Context;
	private View 						m_View;
	/**
	 * Receives every selection. It is called with the fixed code 0, the label and the list
	 * position.
	 */
	private ICustomListener             m_listenerTemp;
	private List<String> 				m_list        = new ArrayList<String>();
	/**
	 * Fixed label set in display order. Index 0 is "全部", so list positions equal indexes into this
	 * array.
	 */
	private String[] 					m_arr         = new String[] {"全部", "教育", "制造业", "建筑业", "采矿业", "金融业", "房地产业", "批发和零售业", "住宿和餐饮业", "卫生和社会工作","信息传输、软件和信息技术服务业","农、林、牧、渔业","电力、热力、燃气及水生产及供应业","科学研究和技术服务业","文化、体育和娱乐业","水利、环境和公共设施管理业","交通运输、仓储和邮政业","租赁和商务服务业","居民服务、修理和其他服务业","公共管理、社会保障和社会组织","国际组织","其他行业"};
	private PopupwindowTypeListAdapter 	m_adapter;
	
	public PopupWindowOrgIndustry(final Activity context, View parent, float scale, ICustomListener listener,String type)
	{
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listener;
        
        // m_list is the list the adapter shows and the click handler reads from, so it must be
        // filled before the adapter is built.
        for (int i = 0 ; i < m_arr.length; i++)
        {
        	m_list.add(m_arr[i]);
        }
        m_listView = (ListView)m_View.findViewById(R.id.list_view);
		m_adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The listener is told of the choice before the popup is dismissed. Tapping "教育"
				// reports (0, "教育", 1).
				m_listenerTemp.onCustomListener(0, m_list.get(position), position);
				dismiss();
			}
		});
		
		// An empty type selects row 0 on the first pass and stops. Otherwise the first label equal
		// to type is selected; if none matches, this code selects nothing.
		for (int i = 0 ; i < m_list.size(); i++)
		{
			if (StringUtils.isEmpty(type))
			{
				m_adapter.setSelectItem(0);
				break;
			}
			if (m_list.get(i).equals(type))
			{
				m_adapter.setSelectItem(i);
                break;
			}
		}
        // Redraws the rows so the selected-item mark set above is shown.
        m_adapter.notifyDataSetChanged();
        
        setData();
	}
	
	private void setData() 
	{
        this.setContentView(m_View);
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the popup spans the full
        // width and is as tall as its list.
        this.setWidth(-1);
        this.setHeight(-2);
        // Focusable so the popup takes input focus while it is shown.
        this.setFocusable(true);
        // Opaque light grey background behind the list.
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
	}

}

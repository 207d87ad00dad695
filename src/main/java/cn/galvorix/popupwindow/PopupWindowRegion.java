/*
 * Shows a full-width list of fixed field labels from m_arr, with "全部" at index 0, and highlights
 * the row matching type. The constructor copies the array into m_list and binds it to a
 * PopupwindowTypeListAdapter. It wires a click handler that closes the popup and passes the tapped
 * label to SelectType as place. setData then installs the inflated view as the popup content.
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
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowRegion extends PopupWindow {

	private ListView 					m_listView;
	private Activity 					m_Context;
	private View 						m_View;
	private List<String> 				m_list        = new ArrayList<String>();
	/**
	 * Display order of the rows. Position n in the list is m_arr[n].
	 */
	private String[] 					m_arr         = new String[] {"全部", "电子信息", "生物与医药", "新材料", "新能源与节能", "资源与环境", "高技术服务", "航空航天","先进制造与自动化","其他领域"};
	
	public PopupWindowRegion(final Activity context, View parent, float scale, OnItemClickListener listener,String type)
	{
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        
        for (int i = 0 ; i < m_arr.length; i++)
        {
        	m_list.add(m_arr[i]);
        }
        m_listView = (ListView)m_View.findViewById(R.id.list_view);
		PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(adapter);
		m_listView.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Dismisses before reporting. Tapping "新材料" (position 3) calls SelectType("", "",
				// "新材料", "", "", "").
				dismiss();
				SelectType("", "", m_list.get(position), "", "", "");
			}
		});
		
		// A null or empty type becomes "全部", which matches row 0.
		if (StringUtils.isEmpty(type))
		{
			type = "全部";
		}
		// Selects the first exact match only. A type not in m_arr leaves the selection as the
		// adapter had it.
		for (int i = 0 ; i < m_list.size(); i++)
		{
			if (m_list.get(i).equals(type))
			{
				adapter.setSelectItem(i);
                break;
			}
		}
    	
        // Redraws the rows so the selection mark appears.
        adapter.notifyDataSetChanged();
        
        setData();
	}
	
	private void setData() 
	{
        this.setContentView(m_View);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the popup is full width and as tall as its
        // content.
        this.setWidth(-1);
        this.setHeight(-2);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Receives the label in the place argument. A subclass can override it, since it is public and
	 * non-final.
	 */
	public void SelectType(String type, String department, String place, String province, String city, String city_son)
	{
	}

}

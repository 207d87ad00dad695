/*
 * Shows a full-width list of government-system labels whose content depends on m_szPlace, and
 * marks the row that matches type. The constructor picks one of three fixed arrays and copies it
 * into m_list. It binds m_list to a PopupwindowSystemListAdapter and wires a click handler that
 * dismisses the popup and passes the tapped label to SelectType. setData then makes the inflated
 * view the popup content.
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
import cn.galvorix.adapter.PopupwindowSystemListAdapter;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowOrgSystem extends PopupWindow {

	private ListView 					m_listView;
	private Activity 					m_Context;
	private View 						m_View;
	private List<String> 				m_list        = new ArrayList<String>();
	/**
	 * Set once in the constructor. Every branch starts with "全部" and ends with "其他系统", so row 0 is
	 * always the catch-all entry.
	 */
	private String[] 					m_type        = null;
	
	public PopupWindowOrgSystem(final Activity context, View parent, float scale, OnItemClickListener listener,String type,String m_szPlace)
	{
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_org_palace, null);
        
        // m_szPlace must be non-null because equals is called on it. "地域" and "中央" pick their own
        // arrays; any other value gets the shorter list without "国务院".
        if (m_szPlace.equals("地域"))
        {
        	m_type = new String[] {"全部", "国务院", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统","商务系统","其他系统"}; 
        }
        else if (m_szPlace.equals("中央"))
        {
        	m_type = new String[] {"全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部","商务部","其他系统"};
        }
        else
        {
        	m_type = new String[] {"全部", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统","商务系统","其他系统"};
        }
        
        m_Context = context;
        // The adapter and click handler both read m_list, so it must hold the chosen labels first.
        for (int i = 0 ; i < m_type.length; i++)
        {
        	m_list.add(m_type[i]);
        }
        m_listView = (ListView)m_View.findViewById(R.id.list_view);
		PopupwindowSystemListAdapter adapter = new PopupwindowSystemListAdapter(context, m_list, R.layout.list_item_popupwind_org_palace);
		m_listView.setAdapter(adapter);
		m_listView.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The popup closes first. The label then goes in SelectType's department slot, and
				// every other argument is empty.
				dismiss();
				SelectType("", m_list.get(position), "", "", "", "");
			}
		});
		
		// A null or empty type falls back to "全部", which always matches row 0.
		if (StringUtils.isEmpty(type ) )
		{
			type = "全部";
		}
		// Selects the first row equal to type. An unknown type leaves the selection untouched by
		// this code.
		for (int i = 0 ; i < m_list.size(); i++)
		{
			if (m_list.get(i).equals(type))
			{
				adapter.setSelectItem(i);
                break;
			}
		}
        adapter.notifyDataSetChanged();
        
        setData();
	}
	
	private void setData() 
	{
        this.setContentView(m_View);
        this.setWidth(-1);
        this.setHeight(-2);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Takes the chosen label in department. It is public and non-final, so a subclass can override
	 * it to receive the choice.
	 */
	public void SelectType(String type, String department, String place, String province, String city, String city_son)
	{
	}

}

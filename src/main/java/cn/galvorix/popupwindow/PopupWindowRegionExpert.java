/*
 * Presents a full-width picker over a fixed list of expert-field labels, with "全部" first. It marks
 * the row equal to the incoming type, or row 0 when type is empty. The constructor fills m_list
 * from m_arr, binds it to a PopupwindowTypeListAdapter and sets a click handler. That handler
 * closes the popup and hands the label to SelectType in the place slot. setData installs the
 * content view and the window attributes last.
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

public class PopupWindowRegionExpert extends PopupWindow {

	private ListView 					m_listView;
	private Activity 					m_Context;
	private View 						m_View;
	private List<String> 				m_list        = new ArrayList<String>();
	/**
	 * Package-private, unlike the other fields, so same-package code can read or replace the
	 * labels. Replacing them only matters before construction copies them.
	 */
	String[] 							m_arr         = new String[] {"全部", "新型材料", "新能源和节能", "环保和资源", "海洋开发", "航空航天", "农林牧业", "化学化工","橡胶塑料","机械制造","电气自动化","安全防护","轻工纺织","包装印刷","仪器仪表","建材建筑","食品饮料","家居用品","交通运输","教育休闲","先进制造技术","其他"};
	
	public PopupWindowRegionExpert(final Activity context, View parent, float scale, OnItemClickListener listener,String type)
	{
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        
        // Copying into m_list keeps the adapter and click handler on the same list, so positions
        // line up.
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
				dismiss();
				// Only place is filled. Tapping "海洋开发" at position 4 passes it as the third
				// argument.
				SelectType("", "", m_list.get(position), "", "", "");
			}
		});
		
		// A null or empty type falls back to "全部", which sits at index 0.
		if (StringUtils.isEmpty(type))
		{
			type = "全部";
		}
		// Stops at the first equal label. No match means this code sets no selection.
		for (int i = 0 ; i < m_list.size(); i++)
		{
			if (m_list.get(i).equals(type))
			{
				adapter.setSelectItem(i);
                break;
			}
		}
    	
        // Refreshes the rows so the selection made above is drawn.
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
	 * Called after dismiss with the chosen place. A subclass can override it to act on the choice.
	 */
	public void SelectType(String type, String department, String place, String province, String city, String city_son)
	{
	}

}

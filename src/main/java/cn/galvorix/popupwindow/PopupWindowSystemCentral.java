/*
 * Shows a fixed list of nine central-level system and department names in a popup. The constructor
 * copies m_type into m_list, highlights the entry equal to szType and sets up the window. Clicking
 * a row closes the popup and hands its text to SelectType.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowTypeListAdapter;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统/部门选择(中央)
 *
 */

public class PopupWindowSystemCentral extends PopupWindow {
	
	/**
	 * Copied into m_list in order, so each name keeps its index here as its row position.
	 */
	private String m_type[] = new String[]{"全部","国务院","发改委","科技部","工信部","财政部","农业部","商务部","其他系统"};
	
	private ListView m_listView;
	private View m_View;
	private List<String> m_list = new ArrayList<String>();
	
	private Activity m_Context;
	
	/**
	 * Create a new instance.
	 */
	public PopupWindowSystemCentral(Activity context, View view, float width, AdapterView.OnItemClickListener itemsOnClick, String szType) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		
		
		m_Context = context;
		
		for (int i = 0; i < m_type.length; i++) {
			m_list.add(m_type[i]);
		}
		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		
		PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list,
				R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(adapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();
				// The chosen text is the second argument, szDepartment, and the rest are empty
				// strings.
				SelectType("",m_list.get(position),"","","","");				
			}
		});
		// When StringUtils.isEmpty reports szType empty, "全部" at index 0 is highlighted. For
		// example, "财政部" highlights index 5, and a name not in the list leaves the adapter's
		// selection untouched.
		if(StringUtils.isEmpty(szType)){
			szType = "全部";			
		}
		for (int i = 0; i < m_list.size(); i++) {
			if(m_list.get(i).equals(szType)){
				adapter.setSelectItem(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
		
		
		setData(); 
		
		
	}
	
	/**
	 * Runs once at the end of the constructor. It sets m_View as the content at full width and
	 * content height, makes the window focusable and gives it a light grey background.
	 */
	private void setData() {
		
		// 设置弹出窗体的View
		this.setContentView(m_View);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		
		// 实例化一个浅灰色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
	}
	
	public void SelectType(String szType,String szDepartment,String szPlace,String szProvince,String szCity,String szDistrinct){
		
	}
	
}

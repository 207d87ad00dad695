/*
 * Shows a single-choice list of systems or departments in a popup, and szPlace picks which fixed
 * array fills it. The constructor copies that array into m_list, highlights the entry equal to
 * szType and applies the window settings. A row click closes the popup and hands the row text to
 * SelectType.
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
 * 系统/部门选择
 *
 */

public class PopupWindowSystem extends PopupWindow {

	private String m_type[];

	private ListView m_listView;
	private View m_View;
	private List<String> m_list = new ArrayList<String>();

	private Activity m_Context;

	/**
	 * Create a new instance.
	 */
	public PopupWindowSystem(Activity context, View view, float width, AdapterView.OnItemClickListener itemsOnClick, String szType,String szPlace) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		
		// szPlace must not be null, since equals is called on it. "地域" and "中央" yield the same 11
		// entries, and any other value yields the 10-entry list.
		if(szPlace.equals("地域")){
			m_type = new String[]{"全部","国务院","发改委","科技部","工信部","财政部","农业部","商务部","水利部","人社部","其他系统"};
		}else if(szPlace.equals("中央")){
			m_type = new String[]{"全部","国务院","发改委","科技部","工信部","财政部","农业部","商务部","水利部","人社部","其他系统"};
		}else{
			m_type = new String[]{"全部","发改系统","科技系统","经信系统","财政系统","农业系统","商务系统","水利系统","人社系统","其他系统"};
		}
		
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
				// The chosen text goes in the szDepartment slot, and every other argument is an
				// empty string.
				SelectType("",m_list.get(position),"","","","");
			}
		});
		// An empty szType falls back to "全部" at index 0. For example, szPlace "中央" with szType
		// "科技部" highlights index 3, and a value not in the list highlights nothing.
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

/*
 * Shows a full-width list of hot keywords and reports the one tapped. The constructor takes rows
 * from list, or from the built-in m_szType labels when StringUtils.isEmpty reports list empty. It
 * binds the rows with PopupwindowTypeListAdapter, marks the row equal to szTypeName and then calls
 * setData. A tap closes the window and hands the row text to SelectType as its third argument,
 * with empty strings in the other five.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowTypeListAdapter;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门关键词
 * 
 */
public class PopupWindowHotkey extends PopupWindow {
	private ListView m_listView;
	private View m_View;
	private Activity m_Context;
	private List<String> m_list = new ArrayList<String>();
	
	private String[] m_szType = {"不限","营改增","科技成果转化","高新技术企业","科技体制改革"};
	
	public PopupWindowHotkey(Activity context, View view, float fWidth,
                             AdapterView.OnItemClickListener itemClickListener, String szTypeName, ArrayList<String> list) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		m_Context = context;


		// Entries are added one by one to the separate m_list, so later adds or removes on the
		// caller's list do not change the rows shown.
		if(StringUtils.isEmpty(list)){
			for (int i = 0; i < m_szType.length; i++) {
				m_list.add(m_szType[i]);
			}
		}else {
			for (int i = 0; i < list.size(); i++) {
				m_list.add(list.get(i));
			}
		}
		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		final PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(
				context, m_list, R.layout.list_item_popupwind_palace);

		m_listView.setAdapter(adapter);
		m_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						dismiss();
						
						// The keyword travels in the szPlace slot; the other five slots are always
						// empty strings from this listener.
						SelectType("", "", m_list.get(position), "", "", "");
					}
				});

		
		// The fallback "不限" only marks a row if the rows contain that exact text, which a
		// caller-supplied list may not.
		if (StringUtils.isEmpty(szTypeName)) {
			szTypeName = "不限";
		}
		for (int i = 0; i < (m_list.size()); i++) {
			if (m_list.get(i).equals(szTypeName)) {
				adapter.setSelectItem(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
		
		setData();
	}
	
	//设置内容视图、尺寸和背景
		private void setData()
		{

			setContentView(m_View);
			// Width fills the parent and height wraps the list content, unlike the fixed pixel
			// size some sibling popups use.
			int iWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			setWidth(iWidth);
			int iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			setHeight(iHeight);


			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
			this.setBackgroundDrawable(dw);
		}
	
	/**
	 * Empty hook; the chosen keyword only reaches code that overrides this method.
	 */
	public void SelectType(String szType, String szDepartment, String szPlace,
                           String szProvince, String szCity, String szDistrinct){};
	
}

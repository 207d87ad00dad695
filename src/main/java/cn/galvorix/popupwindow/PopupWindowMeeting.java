/*
 * Shows a full-width list of meeting filter labels supplied by the caller and reports the one
 * tapped. The constructor replaces m_arr with arr, copies it into m_list and binds it through
 * PopupwindowTypeListAdapter. It marks the row equal to szTypeName, falling back to "全部", and then
 * applies size, focus and background in setData. A tap dismisses the window and passes the row
 * text as the single argument of SelectType, which is empty here.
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
 * 会议消息
 *
 */
public class PopupWindowMeeting extends PopupWindow {
         private ListView m_listView;
         private View m_View;
         private Activity m_Context;
         private List<String> m_list = new ArrayList<String>();

         private String[] m_arr = { "全部","附近" };

         public PopupWindowMeeting(Activity context, View view, float fWidth,
                                       AdapterView.OnItemClickListener itemClickListener, String szTypeName, String[] arr) {
        	 super(context);
        	 // The caller's arr replaces the field value before m_list is filled, so the rows are
        	 // exactly arr's entries. Passing null makes arr.length throw a NullPointerException.
        	 m_arr = arr;
        	 
                 LayoutInflater inflater = (LayoutInflater) context
                         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 m_View = inflater.inflate(R.layout.popupwindow_palace, null);
                 m_Context = context;
                 for (int i = 0; i < m_arr.length; i++) {
                         m_list.add(m_arr[i]);
                 }

                 m_listView = (ListView) m_View.findViewById(R.id.list_view);
                 final PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context,
                                 m_list, R.layout.list_item_popupwind_palace);

                 m_listView.setAdapter(adapter);
                 m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View v,
                                                         int position, long id) {
                                 // The window is closed first, so SelectType runs after the popup
                                 // has already gone.
                                 dismiss();

                                 SelectType(m_list.get(position));
                         }
                 });

                 
                 // The fallback "全部" marks a row only if arr contains that exact string; otherwise
                 // no row is marked.
                 if (StringUtils.isEmpty(szTypeName)) {
                 	szTypeName = "全部";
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
         	int iWidth = ViewGroup.LayoutParams.MATCH_PARENT;
         	setWidth(iWidth);
         	int iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
         	setHeight(iHeight);


         	// Focusable lets the popup take input focus while shown; the background is an opaque
         	// light-gray ColorDrawable.
         	setFocusable(true);
         	ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
         	this.setBackgroundDrawable(dw);
         }

         /**
          * Empty hook; the chosen label only reaches code that overrides this method.
          */
         public void SelectType(String szType){};

}

/*
 * Shows a full-width list of meeting time ranges and reports the choice both as a row index and as
 * its label. The constructor copies five fixed labels into m_list, binds them with
 * PopupwindowTypeListAdapter and marks the row whose index, written as text, equals szTypeName. It
 * then registers the tap listener and calls setData. Unlike the other popups, selection is keyed
 * by position rather than by label text.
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
 * 会议时间
 *
 */
public class PopupWindowMeetingTime extends PopupWindow {
         private ListView m_listView;
         private View m_View;
         private Activity m_Context;
         private List<String> m_list = new ArrayList<String>();

         /**
          * Index 0 is "全部" and index 4 is "更长"; callers refer to these rows by their index.
          */
         private String[] m_arr = { "全部","一个星期内","两个星期内","一个月内","更长" };

         public PopupWindowMeetingTime(Activity context, View view, float fWidth,
                                       AdapterView.OnItemClickListener itemClickListener, String szTypeName) {
                 super(context);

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

                 // szTypeName holds a row index as text, so an empty name becomes "0" and marks
                 // "全部". For example, "2" or " 2 " marks "两个星期内", because both sides are trimmed
                 // before comparing. An index outside 0 to 4 marks nothing.
                 if (StringUtils.isEmpty(szTypeName)) {
                 	szTypeName = "0";
				}
                for (int i = 0; i < (m_list.size()); i++) {
					if (("" + i).trim().equals(szTypeName.trim())) {
						adapter.setSelectItem(i);
						break;
					}
				} 
                
                m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View v,
                                                         int position, long id) {
                                 dismiss();

                                 // position + "" becomes the szTime argument, for example "3" for
                                 // "一个月内". The label itself arrives in the last parameter,
                                 // strTime, and the other slots are empty strings.
                                 SelectType("", position + "", "", "", "", "", m_list.get(position));
                         }
                 });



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
         	// Width fills the parent and height wraps the five rows.
         	setHeight(iHeight);


         	setFocusable(true);
         	ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
         	this.setBackgroundDrawable(dw);
         }

         /**
          * Empty hook; the index and label only reach code that overrides this method.
          */
         public void SelectType(String szType, String szTime, String szPrice,
                 String szProvince, String szCity, String szDistrict, String strTime){};
}

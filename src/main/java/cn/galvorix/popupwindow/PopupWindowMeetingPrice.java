/*
 * Offers a full-width list of meeting price filters (all, free, paid) and reports the choice. The
 * constructor copies the three fixed labels into m_list, binds them with
 * PopupwindowTypeListAdapter and marks the row whose text equals szTypeName. It then calls setData
 * to size and style the window. A tap dismisses the popup and sends the label to SelectType in its
 * third parameter, szPrice, with empty strings in the five other slots.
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
 * 会议价格
 *
 */
public class PopupWindowMeetingPrice extends PopupWindow {
         private ListView m_listView;
         private View m_View;
         private Activity m_Context;
         private List<String> m_list = new ArrayList<String>();

         /**
          * The labels keep this order, and index 0, "全部", is also the default mark for an empty
          * szTypeName.
          */
         private String[] m_arr = { "全部","免费","收费" };

         public PopupWindowMeetingPrice(Activity context, View view, float fWidth,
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
                 m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View v,
                                                         int position, long id) {
                                 dismiss();

                                 // The label fills the szPrice slot; szType, szTimer and the three
                                 // location slots are always passed as empty strings.
                                 SelectType("", "", m_list.get(position), "", "", "");
                         }
                 });


                 // An empty name becomes "全部", which marks the first row. Any text other than the
                 // three labels leaves every row unmarked, because matching uses equals on the
                 // full string.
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
         	// Width fills the parent and height wraps the three rows.
         	int iWidth = ViewGroup.LayoutParams.MATCH_PARENT;
         	setWidth(iWidth);
         	int iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
         	setHeight(iHeight);


         	setFocusable(true);
         	ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
         	this.setBackgroundDrawable(dw);
         }

         /**
          * Empty hook; the chosen price label only reaches code that overrides this method.
          */
         public void SelectType(String szType, String szTimer, String szPrice,
                 String szProvince, String szCity, String szDistrict){};
}

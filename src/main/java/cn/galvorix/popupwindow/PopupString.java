/*
 * Shows a drop-down list of fixed options chosen by the type argument, always led by a "全部" entry
 * with an empty id. "area" lists the names in m_arr, using each name as its own id; "isLease"
 * lists m_arr1 with ids "1" and "0"; any other type gives only the leading entry. The row whose id
 * equals sort starts selected, and a tap dismisses the popup, marks the row and reports type with
 * the chosen KindType to the listener.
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
import cn.galvorix.adapter.PopupTypeAdapter;
import cn.galvorix.interfaces.IClick;
import cn.galvorix.model.KindType;

import java.util.ArrayList;
import java.util.List;

public class PopupString extends PopupWindow {

	private View m_View;
	private String[] m_arr = new String[]{"甘州区","肃南裕固族自治县", "民乐县", "临泽县", "高台县", "山丹县",};
	private String[] m_arr1 = new String[]{"已出租","未出租"};
	private ListView m_listView;
	private List<KindType> m_list = new ArrayList<KindType>();
	private PopupTypeAdapter m_adapter;
	private String m_sort;
	private Activity m_Context;
	private IClick m_listenerTemp;
	private String m_typeTemp;

	public PopupString(Activity context, IClick listener, String sort, final String type) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		m_Context = context;
		m_sort = sort;
		m_typeTemp = type;
		m_listenerTemp = listener;

		if("area".equals(type)){
			for(int i = 0; i < m_arr.length; i++){
				KindType kind = new KindType();
				kind.setBase_Name(m_arr[i]);
				kind.setBase_Id(m_arr[i]);
				m_list.add(kind);
			}
		}else if("isLease".equals(type)){
			for(int i = 0; i < m_arr1.length; i++){
				KindType kind = new KindType();
				kind.setBase_Name(m_arr1[i]);
				// Ids are assigned by position: index 0 gets "1" and index 1 gets "0", so m_arr1
				// must keep this order.
				switch (i){
					case 0:	kind.setBase_Id("1");	break;
					case 1:	kind.setBase_Id("0");	break;
				}
				m_list.add(kind);
			}
		}

		KindType kind = new KindType();
		kind.setBase_Name("全部");
		kind.setBase_Id("");
		m_list.add(0, kind);

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_adapter = new PopupTypeAdapter(context, m_list, R.layout.list_item_popupwind_server_sort);
		m_listView.setAdapter(m_adapter);

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				dismiss();
				m_adapter.setSelectItem(position);
				m_listenerTemp.onClick(type, m_list.get(position));
			}
		});

		// equals is called on each item's id, so a null sort simply matches nothing, and sort ""
		// selects the leading entry at index 0.
		for(int i = 0; i < m_list.size(); i++){
			if(m_list.get(i).getBase_Id().equals(m_sort)){
				m_adapter.setSelectItem(i);
				break;
			}
		}

		m_adapter.notifyDataSetChanged();
		setData();
	}

	private void setData() {

		setContentView(m_View);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input focus while shown.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0XFFF5F5F5);
		setBackgroundDrawable(dw);
	}
}

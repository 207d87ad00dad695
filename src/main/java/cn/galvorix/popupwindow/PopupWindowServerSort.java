/*
 * Shows a drop-down list of sort options and converts between option labels and numeric sort codes
 * in both directions. The constructor fills the list from one of two label arrays chosen by type,
 * wires a click handler that turns the tapped label back into a code and reports it, then
 * highlights the row matching the incoming sort code before configuring the window. The codes
 * depend on type: for "org" the two rating options map to "2" and "1", and for "server" the four
 * options after "综合排序" map to "3" through "6".
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowServerTypeListAdapter;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 服务助手排序
 */

public class PopupWindowServerSort extends PopupWindow {

    private View m_View;
    private Activity m_Context;
    private ListView m_listView;
    private List<String> m_list = new ArrayList<>();
    private PopupwindowServerTypeListAdapter m_adapter;
    /**
     * Full option set for "server"; m_arr1 is the first three labels, used for "org". Both
     * mappings below compare these labels by exact string equality, so renaming a label here means
     * changing the matching comparisons too.
     */
    private String[] m_arr = new String[]{"综合排序", "好评率从低到高", "好评率从高到低", "对接量从低到高", "对接量从高到低"};
    private String[] m_arr1 = new String[]{"综合排序", "好评率从低到高", "好评率从高到低"};
    private ICustomListener m_listenerTemp;
    private String m_sort, m_typeTemp;

    public PopupWindowServerSort(Activity context, View view, float width, ICustomListener listener, String sort, String type) {
        super(context);
        m_View = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_sort = sort;
        m_typeTemp = type;
        m_listenerTemp = listener;
        // Any type other than "server" or "org" leaves m_list empty, so the window shows no rows.
        if ("server".equals(type)) {
            for (int i = 0; i < m_arr.length; i++) {
                m_list.add(m_arr[i]);
            }
        } else if ("org".equals(type)) {
            for (int i = 0; i < m_arr1.length; i++) {
                m_list.add(m_arr1[i]);
            }
        }
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowServerTypeListAdapter(context, m_list, R.layout.list_item_popupwind_server_sort);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                m_adapter.setSelectItem(i);
                // "综合排序" and any label without a branch produce an empty code. For example,
                // tapping index 3 ("对接量从低到高") with type "server" gives "5".
                String sort = "";
                if ("org".equals(m_typeTemp)) {
                    if (m_list.get(i).equals("好评率从低到高")) {
                        sort = "2";
                    } else if (m_list.get(i).equals("好评率从高到低")) {
                        sort = "1";
                    }
                } else {
                    if (m_list.get(i).equals("好评率从低到高")) {
                        sort = "3";
                    } else if (m_list.get(i).equals("好评率从高到低")) {
                        sort = "4";
                    } else if (m_list.get(i).equals("对接量从低到高")) {
                        sort = "5";
                    } else if (m_list.get(i).equals("对接量从高到低")) {
                        sort = "6";
                    }
                }
                // Reports event id 1 with the code and the tapped position; the code is "" for the
                // default option.
                m_listenerTemp.onCustomListener(1, sort, i);
            }
        });
        // An empty incoming code becomes "全部". That value matches no branch below, so it falls to
        // the else branches and selects "综合排序".
        if (StringUtils.isEmpty(sort)) {
            sort = "全部";
        }
        String sort1 = "综合排序";
        // Reverse of the click mapping. For example, type "org" with sort "1" gives "好评率从高到低",
        // which is index 2 in m_arr1.
        if ("server".equals(type)) {
            if ("3".equals(sort)) {
                sort1 = "好评率从低到高";
            } else if ("4".equals(sort)) {
                sort1 = "好评率从高到低";
            } else if ("5".equals(sort)) {
                sort1 = "对接量从低到高";
            } else if ("6".equals(sort)) {
                sort1 = "对接量从高到低";
            } else {
                sort1 = "综合排序";
            }
        } else if ("org".equals(type)) {
            if ("2".equals(sort)) {
                sort1 = "好评率从低到高";
            } else if ("1".equals(sort)) {
                sort1 = "好评率从高到低";
            } else {
                sort1 = "综合排序";
            }
        }
        // Highlights the first row whose label equals sort1. When m_list is empty, no row is
        // highlighted.
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).equals(sort1)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }
        // Refreshes the adapter so the restored highlight is drawn.
        m_adapter.notifyDataSetChanged();
        setData();
    }

    private void setData() {
        // Full-width, content-height, focusable window with an opaque ARGB background drawable.
        setContentView(m_View);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }
}

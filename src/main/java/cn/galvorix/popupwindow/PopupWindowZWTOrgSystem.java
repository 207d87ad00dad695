/*
 * Shows a full-width popup listing the given type strings and highlights the one that matches the
 * current type. The constructor inflates the layout, copies the array into m_list, wires up the
 * adapter and the tap handler, marks the matching row, and then calls setData to install the view
 * and its sizing. A tapped item dismisses the popup and is passed to SelectType, which has an
 * empty body and is meant to be overridden to receive the choice.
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
import cn.galvorix.adapter.PopupwindowSystemListAdapter;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗
 */
public class PopupWindowZWTOrgSystem extends PopupWindow {

    private Activity m_Context;
    private ListView m_listView;
    private View m_View;
    /**
     * Holds a copy of m_szTypes in the same order, so adapter positions, click positions and array
     * indexes all refer to the same entries.
     */
    private List<String> m_list = new ArrayList<>();
    private String[] m_type;

    public PopupWindowZWTOrgSystem(final Activity context, View anchor, float size, AdapterView.OnItemClickListener onItemClickListener, String type, String[] m_szTypes) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_org_palace, null);
        m_type = m_szTypes;
        m_Context = context;
        // A null m_szTypes throws NullPointerException here; an empty array gives an empty list
        // with no highlighted row.
        for (int i = 0; i < m_type.length; i++) {
            this.m_list.add(m_type[i]);
        }
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        final PopupwindowSystemListAdapter adapter = new PopupwindowSystemListAdapter(context, this.m_list, R.layout.list_item_popupwind_org_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before SelectType runs, and the tapped string goes in the
                // second argument; the other five arguments are always empty strings.
                dismiss();
                SelectType("", m_list.get(position), "", "", "", "");
            }
        });
        // A null or empty current type falls back to the literal "全部", so a list entry equal to
        // that string is highlighted by default.
        if (StringUtils.isEmpty(type)) {
            type = "全部";
        }
        // Only the first exact, case-sensitive match is highlighted; if nothing matches,
        // setSelectItem is never called.
        for (int i = 0; i < m_list.size(); i++) {
            String s = m_list.get(i);
            if (s.equals(type)) {
                adapter.setSelectItem(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        setData();
    }

    /**
     * The content view is set before the sizing calls. A focusable popup with a non-null
     * background lets the platform dismiss it on an outside touch or the back key.
     */
    private void setData() {
        setContentView(m_View);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }


    /**
     * Called on each tap with the chosen string in szDepartment. Override it to act on the
     * selection.
     */
    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
    }
}

/*
 * Shows a popup list of fixed expert titles headed by "全部" and highlights the one equal to szType,
 * or "全部" when it is empty. On a tap it dismisses and reports the chosen title through SelectType.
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
 * 描述：选择类别弹出框
 */
public class PopupWindowExpert extends PopupWindow {

    private List<String> m_list = new ArrayList<>();

    /**
     * Empty in this class; the click handler fills only the third argument with the tapped title
     * and passes "" for the other five, so an override receives the choice there.
     */
    public void SelectType(String szIntro, String szDepartment, String szPosition,String province,String city,String  district) {
    }

    /**
     * Row labels in display order; the index of each is the row position the click handler
     * receives.
     */
    private String[] m_szArr = {"全部", "工程师", "教授", "研究员"};
    private ListView m_listView;
    private View m_mView;
    private Activity m_mContext;

    public PopupWindowExpert(Activity context, View parent, float fa, AdapterView.OnItemClickListener listener, String szType) {
        super(context);
        m_mView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_palace, null);
        m_mContext = context;

        for (int i = 0; i < m_szArr.length; i++) {
            m_list.add(m_szArr[i]);
        }

        m_listView = (ListView) m_mView.findViewById(R.id.list_view);
        final PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Tapping "教授", for example, calls SelectType("", "", "教授", "", "", "").
                SelectType("", "", m_list.get(position),"","","");
            }
        });

        if(StringUtils.isEmpty(szType)){
            szType = "全部";
        }
        // Compares titles, so a szType not in m_szArr leaves no row highlighted, while "全部" maps
        // to row 0.
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).equals(szType)) {
                adapter.setSelectItem(i);
                break;
            }
        }

        adapter.notifyDataSetChanged();
        setData();
    }


    /**
     * 设置窗口的相关属性
     */
    @SuppressWarnings("deprecation")
    private void setData() {

        // Uses the same window settings as the other popups here: full width, height wrapping the
        // list, focusable, and a light background.
        this.setContentView(m_mView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 实例化一个浅灰色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}

/*
 * Shows a popup list of fixed filter options and reports the one tapped; the szFlag label picks
 * which array is shown. The constructor copies the matching array into m_list, wires the click
 * handler, highlights the option equal to szType ("全部" when empty), then applies window settings
 * in setData. For the time-range flag a tap reports the row position as text along with the label.
 * For the other flags it reports the label and an empty value.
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
 * 描述：创业福利二级选择类别弹出框
 */
public class PopupWindowEntrepreneurTwoType extends PopupWindow {
    private ListView m_listView;
    private View m_View;
    private Activity m_Context;
    private List<String> m_list = new ArrayList<>();
    /**
     * Each option array begins with "全部", so an empty szType selects row 0 of whichever array is
     * shown.
     */
    private String[] m_szMeetingType = {"全部", "互联网", "知识产权", "两化融合", "管理体系", "人才培养", "财税咨询", "科技服务", "其他"};
    private String[] m_szMeetingTimer = {"全部", "一个星期内", "两个星期内", "一个月内", "更长"};
    private String[] m_szMeetingPrice = {"全部", "免费", "收费"};

    private String[] m_szPolicyType = {"全部", "申报快讯", "政策快讯"};
    private String[] m_szPolicySystem = {"全部", "国务院", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统"};

    private String[] m_szMoocPrice = {"全部", "免费", "收费"};

    /**
     * Label given by the caller; it picks the option array at construction and the reporting form
     * on each tap.
     */
    private String m_szFlag;


    /**
     * Empty in this class; called after dismissal with either (position text, label) or (label,
     * ""), so an override receives the choice.
     */
    public void SelectType(String szType, String szValue) {
    }


    public PopupWindowEntrepreneurTwoType(Activity context, View parent, float fa, String szFlag,
                                          String szType) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_palace, null);

        m_szFlag = szFlag;
        m_Context = context;

        // The flag is dereferenced, so it must be non-null; a flag matching none of these labels
        // leaves m_list empty and the popup shows no rows.
        if (m_szFlag.equals("活动分类")) {
            for (int i = 0; i < m_szMeetingType.length; i++) {
                m_list.add(m_szMeetingType[i]);
            }
        } else if (m_szFlag.equals("活动时段")) {
            for (int i = 0; i < m_szMeetingTimer.length; i++) {
                m_list.add(m_szMeetingTimer[i]);
            }
        } else if (m_szFlag.equals("活动价格")) {
            for (int i = 0; i < m_szMeetingPrice.length; i++) {
                m_list.add(m_szMeetingPrice[i]);
            }
        } else if (m_szFlag.equals("政策分类")) {
            for (int i = 0; i < m_szPolicyType.length; i++) {
                m_list.add(m_szPolicyType[i]);
            }
        } else if (m_szFlag.equals("幕课价格")) {
            for (int i = 0; i < m_szMoocPrice.length; i++) {
                m_list.add(m_szMoocPrice[i]);
            }
        }
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        final PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (m_szFlag.equals("活动时段")) {
                    // Time ranges report their index: tapping "一个月内" sends ("3", "一个月内"), and "全部"
                    // sends ("0", "全部").
                    SelectType("" + position, m_list.get(position));
                } else {
                    SelectType(m_list.get(position), "");
                }
            }
        });

        if (StringUtils.isEmpty(szType)) {
            szType = "全部";
        }
        // Highlighting compares labels, so szType must be an option label; a value with no match
        // leaves no row highlighted.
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

        this.setContentView(m_View);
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

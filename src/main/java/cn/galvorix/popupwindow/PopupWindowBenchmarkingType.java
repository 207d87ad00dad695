/*
 * Shows a full-width popup list of benchmarking categories taken from the given models and reports
 * the one tapped. The constructor inflates the shared popup layout and copies each model's name
 * into m_list, so row positions match model positions. It then wires the click handler, highlights
 * the row whose name equals szType, and applies window settings through setData. A tap dismisses
 * the popup and passes the row's name, ID and district value to SelectType.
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
import cn.galvorix.model.BenchmarkingTypeModel;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：发起对标选择类别弹出框
 */
public class PopupWindowBenchmarkingType extends PopupWindow {
    private ListView m_listView;
    private PopupwindowTypeListAdapter m_adapter;
    private View m_View;
    private Activity m_Context;
    /**
     * Row labels, filled in the same order as m_listBenchmarkingType so one index addresses both
     * lists.
     */
    private List<String> m_list = new ArrayList<>();
    private List<BenchmarkingTypeModel> m_listBenchmarkingType;

    /**
     * Empty in this class; the click handler calls it after dismissing, so a subclass that
     * overrides it receives the chosen name, its ID and the district value of the same model.
     */
    public void SelectType(String szType, String szCodeID, long isDistrict) {
    }


    public PopupWindowBenchmarkingType(Activity context, View parent, float fa, String szType, List<BenchmarkingTypeModel> list) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listBenchmarkingType = list;

        for (int i = 0; i < m_listBenchmarkingType.size(); i++) {
            m_list.add(m_listBenchmarkingType.get(i).getM_szName());
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();

                // position indexes both lists because m_list holds one name per model in order;
                // with models named A and B, tapping row 1 sends B with the second model's ID.
                SelectType(m_list.get(position), m_listBenchmarkingType.get(position).getM_szID(), m_listBenchmarkingType.get(position).getM_IsDistrict());
            }
        });

        // An empty szType clears the highlight with -1 on the first pass; otherwise the first name
        // equal to szType is selected, so "B" in [A, B] selects 1. No match, or an empty list,
        // never calls setSelectItem.
        for (int i = 0; i < m_list.size(); i++) {
            if (StringUtils.isEmpty(szType)) {
                m_adapter.setSelectItem(-1);
                break;
            }
            if (m_list.get(i).equals(szType)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }

        m_adapter.notifyDataSetChanged();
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

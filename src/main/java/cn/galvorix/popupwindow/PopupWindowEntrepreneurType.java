/*
 * Shows a popup list of entrepreneurship types for one code ID, headed by "全部", and reports the
 * tapped type. On a cache miss in SetMgr under the code ID plus "new", the constructor starts a
 * server fetch, then reads the cache again with "[]" as default so parsing still gets an array.
 * m_lists holds the entities and m_list their names in the same order. The adapter shows m_list,
 * and the fetch callback rebuilds both lists in place and caches the response. A tap dismisses the
 * popup and passes the type's name and ID to SelectType.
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
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EntrepreneurTypeListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 描述：创业福利-创业类型选择框
 */
public class PopupWindowEntrepreneurType extends PopupWindow {
    private ListView m_listView;
    private ListView m_listViewSub;
    private PopupwindowTypeListAdapter m_adapter;
    private View m_View;
    private Activity m_Context;
    private List<String> m_list = new ArrayList<>();
    private String[] m_szMeetingPrice = {"全部", "免费", "收费"};
    private ICustomListener m_listenerTemp;
    /**
     * The code ID selects both the request and the cache key; the second value is only stored.
     */
    private String m_szCodeId, m_szPprt;
    private List<EntrepreneurTypeListEntity> m_listAll = new ArrayList<>();
    /**
     * Entities behind the rows, "全部" with ID "0" first; index i here matches index i in m_list.
     */
    private List<EntrepreneurTypeListEntity> m_lists = new ArrayList<>();


    /**
     * Empty in this class; the click handler calls it with the tapped entry's name and ID ("0" for
     * "全部"), so an override receives the choice.
     */
    public void SelectType(String szType, String szID) {
    }


    public PopupWindowEntrepreneurType(Activity context, View parent, float fa,
                                       ICustomListener listener, String szType, String szCodeId, String szPprt) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_palace, null);
        m_szCodeId = szCodeId;
        m_szPprt = szPprt;
        m_Context = context;
        m_listenerTemp = listener;

        String szJson = SetMgr.GetString(m_szCodeId + "new", "");
        if (StringUtils.isEmpty(szJson)) {
            FetchEntrepreneurType();
            // Read again after the fetch call so a response stored by then is used; otherwise "[]"
            // yields an empty list and only "全部" shows until the callback refills.
            szJson = SetMgr.GetString(m_szCodeId + "new", "[]");
        }
        m_listAll = JsonUtil.convertJsonToList(szJson, new TypeToken<List<EntrepreneurTypeListEntity>>() {
        }.getType());
        // No parent filter is applied here: every cached entry becomes a row.
        m_lists.addAll(m_listAll);

        EntrepreneurTypeListEntity entityTemp = new EntrepreneurTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_Id = "0";
        m_lists.add(0, entityTemp);

        for (int i = 0; i < m_lists.size(); i++) {
            m_list.add(m_lists.get(i).base_Name);
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);

        m_adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                SelectType(m_lists.get(position).base_Name, m_lists.get(position).base_Id);
            }
        });

        // Highlighting is by ID with szType trimmed first, so " 12 " matches ID "12". An empty
        // szType selects "全部" at 0, and an ID with no entry leaves nothing highlighted.
        if (!StringUtils.isEmpty(szType)) {
            for (int i = 0; i < m_lists.size(); i++) {
                if (szType.trim().equals(m_lists.get(i).base_Id)) {
                    m_adapter.setSelectItem(i);
                    break;
                }
            }
        } else {
            m_adapter.setSelectItem(0);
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
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }

    public void FetchEntrepreneurType() {
        Call<List<EntrepreneurTypeListEntity>> call = UtilHttpRequest.getIEntrepreneurResource()
                .FetchEntrepreneurKindType(m_szCodeId);
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // This refill rebuilds both lists with "全部" first, so the positions still line up.
                m_lists.clear();
                m_list.clear();
                List<EntrepreneurTypeListEntity> list = jsonArray;

                EntrepreneurTypeListEntity entityAll = new EntrepreneurTypeListEntity();
                entityAll.base_Name = "全部";
                entityAll.base_Id = "0";
                m_lists.add(entityAll);
                m_lists.addAll(list);

                for (int i = 0; i < m_lists.size(); i++) {
                    m_list.add(m_lists.get(i).base_Name);
                }

                if (!StringUtils.isEmpty(list)) {
                    // Only the server entries are cached, not "全部", so the constructor's own
                    // insertion does not duplicate it on the next opening; the write happens only
                    // when StringUtils.isEmpty does not flag the list.
                    SetMgr.PutString(m_szCodeId + "new", JsonUtil.getJson((Object) list));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String jsonErr) {
                if (jsonErr != null && jsonErr.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                }
            }
        });
    }
}

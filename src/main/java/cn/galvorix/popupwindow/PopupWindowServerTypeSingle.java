/*
 * Shows a single list of top-level service types, read from the same "serverType" JSON cache as
 * the two-pane menu, with a synthetic "全部" row first. The constructor loads or fetches the cache,
 * keeps entries with an empty base_ParentId, highlights the row whose base_Id equals kind1 and
 * configures the window. Tapping a row reports it through the listener as event 0 and closes the
 * window. The fetch callback rebuilds m_lists in place and refreshes the adapter.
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
import cn.galvorix.adapter.PopupwindowTypeSingleListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerTypeListEntity;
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
 * <p/>
 * 服务类型 默认菜单 一级菜单
 */

public class PopupWindowServerTypeSingle extends PopupWindow {

    private View m_View;
    private Activity m_Context;
    private ListView m_listView;
    /**
     * Holds every parsed entry; only the parents are copied into m_lists.
     */
    private List<ServerTypeListEntity> m_listAll = new ArrayList<>();
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();
    private PopupwindowTypeSingleListAdapter m_adapter;
    private ICustomListener m_listenerTemp;

    public PopupWindowServerTypeSingle(Activity context, View view, float width, ICustomListener listener, String kind1, String kind2) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listener;
        // Reads with an empty default to decide whether to fetch. The re-read uses "[]" so the
        // parse gets a valid empty array when nothing is cached.
        String json = SetMgr.GetString("serverType", "");
        if (StringUtils.isEmpty(json)) {
            FetchFwtservicekind();
            json = SetMgr.GetString("serverType", "[]");
        }
        m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        for (int i = 0; i < m_listAll.size(); i++) {
            if ("".equals(m_listAll.get(i).base_ParentId)) {
                m_lists.add(m_listAll.get(i));
            }
        }
        // The "全部" row gets an explicit empty base_Id and base_ParentId. That lets a kind1 of ""
        // match it and highlight row 0.
        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_Id = "";
        entityTemp.base_ParentId = "";
        m_lists.add(0, entityTemp);
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeSingleListAdapter(context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports event id 0 with the tapped entity. Choosing "全部" passes an entity whose
                // ids are both "".
                m_listenerTemp.onCustomListener(0, m_lists.get(i), i);
                dismiss();
            }
        });
        // kind1 must be non-null because equals is called on it. Only the first match is
        // highlighted, and with no match no row is highlighted; for example, kind1 "" selects
        // index 0.
        for (int i = 0; i < m_lists.size(); i++) {
            if (kind1.equals(m_lists.get(i).base_Id)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }
        // Refreshes the adapter so the highlight is drawn.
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

    /**
     * 获得服务机构类型数据
     */
    public void FetchFwtservicekind() {
        // Same request as the two-pane menu. m_Context must be a BaseActivity for the cast to
        // succeed.
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The refreshed list keeps the leading "全部" row at index 0, as in the constructor.
                m_lists.clear();
                List<ServerTypeListEntity> list = jsonArray;
                for (int i = 0; i < list.size(); i++) {
                    if ("".equals(list.get(i).base_ParentId)) {
                        m_lists.add(list.get(i));
                    }
                }
                ServerTypeListEntity entityTemp = new ServerTypeListEntity();
                entityTemp.base_Name = "全部";
                entityTemp.base_Id = "";
                entityTemp.base_ParentId = "";
                m_lists.add(0, entityTemp);
                // The cache is written only for a non-empty response, so an empty one leaves the
                // next window to fetch again.
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString("serverType", JsonUtil.getJson((Object) list));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure m_lists keeps what the constructor parsed from the cache.
                if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                }
            }
        });
    }
}

/*
 * Shows a popup list of top-level service institution types, headed by a "全部" entry, and reports
 * the tapped one. The constructor reads the type list cached in SetMgr, or requests it from the
 * server when the cache is empty, and shows only entries whose base_ParentId is "". m_lists is
 * shared with the adapter, so the fetch callback rebuilds it in place, notifies the adapter and
 * caches the full response for the next opening. A tap passes the entry's name and ID to
 * SelectType, then dismisses.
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
 * 描述：创业福利-行业机构类型选择
 */
public class PopupWindowEntrepreneurServerType extends PopupWindow {
    private ListView m_listView;
    private PopupwindowTypeSingleListAdapter m_adapter;
    private View m_View;
    private Activity m_Context;
    private ICustomListener m_listenerTemp;
    /**
     * Every entry parsed from the cache, parents and children alike; only the constructor reads
     * it.
     */
    private List<ServerTypeListEntity> m_listAll = new ArrayList<>();
    /**
     * Rows shown by the adapter: "全部" at index 0, then top-level entries; the fetch callback
     * refills this same list object.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();


    /**
     * Empty in this class; the click handler calls it with the tapped entry's name and ID ("" for
     * "全部"), so an override receives the choice.
     */
    public void SelectType(String szType, String kind1) {
    }


    public PopupWindowEntrepreneurServerType(Activity context, View parent, float fa,
                                             ICustomListener listener, String kind1) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listener;

        String szJson = SetMgr.GetString("entrepreneurServerTypelist", "");
        if (!StringUtils.isEmpty(szJson)) {
            m_listAll = JsonUtil.convertJsonToList(szJson, new TypeToken<List<ServerTypeListEntity>>() {
            }.getType());
        } else {
            FetchFwtservicekind();
        }

        for (int i = 0; i < m_listAll.size(); i++) {
            // Keeps only entries with an empty parent ID; when a fetch was needed, m_listAll is
            // still empty here, so the list holds just "全部" until the response refills it.
            if ("".equals(m_listAll.get(i).base_ParentId)) {
                m_lists.add(m_listAll.get(i));
            }
        }

        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_Id = "";
        entityTemp.base_ParentId = "";
        // Inserted at 0 after filtering, with an empty ID, so choosing it reports "" as the ID.
        m_lists.add(0, entityTemp);

        m_listView = (ListView) m_View.findViewById(R.id.list_view);

        m_adapter = new PopupwindowTypeSingleListAdapter(context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectType(m_lists.get(position).base_Name, m_lists.get(position).base_Id);
                dismiss();
            }
        });

        // kind1 is compared with base_Id and is dereferenced, so it must be non-null; "" matches
        // the "全部" row at 0, and an ID with no row leaves nothing highlighted.
        for (int i = 0; i < m_lists.size(); i++) {
            if (kind1.equals(m_lists.get(i).base_Id)) {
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
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }

    public void FetchFwtservicekind() {
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource()
                .FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Rebuilds the rows in place because the adapter holds this same list; the
                // filtering and the "全部" entry mirror the constructor.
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

                if (!StringUtils.isEmpty(list)) {
                    // The full, unfiltered response is cached so the constructor can filter it
                    // again next time; the write happens only when StringUtils.isEmpty does not
                    // flag the list.
                    SetMgr.PutString("entrepreneurServerTypelist", JsonUtil.getJson((Object) list));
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

/*
 * Shows a two-pane menu of service types: parent types in the left list and the children of the
 * chosen parent in the right list. Both lists are read from a JSON list cached under "serverType".
 * The constructor loads that cache, or fetches it when it is empty, and keeps entries with an
 * empty base_ParentId as parents behind a synthetic "全部" row. It then restores the selection from
 * kind1 (parent base_Id) and kind2 (child base_Id). Tapping a parent rebuilds the child list from
 * m_listAll, and tapping a child reports it and closes the window. The constructor, both click
 * handlers and the fetch callback all share m_listAll, m_lists and m_listSub.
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
import cn.galvorix.adapter.PopupwindowServerTypeParentListAdapter;
import cn.galvorix.adapter.PopupwindowServerTypeSubListAdapter;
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
 * 服务类型 默认菜单
 */

public class PopupWindowServerType extends PopupWindow {

    private View m_View;
    private Activity m_Context;
    private ListView m_listView, m_listViewSub;
    /**
     * m_listAll holds every parsed entry, parents and children. m_lists holds the parents shown on
     * the left. m_listSub holds the children of the current parent and is the list given to the
     * right adapter, so it is cleared and refilled in place for the adapter to see the changes.
     */
    private List<ServerTypeListEntity> m_listAll = new ArrayList<>();
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();
    private List<ServerTypeListEntity> m_listSub = new ArrayList<>();
    private PopupwindowServerTypeParentListAdapter m_adapter;
    private PopupwindowServerTypeSubListAdapter m_adapterSub;
    private ICustomListener m_listenerTemp;
    /**
     * Set to the parent last selected, either from kind1 or by a tap.
     */
    private ServerTypeListEntity m_parentEntity = null;

    public PopupWindowServerType(Activity context, View view, float width, ICustomListener listener, String kind1, String kind2) {
        super(context);
        m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace_sub, null);
        m_Context = context;
        m_listenerTemp = listener;
        // Reads with an empty default so a missing cache triggers a fetch. The re-read uses "[]"
        // so the parse below gets an empty JSON array rather than an empty string when nothing is
        // stored yet.
        String json = SetMgr.GetString("serverType", "");
        if (StringUtils.isEmpty(json)) {
            FetchFwtservicekind();
            json = SetMgr.GetString("serverType", "[]");
        }
        m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        for (int i = 0; i < m_listAll.size(); i++) {
            // Parents are entries whose base_ParentId is exactly "". A null parent id is not
            // matched, because "".equals(null) is false.
            if ("".equals(m_listAll.get(i).base_ParentId)) {
                m_lists.add(m_listAll.get(i));
            }
        }
        // Synthetic "全部" row kept at index 0 of the parent list.
        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_ParentId = "";
        m_lists.add(0, entityTemp);
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
        m_adapter = new PopupwindowServerTypeParentListAdapter(context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        // On a kind1 match, highlights that parent and fills the right pane with its children. If
        // kind1 matches no parent, nothing is highlighted and the right pane stays empty. If kind1
        // is empty, row 0 ("全部") is highlighted.
        if (!StringUtils.isEmpty(kind1)) {
            for (int i = 0; i < m_lists.size(); i++) {
                if (kind1.equals(m_lists.get(i).base_Id)) {
                    m_adapter.setSelectItem(i);
                    m_parentEntity = m_lists.get(i);
                    m_listSub.clear();
                    for (int j = 0; j < m_listAll.size(); j++) {
                        if (m_lists.get(i).base_Id.equals(m_listAll.get(j).base_ParentId)) {
                            m_listSub.add(m_listAll.get(j));
                        }
                    }
                    // Leading "全部" child that carries the parent's name in m_szUseridTemp, the
                    // parent's id in base_ParentId and an empty base_Id. Here it is added even
                    // when the parent has no children, whereas the parent click handler adds it
                    // only when children exist.
                    ServerTypeListEntity entityT = new ServerTypeListEntity();
                    entityT.base_Name = "全部";
                    entityT.m_szUseridTemp = m_lists.get(i).base_Name;
                    entityT.base_ParentId = m_lists.get(i).base_Id;
                    entityT.base_Id = "";
                    m_listSub.add(0, entityT);
                    break;
                }
            }
        } else {
            m_adapter.setSelectItem(0);
        }
        m_adapterSub = new PopupwindowServerTypeSubListAdapter(context, m_listSub, R.layout.list_item_popupwind_palace_sub);
        m_listViewSub.setAdapter(m_adapterSub);
        m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                // Reports event id 0 with the tapped child. For the "全部" child, base_Id is "" and
                // base_ParentId names the parent.
                m_listenerTemp.onCustomListener(0, m_listSub.get(i), i);
            }
        });
        // Restores the child highlight by base_Id. When kind2 is empty but kind1 is set, index 0
        // (the "全部" child) is highlighted instead. For example, kind1 "A" with kind2 "" selects
        // row 0.
        if (!StringUtils.isEmpty(kind2)) {
            for (int i = 0; i < m_listSub.size(); i++) {
                if (kind2.equals(m_listSub.get(i).base_Id)) {
                    m_adapterSub.setSelectItem(i);
                    break;
                }
            }
        } else if (!StringUtils.isEmpty(kind1)) {
            m_adapterSub.setSelectItem(0);
        }
        m_adapterSub.notifyDataSetChanged();
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                m_parentEntity = m_lists.get(i);
                m_adapter.setSelectItem(i);
                m_adapter.notifyDataSetChanged();
                m_listSub.clear();
                for (int j = 0; j < m_listAll.size(); j++) {
                    // Children are the entries whose base_ParentId equals the tapped parent's
                    // base_Id.
                    if (m_listAll.get(j).base_ParentId.equals(m_lists.get(i).base_Id)) {
                        m_listSub.add(m_listAll.get(j));
                    }
                }
                // A parent with children gets a leading "全部" child, and the window stays open for
                // a second choice. A parent without children is itself reported as event 0 and the
                // window closes, so such a parent is chosen in one tap.
                if (!StringUtils.isEmpty(m_listSub)) {
                    ServerTypeListEntity entityTemp = new ServerTypeListEntity();
                    entityTemp.base_Name = "全部";
                    entityTemp.m_szUseridTemp = m_lists.get(i).base_Name;
                    entityTemp.base_ParentId = m_lists.get(i).base_Id;
                    entityTemp.base_Id = "";
                    m_listSub.add(0, entityTemp);
                    m_adapterSub.setSelectItem(0);
                } else {
                    dismiss();
                    m_listenerTemp.onCustomListener(0, m_lists.get(i), i);
                }
                // Runs in both branches so the right pane shows the refilled list or the cleared
                // one.
                m_adapterSub.notifyDataSetChanged();
            }
        });
        setData();
    }

    private void setData() {
        // Same window setup as the constructor needs: full width, content height, focusable,
        // opaque background.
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
        // Requests the type list with the code "FWJGLX". m_Context is cast to BaseActivity, so the
        // Activity passed in must be one, or the cast throws ClassCastException.
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The refresh replaces m_lists, keeping the "全部" row first, and leaves m_listAll
                // unchanged, so children of the fetched parents are not available until the window
                // is rebuilt from the cache.
                m_lists.clear();
                List<ServerTypeListEntity> list = jsonArray;
                for (int i = 0; i < list.size(); i++) {
                    if ("".equals(list.get(i).base_ParentId)) {
                        m_lists.add(list.get(i));
                    }
                }
                ServerTypeListEntity entityTemp = new ServerTypeListEntity();
                entityTemp.base_Name = "全部";
                entityTemp.base_ParentId = "";
                m_lists.add(0, entityTemp);
                // The cache is written only when the response is non-empty. An empty response
                // leaves the cache empty, so the next window built fetches again.
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString("serverType", JsonUtil.getJson((Object) list));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure nothing is changed, and the lists keep what the constructor parsed.
                if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                }
            }
        });
    }
}

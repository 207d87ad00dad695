/*
 * Lists services that match a search key and an optional category, both taken from the launching
 * intent, and pages them from the server ten at a time into a pull-to-refresh list. The first load
 * and pull-down reset the offset and set a refresh flag, so the next successful response replaces
 * the list. Pull-up requests the next page from the current offset. One shared listener takes
 * category and sort choices from the two popups, which update the filter state and restart from
 * the first page, and row actions from the adapter: contacting a creator and adding a favorite.
 * Tapping a row opens the detail screen for that entity.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.ServerListServerAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.popupwindow.PopupWindowServerSort;
import cn.galvorix.popupwindow.PopupWindowServerTypeSingle;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ServerSearchServerListActivity extends BaseActivity {
    private PullRefreshListView m_listview;
    private ArrayList<ServerListEntity> m_lists;
    private ServerListServerAdapter m_adapter;

    private LinearLayout m_layoutType;
    private TextView m_textType;

    private LinearLayout m_layoutSort;
    private TextView m_textSort;
    /**
     * Offset of the next page. It grows by the number of items received and goes back to 0 on
     * every refresh.
     */
    private int m_index = 0;

    /**
     * While true, the next successful response clears the list before appending. It is reset to
     * false after that first success.
     */
    private boolean m_isRefresh = true;
    private String m_type = "";
    private ServerTypeListEntity m_entity;
    /**
     * First-level category id sent as a filter. An empty value means no category filter.
     */
    private String m_kind1 = "";
    /**
     * Second-level category id. In this class it is only ever set to empty.
     */
    private String m_kind2 = "";
    /**
     * Sort code sent with each request. An empty value means the default ordering; the sort
     * popup's codes 3 to 6 map to named orderings.
     */
    private String m_sort = "";
    /**
     * Search key from the intent. It is sent to the server and highlighted inside the returned
     * names.
     */
    private String m_szKey = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_server_list;
    }

    @Override
    protected void initVariables() {
        // May be null; the category preset at the end of initViews checks for that.
        m_entity = getIntent().getParcelableExtra("item");
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        m_layoutType = getViewById(R.id.layout_type);
        m_textType = getViewById(R.id.text_type);
        m_layoutSort = getViewById(R.id.layout_sort);
        m_textSort = getViewById(R.id.text_sort);
        m_listview = getViewById(R.id.list_view);
        // The adapter and both popups get the same listener, so row actions and popup selections
        // all arrive in onCustomListener.
        m_adapter = new ServerListServerAdapter(this, m_lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Leaves m_index unchanged, so the request continues from the rows already shown.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerSearchServerListActivity.this, ServerDetailActivity.class);
                intent.putExtra("item", (Parcelable) m_lists.get(position));
                jumpActivity(intent);
            }
        });
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current category ids to the popup together with the shared listener
                // that receives the choice.
                PopupWindowServerTypeSingle popupWindowServerType = new PopupWindowServerTypeSingle(
                        ServerSearchServerListActivity.this, v,
                        v.getWidth(), listener, m_kind1, m_kind2);
                popupWindowServerType.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                popupWindowServerType
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                CMTool.showPopupdown(popupWindowServerType, m_layoutType);
            }
        });
        m_layoutSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current sort code and the string "server" to the sort popup; the
                // choice comes back through the listener as code 1.
                PopupWindowServerSort popupWindowServerSort = new PopupWindowServerSort(
                        ServerSearchServerListActivity.this, v,
                        v.getWidth(), listener, m_sort, "server");
                popupWindowServerSort.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.transparent));
                popupWindowServerSort
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                CMTool.showPopupdown(popupWindowServerSort, m_layoutSort);
            }
        });
        // If the intent carried a named category, its id becomes the first-level filter and its
        // name the label, so requests are limited to that category.
        if (m_entity != null && !StringUtils.isEmpty(m_entity.base_Name)) {
            m_kind1 = m_entity.base_Id;
            m_textType.setText(m_entity.base_Name);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the adapter's EventBus registration when the screen is destroyed.
        m_adapter.unregistEventBus();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Used by the first load, by pull-down and by every filter change. It restarts at offset 0 and
     * marks the response to replace the current rows.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();

    }

    /**
     * Called on both success and failure, so the refresh and load-more indicators always stop.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page of 10 (the page size requested) means more may follow. A shorter page turns
     * load-more off; for example, 7 items disable pull-up. A null result keeps hasMore true and
     * leaves pull-load unchanged.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    public void FetchFwtservice() {
        String cityTemp = "";
        // City filter: an empty shared city falls back to a fixed default city, the nationwide
        // value becomes an empty string with no city limit, and any other value is sent as is.
        if(StringUtils.isEmpty(ServerActivity.m_City)){
            cityTemp = "济南市" ;
        }
        else if("全国".equals(ServerActivity.m_City)){
            cityTemp = "" ;
        }
        else {
            cityTemp = ServerActivity.m_City ;
        }
        // Sends the offset, a page size of 10, the sort, city, both category ids and the key; the
        // other parameters are empty.
        Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservice(m_index, 10, m_sort, "", cityTemp, "", m_kind1, m_kind2, m_szKey, "", "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = jsonArray;
                // Clearing happens only on the first success after a refresh, so later pages
                // append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    // Every occurrence of the key in the agency and service names is wrapped with
                    // CMTool.SetRedText before the rows are added, so matches appear highlighted.
                    if (!StringUtils.isEmpty(m_szKey)) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).agencyName = list.get(i).agencyName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                            list.get(i).base_Name = list.get(i).base_Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    m_lists.addAll(list);
                    // For example, after two full pages the next request starts at offset 20.
                    m_index+=list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code ends paging; any other failure leaves the rows and
                // paging state as they were. On the first page the old rows are also cleared, so a
                // filter with no matches shows an empty list.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_index == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void AddFavorite(String id) {
        // Users who are not logged in go to the login screen and no request is sent.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            String ssid = ((MyApplication) getApplication()).m_szSessionId;
            Call<Object> call = iServerResource.AddFavorite(id, "service", ssid);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // A "ret" of "ok" or "exist" shows a matching toast; any other value shows
                    // nothing, and failures are ignored.
                    if (map != null) {
                        String result = map.get("ret");
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        }
    }

    /**
     * Dispatch codes: 0 is a category chosen, 1 is a sort chosen, 3 is contacting the row's
     * creator and 4 is adding the row to favorites. Any other code is ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int i, Object type, int css) {
            switch (i) {
                case 0:
                    ServerTypeListEntity entity = (ServerTypeListEntity) type;
                    // The "all" entry, which has an empty parent id, clears both category ids. Any
                    // other entry becomes the first-level filter and clears the second level.
                    if ("全部".equals(entity.base_Name) && "".equals(entity.base_ParentId)) {
                        m_kind1 = "";
                        m_kind2 = "";
                        m_type = "全部";
                        m_textType.setText("全部分类");
                    } else {
                        m_kind1 = entity.base_Id;
                        m_kind2 = "";
                        m_type = entity.base_Name;
                        m_textType.setText(m_type);
                    }
                    // Saves the filters as "kind1:kind2:sort " under "serverServer". For example,
                    // kind1 "12" with sort "4" is stored as "12::4 ".
                    SetMgr.PutString("serverServer",m_kind1+":"+m_kind2+":"+m_sort+" ");
                    setRefresh();
                    break;
                case 1:
                    // Any code other than 3 to 6 keeps the default label and resets m_sort to
                    // empty, so for example "1" sends no sort at all.
                    m_sort = type.toString();
                    String temp = "综合排序";
                    if ("3".equals(m_sort)) {
                        temp = "好评率从低到高";
                    } else if ("4".equals(m_sort)) {
                        temp = "好评率从高到低";
                    } else if ("5".equals(m_sort)) {
                        temp = "对接量从低到高";
                    } else if ("6".equals(m_sort)) {
                        temp = "对接量从高到低";
                    }
                    m_textSort.setText(temp);
                    if ("综合排序".equals(temp)) {
                        m_sort = "";
                        m_textSort.setText("综合排序");
                    }
                    SetMgr.PutString("serverServer",m_kind1+":"+m_kind2+":"+m_sort+" ");
                    setRefresh();
                    break;
                case 3:
                    // Contacting requires login; otherwise the login screen opens instead.
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerSearchServerListActivity.this, LoginActvity.class));
                    } else {
                        ServerListEntity result = (ServerListEntity) type;
                        // The row's creator id is parsed to a Long for the contact jump.
                        CMTool.jumpContact(ServerSearchServerListActivity.this, Long.valueOf(result.id_Creator));
                    }
                    break;
                case 4:
                    ServerListEntity result = (ServerListEntity) type;
                    AddFavorite(result.base_Id);
                    break;
                default:
                    break;
            }
        }
    };

}

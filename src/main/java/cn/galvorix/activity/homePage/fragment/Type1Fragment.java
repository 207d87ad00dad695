/*
 * A paged list screen that uses the "title" argument to pick its data source, row adapter and
 * detail screen, with a four-column category grid shown as the list header. loadData fills the
 * grid from a stored JSON list, or from the network when that list is empty, and starts the first
 * page fetch. Pull-to-refresh and category taps both go through setRefresh, which resets the row
 * offset and marks the next response as a replacement, while pull-to-load calls FetchList directly
 * so its page is appended. m_nStartRow, m_isRefresh and m_selectedStr are shared by every fetch
 * path, and setMore uses each page's size to decide whether more loading is offered.
 */
package cn.galvorix.activity.homePage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.InnovativeDetailActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.activity.server.detail.ZBFWDetailActivity;
import cn.galvorix.adapter.FUCPAdapter;
import cn.galvorix.adapter.QYZYKAdapter;
import cn.galvorix.adapter.SCProductAdapter;
import cn.galvorix.adapter.SCProjectAdapter;
import cn.galvorix.adapter.TypeAdapter;
import cn.galvorix.adapter.ZhongBaoAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.CrowdSourcing;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.Innovative;
import cn.galvorix.model.KindType;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class Type1Fragment extends BaseFragment {
    private BaseActivity m_context;
    private PullRefreshListView m_listView;
    /**
     * Rows shared with m_adapter; the concrete element type depends on m_title, and the click
     * handler casts to that same type.
     */
    private ArrayList<Object> m_lists;
    private LinearLayout m_lLEmpty;
    private String m_title;
    /**
     * Stays null when m_title matches none of the five cases in initVariables.
     */
    private BaseAdapter m_adapter;

    /**
     * Offset of the next page to request; it grows by the number of rows received and setRefresh
     * resets it to 0.
     */
    private int m_nStartRow = 0;
    /**
     * Page size, and also the threshold in setMore: a page with fewer rows than this is taken to
     * be the last one.
     */
    private int m_nRowCount = 10;
    /**
     * When true, the next response (success or failure) replaces m_lists instead of appending to
     * it; the first response after setRefresh clears it.
     */
    private boolean m_isRefresh = true;
    private String[] m_datas;
    private View m_Header;
    //获取对应type的所有分类
    private List<KindType> m_kindList = new ArrayList<>();
    /**
     * Category filter passed to every list request; null until a category is tapped, and the "全部"
     * entry sets it to an empty string.
     */
    private String m_selectedStr;
    private TypeAdapter m_typeAdapter;
    private RecyclerView m_recyclerType;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_type1;
    }


    @Override
    protected void initVariables() {
        m_context = (BaseActivity) getActivity();
        // The arguments must carry "title", because switching on a null String throws
        // NullPointerException.
        m_title = getArguments().getString("title");
        m_lists = new ArrayList<>();

        // The same five titles are matched again in the click handler, loadData and FetchList, so
        // a new list type has to be added in each of them.
        switch (m_title) {
            case "众包服务":
                m_adapter = new ZhongBaoAdapter(m_context, m_lists, R.layout.item_zhong_bao);
                break;
            case "双创项目":
                m_adapter = new SCProjectAdapter(m_context, m_lists,R.layout.item_ji_di);
                break;
            case "创新产品":
                m_adapter = new SCProductAdapter(m_context, m_lists,R.layout.item_ji_di);
                break;
            case "服务产品":
                m_adapter = new FUCPAdapter(m_context, m_lists,R.layout.item_ji_di);
                break;
            case "企业资源库":
                m_adapter = new QYZYKAdapter(m_context, m_lists,R.layout.list_item_enter_like);
                break;

        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_lLEmpty = getViewById(R.id.ll_empty);

        m_listView = getViewById(R.id.list_view);

        // The header takes list position 0 and shifts every row down by one, which the item click
        // handler subtracts back out.
        m_Header = createView();
        m_listView.addHeaderView(m_Header);

        m_listView.setAdapter(m_adapter);
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current m_nStartRow and leaves m_isRefresh false, so the
                // fetched page is appended after the existing rows.
                m_isRefresh = false;
                FetchList();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // the header view occupies position 0
                int pos = position - 1;
                // Ignores taps on the header (position 0 gives pos -1) and on any position past
                // the loaded rows.
                if (pos < 0 || pos >= m_lists.size()) {
                    return;
                }
                switch (m_title) {
                    case "众包服务":
                        CrowdSourcing sourcing = (CrowdSourcing) m_lists.get(pos);
                        intent.setClass(m_context, ZBFWDetailActivity.class);
                        intent.putExtra("base_Id",sourcing.getBase_Id());
                        jumpActivity(intent);
                        break;
                    case "双创项目":
                        EntrepreneurFinanceListEntity model = (EntrepreneurFinanceListEntity) m_lists.get(pos);
                        intent.setClass(m_context, EIProjectDetailActivity.class);
                        intent.putExtra("uid", model.base_Id);
                        jumpActivity(intent);
                        break;
                    case "创新产品":
                        Innovative innovative = (Innovative) m_lists.get(pos);
                        intent.setClass(m_context, InnovativeDetailActivity.class);
                        intent.putExtra("uid", innovative.base_Id);
                        jumpActivity(intent);
                        break;
                    case "服务产品":
                        intent.setClass(m_context, ServerDetailActivity.class);
                        intent.putExtra("item", (ServerListEntity) m_lists.get(pos));
                        jumpActivity(intent);
                        break;
                    case "企业资源库":
                        ServerOrgEntity item = (ServerOrgEntity) m_lists.get(pos);
                        intent.setClass(m_context, QYDetailActivity.class);
                        intent.putExtra("orgname", item.base_Name);
                        // uid is passed here as a String built by concatenation, and isCollect is
                        // true only when m_nIsCollection equals "1".
                        intent.putExtra("uid", item.base_Id + "");
                        intent.putExtra("isCollect", "1".equals(item.m_nIsCollection));
                        jumpActivity(intent);
                        break;
                }
            }

        });
    }

    private View createView() {
        // Inflated with no parent, so the layout_* attributes on the root of view_top_recycler are
        // not applied.
        View mContainer = LayoutInflater.from(m_context).inflate(R.layout.view_top_recycler, null);
        m_recyclerType = (RecyclerView) getViewById(mContainer, R.id.recycler_type);
        initRecycler();
        return mContainer;
    }

    private void initRecycler() {
        if (m_recyclerType != null) {
            m_recyclerType.setHasFixedSize(true);   //使RecyclerView保持固定的宽度高度
            m_recyclerType.setNestedScrollingEnabled(false);
        }

        //创建GridLayoutManager
        final GridLayoutManager layoutManager = new GridLayoutManager(m_context, 4);

        //设置布局管理器
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Lays categories out four per row vertically; nested scrolling is off so the grid scrolls
        // with the list rather than on its own.
        m_recyclerType.setLayoutManager(layoutManager);
        // TypeAdapter is handed m_kindList itself, so the later clear/addAll calls followed by
        // notifyDataSetChanged update the grid without a new adapter.
        m_typeAdapter = new TypeAdapter(m_kindList, m_context);
        m_recyclerType.setAdapter(m_typeAdapter);

        m_typeAdapter.setClick(new TypeAdapter.Click() {
            @Override
            public void click(int pos) {
                // Both branches take the tapped category's base_Id as the filter; for example,
                // tapping index 0 ("全部") sets it to "" before the list reloads from row 0.
                switch (m_title) {
                    case "双创项目":
                        m_selectedStr = m_kindList.get(pos).getBase_Id();
                        break;
                    default:
                        m_selectedStr = m_kindList.get(pos).getBase_Id();
                        break;
                }

                setRefresh();
            }
        });

        switch (m_title) {
            case "众包服务":
                break;
            case "创新产品":
                break;
            //双创项目
            case "双创项目":
                break;
            case "服务产品":
                break;
            case "企业资源库":
                break;
        }
    }


    @Override
    protected void loadData() {
        // The first page is requested right away with m_selectedStr still null, before any
        // category has been chosen.
        setRefresh();
        String m_szCodeId = "", pptr = "", codeType = "";

        // Cleared first so that calling loadData again does not duplicate categories.
        m_kindList.clear();
        // Each title maps to a category code; "服务产品" and "企业资源库" share one code and therefore
        // share the same stored category list.
        switch (m_title) {
            case "众包服务":
                m_szCodeId = "ZBFWS";
                break;
            case "双创项目":
                m_szCodeId = "XMIndustry";
                break;
            case "创新产品":
                m_szCodeId = "PE";
                pptr = "PE";
                codeType = "0BECDC9E-9A7B-4B94-AFA5-F85B430D8CA2";
                break;
            case "服务产品":
                m_szCodeId = "FWJGLX";
                break;
            case "企业资源库":
                m_szCodeId = "FWJGLX";
                break;
        }

        // The storage key is the code plus "new", e.g. "PE" becomes "PEnew"; the default "[]"
        // gives an empty list, which sends the request to the network.
        String json = SetMgr.GetString(m_szCodeId + "new", "[]");
        List<KindType> lists = JsonUtil.convertJsonToList(json, new TypeToken<List<KindType>>() {
        }.getType());
        // A stored list already contains the "全部" entry, because FetchTypeList saves the list only
        // after inserting it.
        if (lists.size() > 0) {
            m_kindList.addAll(lists);
            m_typeAdapter.notifyDataSetChanged();

        } else {
            FetchTypeList(m_szCodeId, pptr, codeType);
        }
    }

    public void FetchTypeList(String m_szCodeId, String pptr, String codeType) {
        Call<List<KindType>> call = UtilHttpRequest.getIEntrepreneurResource().FetchKindType(m_szCodeId, pptr, codeType);

        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The network result replaces whatever categories are currently held.
                m_kindList.clear();
                List<KindType> list = jsonArray;
                m_kindList.addAll(list);

                KindType kindType = new KindType();
                kindType.setBase_Name("全部");
                kindType.setBase_Id("");
                // The "全部" entry has an empty id and sits at index 0, so tapping the first cell
                // removes the category filter.
                m_kindList.add(0, kindType);

                // The list is saved only when StringUtils.isEmpty reports the server's list as
                // non-empty, so an empty reply is not stored and the next loadData asks the
                // network again.
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString(m_szCodeId + "new", JsonUtil.getJson(m_kindList));
                }
                m_typeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                }
            }
        });

    }

    private void FetchList() {

        // Left null when m_title matches none of the cases below.
        Call call = null;
        switch (m_title) {
            case "众包服务":
                //众包服务
                call = UtilHttpRequest.getIResource().FetchCrowdSourcing(m_nStartRow, m_nRowCount, m_selectedStr);
                break;
            case "创新产品":
                //创新产品
                call = UtilHttpRequest.getIResource().FetchInnovative(m_nStartRow, m_nRowCount, m_selectedStr);
                break;
            case "双创项目":
                //融资
                call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurFinanceList(m_nStartRow, m_nRowCount, "", "", "", m_selectedStr, "", "", "", "");
                break;
            case "服务产品":
                String cityTemp = "";
                call = UtilHttpRequest.getIServerResource().FetchFwtservice(m_nStartRow, m_nRowCount, "", "", cityTemp, "", m_selectedStr, "", "", "", "");
                break;
            case "企业资源库":
                call = UtilHttpRequest.getIEntrepreneurResource().FetchFwtagency(m_nStartRow, m_nRowCount, "", "", "", "", m_selectedStr, "");
                break;
        }


        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Object> list = jsonArray;
                // The first response after setRefresh wipes the old rows and clears the flag, so
                // later load-more pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                // Ends both the refresh and the load indicators, whichever gesture started the
                // request.
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // The offset grows by the rows actually received; for example, two full pages
                    // of 10 leave it at 20.
                    m_nStartRow += list.size();
                }
                // The empty placeholder is shown only when no rows remain after merging.
                if (m_lists.size() <= 0) {
                    m_lLEmpty.setVisibility(View.VISIBLE);
                } else {
                    m_lLEmpty.setVisibility(View.GONE);
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                // A failure is handled as an empty page: a pending refresh still clears old rows
                // and setMore turns off further loading, but the empty placeholder is not changed
                // here.
                List<Object> list = new ArrayList<>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_nStartRow += list.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }
        });
    }

    //下拉刷新
    private void setRefresh() {
        // Restart from the first row and mark the response as a full replacement before fetching.
        this.m_nStartRow = 0;
        this.m_isRefresh = true;
        FetchList();
    }

    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * A null result keeps "has more" set without touching pull-load; a full page (10 or more rows)
     * enables loading more, and a shorter one, e.g. 7 rows, disables it.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listView.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            if (pageTotal >= m_nRowCount) {
                m_listView.setHasMoreData(true);
                m_listView.setPullLoadEnabled(true);
            } else {
                m_listView.setHasMoreData(false);
                m_listView.setPullLoadEnabled(false);

            }
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of technology supply records that the user can narrow by
 * industry, type and area through three drop-down popups. Each popup choice updates its filter
 * field, saves all filters under the "supply" key in SetMgr and reloads from the first row.
 * getLoacal reads that saved string back while the views are built. FetchTechnol sends the current
 * offset, page size, filters and search key, and its callback either replaces or appends to
 * m_dataSupply, a list the adapter shares. Row taps open TechnologyViewActivity for a result, and
 * the returned collection state or an EventBus view event updates the matching row in place.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMyCollectSupplyAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowRegionRequrie;
import cn.galvorix.popupwindow.PopupWindowTypeTlg;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 科技成果供给信息列表界面
 */
public class TechnologySupplyFragment extends BaseFragment {

    /**
     * Tracks whether the fragment is showing to the user, as set by setUserVisibleHint; only the
     * empty-result branch of FetchTechnol reads it.
     */
    private boolean m_bIsVisible = false;
    private PullRefreshListView m_List;
    /**
     * The same list instance is handed to the adapter, so it is cleared and filled in place rather
     * than replaced.
     */
    private List<ImsTechnologyInfo> m_dataSupply;// 供给信息数据源
    private TechMyCollectSupplyAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Offset for the next request: reset to 0 by RefreshNewsList and advanced by the number of
     * rows each successful fetch returns.
     */
    private int m_nStartRow = 0; // 开始拉取的条数
    private int m_nRowCount = 10; // 每页显示的条数
    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutType;
    private TextView m_textType;

    private LinearLayout m_layoutArea;
    private TextView m_textArea;
    /**
     * Filter values sent with every request; an empty string means no filter, which is what a "全部"
     * (all) choice is turned into.
     */
    private String m_szExperttype = "";
    private String m_szRegion = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    /**
     * Search key: when non-empty, the filter header is hidden and matching title text is
     * highlighted. It is public and read in initViews, so it has to be set before the views are
     * built.
     */
    public String m_szKey = "";
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (m_szKey.length() > 0) {
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }

        m_List = getViewById(R.id.list_news);
        m_layoutRegion = getViewById(R.id.layout_region);
        m_textRegion = getViewById(R.id.text_region);
        m_layoutType = getViewById(R.id.layout_type);
        m_textType = getViewById(R.id.text_type);
        m_layoutArea = getViewById(R.id.layout_area);
        m_textArea = getViewById(R.id.text_area);
        // m_adapter is created in initVariables, so that must have run before this point.
        m_List.setAdapter(m_adapter);
        // Pull-down restarts from row 0; pull-up load-more asks for the next page from the current
        // offset.
        m_List.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                RefreshNewsList();
            }

            @Override
            public void onLoad() {
                FetchTechnol();
            }
        });
        m_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo imsTechnologyInfo = m_dataSupply.get(position);
                // The tapped row's ID, the kind "supply" and its collection flag go to the detail
                // screen; request code 0 routes its reply to onActivityResult, where the
                // collection flag is synced back.
                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                intent.putExtra("technologyid", imsTechnologyInfo.m_szTechnologyID);
                intent.putExtra("technologytype", "supply");
                intent.putExtra("isCollection", imsTechnologyInfo.m_ulIsCollection);
                TechnologySupplyFragment.this.startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The selected place becomes the industry filter; "全部" clears it and restores the
                // "行业" label. The full filter string is saved before the reload so that a later
                // getLoacal restores this choice.
                PopupWindowRegionRequrie popupWindowRegionSub = new PopupWindowRegionRequrie(getActivity(), v, v.getWidth(), null, m_szRegion) {
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szRegion = szPlace;
                        m_textRegion.setText(m_szRegion);
                        if ("全部".equals(m_szRegion)) {
                            m_szRegion = "";
                            m_textRegion.setText("行业");
                        }
                        // The saved format is region, an empty slot, province, city, district and
                        // type joined by "-", e.g. "A - -P -C -D -T ". getLoacal splits on "-" and
                        // reads indexes 0 and 2 to 5, so the order here and there must match.
                        SetMgr.PutString("supply", m_szRegion +" - -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict + " -" + m_szExperttype + " ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };

                popupWindowRegionSub.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowRegionSub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowRegionSub, m_layoutRegion);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Same flow as the industry popup, but for the type filter, with "类型" as its
                // default label.
                PopupWindowTypeTlg popupWindowTypeTlg = new PopupWindowTypeTlg(getActivity(), v, v.getWidth(), null,m_szExperttype) {
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szExperttype = szPlace;
                        m_textType.setText(m_szExperttype);

                        if ("全部".equals(m_szExperttype)) {
                            m_szExperttype = "";
                            m_textType.setText("类型");
                        }
                        SetMgr.PutString("supply", m_szRegion +" - -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict + " -" + m_szExperttype + " ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };

                popupWindowTypeTlg.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowTypeTlg.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(popupWindowTypeTlg, m_layoutType);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The area choice cascades: "全部" at one level clears that level and every level
                // below it, and "全部" as province also restores the "地域" label.
                PopupWindowArea popupWindowArea = new PopupWindowArea(getActivity(), v, v.getWidth(), null,"supply",false) {
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }
                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }
                        // The label shows the most specific level that is set. For province P,
                        // city C and district "全部", the district becomes empty, so the text ends
                        // as C.
                        if (!StringUtils.isEmpty(m_szProvince)&&!"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity)&&!"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }
                        if (!StringUtils.isEmpty(m_szDistrict)&&!"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }
                        SetMgr.PutString("supply", m_szRegion +" - -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict + " -" + m_szExperttype + " ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };

                popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(popupWindowArea, m_layoutArea);
            }
        });
        getLoacal();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        if (m_dataSupply == null) {
            m_dataSupply = new ArrayList<>();
        }
        // The adapter is built over the same m_dataSupply list, so notifyDataSetChanged shows the
        // in-place edits made elsewhere.
        m_adapter = new TechMyCollectSupplyAdapter(getActivity(), m_dataSupply, R.layout.list_technology_item, false,null);
    }

    /**
     * EventBus handler: adds one to the view count of the first row whose ID matches the posted
     * record, then stops; an ID that matches no row changes nothing.
     */
    @Subscribe
    public void onEventMainThread(ImsTechnologyInfo imsTechnologyInfo) {
        for (int i = 0; i < m_dataSupply.size(); i++) {
            ImsTechnologyInfo imsTechnologyInfoTemp = m_dataSupply.get(i);
            if (imsTechnologyInfoTemp.m_szTechnologyID.equals(imsTechnologyInfo.m_szTechnologyID)) {
                imsTechnologyInfoTemp.m_ulViewCount = imsTechnologyInfoTemp.m_ulViewCount + 1;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        RefreshNewsList();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_technology_list;
    }

    private void RefreshNewsList() {
        m_nStartRow = 0; // 从头开始拉取数据
        FetchTechnol();
    }

    /**
     * Ends both the refresh and the load-more indicators, since either pull may have started the
     * request.
     */
    private void RefreshComplete() {
        m_List.setRefreshing(false);
        m_List.onRefreshComplete();
        m_List.onLoadComplete();
    }

    // 获取供给数据列表
    private void FetchTechnol() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // The request carries the current offset and page size plus every filter and the search
        // key. The callback is bound to the hosting activity cast to BaseActivity, so the fragment
        // has to sit in one.
        Call<List<ImsTechnologyInfo>> objCall = iTechnologyResources.FetchTechnologySupply(m_nStartRow, m_nRowCount, "cg", m_szRegion, MyApplication.m_szSessionId,m_szExperttype,m_szProvince,m_szCity,m_szDistrict,m_szKey,"");
        TechnologyViewModel.FetchTechnol((BaseActivity) getActivity(), objCall, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                RefreshComplete();
                // Offset 0 marks a fresh load, so the old rows are dropped before the new ones are
                // appended.
                if (m_nStartRow == 0) {
                    m_dataSupply.clear();
                }
                // A full page means more rows may exist. With page size 10, a first reply of 10
                // rows sets the offset to 10 and keeps load-more on; a next reply of 4 sets it to
                // 14 and turns load-more off.
                if (list.size() >= m_nRowCount) {
                    m_List.setHasMoreData(true);
                } else {
                    m_List.setHasMoreData(false);
                }

                // Every occurrence of the key in each title is replaced by the output of
                // CMTool.SetRedText before the rows are stored.
                if (!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < list.size(); i++) {
                        ((ImsTechnologyInfo)list.get(i)).m_szTitle =((ImsTechnologyInfo) list.get(i)).m_szTitle.replace(m_szKey,CMTool.SetRedText(m_szKey));
                    }
                }

                m_dataSupply.addAll(list);
                m_nStartRow = m_nStartRow + list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
                RefreshComplete();
                // Only the empty-result code clears the list, and only when the fragment is
                // visible and fetching the first page; other errors keep the rows already shown.
                if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bIsVisible && m_nStartRow == 0) {
                        m_dataSupply.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bIsVisible = true;
        } else {
            m_bIsVisible = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reply from the detail screen: "isCollection" defaults to false and becomes 1 or 0 on the
        // first row whose ID equals the returned "TechnologyID".
        if (data != null) {
            boolean IsMy = data.getBooleanExtra("isCollection", false);
            String TechnologyID = data.getStringExtra("TechnologyID");
            if (TechnologyID.length() > 0) {
                for (ImsTechnologyInfo m_dataTemporary : m_dataSupply) {
                    if (m_dataTemporary.m_szTechnologyID.equals(TechnologyID)) {
                        m_dataTemporary.m_ulIsCollection = IsMy == true ? 1 : 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Restores the filters saved by the popups. Index 1 is the empty slot left by the " - -"
     * separator, and the stored province and city are passed through PoliticalMap with the app
     * resources before use.
     */
    private void getLoacal(){
        String szDeclare = SetMgr.GetString("supply", "");
        if (szDeclare != null && !szDeclare.equals("")) {
            String[] szStatue = szDeclare.split("-");
            m_szRegion = szStatue[0].trim();
            m_szProvince = PoliticalMap.getProvinceName(getResources(),szStatue[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince,szStatue[3].trim());
            m_szDistrict = szStatue[4].trim();
            m_szExperttype = szStatue[5].trim();

            if (!StringUtils.isEmpty(m_szRegion)) {
                // A region holding a comma shows only its second comma-separated part, e.g. "X,Y"
                // shows Y, while the full value still goes into requests.
                if (m_szRegion.contains(",")) {

                    String[] szRegion = m_szRegion.split(",");
                    m_textRegion.setText(szRegion[1]);
                } else {
                    m_textRegion.setText(m_szRegion);
                }
            }

            if (!StringUtils.isEmpty(m_szExperttype)) {
                m_textType.setText(m_szExperttype);
            }

            // Same precedence as in the area popup: a later non-empty level overwrites the label,
            // so the district wins over the city and the city over the province.
            if (!StringUtils.isEmpty(m_szProvince)) {
                m_textArea.setText(m_szProvince);
            }

            if (!StringUtils.isEmpty(m_szCity)) {
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_szDistrict)) {
                m_textArea.setText(m_szDistrict);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's own EventBus registration is released together with the fragment.
        m_adapter.unregistEventBus();
    }
}

/*
 * Shows a paged, pull-to-refresh list of technology "require" records and lets the user narrow it
 * by region, type and area through three popup filters plus an optional search key. Every filter
 * change stores the combined filter state under the "Requrie" key in SetMgr and restarts paging
 * through RefreshNewsList, which resets the row offset and calls FetchTechnol. FetchTechnol's
 * success callback clears the list on the first page, appends rows, advances the offset and
 * decides whether more pages exist. getLoacal parses the stored string back into the filter fields
 * and labels when the views are built. Collection changes from the detail screen and view-count
 * events are applied to the matching row in place.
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
import cn.galvorix.adapter.TechMyCollectRequireAdapter;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechnologyRequrieFragment extends BaseFragment{
    private MyApplication m_application;
    private PullRefreshListView m_List;

    /**
     * Offset of the next row to request; it is 0 for a fresh load and grows by the number of rows
     * each successful page returns.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page returning fewer rows than this ends paging.
     */
    private int m_nRowCount = 10;

    /**
     * Shared with the adapter, which was built over this same list, so the list is cleared or
     * appended to in place and never replaced.
     */
    private List<ImsTechnologyInfo> m_dataRequire;

    private TechMyCollectRequireAdapter m_adapter;

    private LinearLayout m_layoutRegion,m_layoutType,m_layoutArea;
    private TextView m_textRegion,m_textType,m_textArea;

    /**
     * Each filter field is either a selected value or empty, and empty stands for the 全部 choice;
     * all five go straight into the request.
     */
    private String m_szExperttype = "";
    private String m_szRegion = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "" ;

    //搜索关键字
    public String m_szKey = "";

    /**
     * Set from setUserVisibleHint and read only when an empty-result failure decides whether to
     * clear the list.
     */
    private boolean m_bVisible = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // m_szKey must be set before the views are built for the filter header to be hidden; a
        // later assignment leaves the header visible.
        if(m_szKey.length() > 0){
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }

        m_List = getViewById(R.id.list_news);
        m_layoutRegion = getViewById(R.id.layout_region);
        m_textRegion = getViewById(R.id.text_region);
        m_layoutType = getViewById(R.id.layout_type);
        m_textType = getViewById(R.id.text_type);
        m_layoutArea = getViewById(R.id.layout_area);
        m_textArea = getViewById(R.id.text_area);

        // Relies on initVariables having already created the adapter.
        m_List.setAdapter(m_adapter);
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
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Posted before the detail screen opens, with "-1" as the value carried by the
                // event.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo model = m_dataRequire.get(position);

                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                intent.putExtra("technologyid", model.m_szTechnologyID);
                intent.putExtra("technologytype", "require");
                intent.putExtra("isCollection", model.m_ulIsCollection);
                // Request code 0 routes the detail screen's result back to onActivityResult, which
                // syncs the collection flag.
                startActivityForResult(intent,0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRegion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current region is passed in, and the overridden SelectType takes the chosen
                // value from its szPlace argument.
                PopupWindowRegionRequrie popupWindow = new PopupWindowRegionRequrie(getActivity(), v, v.getWidth(), null,m_szRegion) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace,String szProvince,String szCity ,String szDistrinct) {

                        m_szRegion = szPlace;
                        m_textRegion.setText(m_szRegion);
                        // Choosing 全部 clears the filter and puts the default label back; otherwise
                        // the label shows the chosen value.
                        if("全部".equals(m_szRegion)){
                            m_szRegion = "";
                            m_textRegion.setText("行业");
                        }
                        // Persists all five filters in the single layout that getLoacal splits on
                        // "-"; the region and type handlers write the same string, so changing one
                        // filter keeps the others.
                        SetMgr.PutString("Requrie", m_szRegion +" - -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace,szProvince,szCity,szDistrinct);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {


                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutRegion);

            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupWindowTypeTlg popupWindow = new PopupWindowTypeTlg(getActivity(), v, v.getWidth(), null,m_szExperttype) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace,String szProvince,String szCity ,String szDistrinct) {

                        m_szExperttype = szPlace;
                        m_textType.setText(m_szExperttype);
                        if("全部".equals(m_szExperttype)){
                            m_szExperttype = "";
                            m_textType.setText("类型");
                        }
                        SetMgr.PutString("Requrie", m_szRegion +" - -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace,szProvince,szCity,szDistrinct);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {


                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutType);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other two popups, this one gets the "Requrie" key and a false flag
                // instead of a current value.
                PopupWindowArea popupWindow = new PopupWindowArea(getActivity(), v, v.getWidth(), null,"Requrie", false) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace,String szProvince,String szCity ,String szDistrinct) {

                        // Province, city and district come from their own arguments, while szPlace
                        // is not used here.
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;

                        // 全部 at a level clears that level and every level below it, e.g. province
                        // P, city 全部 leaves province P with empty city and district.
                        if("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";

                            m_textArea.setText("地域");
                        }
                        if("全部".equals(m_szCity)){

                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if("全部".equals(m_szDistrict)){
                            m_szDistrict = "";
                        }

                        // The label ends on the deepest non-empty level, because district
                        // overwrites city, which overwrites province; for P, C, 全部 the label reads
                        // C.
                        if(!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }
                        if(!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)){

                            m_textArea.setText(m_szCity);
                        }
                        if(!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)){
                            m_textArea.setText(m_szDistrict);
                        }
                        // Saved after the 全部 values have been cleared, so only real selections or
                        // empty strings are stored.
                        SetMgr.PutString("Requrie", m_szRegion +" - -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(szType, szDepartment, szPlace,szProvince,szCity,szDistrinct);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {


                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutArea);
            }
        });

        getLoacal();
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getActivity().getApplication();

        // Keeps an existing list so that the adapter and any earlier rows survive a second call.
        if(m_dataRequire == null)
            m_dataRequire = new ArrayList<>();

        m_adapter = new TechMyCollectRequireAdapter(getActivity(), m_dataRequire, R.layout.list_technology_item, false, null);
    }

    /**
     * When delivered, increments the view count of the first row with the same technology ID and
     * redraws; an unknown ID changes nothing.
     */
    @Subscribe
    public void onEventMainThread(ImsTechnologyInfo imsTechnologyInfo) {
        for(int i = 0; i < m_dataRequire.size();i++){
            ImsTechnologyInfo model = m_dataRequire.get(i);
            if(model.m_szTechnologyID.equals(imsTechnologyInfo.m_szTechnologyID)){
                model.m_ulViewCount += 1;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void loadData() {

        RefreshNewsList();
    }


    /**
     * Ends both pull states, refresh and load-more, whichever one started the request.
     */
    private void RefreshComplete() {
        m_List.setRefreshing(false);
        m_List.onRefreshComplete();
        m_List.onLoadComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's EventBus registration together with the fragment.
        m_adapter.unregistEventbus();
    }

    private void FetchTechnol() {

        ITechnologyResource myCollectService = UtilHttpRequest.getITechnologyResources();
        // Sends the current offset, page size, every filter and the search key; the "xq" and ""
        // arguments are fixed literals.
        Call<List<ImsTechnologyInfo>> call = myCollectService.FetchTechnology(m_nStartRow, m_nRowCount, "xq", m_szRegion, MyApplication.m_szSessionId,m_szExperttype,m_szProvince,m_szCity,m_szDistrict,m_szKey,"");
        TechnologyViewModel.FetchTechnol((BaseActivity) getActivity(), call, new ResultArrayCallBack<ImsTechnologyInfo>() {

            @Override
            public void onSuccess(List<ImsTechnologyInfo> datas) {
                RefreshComplete();

                // A zero offset means RefreshNewsList or the first load started this request, so
                // old rows are dropped before the new page is appended.
                if (m_nStartRow == 0) {
                    m_dataRequire.clear();
                }
                // With page size 10, a page of 10 keeps load-more on, and a page of 4 turns it
                // off.
                if (datas.size() >= m_nRowCount) {
                    m_List.setHasMoreData(true);

                } else {
                    m_List.setHasMoreData(false);
                }

                // Each title has every occurrence of the key replaced with CMTool.SetRedText's
                // output before display, and this happens only while a search key is set.
                if(!StringUtils.isEmpty(m_szKey)) {

                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).m_szTitle = datas.get(i).m_szTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }

                m_dataRequire.addAll(datas);
                // Example: the offsets run 0, then 10 after a full page, then 14 after a page of
                // 4.
                m_nStartRow = m_nStartRow + datas.size();
                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String error_description) {
                updateSuccessView();
                RefreshComplete();
                // Only the empty-result code clears the list, and only on a first-page request
                // while the fragment is visible; other failures keep the rows already shown.
                if(error_description != null && error_description.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    if (m_bVisible && m_nStartRow == 0) {
                        m_dataRequire.clear();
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
            // Records the hint each time it changes, so it holds the latest value.
            m_bVisible = true;
        } else {
            m_bVisible = false;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_technology_list;
    }

    private void RefreshNewsList() {
        // Resetting the offset first makes the success callback treat the response as a new first
        // page.
        m_nStartRow = 0;
        FetchTechnol();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the "isCollection" and "TechnologyID" extras set by the detail screen and updates
        // the first row whose ID matches, storing 1 or 0.
        boolean isCollection = data.getBooleanExtra("isCollection",false);
        String szTechnologyID = data.getStringExtra("TechnologyID");
        if(szTechnologyID.length() > 0){
            for (ImsTechnologyInfo model : m_dataRequire) {
                if (model.m_szTechnologyID.equals(szTechnologyID)) {
                    model.m_ulIsCollection = isCollection?1:0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }
    private void getLoacal() {
        // An empty value means no filter was ever saved, so the defaults stay in place.
        String  s = SetMgr.GetString("Requrie", "");
        if(s != null && !s.equals("")){
            // The saved form is region, " - -", province, " -", city, " -", district, " -", type
            // and a trailing space, so "A - -P -C -D -T " splits into six parts; index 1 is the
            // blank between the two dashes, and the trailing space keeps index 5 from being
            // dropped when every value is empty.
            String[] key = s.split("-");
            m_szRegion = key[0].trim();
            // The province and city are passed through PoliticalMap with the app resources, and
            // the resolved province is used to look up the city.
            m_szProvince = PoliticalMap.getProvinceName(getResources(),key[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince,key[3].trim());
            m_szDistrict = key[4].trim();
            m_szExperttype = key[5].trim();

            if(!StringUtils.isEmpty(m_szRegion)) {
                m_textRegion.setText(m_szRegion);
            }
            if(!StringUtils.isEmpty(m_szExperttype)){
                m_textType.setText(m_szExperttype);
            }
            // Like the area popup, the label falls through to the deepest non-empty level.
            if(!StringUtils.isEmpty(m_szProvince)) {
                m_textArea.setText(m_szProvince);
            }
            if(!StringUtils.isEmpty(m_szCity)){

                m_textArea.setText(m_szCity);
            }
            if(!StringUtils.isEmpty(m_szDistrict)){
                m_textArea.setText(m_szDistrict);
            }
        }
    }
}

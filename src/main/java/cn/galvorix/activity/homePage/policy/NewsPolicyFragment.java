/*
 * Shows a paged list of policy news that the user narrows with area, field and department filters,
 * or switches to a recommended feed based on location. Filter values live in the m_sz fields. They
 * are saved to SetMgr under "policy" after each popup choice and restored by getLoacal when
 * loadData starts the filtered mode. Every refresh or load-more goes through FetchTypeNews or
 * FetchNewsRecommend, which share m_nStartRow, m_bIsRefresh and m_policyList with the list view's
 * pull callbacks. The recommend path may first ask for location permission and wait for
 * MyLocationListenner to fill the application's location fields before it fetches.
 */
package cn.galvorix.activity.homePage.policy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyNewsFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowRegion;
import cn.galvorix.popupwindow.PopupWindowSystem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NewsPolicyFragment extends BaseFragment {
    private MyApplication m_application;
    private PullRefreshListView m_listviewNews;
    private List<ImsNews> m_policyList;
    private MyNewsFragmentAdapter m_adapter;
    private LinearLayout m_layoutRecommend;
    private LinearLayout m_layoutArea;
    private LinearLayout m_layoutPalace;
    private LinearLayout m_layoutSystem;
    private TextView m_textRecommend;
    private TextView m_textArea;
    private TextView m_textPalace;
    private TextView m_textSystem;
    private PopupWindowArea m_popupWindowArea;
    private PopupWindowRegion m_popupWindowPalace;
    private PopupWindowSystem m_popupWindowSystem;
    /**
     * Filter values sent by FetchTypeNews; an empty string means the filter is not applied, and a
     * "全部" choice from any popup is turned into an empty string.
     */
    private String m_szRegion = "";
    private String m_szDepartment = "";
    /**
     * Province and city start with fixed values, so a first run with nothing saved still filters
     * by them and getLoacal shows the city on the area label.
     */
    private String m_szProvince = "甘肃省";
    private String m_szCity = "张掖市";
    private String m_szDistrict = "";
    private String m_szPlace = "";
    /**
     * Paging offset, the row index the next request starts from; it is reset to 0 on every refresh
     * and advanced by the size of each page received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page with at least this many rows tells the list view that more data may exist.
     */
    private int m_nRowCount = 10;
    /**
     * When false, fetched rows are appended instead of replacing the list; only onLoad sets it
     * false, and both refresh methods set it back to true.
     */
    private boolean m_bIsRefresh = true;//是否下拉刷新，true：下拉
    private boolean m_isVisible = false;//fragment可见状态
    /**
     * Set in onDestroy so that a location result arriving after the fragment is gone is ignored.
     */
    private boolean m_isFinished = false;
    /**
     * Chooses which fetch the pull callbacks use; it is saved as "policyIsRecommed" so the mode
     * survives restarts.
     */
    private boolean m_isRecommend = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_isFinished = false;
        m_layoutRecommend = (LinearLayout) getViewById(R.id.layout_recommend);
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_layoutPalace = (LinearLayout) getViewById(R.id.layout_palace);
        m_layoutSystem = (LinearLayout) getViewById(R.id.layout_system);
        m_textRecommend = (TextView) getViewById(R.id.text_recommend);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_textPalace = (TextView) getViewById(R.id.text_palace);
        m_textSystem = (TextView) getViewById(R.id.text_system);
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        // The adapter comes from initVariables and is built over m_policyList, which the fetch
        // callbacks clear and fill in place.
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from row 0 in whichever mode is active; in recommend mode it
                // also wipes the filters.
                if (m_isRecommend){
                    setRefreshRecommend();
                }else{
                    setRefresh();
                }
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_nStartRow, so the next page is requested from where the last
                // one ended and is appended.
                m_bIsRefresh = false;
                //加载数据方法
                if (m_isRecommend){
                    FetchNewsRecommend();
                }else{
                    FetchTypeNews();
                }
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts the hide-popup event before leaving, then opens the article with the
                // current filters and its collection flag. Request code 0 comes back through
                // onActivityResult.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews imsNews = m_policyList.get(position);
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("newsid",imsNews.m_szNewsID);
                intent.putExtra("type","政策快讯");
                intent.putExtra("place",m_szPlace);
                intent.putExtra("department",m_szDepartment);
                intent.putExtra("province",m_szProvince);
                intent.putExtra("city",m_szCity);
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                startActivityForResult(intent,0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location is requested only when the application has neither a province nor a
                // city yet; otherwise the recommend feed loads at once from the stored location.
                if (StringUtils.isEmpty(m_application.m_szLocationProvince) && StringUtils.isEmpty(m_application.m_szLocationCity)){
                    // Both callbacks check the fine-location permission themselves and do the same
                    // thing, so the outcome depends on the permission state, not on which callback
                    // runs. If permission is held, a running location client is asked for a new
                    // fix, otherwise it is started; either way MyLocationListenner then triggers
                    // the recommend fetch.
                    PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List<String> permissions) {
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if(((MyApplication) getActivity().getApplication()).isStartedLocationClient()){
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                                }else{
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            }else{
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List<String> permissions) {
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if(((MyApplication) getActivity().getApplication()).isStartedLocationClient()){
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                                }else{
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            }else{
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                }else{
                    setRefreshRecommend();
                }
            }
        });
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A new popup is built on each tap in "policy" mode; its SelectType override
                // applies the choice to this fragment's filter fields before calling the base
                // handler.
                m_popupWindowArea =new PopupWindowArea(getActivity(),view, view.getWidth(),null,"policy",true){
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szPlace = szPlace;
                        m_szProvince = szProvince;
                        m_szCity = szCity;
                        m_szDistrict = szDistrinct;
                        // "全部" at one level clears that level and every level below it: a province
                        // clears city and district, a city clears district. Example: province
                        // "甘肃省" with city "全部" keeps only the province, and the label shows "甘肃省".
                        if("全部".equals(m_szProvince)){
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
                        // Each later check overwrites the label, so it ends on the most specific
                        // area set: district over city over province, and a place over all three.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)){
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)){
                            m_textArea.setText(m_szCity);
                        }
                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)){
                            m_textArea.setText(m_szDistrict);
                        }
                        // With no place chosen, the department is kept unless it is one of these
                        // central bodies, which are dropped. Choosing a place always clears the
                        // department and resets the system label.
                        if (StringUtils.isEmpty(m_szPlace)){
                            String[] areas = {"国务院","发改委","科技部","工信部","财政部","农业部","商务部"};
                            for (int i = 0; i <  areas.length; i++) {
                                if (areas[i].equals(m_szDepartment)){
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }
                        }else {
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        // Saved as six values joined by " -" with a trailing space. Example:
                        // region "X", province "P" and the rest empty give "X - -P - - - ". The
                        // trailing space keeps the last part from being an empty string that
                        // String.split would drop, so getLoacal always finds six parts.
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        // Clears the more-data flag before refreshing; the fetch result sets it
                        // again from the page size.
                        m_listviewNews.setHasMoreData(false);
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowArea,m_layoutArea);
            }
        });
        m_layoutPalace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup is given the current region. Choosing "全部" clears the region and
                // restores the label "领域", and the following setRefresh also leaves recommend
                // mode.
                m_popupWindowPalace=new PopupWindowRegion(getActivity(),view, view.getWidth(),null,m_szRegion){
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szRegion = szPlace;
                        m_textPalace.setText(m_szRegion);
                        if("全部".equals(m_szRegion)){
                            m_szRegion = "";
                            m_textPalace.setText("领域");
                        }
                        // Same six-field format as the area popup, so getLoacal reads back
                        // whichever popup saved last.
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowPalace.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowPalace.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowPalace,m_layoutPalace);
            }
        });
        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The department popup receives the text shown on the area label, not m_szPlace,
                // so it sees whichever of province, city, district or place was displayed last.
                String szPlace = m_textArea.getText().toString().trim();
                m_popupWindowSystem=new PopupWindowSystem(getActivity(),view, view.getWidth(),null,m_szDepartment,szPlace){
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        // Choosing "全部" clears the department and restores "系统"; like every popup
                        // choice, this ends in setRefresh and so switches off recommend mode.
                        m_szDepartment = szDepartment;
                        m_textSystem.setText(m_szDepartment);
                        if("全部".equals(m_szDepartment)){
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowSystem,m_layoutSystem);
            }
        });
    }


    /**
     * Switches to the filtered feed: removes the recommend highlight, saves the mode, and reloads
     * from row 0, replacing the list. The filters are kept as they are.
     */
    private void setRefresh(){
        m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
        m_isRecommend = false;
        SetMgr.PutBoolean("policyIsRecommed",m_isRecommend);
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }


    private void setRefreshRecommend(){//推荐文章
        m_textRecommend.setTextColor(getResources().getColor(R.color.blue_bg));
        m_isRecommend = true;
        SetMgr.PutBoolean("policyIsRecommed",m_isRecommend);
        // Recommend mode ignores the filters, so they are cleared and the labels reset. A later
        // setRefresh then fetches unfiltered news until the user picks new filters.
        clearAll();

        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchNewsRecommend();
    }

    @Override
    protected void initVariables() {
        // Restores the saved mode so that loadData can choose the first fetch from it.
        m_isRecommend = SetMgr.GetBoolean("policyIsRecommed",false);
        
        m_application = (MyApplication) getActivity().getApplication();
        // The list is created only once and then kept, so the adapter and the fetch callbacks keep
        // working on the same instance.
        if (m_policyList == null) {
            m_policyList = new ArrayList<>();
        }
        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(),m_policyList, R.layout.list_top_news_item,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Copies the collection state changed on the detail screen back into the row with the same
        // news id, then redraws; only the first match is updated.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String szNewsid = data.getStringExtra("newsid");
        // No news id means none came back and nothing is updated.
        if (szNewsid != null){
            for (ImsNews imsNews : m_policyList){
                if (szNewsid.equals(imsNews.m_szNewsID)){
                    imsNews.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {//第一时间加载数据

        // On first load, recommend mode starts fresh with cleared filters, while the filtered mode
        // first restores saved filters and labels from SetMgr.
        if (m_isRecommend){
            setRefreshRecommend();
        }else{
            getLoacal();
            setRefresh();
        }
    }

    private void FetchTypeNews(){
        Call<List<ImsNews>> call = null;
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // The "国务院" department is sent with place "中央" instead of the chosen place; every other
        // department sends m_szPlace unchanged.
        String szPlace = "国务院".equals(m_szDepartment)?"中央":m_szPlace;
        // The region goes in the last argument, and the second argument is always empty.
        call = iNewsResources.FetchTypeNews("政策快讯","",szPlace,m_szDepartment,m_szProvince,m_szCity,m_szDistrict,
                m_nStartRow,m_nRowCount, MyApplication.m_szSessionId,m_szRegion);

        PolicyViewModel.FetchTypeNewses((BaseActivity)getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Example: a refresh gets 10 rows, so the list is replaced, m_nStartRow becomes 10
                // and more data is on. A load-more then gets 4 rows, which are appended,
                // m_nStartRow becomes 14 and more data is off.
                if (m_bIsRefresh){
                    m_policyList.clear();
                }
                m_policyList.addAll(list);
                m_nStartRow = m_nStartRow + list.size();
                m_adapter.notifyDataSetChanged();//普通更新数据
                onRefreshComplete();
                updateSuccessView();
                int size = list.size();
                // A full page means more may follow. When the total is an exact multiple of
                // m_nRowCount, the flag stays on until a later load returns fewer rows or fails.
                if (size >= m_nRowCount){
                    m_listviewNews.setHasMoreData(true);
                }else {
                    m_listviewNews.setHasMoreData(false);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String szMessage) {
                updateSuccessView();
                onRefreshComplete();
                // The list is emptied only when the server reports the empty-result code, the
                // fragment is visible and this was a refresh. Other failures, and failed
                // load-mores, keep what is shown.
                if (szMessage != null && szMessage.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_isVisible && m_bIsRefresh) {
                    m_policyList.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void FetchNewsRecommend() {
        Call<List<ImsNews>> call = null;
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // The recommend query takes none of the fragment's filters. It sends fixed type and scope
        // strings plus the province, city and district read from the static MyApplication fields
        // that MyLocationListenner fills.
        call = iNewsResources.FetchNewsRecommend(MyApplication.m_szSessionId, "政策快讯", "订阅市级及省级、中央资讯", "地方", "", MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity, MyApplication.m_szLocationDistrict, m_nStartRow, m_nRowCount);

        // The callback logic matches FetchTypeNews, so paging and the more-data rule are the same
        // in both modes.
        PolicyViewModel.FetchTypeNewses((BaseActivity)getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_bIsRefresh){
                    m_policyList.clear();
                }
                m_policyList.addAll(list);
                m_nStartRow = m_nStartRow + list.size();
                m_adapter.notifyDataSetChanged();//普通更新数据
                onRefreshComplete();
                updateSuccessView();
                int size = list.size();
                if (size >= m_nRowCount){
                    m_listviewNews.setHasMoreData(true);
                }else {
                    m_listviewNews.setHasMoreData(false);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String szMessage) {
                updateSuccessView();
                onRefreshComplete();
                if (szMessage != null && szMessage.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_isVisible && m_bIsRefresh) {
                    m_policyList.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility decides, in both fetch failure paths, whether an empty result may clear the
        // list.
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }

    /**
     * 从本地读取保存的筛选条件
     */
    private void getLoacal(){
        // Reads the six-field string written by the popups; an empty value means nothing was
        // saved, so only the current province and city labels are shown.
        String m_szDeclare = SetMgr.GetString("policy", "");
        if (m_szDeclare != null && !m_szDeclare.equals("")){
            String[] strings = m_szDeclare.split("-");
            m_szRegion = strings[0].trim();
            m_szDepartment = strings[1].trim();
            // Province and city pass through PoliticalMap with the resources, and the city lookup
            // uses the province already resolved; the other fields are used as stored.
            m_szProvince = PoliticalMap.getProvinceName(getResources(),strings[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(),m_szProvince,strings[3].trim());
            m_szDistrict = strings[4].trim();
            m_szPlace = strings[5].trim();
            String szPlace;
            if (m_szPlace.equals("")){
                szPlace = "";
            }else {
                szPlace = "-"+m_szPlace;
            }
            String szDepartment;
            if (m_szDepartment.equals("")){
                szDepartment = "";
            }else {
                szDepartment = "-"+m_szDepartment;
            }
            String szProvince;
            if (m_szProvince.equals("")){
                szProvince = "";
            }else {
                szProvince = "-"+m_szProvince;
            }
            String szCity;
            if (m_szCity.equals("")){
                szCity = "";
            }else {
                szCity = "-"+m_szCity;
            }
            String szDistrict;
            if (m_szDistrict.equals("")){
                szDistrict = "";
            }else {
                szDistrict = "-"+m_szDistrict;
            }

            String szAppendText = m_szRegion + szDepartment + szProvince + szCity + szDistrict + szPlace;
            // As in the area popup, later label updates overwrite earlier ones, so the area label
            // shows the district, else the city, else the province; the place is not shown here.
            if (!StringUtils.isEmpty(m_szRegion)){
                m_textPalace.setText(m_szRegion);
            }
            if (!StringUtils.isEmpty(m_szDepartment)){
                m_textSystem.setText(m_szDepartment);
            }
            if (!StringUtils.isEmpty(m_szProvince)){
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity)){
                m_textArea.setText(m_szCity);
            }
            if (!StringUtils.isEmpty(m_szDistrict)){
                m_textArea.setText(m_szDistrict);
            }
        }else {
            // With nothing saved, the area label shows the city if one is set, otherwise the
            // province.
            if (!StringUtils.isEmpty(m_szProvince)){
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity)){
                m_textArea.setText(m_szCity);
            }
        }
    }

    /**
     * Called only by setRefreshRecommend. It resets the fields in memory and the three labels but
     * leaves the saved "policy" string, so the next getLoacal restores the old filters.
     */
    private void clearAll(){
        m_szRegion = "";
        m_szDepartment = "";
        m_szProvince = "";
        m_szCity = "";
        m_szDistrict = "";
        m_szPlace = "";
        m_textPalace.setText("领域");
        m_textSystem.setText("系统");
        m_textArea.setText("地域");
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    /**
     * Ends both the pull-down and the load-more indicators, because the same fetch callbacks serve
     * both gestures.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void onDestroy() {
        // Set first so that a late location callback returns early; the adapter's event bus
        // registration is released before the base teardown.
        m_isFinished = true;
        m_adapter.unregistEventBus();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stops once onDestroy has run, so no fetch starts for a destroyed fragment.
            if (m_isFinished){
                return;
            }
            // A missing fix still loads the recommend feed, using whatever location the
            // application already holds.
            if (location == null) {
                setRefreshRecommend();
                return;
            }
            String currentAddress = location.getAddrStr();//获得地址
            System.out.println("currentAddress:" + currentAddress);
            System.out.println("" + location.getLatitude());
            System.out.println("" + location.getLongitude());
            // The fix is stored in the application so that FetchNewsRecommend and later taps on
            // the recommend tab use it; a non-empty province or city makes those taps skip the
            // permission request.
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            m_application.m_szLocationProvince = location.getProvince();
            m_application.m_szLocationCity = location.getCity();
            m_application.m_szLocationDistrict = location.getDistrict();
            m_application.m_szLocationStreet = location.getStreet();
            setRefreshRecommend();
        }

    }
}

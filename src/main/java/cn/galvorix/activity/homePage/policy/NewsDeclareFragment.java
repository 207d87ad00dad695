/*
 * Shows a pageable list of news items of one fixed type in either a filtered mode or a
 * location-based recommend mode, with the chosen mode held in m_isRecommend. In filtered mode,
 * three popups (area, field and department) set the filter fields, write them to the "declare"
 * setting and trigger a fresh fetch. loadData reads those filters back through getLoacal.
 * Recommend mode clears the filters and fetches by the device location that MyLocationListenner
 * stores on MyApplication. Both fetches share m_declareList, m_nStartRow and m_bIsRefresh, which
 * decide whether a result replaces or extends the list.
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

public class NewsDeclareFragment extends BaseFragment {

    private PullRefreshListView m_listviewNews;
    private LinearLayout m_layoutRecommend, m_layoutArea, m_layoutRegion, m_layoutSystem;
    private TextView m_textRecommend, m_textArea, m_textPalace, m_textSystem;

    private MyNewsFragmentAdapter m_adapter;
    /**
     * Backing list handed to m_adapter; it is only changed in place and never reassigned once
     * created, so the adapter always sees the current rows.
     */
    private List<ImsNews> m_declareList;
    private MyApplication m_application;

    /**
     * Filter values, where an empty string means no filter at that level; the province and city
     * start with fixed defaults until getLoacal or clearAll replaces them.
     */
    private String m_szRegion = "", m_szDepartment = "", m_szProvince = "甘肃省", m_szCity = "张掖市", m_szDistrict = "", m_szPlace = "";
    /**
     * m_nStartRow is the offset of the next page, reset to 0 on refresh and advanced by the rows
     * received; m_nRowCount is the page size, and a full page of 10 signals that more may follow.
     */
    private int m_nStartRow = 0, m_nRowCount = 10;
    /**
     * m_bIsRefresh true makes the next successful fetch replace the list, false makes it append;
     * m_isFinished lets location callbacks arriving after onDestroy be ignored.
     */
    private boolean m_bIsRefresh = true, m_isVisible = false, m_isFinished = false, m_isRecommend = false;

    private PopupWindowRegion m_popupWindowRegion;
    private PopupWindowArea m_popupWindowArea;
    private PopupWindowSystem m_popupWindowSystem;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Cleared so that a recreated view accepts location results again.
        m_isFinished = false;

        m_layoutRecommend = (LinearLayout) this.getViewById(R.id.layout_recommend);
        m_layoutArea = (LinearLayout) this.getViewById(R.id.layout_area);
        m_layoutRegion = (LinearLayout) this.getViewById(R.id.layout_palace);
        m_layoutSystem = (LinearLayout) this.getViewById(R.id.layout_system);

        m_textRecommend = (TextView) this.getViewById(R.id.text_recommend);
        m_textArea = (TextView) this.getViewById(R.id.text_area);
        m_textPalace = (TextView) this.getViewById(R.id.text_palace);
        m_textSystem = (TextView) this.getViewById(R.id.text_system);


        m_listviewNews = (PullRefreshListView) this.getViewById(R.id.list_news);
        // m_adapter is built in initVariables and must already exist here.
        m_listviewNews.setAdapter(m_adapter);

        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh re-runs whichever mode is active, which resets the offset.
                if (m_isRecommend)
                    setRefreshRecommend();
                else
                    setRefresh();
            }

            @Override
            public void onLoad() {

                // Load-more keeps the offset from the last success and clears the refresh flag so
                // the success handler appends.
                m_bIsRefresh = false;

                if (m_isRecommend)
                    FetchNewsRecommend();
                else
                    FetchTypeNews();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));

                // The clicked position is used directly as the index into m_declareList.
                ImsNews news = m_declareList.get(i);

                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                // The current filters and the item's collection flag go to the detail screen,
                // which returns "newsid" and "isCollection" to onActivityResult.
                intent.putExtra("newsid", news.m_szNewsID);
                intent.putExtra("type", "申报快讯");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("isCollection", news.m_ulIsCollection);
                // Request code 0; onActivityResult handles the result without checking the code.
                startActivityForResult(intent, 0);//获取结果需要传输一下
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Location is requested only when both the stored province and city are empty;
                // otherwise recommend mode starts at once with the stored location.
                if (StringUtils.isEmpty(m_application.m_szLocationProvince) && StringUtils.isEmpty(m_application.m_szLocationCity)) {

                    PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List permissions) {

                            // Both permission callbacks re-check the actual permission, so the
                            // outcome depends on the real grant and not on which callback fired;
                            // the listener then calls setRefreshRecommend.
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Reuses a running location client instead of starting another
                                // one.
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());

                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List permissions) {

                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                } else {
                    setRefreshRecommend();
                }
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every click, so the overridden callback always sees the
                // current field values.
                m_popupWindowArea = new PopupWindowArea(getActivity(), view, view.getWidth(), null, "declare", true) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String district) {
                        m_szPlace = place;
                        m_szProvince = province;
                        m_szCity = city;
                        m_szDistrict = district;

                        // "全部" cascades downward: at province level it clears city and district
                        // too and resets the label; at city level it clears district.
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

                        if ("全部".equals(m_szDistrict))
                            m_szDistrict = "";

                        // The label ends up showing the most specific non-empty level, with
                        // district winning over city and city over province; a chosen place
                        // overrides all of them below.
                        if ((!StringUtils.isEmpty(m_szProvince)) && (!"全部".equals(m_szProvince)))
                            m_textArea.setText(m_szProvince);

                        if ((!StringUtils.isEmpty(m_szCity)) && (!"全部".equals(m_szCity)))
                            m_textArea.setText(m_szCity);

                        if ((!StringUtils.isEmpty(m_szDistrict)) && (!"全部".equals(m_szDistrict)))
                            m_textArea.setText(m_szDistrict);

                        // With no place chosen, the department is cleared only if it is one of the
                        // seven listed; any other department is kept. With a place chosen, the
                        // department is always cleared.
                        if (StringUtils.isEmpty(m_szPlace)) {

                            String[] arr = {"国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部"};
                            for (int i = 0; i < arr.length; i++) {
                                if (arr[i].equals(m_szDepartment)) {
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }

                        } else {
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }

                        // The saved string has six fields joined by " -" plus a trailing space.
                        // Example: a region "A" with all other fields empty gives "A - - - - - ".
                        // Splitting that on "-" in getLoacal yields six elements, because the
                        // trailing space keeps the last one from being dropped as an empty
                        // trailing string.
                        SetMgr.PutString("declare", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");

                        // Cleared before the refresh; the success handler sets it again from the
                        // page size.
                        m_listviewNews.setHasMoreData(false);
                        setRefresh();
                        // The parent callback runs only after this fragment has updated its state
                        // and started the fetch.
                        super.SelectType(type, department, place, province, city, district);
                    }
                };
                // 设置PopupWindow的背景
                m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                // 设置PopupWindow消失监听
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                // 显示PopupWindow
                CMTool.showPopupdown(m_popupWindowArea, m_layoutArea);
            }
        });

        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current region is passed into the popup.
                m_popupWindowRegion = new PopupWindowRegion(getActivity(), view, view.getWidth(), null, m_szRegion) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String district) {
                        // The region comes from the place argument of the callback.
                        m_szRegion = place;
                        m_textPalace.setText(m_szRegion);

                        if ("全部".equals(m_szRegion)) {
                            m_szRegion = "";
                            m_textPalace.setText("领域");
                        }

                        SetMgr.PutString("declare", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(type, department, place, province, city, district);
                    }
                };
                // 设置PopupWindow的背景
                m_popupWindowRegion.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                // 设置PopupWindow消失监听
                m_popupWindowRegion.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                // 显示PopupWindow
                CMTool.showPopupdown(m_popupWindowRegion, m_layoutRegion);
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The department popup receives the area label text, which may be the placeholder
                // label when no area is set.
                String szPlace = m_textArea.getText().toString().trim();

                m_popupWindowSystem = new PopupWindowSystem(getActivity(), view, view.getWidth(), null, m_szDepartment, szPlace) {
                    @Override
                    public void SelectType(String type, String department, String place, String province, String city, String district) {
                        // The department comes from the department argument of the callback.
                        m_szDepartment = department;
                        m_textSystem.setText(m_szDepartment);

                        if ("全部".equals(m_szDepartment)) {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }

                        SetMgr.PutString("declare", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(type, department, place, province, city, district);
                    }
                };
                // 设置PopupWindow的背景
                m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                // 设置PopupWindow消失监听
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                // 显示PopupWindow
                CMTool.showPopupdown(m_popupWindowSystem, m_layoutSystem);

            }
        });
    }

    /**
     * Switches to filtered mode and keeps the current filters; the reset offset and refresh flag
     * make the result replace the list.
     */
    private void setRefresh() {

        m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
        m_isRecommend = false;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    /**
     * Recommend mode clears the filter fields and labels but does not rewrite the saved "declare"
     * string, so a later loadData in filtered mode restores the earlier filters.
     */
    private void setRefreshRecommend() {

        m_textRecommend.setTextColor(getResources().getColor(R.color.blue_bg));
        m_isRecommend = true;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        clearAll();
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchNewsRecommend();
    }

    @Override
    protected void initVariables() {

        // Restores the last mode before loadData decides which fetch to run.
        m_isRecommend = SetMgr.GetBoolean("declareIsRecommed", false);
        m_application = (MyApplication) getActivity().getApplication();

        // The list is created once and kept if this method runs again on the same instance.
        if (m_declareList == null) {
            m_declareList = new ArrayList<ImsNews>();
        }

        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(), m_declareList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first item whose ID matches the returned "newsid" gets its collection flag set
        // to 1 or 0, and then the list is redrawn.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String ulNewsid = data.getStringExtra("newsid");
        if (ulNewsid != null) {
            for (ImsNews news : m_declareList) {
                if (news.m_szNewsID.equals(ulNewsid)) {
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // Recommend mode skips restoring filters, since setRefreshRecommend clears them anyway.
        if (m_isRecommend)
            setRefreshRecommend();
        else {
            getLoacal();
            setRefresh();
        }
    }

    /**
     * Parses the saved "declare" string by position: region, department, province, city, district,
     * place. Province and city pass through PoliticalMap; as in the area callback, the area label
     * takes the most specific non-empty value, with place last. With nothing saved, the label
     * falls back to the default province and city.
     */
    private void getLoacal() {
        String szDeclare = SetMgr.GetString("declare", "");
        if (szDeclare != null && (!szDeclare.equals(""))) {
            String[] szItem = szDeclare.split("-");
            m_szRegion = szItem[0].trim();
            m_szDepartment = szItem[1].trim();
            m_szProvince = PoliticalMap.getProvinceName(getResources(), szItem[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, szItem[3].trim());
            m_szDistrict = szItem[4].trim();
            m_szPlace = szItem[5].trim();

            if (!StringUtils.isEmpty(m_szRegion))
                m_textPalace.setText(m_szRegion);

            if (!StringUtils.isEmpty(m_szDepartment))
                m_textSystem.setText(m_szDepartment);

            if (!StringUtils.isEmpty(m_szProvince))
                m_textArea.setText(m_szProvince);

            if (!StringUtils.isEmpty(m_szCity))
                m_textArea.setText(m_szCity);

            if (!StringUtils.isEmpty(m_szDistrict))
                m_textArea.setText(m_szDistrict);

            if (!StringUtils.isEmpty(m_szPlace))
                m_textArea.setText(m_szPlace);

        } else {

            if (!StringUtils.isEmpty(m_szProvince))
                m_textArea.setText(m_szProvince);

            if (!StringUtils.isEmpty(m_szCity))
                m_textArea.setText(m_szCity);
        }
    }

    /**
     * Empties every filter and puts back the placeholder label texts.
     */
    private void clearAll() {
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

    private void FetchTypeNews() {

        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();

        // The department "国务院" sends the place "中央" in place of m_szPlace.
        String place = "国务院".equals(m_szDepartment) ? "中央" : m_szPlace;

        Call<List<ImsNews>> newsCall = iNewsResources.FetchTypeNews("申报快讯", "", place, m_szDepartment,
                m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, m_application.m_szSessionId, m_szRegion);
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), newsCall, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Example: a first page of 10 rows sets the offset to 10 and more-data to true; a
                // following load of 7 rows appends them, moves the offset to 17 and sets more-data
                // to false.
                if (m_bIsRefresh) {
                    m_declareList.clear();
                }


                m_declareList.addAll(list);
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                if (list.size() >= m_nRowCount)
                    m_listviewNews.setHasMoreData(true);
                else
                    m_listviewNews.setHasMoreData(false);
            }

            @Override
            public void onFailure(String code) {
                // The list is cleared only for the empty-result code, while the fragment is
                // visible and on a refresh; a failed load-more keeps its rows.
                updateSuccessView();
                onRefreshComplete();
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_isVisible && m_bIsRefresh) {
                    m_declareList.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void FetchNewsRecommend() {

        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();

        // Recommend requests use the located province, city and district stored on the
        // application, along with fixed type and scope literals.
        Call<List<ImsNews>> newsCall = iNewsResources.FetchNewsRecommend(m_application.m_szSessionId,
                "申报快讯", "订阅市级及省级、中央资讯", "地方", "", m_application.m_szLocationProvince, m_application.m_szLocationCity, m_application.m_szLocationDistrict, m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), newsCall, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_bIsRefresh) {
                    m_declareList.clear();
                }

                m_declareList.addAll(list);

                // The rows are appended before this check; only a non-null first element advances
                // the offset and updates the view, otherwise a toast is shown.
                if (list.get(0) != null) {
                    m_nStartRow += list.size();
                    m_adapter.notifyDataSetChanged();
                    onRefreshComplete();
                    updateSuccessView();

                    if (list.size() >= m_nRowCount)
                        m_listviewNews.setHasMoreData(true);
                    else
                        m_listviewNews.setHasMoreData(false);

                } else {
                    CMTool.toast("网络请求异常，请稍后重试！");
                }
            }

            @Override
            public void onFailure(String code) {
                updateSuccessView();
                onRefreshComplete();
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))  && m_isVisible && m_bIsRefresh) {
                    m_declareList.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Ends the refresh and load-more indicators together, since both gestures share these
     * handlers.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // m_isVisible gates the clearing of the list on an empty result.
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void onDestroy() {
        // Set before teardown so that a late location callback is ignored; the adapter's EventBus
        // registration is removed here.
        m_isFinished = true;
        m_adapter.unregistEventBus();
        super.onDestroy();
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null location still switches to recommend mode, using whatever location was stored
            // earlier.
            if (!m_isFinished) {

                if (location == null) {
                    setRefreshRecommend();
                } else {

                    // These are static fields, which FetchNewsRecommend then reads through
                    // m_application.
                    MyApplication.m_ulatitude = location.getLatitude();
                    MyApplication.m_ulongitude = location.getLongitude();

                    MyApplication.m_szLocationProvince = location.getProvince();
                    MyApplication.m_szLocationCity = location.getCity();
                    MyApplication.m_szLocationDistrict = location.getDistrict();
                    MyApplication.m_szLocationStreet = location.getStreet();

                    setRefreshRecommend();

                }
            }
        }
    }
}

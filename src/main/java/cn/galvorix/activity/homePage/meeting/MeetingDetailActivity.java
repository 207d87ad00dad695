/*
 * Shows one meeting and acts on it. FetchMeeting loads it by m_szMeetingId, and OnFetchMeeting
 * fills the views and decides the sign-up label and the visibility of the sign-up bar and the tool
 * pager. It also sets the favourite icon and starts FetchLocation. FetchLocation geocodes the
 * address and starts a driving route search from MyApplication's stored coordinates, which
 * MeetingDetailRouteListener receives. The right-hand image either toggles the favourite, which
 * needs login, or in manage mode opens a menu to edit the meeting or its venue. UpdateCollection
 * keeps the activity result equal to the current favourite flag, and the map view is driven
 * through the activity's lifecycle.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MeetingViewModel;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 会议详情: opened with "meetingbaseid" (the meeting's base id) or "meetingid" (its id, as text or
 * number), and "manage" for the organiser. Shows the meeting fetched from the server, its route on
 * the map (MeetingDetailRouteListener draws it), the meeting tools once the user has a ticket,
 * the favourite toggle (or the edit menu in manage mode) and the sign-up button.
 */
public class MeetingDetailActivity extends BaseActivity {
    /**
     * These five fields are package-visible, unlike the private ones below, so other classes in
     * this package can reach them.
     */
    MapView                 m_MapView;
    BaiduMap                m_BaiduMap;
    LinearLayout            m_layoutNavigation;
    /**
     * Meeting coordinates from the geocoder; null until the geocode succeeds.
     */
    LatLng                  m_latLng;
    /**
     * Starts as an empty ImsMeetingDetail, so the click listeners read empty fields instead of
     * null before the fetch completes.
     */
    ImsMeetingDetail        m_imsMeeting;

    private ImageView       m_imageBander;
    private TextView        m_textTitle;
    private TextView        m_textStartTime;
    private TextView        m_textEndTime;
    private TextView        m_textAddress;
    private TextView        m_textCreater;
    private TextView        m_textSponsor;
    private TextView        m_textOrganizer;
    private TextView        m_textPrice;
    private WebView         m_webContent;
    private LinearLayout    m_layoutDetailWeb;
    private LinearLayout    m_layoutGroup;
    private LinearLayout    m_layoutEnter;
    private TextView        m_btnEnter;
    private ViewPager       m_viewPager;

    /**
     * Never null: an empty string when neither id extra is present.
     */
    private String          m_szMeetingId;
    /**
     * True in manage mode, which hides the sign-up bar, shows the tools, and turns the right-hand
     * image into the edit menu.
     */
    private boolean         m_bIsManage;
    private boolean         m_bIsCollection;
    private MyApplication   m_application;
    /**
     * Created in FetchLocation and destroyed in onDestroy, as is m_routeSearch.
     */
    private GeoCoder        m_geoCoder;
    private RoutePlanSearch m_routeSearch;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_detail;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_imsMeeting = new ImsMeetingDetail();
        // Extras are read as plain objects, so the id may have been put as text or as a number;
        // "meetingbaseid" wins when both are present.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("meetingbaseid");
        if (id == null && getIntent().getExtras() != null) {
            id = getIntent().getExtras().get("meetingid");
        }
        // String.valueOf turns a number into its text, for example a Long 128 into "128".
        m_szMeetingId = id == null ? "" : String.valueOf(id);
        m_bIsManage = getIntent().getBooleanExtra("manage", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议详情");
        m_imageBander = getViewById(R.id.image_bander);
        m_textTitle = getViewById(R.id.text_title);
        m_textStartTime = getViewById(R.id.text_start_time);
        m_textEndTime = getViewById(R.id.text_end_time);
        m_textAddress = getViewById(R.id.text_address);
        m_textCreater = getViewById(R.id.text_creater);
        m_textSponsor = getViewById(R.id.text_sponsor);
        m_textOrganizer = getViewById(R.id.text_organizer);
        m_textPrice = getViewById(R.id.text_price);
        m_webContent = getViewById(R.id.web_content);
        m_layoutDetailWeb = getViewById(R.id.layout_detail_web);
        m_layoutGroup = getViewById(R.id.layout_group);
        m_layoutEnter = getViewById(R.id.layout_enter);
        m_btnEnter = getViewById(R.id.button_enter);
        m_viewPager = getViewById(R.id.viewpager_meeting);
        m_layoutNavigation = getViewById(R.id.layout_navigation);
        m_MapView = getViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();

        m_layoutDetailWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingDetailActivity.this, MeetingDetailWebActivity.class);
                // The full brief is passed trimmed, or as an empty string when it is empty.
                intent.putExtra("content", StringUtils.isEmpty(m_imsMeeting.brief) ? "" : m_imsMeeting.brief.trim());
                jumpActivity(intent);
            }
        });
        m_layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingDetailActivity.this, MeetingAddGroupActivity.class);
                intent.putExtra("groupid", m_imsMeeting.groupid);
                // Builds a one-entry map in JSON form; a groupid of 35 gives {"0":"35"}.
                intent.putExtra("grouplist", "{\"0\":\"" + m_imsMeeting.groupid + "\"}");
                jumpActivity(intent);
            }
        });
        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSignUp();
            }
        });
    }

    @Override
    protected void loadData() {
        FetchMeeting();
    }

    private void FetchMeeting() {
        Call<ImsMeetingDetail> call = UtilHttpRequest.getIMeetingResources().FetchMeetingDetail(m_szMeetingId, MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeetingDetail(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                // A success whose value is not an ImsMeetingDetail is treated like a failure.
                if (o instanceof ImsMeetingDetail) {
                    m_imsMeeting = (ImsMeetingDetail) o;
                    OnFetchMeeting();
                    updateSuccessView();
                } else {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                updateErrorView();
            }
        });
    }

    private void OnFetchMeeting() {
        // Called only here, after a successful fetch, so the right-hand image is only turned on
        // once a meeting has loaded.
        setShowRight1Image(true);
        if (!TextUtils.isEmpty(m_imsMeeting.banner)) {
            ImageLoaderUtil.defaultImage(m_imageBander, m_imsMeeting.banner);
        }
        m_textTitle.setText(m_imsMeeting.base_Name);
        // Both times go through getFormatedTimes and are divided by 1000 before getAllTime, the
        // same scale OverTime uses.
        m_textStartTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeeting.startTime) / 1000));
        m_textEndTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeeting.endTime) / 1000));
        m_textAddress.setText(StringUtils.checkEmpty(m_imsMeeting.province) + StringUtils.checkEmpty(m_imsMeeting.city) + StringUtils.checkEmpty(m_imsMeeting.district) + StringUtils.checkEmpty(m_imsMeeting.address));
        m_textCreater.setText(m_imsMeeting.imsUserInfo == null ? "" : m_imsMeeting.imsUserInfo.m_szNickName);
        m_textSponsor.setText(m_imsMeeting.sponsor);
        m_textOrganizer.setText(m_imsMeeting.organizer);
        // Only an empty price or exactly "0" shows "免费"; any other text, such as "0.00", is shown
        // as it is.
        m_textPrice.setText(StringUtils.isEmpty(m_imsMeeting.ticketPrice) || "0".equals(m_imsMeeting.ticketPrice) ? "免费" : m_imsMeeting.ticketPrice);
        m_webContent.loadDataWithBaseURL(null, "<span style=\"line-height:180%;word-break:break-all;\">" + StringUtils.checkEmpty(m_imsMeeting.brief) + "</span>", "text/html", "UTF-8", null);
        // The group entry appears only for a positive groupid.
        m_layoutGroup.setVisibility(m_imsMeeting.groupid > 0 ? View.VISIBLE : View.GONE);

        // 报名状态
        if (!StringUtils.isEmpty(m_imsMeeting.m_szMajorTicketID)) {
            // A non-empty major ticket id means the user already holds a ticket, so the button
            // offers to continue.
            m_btnEnter.setText("继续报名");
        }
        // The checks that follow can override the continue label. An ended sign-up is tested
        // before a full one, so a meeting that is both shows "报名结束". A deadline of 0 or less skips
        // the end check entirely.
        if (OverTime() > 0 && CMTool.getCompareToTime(OverTime())) {
            m_btnEnter.setText("报名结束");
        } else if (m_imsMeeting.quota > 0 && m_imsMeeting.quota <= m_imsMeeting.people) {
            m_btnEnter.setText("报名已满");
        }
        // The sign-up bar is hidden in manage mode or when isShowJoinBtn is 0.
        m_layoutEnter.setVisibility(m_bIsManage || m_imsMeeting.isShowJoinBtn == 0 ? View.GONE : View.VISIBLE);

        // 参会者与组织者可用的会议工具
        if (m_bIsManage || !StringUtils.isEmpty(m_imsMeeting.m_szMajorTicketID)) {
            // The tools appear for the organiser, or for anyone holding a ticket, shown by a
            // non-empty major ticket id.
            m_viewPager.setVisibility(View.VISIBLE);
            m_viewPager.setAdapter(new ToolPagerAdapter(getSupportFragmentManager()));
        } else {
            m_viewPager.setVisibility(View.GONE);
        }

        m_bIsCollection = m_imsMeeting.isCollection == 1;
        UpdateCollection();
        // The route lookup starts only after the fields are filled, because it reads the meeting's
        // city and address.
        FetchLocation();
    }

    /** 会议地址转为坐标后规划从当前位置出发的路线 */
    private void FetchLocation() {
        m_geoCoder = GeoCoder.newInstance();
        m_geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // onDestroy sets m_MapView to null, so this check drops a geocode result that
                // arrives after the screen is gone. A failed or empty result draws no route.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || m_MapView == null) {
                    return;
                }
                m_latLng = result.getLocation();
                // A new route search is made for each geocode result, and onDestroy destroys the
                // last one.
                m_routeSearch = RoutePlanSearch.newInstance();
                m_routeSearch.setOnGetRoutePlanResultListener(new MeetingDetailRouteListener(MeetingDetailActivity.this));
                // The start point is the location stored in MyApplication, which may not be
                // current.
                LatLng from = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);
                m_routeSearch.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(from)).to(PlanNode.withLocation(m_latLng)));
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
        // StringUtils.checkEmpty is applied to both the city and the address before geocoding.
        m_geoCoder.geocode(new GeoCodeOption().city(StringUtils.checkEmpty(m_imsMeeting.city)).address(StringUtils.checkEmpty(m_imsMeeting.address)));
    }

    private void OnSignUp() {
        // Each guard repeats the label rules from OnFetchMeeting, so a tap on an ended or full
        // meeting only shows a toast.
        if (OverTime() > 0 && CMTool.getCompareToTime(OverTime())) {
            toast("报名已结束");
            return;
        }
        if (m_imsMeeting.quota > 0 && m_imsMeeting.quota <= m_imsMeeting.people) {
            toast("报名已满");
            return;
        }
        // Login is demanded only when the meeting requires it; otherwise guests go straight to the
        // sign-up form.
        if (m_imsMeeting.isLoginSignUp && !m_application.IsLogin()) {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return;
        }
        Intent intent = new Intent(this, MeetingSignUpActivity.class);
        intent.putExtra("meetingid", m_imsMeeting.base_Id);
        intent.putExtra("meeting_name", m_imsMeeting.base_Name);
        intent.putExtra("quota", m_imsMeeting.quota);
        intent.putExtra("people", m_imsMeeting.people);
        intent.putExtra("ticket_price", m_imsMeeting.ticketPrice);
        // The deadline is passed already divided by 1000, the value OverTime returns.
        intent.putExtra("ticket_overtime", OverTime());
        intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
        // With an existing ticket the form opens in "continue" mode with that ticket id.
        if (!StringUtils.isEmpty(m_imsMeeting.m_szMajorTicketID)) {
            intent.putExtra("mark", "continue");
            intent.putExtra("ticket_majorticketid", m_imsMeeting.m_szMajorTicketID);
        }
        jumpActivity(intent);
    }

    @Override
    public void action_Right1Image(View v) {
        // In manage mode the image opens the edit menu instead of toggling the favourite.
        if (m_bIsManage) {
            ShowMenu(v);
            return;
        }
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return;
        }
        if (m_bIsCollection) {
            DeleteFavourite();
        } else {
            OnAddFavorite();
        }
    }

    private void ShowMenu(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_technology;
        model.m_szName = "修改会议";
        list.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_technology;
        model.m_szName = "编辑会场";
        list.add(model);
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "修改会议", which hands over the whole meeting as a Parcelable. Any
                // other position is "编辑会场", which gets the numeric id.
                if (position == 0) {
                    Intent intent = new Intent(MeetingDetailActivity.this, MyMeetingPostMeetingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", m_imsMeeting);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(MeetingDetailActivity.this, MeetingPlaceManagerActivity.class);
                    // ToLong gives 0 when base_Id is not a number.
                    intent.putExtra("meetingid", ToLong(m_imsMeeting.base_Id));
                    jumpActivity(intent);
                }
            }
        });
    }

    private void UpdateCollection() {
        if (m_bIsManage) {
            // In manage mode the icon stays the plain one, because the image opens the menu.
            setResourceRight1Image(R.mipmap.icon_news_save);
        } else {
            setResourceRight1Image(m_bIsCollection ? R.mipmap.icon_news_save_on : R.mipmap.icon_news_save);
        }
        // The result is reset on every change so the caller always receives the latest flag under
        // "isCollection".
        Intent intent = new Intent();
        intent.putExtra("isCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
    }

    /** 添加收藏 */
    private void OnAddFavorite() {
        Call<Object> call = UtilHttpRequest.getIMeetingResources().AddFavorite(MyApplication.m_szSessionId, m_imsMeeting.base_Id);
        MeetingViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Any success reply marks the meeting as collected; the returned map is not
                // inspected.
                m_bIsCollection = true;
                m_imsMeeting.isCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }

    /** 取消收藏 */
    private void DeleteFavourite() {
        Call<Object> call = UtilHttpRequest.getIMeetingResources().DeleteFavourite(m_imsMeeting.base_Id, MyApplication.m_szSessionId);
        MeetingViewModel.DeleteFavourite(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Any success reply clears the flag, and the model's isCollection is kept in step.
                m_bIsCollection = false;
                m_imsMeeting.isCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }

    /** 报名截止时间 (seconds) */
    private long OverTime() {
        // Divided by 1000 like the start and end times. A deadline of 0 or less makes the callers
        // skip the end check.
        return CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000;
    }

    private static long ToLong(String s) {
        try {
            // " 42 " gives 42. A null, empty or non-numeric string throws inside the try and gives
            // 0.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is given the activity's resume and pause, as the Baidu map SDK expects.
        m_MapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_MapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both searches exist only if FetchLocation ran, hence the null checks.
        if (m_geoCoder != null) {
            m_geoCoder.destroy();
        }
        if (m_routeSearch != null) {
            m_routeSearch.destroy();
        }
        m_MapView.onDestroy();
        // Setting the map view to null makes a late geocode callback return early.
        m_MapView = null;
        super.onDestroy();
    }

    /** 会议工具: 两页网格 */
    private class ToolPagerAdapter extends FragmentPagerAdapter {
        ToolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built each time the pager asks. Position 0 is
            // MeetingGridViewFragment and every other position is MeetingGridViewsFragment, and
            // each gets the meeting under "meeting".
            Fragment fragment = position == 0 ? new MeetingGridViewFragment() : new MeetingGridViewsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("meeting", m_imsMeeting);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Always two pages, matching the two grid fragments in getItem.
            return 2;
        }
    }
}

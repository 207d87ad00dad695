/*
 * Shows a pageable list of meetings that the user can narrow by category, deadline, price and a
 * scope of all, nearby or related to me, or, when started with a "key" extra, a plain keyword
 * search with the filter header hidden. Each filter popup writes its choice into the activity's
 * fields, saves every filter joined into one "meetinglist" string with SetMgr and calls
 * setRefresh. setRefresh resets paging and calls FetchMeeting, which picks one of three requests
 * and hands it to MeetingViewModel; the callback fills or appends to the list. The nearby scope
 * reads location fields on MyApplication that MyLocationListenner fills once location permission
 * is granted.
 */
package cn.galvorix.activity.homePage.meeting;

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
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MeetingFavouriteActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.galvorix.adapter.MyMeetingListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.popupwindow.PopupWindowMeeting;
import cn.galvorix.popupwindow.PopupWindowMeetingPrice;
import cn.galvorix.popupwindow.PopupWindowMeetingTime;
import cn.galvorix.popupwindow.PopupWindowMeetingType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Filter state lives in the m_sz fields and is read by FetchMeeting on every request, so a filter
 * change only takes effect through the setRefresh call that follows it.
 */
public class MeetingActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Filter values sent to the server; an empty string means no filter for that field. m_szTime
     * holds the deadline value sent in requests, while m_strTime holds the label shown for it.
     */
    private String m_szPrice = "", m_szType = "", m_szTime = "", m_strTime = "",
            m_szProvince = "", m_szCity = "", m_szDistrict = "";
    private TextView m_textRelateMe, m_textType, m_textTime, m_textPrice, m_textNear;
    private LinearLayout m_layoutRelateMe, m_layoutType, m_layoutTime, m_layoutNear, m_layoutPrice, m_layoutHeader;
    /**
     * Backing list shared with m_adapter; it is cleared or appended to in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<ImsMeeting> m_listData;
    private PullRefreshListView m_listMeeting;
    private MyMeetingListAdapter m_adapter;
    private PopupWindowMeetingType m_popupWindowMeetingType;
    private PopupWindowMeetingPrice m_popupWindowMeetingPrice;
    private PopupWindowMeetingTime m_popupWindowMeetingTime;
    /**
     * Offset of the next page; it is advanced by the number of rows each successful fetch returns
     * and reset to 0 by setRefresh.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page shorter than this tells the list view there is no more data.
     */
    private int m_nRowCount = 10;
    /**
     * True when the next result should replace the list rather than be appended; setRefresh sets
     * it and onLoad clears it.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Label of the chosen scope as shown on screen; also passed to the scope popup as its current
     * selection.
     */
    private String m_szMeetingType = "";
    /**
     * When true, FetchMeeting uses the related-to-me request, which takes the session id and
     * ignores location and search key.
     */
    private boolean m_bIsRelateMe = false;

    /**
     * Search keyword from the launching intent; non-empty switches the screen into search mode.
     */
    private String m_key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting;
    }

    @Override
    public void action_Right1Image(View view) {
        // Menu entries are built in display order, and the click handler below relies on that
        // order to map positions to screens.
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        // Users with m_usAuth 1 get five entries (post, tickets, managed, joined, favourites);
        // everyone else gets three (tickets, joined, favourites).
        if (m_application.GetLocalUserInfo().m_usAuth == 1) {
            model.m_nId = R.mipmap.icon_pop_release;
            model.m_szName = "发布会议";
            list.add(model);
            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_ticket;
            model.m_szName = "会议门票";
            list.add(model);
            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_need_no;
            model.m_szName = "我管理的会议";
            list.add(model);
        }else{
            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_ticket;
            model.m_szName = "会议门票";
            list.add(model);
        }

        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_join;
        model.m_szName = "我参与的会议";
        list.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_save;
        model.m_szName = "我收藏的会议";
        list.add(model);
        // Position meaning depends on the same m_usAuth check used to build the list: position 1
        // opens tickets for m_usAuth 1 but the joined list otherwise, because the first branch has
        // two extra entries before it.
        ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A user who is not logged in is sent to login whatever entry was tapped.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(MeetingActivity.this, LoginActvity.class));
                } else {
                    Intent intent = null;
                    // Tickets and joined both open MeetingTicketActivity; the "meeting" extra
                    // separates them, false for tickets and true for joined.
                    if (m_application.GetLocalUserInfo().m_usAuth == 1) {
                        switch (position) {
                            case 0:
                                intent = new Intent(MeetingActivity.this, MyMeetingPostMeetingActivity.class);
                                jumpActivity(intent);
                                break;

                            case 1:
                                intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                                intent.putExtra("meeting", false);
                                jumpActivity(intent);
                                break;

                            case 2:
                                jumpActivity(new Intent(MeetingActivity.this, MyMeetingManagerActivity.class));
                                break;

                            case 3:
                                intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                                intent.putExtra("meeting", true);
                                jumpActivity(intent);
                                break;

                            case 4:
                                jumpActivity(new Intent(MeetingActivity.this, MeetingFavouriteActivity.class));
                                break;
                        }
                    } else {
                        // Three-entry layout: 0 tickets, 1 joined, 2 favourites.
                        switch (position) {
                            case 0:
                                intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                                intent.putExtra("meeting", false);
                                jumpActivity(intent);
                                break;

                            case 1:
                                intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
                                intent.putExtra("meeting", true);
                                jumpActivity(intent);
                                break;

                            case 2:
                                jumpActivity(new Intent(MeetingActivity.this, MeetingFavouriteActivity.class));
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议通");
        m_layoutHeader = getViewById(R.id.layout_head);
        // The header with its menu and search buttons is only shown outside search mode.
        if (StringUtils.isEmpty(m_key)) {
            setShowRight1Image(true);
            setShowRight2Image(true);
            setResourceRight2Image(R.mipmap.icon_search);
        } else {
            m_layoutHeader.setVisibility(View.GONE);
        }
        m_listMeeting = getViewById(R.id.list_meeting);
        m_layoutNear = getViewById(R.id.layout_meet_near);
        m_layoutType = getViewById(R.id.layout_meet_type);
        m_layoutRelateMe = getViewById(R.id.layout_meet_relate_me);
        m_layoutTime = getViewById(R.id.layout_meet_time);
        m_layoutPrice = getViewById(R.id.layout_meet_price);
        m_textRelateMe = getViewById(R.id.text_meet_relate_me);
        m_textType = getViewById(R.id.text_meet_type);
        m_textTime = getViewById(R.id.text_meet_time);
        m_textPrice = getViewById(R.id.text_meet_price);
        m_textNear = getViewById(R.id.text_meet_near);
        // m_listData must already exist here, so initVariables has to run before initViews.
        m_adapter = new MyMeetingListAdapter(this, m_listData, R.layout.list_meeting_item);

        initListView();

        // Search screen is opened with type 5 and a slide-up transition.
        m_right2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingActivity.this,
                        SearchActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            }
        });

        // Location is only requested when no city is known yet; once MyLocationListenner has
        // stored a city, later visits skip the permission request.
        if (StringUtils.isEmpty(MyApplication.m_szLocationCity)) {
            PermissionRequest.getPermissionUtil()
                    .requestLocation(this, new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List permissions) {
                            // The grant is checked again instead of trusting the callback, so both
                            // callbacks start location only when fine location is actually held;
                            // an already started client is asked for a new fix instead of being
                            // started again.
                            if (AndPermission.hasPermission(MeetingActivity.this, Manifest
                                    .permission.ACCESS_FINE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        // Same handling as onSuccessful, so a permission that is granted despite
                        // the failure callback still starts location.
                        @Override
                        public void onFailure(List permissions) {
                            if (AndPermission.hasPermission(MeetingActivity.this, Manifest
                                    .permission.ACCESS_FINE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
        }


        // In search mode the saved scope is not restored, so search results are never limited to
        // related or nearby meetings.
        if (StringUtils.isEmpty(m_key)) {
            // Saved scope codes are 1 all, 2 nearby, 3 related. Related is restored only for a
            // logged-in user; otherwise the saved code is reset to 1 so the scope is not offered
            // again on the next start.
            if (SetMgr.GetInt("meetingtype", 1) == 3) {
                if (m_application.IsLogin()) {
                    m_bIsRelateMe = true;
                    m_szMeetingType = "与我相关";
                    m_textRelateMe.setText(m_szMeetingType);
                } else {
                    SetMgr.PutInt("meetingtype", 1);
                }
            } else if (SetMgr.GetInt("meetingtype", 1) == 2) {
                m_szMeetingType = "附近";
                m_textRelateMe.setText(m_szMeetingType);
            }
        }

        // Scope popup: the handler below updates the related flag, location fields and saved scope
        // code, then reloads from the first page.
        m_layoutRelateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches offer the same two choices.
                String[] arr = null;
                if (m_application.IsLogin()) {
                    arr = new String[]{"全部", "附近"};
                } else {
                    arr = new String[]{"全部", "附近"};
                }
                // The current scope label is passed in so the popup can show which choice is
                // active.
                PopupWindowMeeting popupWindowMeeting = new PopupWindowMeeting(MeetingActivity.this, v, v.getWidth(),
                        null, m_szMeetingType, arr) {
                    @Override
                    public void SelectType(String szType) {
                        super.SelectType(szType);
                        m_szMeetingType = szType;
                        m_textRelateMe.setText(m_szMeetingType);
                        // Related scope keeps the saved location fields untouched; FetchMeeting
                        // does not send them with the related request anyway.
                        if (m_szMeetingType.equals("与我相关")) {
                            m_bIsRelateMe = true;
                            SetMgr.PutInt("meetingtype", 3);
                            setRefresh();
                        } else if (m_szMeetingType.equals("附近")) {
                            // Nearby copies the last known location from MyApplication, falling
                            // back to fixed names for each part that has not been located yet.
                            m_szProvince = MyApplication.m_szLocationProvince == null ? "山东省" : MyApplication
                                    .m_szLocationProvince;
                            m_szCity = MyApplication.m_szLocationCity == null ? "济南市" : MyApplication.m_szLocationCity;
                            m_szDistrict = MyApplication.m_szLocationDistrict == null ? "高新区" : MyApplication
                                    .m_szLocationDistrict;
                            // All seven filter fields are saved as one string, each followed by "
                            // -", so getlocal can split them back in the same order.
                            SetMgr.PutString("meetinglist", m_szType + " -" +
                                    m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" +
                                    m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
                            m_bIsRelateMe = false;
                            SetMgr.PutInt("meetingtype", 2);
                            setRefresh();
                        } else {
                            // Choosing all greys the nearby label, clears the location filter and
                            // saves scope code 1.
                            m_textNear.setTextColor(getResources().getColor(R.color.tvc6));
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            SetMgr.PutString("meetinglist", m_szType + " -" +
                                    m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" +
                                    m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
                            m_bIsRelateMe = false;
                            SetMgr.PutInt("meetingtype", 1);
                            setRefresh();
                        }
                    }
                };
                popupWindowMeeting.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindowMeeting.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindowMeeting, m_layoutRelateMe);

            }
        });
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category popup starts on the current category so it can show the active choice.
                m_popupWindowMeetingType = new PopupWindowMeetingType(MeetingActivity.this, v,
                        v.getWidth(), null, m_szType) {
                    @Override
                    public void SelectType(String szType, String szTimer, String szPrice, String szProvince, String
                            szCity, String szDistrict) {
                        m_szType = szType;
                        m_textType.setText(m_szType);
                        // "全部" (all) or an empty choice both mean no category filter: the value
                        // sent becomes "" and the label goes back to "分类".
                        if ("全部".equals(m_szType) || m_szType == "") {
                            m_szType = "";
                            m_textType.setText("分类");
                        }
                        // Saved and reloaded before calling super, so the new category is already
                        // in place when the request is built.
                        SetMgr.PutString("meetinglist", m_szType + " -" +
                                m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
                        setRefresh();
                        super.SelectType(szType, szTimer, szPrice, szProvince, szCity, szDistrict);
                    }

                };
                m_popupWindowMeetingType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowMeetingType, m_layoutType);

            }
        });
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deadline popup receives the current deadline value as its selection.
                m_popupWindowMeetingTime = new PopupWindowMeetingTime(MeetingActivity.this, v, v
                        .getWidth(), null, m_szTime) {
                    @Override
                    public void SelectType(String szType, String szTime, String szPrice, String szProvince, String
                            szCity, String szDistrict, String szTimeText) {
                        m_szTime = szTime;
                        // A value of "0" or empty means no deadline: the shown label is cleared
                        // and reset, but m_szTime keeps the value as received and is sent as is.
                        if ("0".trim().equals(m_szTime.trim()) || m_szTime == "") {
                            m_strTime = "";
                            m_textTime.setText("截止时间");
                        } else {
                            m_strTime = szTimeText;
                            m_textTime.setText(m_strTime);
                        }

                        SetMgr.PutString("meetinglist", m_szType + " -" +
                                m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
                        setRefresh();
                        super.SelectType(szType, szTime, szPrice, szProvince, szCity, szDistrict, szTimeText);
                    }
                };
                m_popupWindowMeetingTime.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .transparent));
                m_popupWindowMeetingTime.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowMeetingTime, m_layoutTime);

            }
        });
        m_layoutNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        m_layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price popup receives the current price as its selection.
                m_popupWindowMeetingPrice = new PopupWindowMeetingPrice(MeetingActivity.this, v, v
                        .getWidth(), null, m_szPrice) {
                    @Override
                    public void SelectType(String szType, String szTime, String szPrice, String szProvince, String
                            szCity, String szDistrict) {
                        m_szPrice = szPrice;
                        // "全部" (all) or empty clears the price filter and restores the "价格" label;
                        // any other value is shown as the label.
                        if ("全部".equals(m_szPrice) || m_szPrice == "") {
                            m_szPrice = "";
                            m_textPrice.setText("价格");
                        } else {
                            m_textPrice.setText(m_szPrice);
                        }
                        SetMgr.PutString("meetinglist", m_szType + " -" +
                                m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
                        setRefresh();
                        // The normalized m_szPrice is passed to super rather than the raw szPrice,
                        // so an "all" choice arrives there as an empty string.
                        super.SelectType(szType, szTime, m_szPrice, szProvince, szCity, szDistrict);
                    }
                };
                m_popupWindowMeetingPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowMeetingPrice.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowMeetingPrice, m_layoutPrice);
            }
        });
    }

    @Override
    protected void initVariables() {
        // Runs before initViews, which uses m_listData and m_key.
        m_application = (MyApplication) getApplication();
        // Absent extra leaves m_key null; StringUtils.isEmpty is used on it everywhere instead of
        // equals.
        m_key = getIntent().getStringExtra("key");
        m_listData = new ArrayList<ImsMeeting>();
    }

    @Override
    protected void loadData() {
        // Saved filters are restored before the first fetch so the first page already honours
        // them; getlocal touches the text views, so this needs initViews done first.
        getlocal();
        setRefresh();
    }

    // Restores the saved filters, stored as fields joined by " -"
    private void getlocal() {
        // The string holds seven fields in the order type, time, price, province, city, district,
        // time label, each followed by " -". Splitting on "-" leaves the spaces, which trim
        // removes; for example " -2 -" yields "" and "2".
        String szMeeting = SetMgr.GetString("meetinglist", "");
        if (szMeeting != null && !szMeeting.equals("")) {
            String[] split = szMeeting.split("-");
            try {
                m_szType = split[0].trim();
                m_szTime = split[1].trim();
                m_szPrice = split[2].trim();
                m_szProvince = split[3].trim();
                m_szCity = split[4].trim();
                m_szDistrict = split[5].trim();
                m_strTime = split[6].trim();
            } catch (Exception e) {
                m_szType = "";
                m_szTime = "";
                m_szPrice = "";
                m_szProvince = "";
                m_szCity = "";
                m_szDistrict = "";
                m_strTime = "";
            }
            // Labels are only replaced for real values, so empty or "全部" leaves the default
            // captions from the layout.
            if (!StringUtils.isEmpty(m_szType) && !m_szType.equals("全部")) {
                m_textType.setText(m_szType);
            }
            if (!StringUtils.isEmpty(m_szPrice) && !m_szPrice.equals("全部")) {
                m_textPrice.setText(m_szPrice);
            }
            if (!StringUtils.isEmpty(m_strTime) && !m_strTime.equals("全部")) {
                m_textTime.setText(m_strTime);
            }
        }
    }

    private void initListView() {
        // Pull down restarts from the first page; pull up appends the next page using the current
        // m_nStartRow.
        m_listMeeting.setAdapter(m_adapter);
        // 下拉刷新上拉加载回调事件
        m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag before fetching makes onSuccess append instead of replace.
                m_bIsRefresh = false;
                FetchMeeting();
            }
        });

        m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches use the tapped position unchanged, so list positions map straight
                // onto m_listData.
                int positionTemp = 0;
                if (StringUtils.isEmpty(m_key)) {
                    positionTemp = position;
                } else {
                    positionTemp = position;
                }
                // Taps are ignored while the list is empty.
                if (m_listData != null && m_listData.size() > 0) {
                    ImsMeeting imsMeeting = m_listData.get(positionTemp);
                    Intent intent = new Intent(MeetingActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", imsMeeting.m_ulMeetingID);
                    intent.putExtra("meetingbaseid", imsMeeting.base_Id);
                    jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Resets paging and switches to replace mode; every filter change and pull-down goes through
     * here.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchMeeting();
    }

    /**
     * Chooses one of three requests: related when m_bIsRelateMe is set, otherwise the filtered
     * list outside search mode or the keyword search inside it.
     */
    private void FetchMeeting() {
        Call call = null;
        if (!m_bIsRelateMe) {
            if (StringUtils.isEmpty(m_key)) {
                call = UtilHttpRequest.getIMeetingResources().FetchMeeting(m_nStartRow, m_nRowCount,
                        m_szType, m_szTime, m_szPrice, m_szProvince, m_szCity,
                        m_szDistrict);
            } else {
                call = UtilHttpRequest.getIMeetingResource().FetchSearchMeeting(m_nStartRow, m_nRowCount, m_key);
            }

        } else {
            // The related request sends the session id with category, deadline and price only, so
            // location filters and the search key do not apply.
            call = UtilHttpRequest.getIMeetingResource().FetchMeetingRelated(m_nStartRow, m_nRowCount,
                    MyApplication.m_szSessionId, m_szType, m_szTime, m_szPrice);
        }

        // MeetingViewModel runs the call and reports through the callback; both outcomes end with
        // onRefreshComplete so the pull indicators stop.
        MeetingViewModel.FetchMeeting(this, call,
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List ret) {
                        // On a refresh the old rows are dropped before the new page is added, so
                        // stale rows never mix with a new filter.
                        if (m_bIsRefresh) {
                            m_listData.clear();
                        }
                        m_listData.addAll(ret);
                        // Search results get the key wrapped in highlight markup inside the name.
                        // Only the rows just received are marked; earlier pages keep their markup.
                        if (!StringUtils.isEmpty(m_key)) {
                            for (int i = m_listData.size() - ret.size(); i < m_listData.size(); i++) {
                                m_listData.get(i).m_szName = m_listData.get(i).m_szName.replace(m_key,
                                        CMTool.SetRedText(m_key));
                            }
                        }
                        // Paging example: two full pages of 10 put m_nStartRow at 20; a third page
                        // of 4 moves it to 24 and marks the list as having no more data.
                        m_nStartRow = m_nStartRow + ret.size();
                        updateSuccessView();
                        onRefreshComplete();
                        // A page exactly as long as m_nRowCount still allows loading more, even if
                        // the next page turns out empty.
                        if (ret.size() >= m_nRowCount) {
                            m_listMeeting.setHasMoreData(true);
                        } else {
                            m_listMeeting.setHasMoreData(false);
                        }
                        m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String ret) {
                        // Apart from the empty-result code, a failure leaves the list and its
                        // more-data state as they were.
                        updateSuccessView();
                        if (ret != null) {
                            // An empty result on the first page clears the list, so a filter that
                            // matches nothing shows no rows; on a later page the rows already
                            // loaded stay and loading more stops.
                            if (ret.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_nStartRow == 0) {
                                    m_listData.clear();
                                }
                                m_adapter.notifyDataSetChanged();
                                m_listMeeting.setHasMoreData(false);
                            }
                        }
                        onRefreshComplete();
                    }
                });

    }

    /**
     * Stops the pull-down and the pull-up indicators together, since one callback serves both
     * gestures.
     */
    private void onRefreshComplete() {
        m_listMeeting.setRefreshing(false);
        m_listMeeting.onRefreshComplete();
        m_listMeeting.onLoadComplete();
    }

    /**
     * Stores each received fix in MyApplication's static fields, where the nearby scope reads
     * province, city and district and the city check in initViews sees that a location is known.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, keeping any earlier location.
            if (location != null) {
                MyApplication.m_ulatitude = location.getLatitude();
                MyApplication.m_ulongitude = location.getLongitude();

                MyApplication.m_szLocationProvince = location.getProvince();
                MyApplication.m_szLocationCity = location.getCity();
                MyApplication.m_szLocationDistrict = location.getDistrict();
                MyApplication.m_szLocationStreet = location.getStreet();
            }
        }
    }
}

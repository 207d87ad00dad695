/*
 * Shows one of seven meeting attendee lists as a table with a fixed header row and first column,
 * filtered by status, meeting day and invitation flag. The launching intent supplies the list kind
 * (m_type), meeting id, day count, start time and a JSON ticket setting. initListDatas turns these
 * into the three popup option lists and the starting filter values type, day and major. Each popup
 * choice updates those shared fields and calls refreshData, which runs FetchList against the
 * endpoint for m_type. On success the records replace m_lists, initTab rebuilds the table from
 * them, and the title count becomes the number of records returned.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.adapter.ChoosePopupAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.MeetingManage;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.MypopupWindow;
import cn.galvorix.viewModel.MeetingViewModel;

import com.rmondjone.locktableview.DisplayUtil;
import com.rmondjone.locktableview.LockTableView;
import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Screen state lives in instance fields that the click handlers, FetchList and initTab all share.
 * Every popup choice ends in refreshData, so each filter change is followed by a new request built
 * from the current type, day and major.
 */
public class MeetingStatisticsActivity extends BaseActivity {

    /**
     * Arrow icons beside the status and invitation filters. m_iv1 is hidden together with m_ll1 on
     * m_type 5 and 6, and m_iv2 together with m_ll3 on m_type 1.
     */
    private ImageView m_iv1;
    private ImageView m_iv2;

    /**
     * Tap targets and captions for the three filters: 1 is status, 2 is meeting day, 3 is the
     * invitation flag. Each caption shows either the current choice or the bar's default text.
     */
    private LinearLayout m_ll1;
    private LinearLayout m_ll2;
    private LinearLayout m_ll3;
    private TextView m_tv1;
    private TextView m_tv2;
    private TextView m_tv3;

    /**
     * Index of the highlighted row in each popup, handed to ChoosePopupAdapter when that popup
     * opens; -1 matches no list index. resetTv2 and the 待报名 choice set the time and type positions
     * back to 0, which is the 全部 entry in both lists.
     */
    private int m_statePos = -1;
    private int m_timePos = -1;
    private int m_typePos = -1;

    /**
     * Meeting start time as passed in. CMTool.getFormatedTimes turns it into milliseconds so
     * initListDatas can work out which meeting day today is.
     */
    private String m_startTime;
    /**
     * Sent as the first argument of every list request, whichever endpoint m_type selects.
     */
    private String m_meetingid;
    /**
     * Head count shown in the title. It starts as the launch extra and is replaced by the size of
     * each successful result, so it follows the active filters.
     */
    private String m_num;
    /**
     * JSON object text. For m_type other than 1 and 3, its keys become the extra column headers
     * and the keys looked up in each record's other JSON.
     */
    private String m_ticketSetting;
    /**
     * Records from the latest successful fetch. The list is cleared and refilled in place, and
     * initTab reads it to build both headers and rows.
     */
    private List<MeetingManage> m_lists;
    /**
     * Which list this screen shows, 1 to 7, defaulting to 1. It picks the title, the request
     * endpoint, the status options, which filter bars are visible and which source supplies the
     * extra columns.
     */
    private int m_type;
    /**
     * Number of meeting days, defaulting to 1. One 第N天 option is created per day.
     */
    private int m_days;
    /**
     * Status filter id sent with each request; initTab also uses it to choose the columns. It
     * starts at 0 (全部), and initListDatas fixes it to 4, 3 or 2 for m_type 3, 5 and 6. Filter ids
     * differ from record status codes: 待报名 is 4 here but 0 in a record, and 审核未通过 is 5 here but -1
     * in a record.
     */
    private int type = 0;
    /**
     * Zero-based meeting day sent with each request. -1 means all days and matches the nId of the
     * 全部 entry at the head of m_list2.
     */
    private int day = -1;
    /**
     * Invitation filter sent with each request: empty for all, "1" for 是, "0" for 否. The value is
     * chosen by popup position.
     */
    private String major = "";
    /**
     * m_contentView hosts the generated table. m_layoutHead holds the filter bar and is the anchor
     * for every popup; it is hidden on m_type 3.
     */
    private LinearLayout m_contentView, m_layoutHead;
    /**
     * Options for the status, day and invitation popups. Each entry's m_szName is the text shown.
     * For status and day, m_nId is the value the handlers send. The invitation handler uses the
     * row position instead of m_list3's ids.
     */
    List<BasePopUpWindowModel> m_list1 = new ArrayList<>();
    List<BasePopUpWindowModel> m_list2 = new ArrayList<>();
    List<BasePopUpWindowModel> m_list3 = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_statistics;
    }

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
        m_meetingid = getIntent().getStringExtra("meetingid");
        m_days = getIntent().getIntExtra("days", 1);
        m_type = getIntent().getIntExtra("type", 1);
        m_num = getIntent().getStringExtra("num");
        m_ticketSetting = getIntent().getStringExtra("ticketSetting");
        m_startTime = getIntent().getStringExtra("startTime");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title is a list caption plus the head count from the launch extra. For example,
        // m_num "12" with m_type 5 gives 签到人员管理(12人). updateTitle repeats this after each fetch
        // using the returned count.
        switch (m_type) {
            case 1:
                setTitle(m_num.equals("0") ? "邀请人员管理(0人)" : "邀请人员管理(" + m_num + "人)");
                break;
            case 2:
                setTitle(m_num.equals("0") ? "报名人员管理(0人)" : "报名人员管理(" + m_num + "人)");

                break;
            case 3:
                setTitle(m_num.equals("0") ? "未报名人员管理(0人)" : "未报名人员管理(" + m_num + "人)");

                break;
            case 4:
                setTitle(m_num.equals("0") ? "审核人员管理(0人)" : "审核人员管理(" + m_num + "人)");

                break;
            case 5:
                setTitle(m_num.equals("0") ? "签到人员管理(0人)" : "签到人员管理(" + m_num + "人)");

                break;
            case 6:
                setTitle(m_num.equals("0") ? "未签到人员管理(0人)" : "未签到人员管理(" + m_num + "人)");

                break;
            case 7:
                setTitle(m_num.equals("0") ? "参会人员管理(0人)" : "参会人员管理(" + m_num + "人)");

                break;
        }
        m_contentView = (LinearLayout) findViewById(R.id.contentView);
        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);

        m_ll3 = (LinearLayout) findViewById(R.id.ll_3);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_ll2 = (LinearLayout) findViewById(R.id.ll_2);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_ll1 = (LinearLayout) findViewById(R.id.ll_1);
        m_tv1 = (TextView) findViewById(R.id.tv_1);
        m_iv1 = (ImageView) findViewById(R.id.iv_1);
        m_iv2 = (ImageView) findViewById(R.id.iv_2);

        // initListDatas also sets the starting type, day and popup positions. initDisplayOpinion
        // stores the screen metrics in DisplayUtil before any table is built.
        initListDatas();
        initDisplayOpinion();
        // Status popup. The chosen entry's m_nId becomes type, so both the next request and the
        // table's columns follow that choice.
        m_ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowPopupWindowWithoutICON("state", m_layoutHead, m_list1, new AdapterView.OnItemClickListener() {//选择全部状态
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        m_statePos = position;
                        type = m_list1.get(position).m_nId;
                        // Every status except 已签到 clears the day filter through resetTv2. The day
                        // bar is only offered on m_type 6 or while type is 3, so a day filter left
                        // over from 已签到 is removed when the status moves away from it. Choosing
                        // 已签到 keeps the current day.
                        switch (m_list1.get(position).m_szName) {
                            case "全部":
                                resetTv2();
                                m_tv1.setText("状态");
                                break;
                            case "待签到":
                                resetTv2();
                                break;
                            case "已签到":
                                break;
                            case "待审核":
                                resetTv2();
                                break;
                            case "审核未通过": //选择审核未通过,重置签到时间的筛选条件
                                resetTv2();
                                break;
                            case "待报名": //选择待报名,重置是否为邀请参会的筛选条件
                                resetTv2();
                                // Position 0 of m_list3 is 全部, so the invitation popup will
                                // highlight 全部 next time. While type is 4, the m_ll3 handler
                                // refuses to open that popup.
                                m_typePos = 0;
                                major = "";
                                break;

                        }
                        // Position 0 is 全部 in every status list initListDatas builds. Its caption
                        // was already reset to 状态 above, so only the other positions show their
                        // own name.
                        if (position != 0) {
                            m_tv1.setText(m_list1.get(position).m_szName);
                        }
                        refreshData();

                    }
                });
            }
        });

        // Day popup. It is offered only on m_type 6 or when the status filter is 已签到 (type 3).
        // m_type 5 fixes type to 3, so the popup opens there as well; any other case shows a toast
        // instead.
        m_ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_type == 6 || type == 3) {
                    ShowPopupWindowWithoutICON("time", m_layoutHead, m_list2, new AdapterView.OnItemClickListener() {//选择全部签到时间
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_timePos = position;
                            // Position 0 is 全部, and its caption falls back to the bar's default:
                            // 会议时间 on m_type 6 and 签到时间 elsewhere.
                            if (position == 0) {
                                if (m_type == 6) {
                                    m_tv2.setText("会议时间");
                                } else {
                                    m_tv2.setText("签到时间");
                                }
                            } else {
                                m_tv2.setText(m_list2.get(position).m_szName);
                            }

                            // m_list2 ids are the position minus one. Position 3 (第3天) therefore
                            // sends day 2, and 全部 at position 0 sends -1.
                            day = m_list2.get(position).m_nId;  //设置day参数
                            refreshData();

                        }
                    });
                } else {
                    CMTool.toast("非已签到状态,不可筛选签到时间!");
                }

            }
        });
        // Invitation popup. It is blocked while the status filter is 4 (待报名), because choosing
        // that status also clears major and resets this popup's position.
        m_ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 4) {
                    toast("待报名状态,不可筛选");
                } else {
                    ShowPopupWindowWithoutICON("type", m_layoutHead, m_list3, new AdapterView.OnItemClickListener() {//选择类型
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_typePos = position;
                            // major comes from the position rather than from m_list3's ids.
                            // Position 1 (是) sends "1", position 2 (否) sends "0", and position 0
                            // clears the filter while restoring the default caption.
                            switch (position) {
                                case 0:
                                    major = "";
                                    m_tv3.setText("是否为邀请参会");

                                    break;
                                case 1:
                                    major = "1";
                                    m_tv3.setText(m_list3.get(position).m_szName);

                                    break;
                                case 2:
                                    major = "0";
                                    m_tv3.setText(m_list3.get(position).m_szName);

                                    break;
                            }
                            refreshData();

                        }
                    });
                }
            }
        });

    }

    /**
     * Returns the day filter to 全部. Position 0 and day -1 both match the first entry of m_list2,
     * and the caption goes back to the default for this m_type.
     */
    private void resetTv2() {
        m_timePos = 0;
        day = -1;
        if (m_type == 6) {
            m_tv2.setText("会议时间");
        } else {
            m_tv2.setText("签到时间");
        }
    }

    @Override
    protected void loadData() {
        FetchList();
    }

    /**
     * Called after every popup choice. It repeats the request with the current type, day and
     * major.
     */
    private void refreshData() {
        FetchList();
    }

    /**
     * 刷新会议人员列表
     */
    private void FetchList() {
        // All seven endpoints take the same four arguments: meeting id, status filter, day and
        // invitation flag. Only the list kind chosen by m_type differs between them.
        Call<List<MeetingManage>> call = null;
        switch (m_type) {
            case 1:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingInvitationList(m_meetingid, type, day, major);
                break;
            case 2:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingSignUpList(m_meetingid, type, day, major);
                break;
            case 3:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingUnSignUpList(m_meetingid, type, day, major);
                break;
            case 4:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingApprovedList(m_meetingid, type, day, major);
                break;
            case 5:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingSignInList(m_meetingid, type, day, major);
                break;
            case 6:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingUnSignInList(m_meetingid, type, day, major);
                break;
            case 7:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingManageMentList(m_meetingid, type, day, major);
                break;
        }

        // FechMeetingPlaceList runs the call and reports the outcome through the callback. On
        // success, the rows must replace m_lists before initTab runs, because for m_type 1 and 3
        // initTab reads the first record to build the headers.
        MeetingViewModel.FechMeetingPlaceList(MeetingStatisticsActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                m_lists.clear();
                m_lists.addAll(list);
                initTab(type);
                // The title count follows the filtered result. For example, if a 待审核 filter
                // returns 7 records, the title shows (7人) whatever count arrived with the intent.
                m_num = "" + list.size();
                updateTitle();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
            }
        });
    }

    /**
     * Uses the same captions as initViews, now with m_num taken from the latest result.
     */
    private void updateTitle() {
        switch (m_type) {
            case 1:
                setTitle(m_num.equals("0") ? "邀请人员管理(0人)" : "邀请人员管理(" + m_num + "人)");
                break;
            case 2:
                setTitle(m_num.equals("0") ? "报名人员管理(0人)" : "报名人员管理(" + m_num + "人)");

                break;
            case 3:
                setTitle(m_num.equals("0") ? "未报名人员管理(0人)" : "未报名人员管理(" + m_num + "人)");

                break;
            case 4:
                setTitle(m_num.equals("0") ? "审核人员管理(0人)" : "审核人员管理(" + m_num + "人)");

                break;
            case 5:
                setTitle(m_num.equals("0") ? "签到人员管理(0人)" : "签到人员管理(" + m_num + "人)");

                break;
            case 6:
                setTitle(m_num.equals("0") ? "未签到人员管理(0人)" : "未签到人员管理(" + m_num + "人)");

                break;
            case 7:
                setTitle(m_num.equals("0") ? "参会人员管理(0人)" : "参会人员管理(" + m_num + "人)");

                break;
        }
    }

    /**
     * 初始化选项Item内容
     */
    private void initListDatas() {
        // Clearing first means a repeated call rebuilds the option lists instead of appending
        // duplicates to them.
        if (m_list1 != null) {
            m_list1.clear();
        }
        if (m_list2 != null) {
            m_list2.clear();
        }
        if (m_list3 != null) {
            m_list3.clear();
        }
        // The invitation options are the same for every m_type: 全部, 是 and 否 at positions 0 to 2.
        BasePopUpWindowModel model00 = new BasePopUpWindowModel();
        model00.m_szName = "全部";
        model00.m_nId = -1;
        m_list3.add(model00);

        BasePopUpWindowModel modelYes = new BasePopUpWindowModel();
        modelYes.m_szName = "是";
        modelYes.m_nId = 0;
        m_list3.add(modelYes);

        BasePopUpWindowModel modelNo = new BasePopUpWindowModel();
        modelNo.m_szName = "否";
        modelNo.m_nId = 1;
        m_list3.add(modelNo);

        // Status options depend on m_type. Types 1, 2, 4 and 7 offer a choice of statuses. Types
        // 3, 5 and 6 fix type instead and hide the status bar, and type 3 hides the whole filter
        // row.
        switch (m_type) {
            case 1: //邀请人员管理的状态  全部,待报名,待审核,待签到,已签到,审核未通过
                m_ll3.setVisibility(View.GONE);//隐藏是否为邀请参会选项
                m_iv2.setVisibility(View.GONE);
                BasePopUpWindowModel model = new BasePopUpWindowModel();
                model.m_szName = "全部";
                // In each status list that gets entries, position 0 is 全部 with id 0, so the
                // starting type 0 matches the first entry.
                model.m_nId = 0;
                m_list1.add(model);

                BasePopUpWindowModel model1 = new BasePopUpWindowModel();
                model1.m_szName = "待报名";
                model1.m_nId = 4;
                m_list1.add(model1);

                BasePopUpWindowModel model2 = new BasePopUpWindowModel();
                model2.m_szName = "待审核";
                model2.m_nId = 1;
                m_list1.add(model2);

                BasePopUpWindowModel model3 = new BasePopUpWindowModel();
                model3.m_szName = "待签到";
                model3.m_nId = 2;
                m_list1.add(model3);

                BasePopUpWindowModel model4 = new BasePopUpWindowModel();
                model4.m_szName = "已签到";
                model4.m_nId = 3;
                m_list1.add(model4);

                BasePopUpWindowModel model5 = new BasePopUpWindowModel();
                model5.m_szName = "审核未通过";
                model5.m_nId = 5;
                m_list1.add(model5);


                break;
            case 2: //报名人员管理的状态  全部,待审核,待签到,已签到,审核未通过
                BasePopUpWindowModel model6 = new BasePopUpWindowModel();
                model6.m_szName = "全部";
                model6.m_nId = 0;
                m_list1.add(model6);

                BasePopUpWindowModel model7 = new BasePopUpWindowModel();
                model7.m_szName = "待审核";
                model7.m_nId = 1;
                m_list1.add(model7);

                BasePopUpWindowModel model8 = new BasePopUpWindowModel();
                model8.m_szName = "待签到";
                model8.m_nId = 2;
                m_list1.add(model8);

                BasePopUpWindowModel model9 = new BasePopUpWindowModel();
                model9.m_szName = "已签到";
                model9.m_nId = 3;
                m_list1.add(model9);

                BasePopUpWindowModel model10 = new BasePopUpWindowModel();
                model10.m_szName = "审核未通过";
                model10.m_nId = 5;
                m_list1.add(model10);


                break;
            case 3: //未报名人员管理的状态  已隐藏,默认传 待报名
                type = 4;
                m_layoutHead.setVisibility(View.GONE);  //隐藏选项
                break;
            case 4: //审核人员管理的状态  全部,待签到,已签到
                BasePopUpWindowModel model11 = new BasePopUpWindowModel();
                model11.m_szName = "全部";
                model11.m_nId = 0;
                m_list1.add(model11);

                BasePopUpWindowModel model12 = new BasePopUpWindowModel();
                model12.m_szName = "待签到";
                model12.m_nId = 2;
                m_list1.add(model12);

                BasePopUpWindowModel model13 = new BasePopUpWindowModel();
                model13.m_szName = "已签到";
                model13.m_nId = 3;
                m_list1.add(model13);

                break;
            case 5: //签到人员管理的状态   已隐藏,默认传 已签到
                type = 3;
                m_ll1.setVisibility(View.GONE);//隐藏状态筛选
                m_iv1.setVisibility(View.GONE);
                break;
            case 6: //未签到人员管理的状态   已隐藏,默认传 待签到
                type = 2;
                m_ll1.setVisibility(View.GONE);//隐藏状态筛选
                m_iv1.setVisibility(View.GONE);
                // m_type 6 captions the day bar 会议时间 instead of 签到时间. resetTv2 and the day popup
                // keep this distinction when they restore the default caption.
                m_tv2.setText("会议时间");

                break;
            case 7: //参会人员管理的状态  全部,待报名,待审核,待签到,已签到,审核未通过
                BasePopUpWindowModel model14 = new BasePopUpWindowModel();
                model14.m_szName = "全部";
                model14.m_nId = 0;
                m_list1.add(model14);

                BasePopUpWindowModel model15 = new BasePopUpWindowModel();
                model15.m_szName = "待报名";
                model15.m_nId = 4;
                m_list1.add(model15);

                BasePopUpWindowModel model16 = new BasePopUpWindowModel();
                model16.m_szName = "待审核";
                model16.m_nId = 1;
                m_list1.add(model16);

                BasePopUpWindowModel model17 = new BasePopUpWindowModel();
                model17.m_szName = "待签到";
                model17.m_nId = 2;
                m_list1.add(model17);

                BasePopUpWindowModel model18 = new BasePopUpWindowModel();
                model18.m_szName = "已签到";
                model18.m_nId = 3;
                m_list1.add(model18);

                BasePopUpWindowModel model19 = new BasePopUpWindowModel();
                model19.m_szName = "审核未通过";
                model19.m_nId = 5;
                m_list1.add(model19);
                break;
        }

        // Day options are 全部 with id -1, followed by 第1天 to 第m_days天 with ids 0 to m_days-1, so an
        // option's index is its id plus one. With m_days 3 the list reads 全部, 第1天, 第2天, 第3天 at
        // indexes 0 to 3.
        BasePopUpWindowModel model5 = new BasePopUpWindowModel();
        model5.m_szName = "全部";
        model5.m_nId = -1;
        m_list2.add(model5);

        for (int i = 0; i < m_days; i++) {
            BasePopUpWindowModel model6 = new BasePopUpWindowModel();
            model6.m_szName = "第" + (i + 1) + "天";
            model6.m_nId = i;
            m_list2.add(model6);
        }


        //根据当天与会议开始日期相差的天数,默认选中对应的会议天数
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        // Both calendars are reduced to day of year, so the difference counts calendar days
        // whatever the time of day in m_startTime.
        calendar.setTimeInMillis(CMTool.getFormatedTimes(m_startTime));
        int num = calendar.get(Calendar.DAY_OF_YEAR);//会议第一天的天数
        int dayOfYear = calendar1.get(Calendar.DAY_OF_YEAR);//当天的天数
        // flag is the one-based meeting day that today falls on. If the start is day 100 and today
        // is day 102, then 102 - 100 + 1 = 3, which is 第3天.
        int flag = dayOfYear - num + 1;

        // Only m_type 5 and 6 preselect a day; other lists keep day -1 (全部). Past the last day,
        // the last day is chosen: with m_days 2 and flag 3, day becomes 1 and the caption reads
        // 第2天.
        if (flag > m_days) {  //选取最后一天
            if ((m_type == 5) || (m_type == 6)) {
                BasePopUpWindowModel model7 = new BasePopUpWindowModel();
                String str = "第" + (m_days) + "天";
                model7.m_szName = str;
                model7.m_nId = m_days - 1;
                day = m_days - 1;
                m_tv2.setText(str);
                // The scan finds the m_list2 entry with this caption and id, which by construction
                // sits at index day + 1. m_timePos then lets the day popup highlight that entry
                // when it opens.
                for (int i = 0; i < m_list2.size(); i++) {
                    if (m_list2.get(i).m_szName.equals(str) && m_list2.get(i).m_nId == day) {
                        m_timePos = i;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }
        } else if (flag > 0 && flag <= m_days) { //选取对应日期
            if ((m_type == 5) || (m_type == 6)) {
                BasePopUpWindowModel model7 = new BasePopUpWindowModel();
                String str = "第" + (flag) + "天";
                model7.m_szName = str;
                model7.m_nId = flag - 1;
                day = flag - 1;
                m_tv2.setText(str);
                for (int i = 0; i < m_list2.size(); i++) {
                    if (m_list2.get(i).m_szName.equals(str) && m_list2.get(i).m_nId == day) {
                        m_timePos = i;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }
        } else if (flag <= 0) {  //第一天
            if ((m_type == 5) || (m_type == 6)) {
                BasePopUpWindowModel model7 = new BasePopUpWindowModel();
                String str = "第1天";
                model7.m_szName = str;
                model7.m_nId = 0;
                day = 0;
                m_tv2.setText(str);
                for (int i = 0; i < m_list2.size(); i++) {
                    if (m_list2.get(i).m_szName.equals(str) && m_list2.get(i).m_nId == day) {
                        m_timePos = i;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }
        }

    }


    /**
     * 用于解析其他字段的json串
     */
    private String getValue(String str) {
        // Returns the value under the first key the iterator yields, so {"a":"b"} gives "b". Empty
        // input, an object with no keys, and text that fails to parse all give 无.
        String string1;
        if (StringUtils.isEmpty(str)) {
            string1 = "无";
        } else {
            try {
                JSONObject jsonMeeting = new JSONObject(str);
                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                if (itKeys.hasNext()) {
                    String next = itKeys.next();
                    return jsonMeeting.getString(next);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            string1 = "无";
        }
        return string1;
    }

    /**
     * 加载列表
     *
     * @param type 当前的状态筛选值,决定表格显示的列
     */
    private void initTab(int type) {

        // Row 0 holds the headers and each later row one record, and every status case builds both
        // from m_lists. Status 0 gives six fixed columns, statuses 1 to 5 give three, and every
        // case then adds one extra column per key. The parameter shadows the field of the same
        // name, and the caller passes that field.
        ArrayList<ArrayList<String>> mTableDatas = new ArrayList<>();
        ArrayList<String> mfristData = new ArrayList<>();

        //表格视图头部数据

        switch (type) {
            // The 全部 status shows every fixed field, because records of mixed status can appear
            // together.
            case 0:
                mfristData.add("姓名");
                mfristData.add("状态");
                mfristData.add("手机");
                mfristData.add("报名时间");
                mfristData.add("审核时间");
                mfristData.add("签到时间");
                // Extra headers come from the ticket setting keys, except on m_type 1 and 3, where
                // they come from the records' other JSON. An empty ticket setting adds no extra
                // headers.
                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            // Only the first record's keys are read, so the headers line up with
                            // later rows only if every record's other JSON has the same keys in
                            // the same order. If this text fails to parse, the catch leaves just
                            // the fixed headers.
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    //状态 负一为审核未通过
                    switch (status) {
                        // Record status codes differ from the filter ids held in type. A code
                        // outside these five adds no cell, which shifts the later cells of that
                        // row one column to the left.
                        case 0:   //待报名
                            mRowDatas.add("待报名");
                            break;
                        case 1:  //待审核
                            mRowDatas.add("待审核");
                            break;
                        case 2:    //待签到
                            mRowDatas.add("待签到");
                            break;
                        case 3:  //已签到
                            mRowDatas.add("已签到");
                            break;
                        case -1:  //审核未通过
                            mRowDatas.add("审核未通过");
                            break;
                    }
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getSignupTime());
                    mRowDatas.add(m_lists.get(i).getAuditTime());
                    mRowDatas.add(m_lists.get(i).getSigninTime());
                    // Extras are filled in one of three ways. A record with an empty other gets 无
                    // for each ticket setting key. On m_type 1 and 3, the record's own values are
                    // listed in its key order. Otherwise, each ticket setting key is looked up in
                    // the record, and an empty value becomes 无.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    // getString throws JSONException when the record lacks a
                                    // ticket setting key. The catch then stops that row's extras
                                    // at the first missing key, but the row is still added.
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);
                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }

                break;
            // Statuses 1 to 5 show the name, one time column matching the status, and the mobile
            // number, followed by the same extras as the 全部 case. Status 1 shows signup time, 2
            // and 5 audit time, 3 sign-in time, and 4 invitation time.
            case 1:
                mfristData.add("姓名");
                mfristData.add("报名时间");
                mfristData.add("手机");

                // The header source follows the same m_type rule as in the 全部 case.
                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    // Signup time takes the second column, where the 全部 case puts status.
                    mRowDatas.add(m_lists.get(i).getSignupTime());

                    mRowDatas.add(m_lists.get(i).getMobile());
                    // Extras are filled by the same three rules as in the 全部 case, including the
                    // early stop on a missing key.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);
                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }

                break;
            // 待签到 rows show audit time in the second column; m_type 6 fixes the status to this
            // case.
            case 2:
                mfristData.add("姓名");
                mfristData.add("审核时间");
                mfristData.add("手机");
                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getAuditTime());

                    mRowDatas.add(m_lists.get(i).getMobile());

                    // Extras are filled by the same three rules as in the 全部 case.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);

                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }

                break;
            // 已签到 rows show sign-in time, and m_type 5 fixes the status to this case.
            case 3:
                mfristData.add("姓名");
                mfristData.add("签到时间");
                mfristData.add("手机");

                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getSigninTime());

                    mRowDatas.add(m_lists.get(i).getMobile());
                    // Extras are filled by the same three rules as in the 全部 case.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);
                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }

                break;
            // 待报名 rows show invitation time, and m_type 3 fixes the status to this case.
            case 4:
                mfristData.add("姓名");
                mfristData.add("邀请时间");
                mfristData.add("手机");

                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getInvitationTime());

                    mRowDatas.add(m_lists.get(i).getMobile());
                    // Extras are filled by the same three rules as in the 全部 case.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);
                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }
                break;
            // Status 5 is the 审核未通过 filter and shows audit time, as status 2 does.
            case 5:
                mfristData.add("姓名");
                mfristData.add("审核时间");
                mfristData.add("手机");
                if (m_type != 1 && m_type != 3) {
                    if (!StringUtils.isEmpty(m_ticketSetting)) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_ticketSetting);
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (m_lists.size() <= 0) { //邀请人员管理中为了解决m_lists==0的情况,默认显示公司和部门两个标题
                        mfristData.add("公司");
                        mfristData.add("部门");
                    } else {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mfristData.add(next);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mTableDatas.add(mfristData);

                //表格视图内容体数据
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();

                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i + 1) + "　" + m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getAuditTime());

                    mRowDatas.add(m_lists.get(i).getMobile());

                    // Extras are filled by the same three rules as in the 全部 case.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    jsonFrist.getString(Frstkey);
                                    mRowDatas.add("无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (m_type == 1 || m_type == 3) {
                        try {
                            JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                            Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                            while (itKeys.hasNext()) {
                                String next = itKeys.next();
                                String value = jsonMeeting.getString(next);
                                mRowDatas.add(value);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject jsonFrist = new JSONObject(m_ticketSetting);  //第一个json,用于循环的key为以前key
                                JSONObject jsonMeeting = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> itFristKeys = jsonFrist.keys();// 获得key
                                Iterator<String> itKeys = jsonMeeting.keys();// 获得key
                                while (itFristKeys.hasNext()) {
                                    String Frstkey = itFristKeys.next();
                                    if (!StringUtils.isEmpty(jsonMeeting.getString(Frstkey))) {
                                        String value = jsonMeeting.getString(Frstkey);
                                        mRowDatas.add(value);
                                    } else {
                                        mRowDatas.add("无");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableDatas.add(mRowDatas);
                }
                break;

        }


        // A new LockTableView is built over m_contentView from the rows just assembled, once per
        // successful fetch. Its first row and first column stay fixed while the rest scrolls.
        LockTableView mLockTableView = new LockTableView(this, m_contentView, mTableDatas);
        //加入日志打印
        Log.e("表格加载开始", "当前线程：" + Thread.currentThread());
        // Column widths are kept between 70 and 220 and row heights between 15 and 30. Empty cells
        // show 无, the same text used for missing extras.
        mLockTableView.setLockFristColumn(true) //是否锁定第一列
                .setLockFristRow(true) //是否锁定第一行
                .setMaxColumnWidth(220) //设置最大列宽
                .setMinColumnWidth(70)
                .setMinRowHeight(15) //设置最小行高
                .setMaxRowHeight(30) //设置最大行高
                .setTextViewSize(12) //设置字体大小
                .setFristRowBackGroudColor(R.color.table_head) //设置表头背景色
                .setTableHeadTextColor(R.color.blue_color) //设置表头字体颜色
                .setTableContentTextColor(R.color.tvc3) //设置内容字体颜色
                .setNullableString("无") //设置空值默认显示内容
                .setTableViewListener(new LockTableView.OnTableViewListener() {           //设置横向滚动监听
                    // The scroll, range and loading listeners do nothing, and clicks and long
                    // clicks only log the row position.
                    @Override
                    public void onTableViewScrollChange(int x, int y) {
                    }
                })
                .setTableViewRangeListener(new LockTableView.OnTableViewRangeListener() { //设置横向滚动边界监听
                    @Override
                    public void onLeft(HorizontalScrollView view) {
                    }

                    @Override
                    public void onRight(HorizontalScrollView view) {
                    }
                }).setOnLoadingListener(new LockTableView.OnLoadingListener() { //设置表格数据上拉事件监听
            @Override
            public void onRefresh(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas) {
            }

            @Override
            public void onLoadMore(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas) {
            }
        }).setOnItemClickListenter(new LockTableView.OnItemClickListenter() {
            @Override
            public void onItemClick(View item, int position) {
                Log.e("点击事件", "" + position);

            }
        }).setOnItemLongClickListenter(new LockTableView.OnItemLongClickListenter() { //设置长按监听
            @Override
            public void onItemLongClick(View item, int position) {
                Log.e("长按事件", "" + position);

            }
        }).setOnItemSeletor(R.color.transparent).show(); //设置内容区域背景选择器

        // Pull-to-refresh and load-more are turned off on the table's XRecyclerView, so new data
        // arrives only through the filter popups and FetchList.
        mLockTableView.getTableScrollView().setPullRefreshEnabled(false);
        mLockTableView.getTableScrollView().setLoadingMoreEnabled(false);
        mLockTableView.getTableScrollView().setRefreshProgressStyle(4); //设置下拉刷新样式
        //Log日志
        Log.e("每列最大宽度(dp)", mLockTableView.getColumnMaxWidths().toString());
        Log.e("每行最大高度(dp)", mLockTableView.getRowMaxHeights().toString());
        Log.e("表格所有的滚动视图", mLockTableView.getScrollViews().toString());
        Log.e("表格头部固定视图(锁列)", mLockTableView.getLockHeadView().toString());
        Log.e("表格头部固定视图(不锁列)", mLockTableView.getUnLockHeadView().toString());
    }

    /**
     * 计算处理
     */
    private void initDisplayOpinion() {
        // Copies screen density and size, both in pixels and in dp via px2dip, into static fields
        // of DisplayUtil. initViews calls this before any table is built.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }


    //选项弹框ListView
    public void ShowPopupWindowWithoutICON(final String type, final View anchor, List<BasePopUpWindowModel> list,
                                           final AdapterView.OnItemClickListener onItemClickListener) {
        // Opens a dimmed popup under anchor that lists the given options. The type key decides
        // which saved position the adapter highlights, and tapping a row dismisses the popup
        // before passing the click on to onItemClickListener.
        RelativeLayout menuView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_palace, null);
        ListView variousPartsListView = (ListView) menuView.findViewById(R.id.list_view);
        // Measures with unspecified size so the inflated view has dimensions before the popup
        // window is created around it.
        menuView.measure(0, 0);

        ChoosePopupAdapter mChoosePopupAdapter = null;
        // "state", "time" and "type" map to m_statePos, m_timePos and m_typePos; any other key
        // leaves the adapter null.
        switch (type) {
            case "state":
                mChoosePopupAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_statePos);
                break;
            case "time":
                mChoosePopupAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_timePos);
                break;
            case "type":
                mChoosePopupAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_typePos);
                break;
            default:
                break;
        }


        variousPartsListView.setAdapter(mChoosePopupAdapter);
        // The width starts at half the window width, but both sides are then set to MATCH_PARENT,
        // so the translucent background fills the area the popup is shown in.
        final MypopupWindow m_popupWindow = new MypopupWindow(menuView, CMTool.getWindowsWidth(this) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        m_popupWindow.setFocusable(true);
        // 半透明背景
        ColorDrawable dw = new ColorDrawable(0x33000000);
        m_popupWindow.setBackgroundDrawable(dw);
        m_popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        m_popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager) this.getSystemService(
                Context.WINDOW_SERVICE);
        int xPos = wm.getDefaultDisplay().getWidth() / 2
                - m_popupWindow.getWidth() / 2;
        int yPos = m_layoutTitle.getHeight() + m_popupWindow.getHeight() / 2;
        // showAsDropDown places the popup directly under anchor, which is m_layoutHead for all
        // three filters.
        m_popupWindow.showAsDropDown(anchor);


        // Tapping the popup's root, outside a list row, closes it without a choice and leaves the
        // filters unchanged.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_popupWindow.dismiss();
            }
        });
        variousPartsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before forwarding means the handler's refreshData runs after the
                // popup has already closed.
                m_popupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

}

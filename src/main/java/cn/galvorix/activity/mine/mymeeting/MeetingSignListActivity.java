/*
 * Shows a meeting's attendee list as a table with a fixed header row and first column, filtered by
 * three popup pickers: status, sign-in day and whether the attendee was invited. Each picker
 * writes its choice into the shared filter fields type, day and major, updates its header label,
 * then calls refreshData, which sends those fields with the meeting id to the server. On success
 * the reply replaces m_lists and initTab rebuilds the table, choosing its columns by type. The
 * sign-in day picker only opens when the status filter is 已签到, and choosing 待报名 turns the invited
 * picker off and clears its filter. The m_*Pos fields remember each picker's chosen row and are
 * passed back to the popup adapter when a picker reopens.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.adapter.ChoosePopupAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.MeetingManage;
import cn.galvorix.utils.CMTool;
import cn.galvorix.view.MypopupWindow;
import cn.galvorix.viewModel.MeetingViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.rmondjone.locktableview.DisplayUtil;
import com.rmondjone.locktableview.LockTableView;
import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 参会人员签到列表
 */

public class MeetingSignListActivity extends BaseActivity {

    /**
     * Container the table is drawn into; initTab hands it to each new LockTableView it creates.
     */
    private LinearLayout mContentView;
    /**
     * The five summary labels m_tv1 to m_tv5 are filled by FetchNumber with the invitation,
     * sign-up, sign-in, proxy sign-up and unchecked counts; on failure each shows 0.
     */
    private TextView m_tv5;
    private TextView m_tv4;
    private TextView m_tv3;
    private TextView m_tv2;
    private TextView m_tv1;
    /**
     * Anchor view under which all three picker popups drop down.
     */
    private LinearLayout m_layoutHead;
    /**
     * Row for the invited / not invited picker; it is made non-clickable while the status filter
     * is 待报名 and clickable again for every other status.
     */
    private LinearLayout m_llSignType;
    private TextView m_tvType;
    /**
     * Row for the sign-in day picker; a click only opens it when type is 3.
     */
    private LinearLayout m_llSignTime;
    private TextView m_tvTime;
    private LinearLayout m_llState;
    private TextView m_tvState;
    /**
     * Attendees from the last successful fetch; cleared and refilled on each success and read by
     * initTab.
     */
    private List<MeetingManage> m_lists;

    /**
     * Meeting id from the launching intent, sent with both the list request and the statistics
     * request.
     */
    private String m_meetingid;
    /**
     * Number of meeting days from the intent, default 1; the day picker offers one entry per day.
     */
    private int m_days;

    /**
     * Row last chosen in each picker, -1 before any choice; ShowPopupWindowWithoutICON passes the
     * matching one to the adapter. Status changes reset m_timePos, and for 待报名 also m_typePos, to
     * 0, the 全部 row.
     */
    private int m_statePos=-1;
    private int m_timePos=-1;
    private int m_typePos=-1;

    /**
     * Status filter sent as the request's type and used by initTab to pick columns: 0 all, 1 待审核,
     * 2 待签到, 3 已签到, 4 待报名, 5 审核未通过; these equal the m_nId values in the status list.
     */
    private int type=0;
    /**
     * Day filter sent with the request. It starts at -1 (all days); the state picker sets it to -1 for every
     * state except 已签到, and the time picker sets it to a 0-based day index or -1.
     */
    private int day=-1;
    /**
     * Invited filter sent with the request: "" for all, "1" for 是, "0" for 否.
     */
    private String major="";
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_list;
    }

    @Override
    protected void initVariables() {
        m_lists=new ArrayList<>();
        m_meetingid=getIntent().getStringExtra("meetingid");
        m_days=getIntent().getIntExtra("days",1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("参会人员管理");
        mContentView = (LinearLayout) findViewById(R.id.contentView);
        m_tv5= (TextView) findViewById(R.id.tv_5);
        m_tv4= (TextView) findViewById(R.id.tv_4);
        m_tv3= (TextView) findViewById(R.id.tv_3);
        m_tv2= (TextView) findViewById(R.id.tv_2);
        m_tv1= (TextView) findViewById(R.id.tv_1);
        m_tvState = (TextView) findViewById(R.id.tv_state);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvType= (TextView) findViewById(R.id.tv_type);
        m_layoutHead= (LinearLayout) findViewById(R.id.layout_head);
        m_llSignType= (LinearLayout) findViewById(R.id.ll_sign_type);
        m_llSignTime= (LinearLayout) findViewById(R.id.ll_sign_time);
        m_llState= (LinearLayout) findViewById(R.id.ll_state);
        // Fills DisplayUtil's static screen fields before the picker listeners are set up.
        initDisplayOpinion();
        // The status list is rebuilt each time the picker opens; its row order fixes the positions
        // that the switch below relies on.
        m_llState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final List<BasePopUpWindowModel> list= new ArrayList<>();
                BasePopUpWindowModel basePopUpWindowModel=new BasePopUpWindowModel();
                basePopUpWindowModel.m_szName = "全部";
                basePopUpWindowModel.m_nId = 0;
                list.add(basePopUpWindowModel);
                BasePopUpWindowModel basePopUpWindowModel1=new BasePopUpWindowModel();
                basePopUpWindowModel1.m_szName = "待报名";
                basePopUpWindowModel1.m_nId = 4;
                list.add(basePopUpWindowModel1);

                BasePopUpWindowModel basePopUpWindowModel2=new BasePopUpWindowModel();
                basePopUpWindowModel2.m_szName = "待审核";
                basePopUpWindowModel2.m_nId = 1;
                list.add(basePopUpWindowModel2);

                BasePopUpWindowModel basePopUpWindowModel3=new BasePopUpWindowModel();
                basePopUpWindowModel3.m_szName = "待签到";
                basePopUpWindowModel3.m_nId = 2;
                list.add(basePopUpWindowModel3);

                BasePopUpWindowModel basePopUpWindowModel4=new BasePopUpWindowModel();
                basePopUpWindowModel4.m_szName = "已签到";
                basePopUpWindowModel4.m_nId = 3;
                list.add(basePopUpWindowModel4);

                BasePopUpWindowModel basePopUpWindowModel5=new BasePopUpWindowModel();
                basePopUpWindowModel5.m_szName = "审核未通过";
                basePopUpWindowModel5.m_nId = 5;
                list.add(basePopUpWindowModel5);
                ShowPopupWindowWithoutICON("state",m_layoutHead, list,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The switch works on position, not m_nId: tapping 待报名 gives
                                // position 1, which sets type 4.
                                m_statePos=position;
                                switch (position){
                                    case 0://全部
                                        m_tvState.setText("状态");
                                        type = 0;
                                        // Every status except 已签到 clears the day filter and its
                                        // label, because the day picker only applies to signed-in
                                        // attendees.
                                        day=-1;
                                        m_tvTime.setText("签到时间");
                                        m_timePos=0;
                                        m_llSignType.setClickable(true);
                                        break;
                                    case 1://待报名

                                        m_tvState.setText(list.get(position).m_szName);
                                        type = 4;
                                        day=-1;
                                        m_tvTime.setText("签到时间");
                                        m_timePos=0;
                                        // 待报名 disables the invited picker and drops its filter, so
                                        // major goes out empty.
                                        m_llSignType.setClickable(false);
                                        m_typePos=0;
                                        major="";
                                        m_tvType.setText("是否为邀请参会");
                                        break;
                                    case 2://待审核
                                        m_tvState.setText(list.get(position).m_szName);
                                        type = 1;
                                        day=-1;
                                        m_tvTime.setText("签到时间");
                                        m_timePos=0;
                                        m_llSignType.setClickable(true);
                                        break;
                                    case 3://待签到
                                        m_tvState.setText(list.get(position).m_szName);
                                        type = 2;
                                        day=-1;
                                        m_tvTime.setText("签到时间");
                                        m_timePos=0;
                                        m_llSignType.setClickable(true);
                                        break;
                                    // 已签到 leaves day and m_timePos untouched, so a day chosen
                                    // earlier stays in force for the next fetch.
                                    case 4://已签到
                                        m_tvState.setText(list.get(position).m_szName);
                                        type = 3;
                                        m_llSignType.setClickable(true);
                                        break;
                                    case 5://审核未通过
                                        m_tvState.setText(list.get(position).m_szName);
                                        type = 5;
                                        day=-1;
                                        m_tvTime.setText("签到时间");
                                        m_timePos=0;
                                        m_llSignType.setClickable(true);
                                        break;
                                }
                                if(position!=0){
                                    m_tvState.setText(list.get(position).m_szName);
                                }
                                // Sends a new request with the updated filters; the table is
                                // rebuilt only if it succeeds.
                                refreshData();
                            }
                        });
            }
        });
        m_llSignTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the 已签到 status (type 3) allows a day filter; any other status just shows a
                // toast.
                if(type==3){
                    final List<BasePopUpWindowModel> list= new ArrayList<>();
                    BasePopUpWindowModel basePopUpWindowModel=new BasePopUpWindowModel();
                    basePopUpWindowModel.m_szName = "全部";
                    basePopUpWindowModel.m_nId = -1;
                    list.add(basePopUpWindowModel);

                    // One entry per meeting day with 0-based ids; e.g. m_days 3 gives 全部 (-1), 第1天
                    // (0), 第2天 (1), 第3天 (2).
                    for (int i = 0; i <m_days ; i++) {
                        BasePopUpWindowModel basePopUpWindowModel1=new BasePopUpWindowModel();
                        basePopUpWindowModel1.m_szName = "第"+(i+1)+"天";
                        basePopUpWindowModel1.m_nId = i;
                        list.add(basePopUpWindowModel1);
                    }

                    ShowPopupWindowWithoutICON("time",m_layoutHead, list,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    m_timePos=position;
                                    if(position==0){
                                        m_tvTime.setText("签到时间");
                                    }else{
                                        m_tvTime.setText(list.get(position).m_szName);
                                    }
                                    // Unlike the other pickers, the value sent comes from m_nId:
                                    // picking 第2天 at position 2 sets day to 1, and 全部 sets -1.
                                    day = list.get(position).m_nId;
                                    refreshData();
                                }
                            });
                }else{
                    CMTool.toast("非已签到状态,不可筛选签到时间!");
                }
            }
        });

        m_llSignType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The m_nId values of these rows are not read; the switch below maps each position
                // to major.
                final List<BasePopUpWindowModel> list= new ArrayList<>();
                BasePopUpWindowModel basePopUpWindowModel=new BasePopUpWindowModel();
                basePopUpWindowModel.m_szName = "全部";
                basePopUpWindowModel.m_nId = -1;
                list.add(basePopUpWindowModel);
                BasePopUpWindowModel basePopUpWindowModel1=new BasePopUpWindowModel();
                basePopUpWindowModel1.m_szName = "是";
                basePopUpWindowModel1.m_nId = 0;
                list.add(basePopUpWindowModel1);

                BasePopUpWindowModel basePopUpWindowModel2=new BasePopUpWindowModel();
                basePopUpWindowModel2.m_szName = "否";
                basePopUpWindowModel2.m_nId = 1;
                list.add(basePopUpWindowModel2);

                ShowPopupWindowWithoutICON("type",m_layoutHead, list,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                m_typePos=position;
                                // Position 1 (是) sends "1" and position 2 (否) sends "0", the
                                // reverse of the rows' m_nId values 0 and 1.
                                switch (position){
                                    case 0://全部
                                        major = "";
                                        m_tvType.setText("是否为邀请参会");
                                        break;
                                    case 1://是
                                        major = "1";
                                        m_tvType.setText(list.get(position).m_szName);
                                        break;
                                    case 2://否
                                        major = "0";
                                        m_tvType.setText(list.get(position).m_szName);
                                        break;
                                }
                                refreshData();
                            }
                        });
            }
        });

    }


    /**
     * All three picker callbacks go through here; it only calls FetchList.
     */
    private void refreshData() {
        FetchList();
    }

    /**
     * Requests the attendees for m_meetingid with the current type, day and major. On success the
     * list is replaced and initTab rebuilds the table using the type in force when the reply
     * arrives; on failure m_lists and the table keep their previous content and only
     * updateSuccessView runs.
     */
    private void FetchList() {
        Call<List<MeetingManage>> call= UtilHttpRequest.getIMeetingResources().FechMeetingManageMentList(m_meetingid,type,day,major);
        MeetingViewModel.FechMeetingPlaceList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                // Clearing first keeps only this reply's rows; an empty reply leaves a table with
                // just the header row.
                m_lists.clear();
                m_lists.addAll(data);
                initTab(type);
                updateSuccessView();
            }

            @Override
            public void onFailure(String erroString) {
                updateSuccessView();
            }
        });
    }

    @Override
    protected void loadData() {
        // The first fetch uses the starting filters: type 0, day -1 and major "".
        FetchList();
    }
    /**
     * Loads the meeting's counts from the statistics request and writes them into the five summary
     * labels.
     */
    private void FetchNumber() {
        Call<Object> call= UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical(""+m_meetingid);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // "" + value turns each map value into text; a missing key yields "null", which
                // Integer.parseInt rejects with a NumberFormatException.
                int invitationCount = Integer.parseInt("" + data.get("invitationCount"));
                int totalSigninCount = Integer.parseInt("" + data.get("totalSigninCount"));
                int signupcount = Integer.parseInt("" + data.get("signupcount"));
                int helpsignupcount = Integer.parseInt("" + data.get("helpsignupcount"));
                int uncheckcount = Integer.parseInt("" + data.get("uncheckcount"));

                int notsigincount = invitationCount + totalSigninCount + signupcount + helpsignupcount;

                // The label order differs from the parse order: m_tv2 shows sign-ups and m_tv3
                // shows sign-ins.
                m_tv1.setText("邀请人数：" + invitationCount + "人");
                m_tv2.setText("报名人数：" + signupcount + "人");
                m_tv3.setText("签到人数：" + totalSigninCount + "人");
                m_tv4.setText("代报名人数：" + helpsignupcount + "人");
                m_tv5.setText("未审核人数：" + uncheckcount + "人");
            }
            @Override
            public void onFailure(String erroString) {
                // On failure every label shows zero instead of keeping the previous counts.
                m_tv1.setText("邀请人数：0人");
                m_tv2.setText("报名人数：0人");
                m_tv3.setText("签到人数：0人");
                m_tv4.setText("代报名人数：0人");
                m_tv5.setText("未审核人数：0人");
            }
        });
    }
    /**
     * Builds a header row plus one row per attendee, with columns chosen by type, and shows them
     * in a new LockTableView inside mContentView. The parameter shadows the type field. For a type
     * outside 0 to 5 no rows at all are added.
     */
    private void initTab(int type) {
        ArrayList<ArrayList<String>> mTableDatas = new ArrayList<>();
        ArrayList<String> mfristData = new ArrayList<>();
        int status = -1;
        switch (type){
            case 0://全部 姓名，状态，手机，单位，地区，报名时间，审核时间，签到时间
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("状态");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mfristData.add("报名时间");
                mfristData.add("审核时间");
                mfristData.add("签到时间");

                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    // Attendee status uses its own codes, not the filter's: -1 审核未通过, 0 待报名, 1
                    // 待审核, 2 待签到, 3 已签到. A status outside -1 to 3 adds no cell for the status
                    // column.
                    if(status==-1){
                        mRowDatas.add("审核未通过");
                    }else if(status==0){
                        mRowDatas.add("待报名");
                    }else if(status==1){
                        mRowDatas.add("待审核");
                    }else if(status==2){
                        mRowDatas.add("待签到");
                    }else if(status==3){
                        mRowDatas.add("已签到");
                    }
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mRowDatas.add(m_lists.get(i).getSignupTime());
                    mRowDatas.add(m_lists.get(i).getAuditTime());
                    mRowDatas.add(m_lists.get(i).getSigninTime());
                    mTableDatas.add(mRowDatas);
                }
                break;
            // The remaining cases share a five-column layout: name, one time column matched to the
            // status (sign-up, audit, sign-in or invitation time), then mobile, company and
            // region.
            case 1://待审核 姓名，报名时间，手机，单位，地区
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("报名时间");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getSignupTime());
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mTableDatas.add(mRowDatas);
                }
                break;
            case 2://待签到 姓名，审核时间，手机，单位，地区
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("审核时间");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getAuditTime());
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mTableDatas.add(mRowDatas);
                }
                break;
            case 3://已签到 姓名，签到时间，手机，单位，地区
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("签到时间");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getSigninTime());
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mTableDatas.add(mRowDatas);
                }
                break;
            // 待报名 rows take their time column from getInvitationTime.
            case 4://待报名 姓名，邀请时间，手机，单位，地区
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("邀请时间");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getInvitationTime());
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mTableDatas.add(mRowDatas);
                }
                break;
            // 审核未通过 uses the audit time column, as 待签到 does.
            case 5://审核未通过 姓名，审核时间，手机，单位，地区
                mfristData = new ArrayList<>();
                mfristData.add("姓名");
                mfristData.add("审核时间");
                mfristData.add("手机");
                mfristData.add("单位");
                mfristData.add("地区");
                mTableDatas.add(mfristData);
                for (int i = 0; i < m_lists.size(); i++) {
                    status=m_lists.get(i).getStatus();
                    ArrayList<String> mRowDatas = new ArrayList<>();
                    mRowDatas.add((i+1)+"　"+m_lists.get(i).getName());
                    mRowDatas.add(m_lists.get(i).getAuditTime());
                    mRowDatas.add(m_lists.get(i).getMobile());
                    mRowDatas.add(m_lists.get(i).getCompany());
                    mRowDatas.add(m_lists.get(i).getRegion());
                    mTableDatas.add(mRowDatas);
                }
                break;
        }

        /*
        1. 设置表格对象
        2. 加载数据
        */
        final LockTableView mLockTableView = new LockTableView(this, mContentView, mTableDatas);
        Log.e("表格加载开始", "当前线程：" + Thread.currentThread());
        // Fixing the first column keeps the numbered name visible while the other columns scroll
        // sideways, and the fixed first row keeps the headers in view.
        mLockTableView.setLockFristColumn(true) //是否锁定第一列
                .setLockFristRow(true) //是否锁定第一行
                .setMaxColumnWidth(120) //列最大宽度
                .setMinColumnWidth(30) //列最小宽度
                .setMinRowHeight(15)//行最小高度
                .setMaxRowHeight(30)//行最大高度
                .setTextViewSize(12) //单元格字体大小
                .setFristRowBackGroudColor(R.color.table_head)//表头背景色
                .setTableHeadTextColor(R.color.blue_color) //表头字体颜色
                .setTableContentTextColor(R.color.tvc3) //单元格字体颜色
                .setNullableString("无") //空值替换值
                .setTableViewListener(new LockTableView.OnTableViewListener() {
                    @Override
                    public void onTableViewScrollChange(int x, int y) {

                    }
                })
                .setTableViewRangeListener(new LockTableView.OnTableViewRangeListener() {
                    @Override
                    public void onLeft(HorizontalScrollView view) {

                    }

                    @Override
                    public void onRight(HorizontalScrollView view) {

                    }
                }) //设置横向滚动的监听
                .setOnLoadingListener(new LockTableView.OnLoadingListener() {
                    @Override
                    public void onRefresh(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas) {
                        // Refresh callback: after one second it replaces the table with a
                        // generated 11-column header and 20 rows, then ends the refresh.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ArrayList<String>> mTableDatas = new ArrayList<>();
                                ArrayList<String> mfristData = new ArrayList<>();
                                mfristData.add("标题");
                                for (int i = 0; i < 10; i++) {
                                    mfristData.add("标题" + i);
                                }
                                mTableDatas.add(mfristData);
                                for (int i = 0; i < 20; i++) {
                                    ArrayList<String> mRowDatas = new ArrayList<>();
                                    mRowDatas.add("标题" + i);
                                    for (int j = 0; j < 10; j++) {
                                        mRowDatas.add("数据" + j);
                                    }
                                    mTableDatas.add(mRowDatas);
                                }
                                mLockTableView.setTableDatas(mTableDatas);
                                mXRecyclerView.refreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onLoadMore(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Load-more adds 10 generated rows per call while the table holds
                                // at most 60 rows, and after that reports no more data;
                                // loadMoreComplete runs in both cases.
                                if (mTableDatas.size() <= 60) {
                                    for (int i = 0; i < 10; i++) {
                                        ArrayList<String> mRowDatas = new ArrayList<>();
                                        // The label uses the row count before the add; with 21
                                        // rows, the first new row is labelled 标题20.
                                        mRowDatas.add("标题" + (mTableDatas.size() - 1));
                                        for (int j = 0; j < 10; j++) {
                                            mRowDatas.add("数据" + j);
                                        }
                                        mTableDatas.add(mRowDatas);
                                    }
                                    mLockTableView.setTableDatas(mTableDatas);
                                } else {
                                    mXRecyclerView.setNoMore(true);
                                }
                                mXRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    }
                })//设置刷新和加载更多的监听
                .setOnItemClickListenter(new LockTableView.OnItemClickListenter() {
                    @Override
                    public void onItemClick(View item, int position) {
                        Log.e("点击事件", position + "");
                    }
                })
                .setOnItemLongClickListenter(new LockTableView.OnItemLongClickListenter() {
                    @Override
                    public void onItemLongClick(View item, int position) {
                        Log.e("长按事件", position + "");
                    }
                })//设置表格内容点击以及长按事件
                .setOnItemSeletor(R.color.transparent)//设置item按下时的背景
                .show();//显示表格

        // Turns off pull-to-refresh and load-more on the table's list once it is shown.
        mLockTableView.getTableScrollView().setPullRefreshEnabled(false);
        mLockTableView.getTableScrollView().setLoadingMoreEnabled(false);
        mLockTableView.getTableScrollView().setRefreshProgressStyle(4);
        Log.e("每列最大宽度(dp)", mLockTableView.getColumnMaxWidths().toString());
        Log.e("每行最大高度(dp)", mLockTableView.getRowMaxHeights().toString());
        Log.e("表格所有的滚动视图", mLockTableView.getScrollViews().toString());
        Log.e("表格头部固定视图(锁列)", mLockTableView.getLockHeadView().toString());
        Log.e("表格头部固定视图(不锁列)", mLockTableView.getUnLockHeadView().toString());
    }
    /**
     * 获取手机屏幕的相关数据
     */
    private void initDisplayOpinion() {

        // Copies the current display metrics into DisplayUtil's static fields, converting the
        // pixel sizes to dip with px2dip.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);


    }

    /**
     * Shows a picker list as a popup below view. The type key chooses which remembered position
     * goes to the adapter; a key other than state, time or type leaves the adapter null.
     */
    public void ShowPopupWindowWithoutICON(String type, View view,List<BasePopUpWindowModel> list,
                                            AdapterView.OnItemClickListener listener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R
                .layout.popupwindow_palace, null);
        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        layout.measure(0, 0);
        ChoosePopupAdapter choosePopupAdapter=null;
        switch (type){
            case "state":
                choosePopupAdapter=new ChoosePopupAdapter(this, list, R.layout
                        .list_item_popupwind_palace,m_statePos);
                break;
            case "time":
                choosePopupAdapter=new ChoosePopupAdapter(this, list, R.layout
                        .list_item_popupwind_palace,m_timePos);
                break;
            case "type":
                choosePopupAdapter=new ChoosePopupAdapter(this, list, R.layout
                        .list_item_popupwind_palace,m_typePos);
                break;
        }
        listView.setAdapter(choosePopupAdapter);
        // The popup is created at half the window width, then its width and height are both set to
        // MATCH_PARENT, so it fills the available space behind the list.
        final MypopupWindow m_popupWindow = new MypopupWindow(layout, CMTool.getWindowsWidth(this)/2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popupWindow.setFocusable(true);
        // An ARGB colour with alpha 0x33 over black, which dims the screen behind the list.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        m_popupWindow.setBackgroundDrawable(dw);
        m_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final int xOffset = manager.getDefaultDisplay().getWidth() / 2 - m_popupWindow
                .getWidth() / 2; // 计算xOff
        final int yOffset = m_layoutTitle.getHeight() + m_popupWindow
                .getHeight() / 2; // 计算yOff
        // Anchored below view, the shared header row used by all three pickers.
        m_popupWindow.showAsDropDown(view);
        // Tapping the root layout outside the list closes the popup without making a choice.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first and then forwards the tap, so the caller's filter update and
                // refresh run after the popup is gone.
                m_popupWindow.dismiss();
                listener.onItemClick(parent,view,position,id);
            }
        });
    }
}

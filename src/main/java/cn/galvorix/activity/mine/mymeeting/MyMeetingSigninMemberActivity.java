/*
 * Shows a paged list of meeting members for one meeting, in one of two modes chosen by the
 * "noSignin" extra. When it is true, rows come from the not-signed-in request and show audit
 * times. Otherwise rows come from the signed-in request, can be filtered by day, and show sign-in
 * times. Both requests go through MeetingViewModel with one shared callback that fills
 * m_dataNoSign, which MyAdapter renders and the handler reads for the title count. Pulling to
 * refresh restarts at row 0 and replaces the rows, while loading more appends from m_nStartRow.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.BaseStringPopUpWindowAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ImsMeetingSignIn;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyMeetingSigninMemberActivity extends BaseActivity{

    private MyMeetingSigninMemberActivity.MyAdapter m_adapter;
    private PullRefreshListView m_listMyMeeting;
    private List<ImsMeetingSignIn> m_data;
    /**
     * Rows shown by the adapter in both modes; cleared only when a response arrives for offset 0.
     */
    private List<ImsMeetingTicket> m_dataNoSign;
    private MyApplication m_application;
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    private boolean m_signin;
    private RelativeLayout m_layoutSign;
    private int m_days;
    /**
     * Offset of the next page; reset to 0 by refreshList and advanced by the size of each
     * non-empty page.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page shorter than this turns load-more off in setMore.
     */
    private int m_nRowCount = 16;
    /**
     * Zero-based index of the filter day, -1 until a day is picked in the popup; sent only with
     * the signed-in request.
     */
    private int m_nDay = -1;
    private TextView m_textTimeName;

    /**
     * Resetting the offset before the request makes onSuccess clear old rows instead of appending
     * to them.
     */
    private void refreshList(){
        m_nStartRow = 0;
        GetMeetingSinginMemberList();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initVariables() {
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        // The "noSignin" extra, default false, selects the not-signed-in mode.
        m_signin = getIntent().getBooleanExtra("noSignin",false);
        // Number of meeting days, default 1; more than one enables the day filter.
        m_days = getIntent().getIntExtra("days",1);
        m_data = new ArrayList<ImsMeetingSignIn>();
        m_dataNoSign = new ArrayList<ImsMeetingTicket>();
        m_application = (MyApplication) getApplication();
        // Created here so initViews can attach it to the list before any data arrives.
        m_adapter = new MyMeetingSigninMemberActivity.MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_textTimeName = (TextView) getViewById(R.id.text_timename);
        m_layoutSign = (RelativeLayout) getViewById(R.id.rl_signlist);
        if(m_signin){
            setTitle("未签到列表");
            m_textTimeName.setText("审核时间");
        }else{
            setTitle("签到列表");
            m_textTimeName.setText("签到时间");
            // The filter button appears only in the signed-in mode and only for meetings longer
            // than one day.
            if(m_days>1){
                setShowRight1(true);
                setTvRight1("筛选");
            }
        }
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at row 0, while onLoad continues from the current m_nStartRow.
                refreshList();
            }

            @Override
            public void onLoad() {
                GetMeetingSinginMemberList();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The clicked position indexes m_dataNoSign directly, and that ticket is passed as
                // a Parcelable to the detail screen.
                ImsMeetingTicket ImsMeeting = m_dataNoSign.get(arg2);
                Intent intent = new Intent(MyMeetingSigninMemberActivity.this,MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket",ImsMeeting);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }


    @Override
    public void action_Right1(View v) {
        // Builds one label per day; for m_days 3 the popup lists three days, and choosing the
        // second entry sets m_nDay to 1 and reloads from row 0.
        List<BasePopUpWindowModel> list = new ArrayList<>();
        for(int i=0;i<m_days;i++){
            BasePopUpWindowModel model = new BasePopUpWindowModel();
            model.m_szName = "第"+(i+1)+"天";
            list.add(model);
        }
        ShowPopupWindowWithoutICON(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_nDay = position;
                refreshList();
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    /**
     * Only XNS_IM packets are handled; both listed commands go to the same decoder, and other
     * commands are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if( szCmd.equals("FETCH_MEETING_SIGNIN"))
            {
                OnFetchMyMeeting(InCmdPacket);
            }
            else if( szCmd.equals("FETCH_MEETING_MEMBER_LIST"))
            {
                OnFetchMyMeeting(InCmdPacket);
            }
        }
    }

    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        // A packet whose "ret" attribute is "empty" adds nothing; otherwise the application's
        // m_IMCImpl fills a new sign-in record that is appended to m_data.
        if( InCmdPacket.GetAttrib("ret").equals("empty") == false )
        {
            ImsMeetingSignIn imsMeetingSignIn = new ImsMeetingSignIn();
            m_application.m_IMCImpl.PopCmdPacketToImsMeetingSignin(InCmdPacket,imsMeetingSignIn);
            m_data.add(imsMeetingSignIn);
        }
    }

    private void GetMeetingSinginMemberList() {
        MyApplication application = (MyApplication) getApplication();
        String szSSID = application.m_szSessionId;
        Call<List<ImsMeetingTicket>> call;
        // The not-signed-in request passes the meeting id first with fixed "0" and "" arguments;
        // the signed-in request also carries place, session id and day index.
        if(m_signin){
            call = UtilHttpRequest.getIMeetingResources().GetMyMeetingNoSinginMemberList(m_ulMeetingID,m_nStartRow,m_nRowCount,
                    "0","");
        }else{
            call = UtilHttpRequest.getIMeetingResources().GetMyMeetingSinginMemberList(m_nStartRow,m_nRowCount,
                    m_ulMeetingID,m_ulPlaceID,szSSID,m_nDay);
        }

        MeetingViewModel.GetMyMeetingNoSinginMemberList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Offset 0 means a refresh, so earlier rows are replaced; any later offset appends
                // the page.
                if (m_nStartRow == 0) {
                    m_dataNoSign.clear();
                }
                m_dataNoSign.addAll(list);
                if (!StringUtils.isEmpty(m_dataNoSign)) {
                    m_layoutSign.setVisibility(View.VISIBLE);
                    // Message 101 is posted only when m_dataNoSign has rows, which the handler
                    // relies on when reading the first element.
                    handler.sendEmptyMessage(101);
                } else {
                    m_layoutSign.setVisibility(View.GONE);
                    handler.sendEmptyMessage(102);
                }
                // setMore looks at this page alone, not the running total.
                setMore(list);
                // The offset grows by page size: pages of 16 and then 5 rows leave m_nStartRow at
                // 16 and then 21.
                if (!StringUtils.isEmpty(list))
                    m_nStartRow += list.size();

                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // On failure the rows and offset are kept; only the pull indicator is stopped.
                m_listMyMeeting.onComplete();
                updateSuccessView();
            }
        });
    }

    private void setMore(List mResult) {
        // A null page reports more data but leaves the pull-to-load setting as it was.
        if (mResult == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            // With m_nRowCount 16, a full page of 16 keeps pull-to-load on, while 15 or fewer
            // turns it off as the last page.
            if (pageTotal >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);
            }
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The title count is the count field of the first row, not the number of rows loaded.
            if(msg.what == 101){
                if(m_signin){
                    setTitle("未签到列表("+m_dataNoSign.get(0).count+")");
                }else{
                    setTitle("签到列表("+m_dataNoSign.get(0).count+")");
                }

            }else if(msg.what == 102){
                if(m_signin){
                    setTitle("未签到列表");
                }else{
                    setTitle("签到列表");
                }
            }
        }
    };

    /**
     * Caches a row's three text views on the recycled view so getView skips repeated lookups.
     */
    private final class ViewHolder {
        public TextView m_textName;
        public TextView m_textTime;
        public TextView m_textTicketid;
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows m_dataNoSign.
            return m_dataNoSign.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_member_item, null);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTicketid = (TextView) convertView.findViewById(R.id.text_ticketid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImsMeetingTicket ticket = m_dataNoSign.get(position);
            // Shows a 1-based sequence number rather than a ticket id.
            holder.m_textTicketid.setText(""+(position+1));
            holder.m_textName.setText(ticket.base_Name);
            // Not-signed-in mode shows the audit time and signed-in mode the sign-in time, both
            // formatted by CMTool.getMeetingTime.
            if(m_signin){
                holder.m_textTime.setText(CMTool.getMeetingTime(ticket.audit_Time));
            }else{
                holder.m_textTime.setText(CMTool.getMeetingTime(ticket.signinTime));
            }
            return convertView;
        }
    }
    /**
     * Shows the day list over the whole window, places the arrow over the anchor, and on item
     * click dismisses itself before forwarding to the caller's listener; the adapter receives
     * m_nDay, the current selection.
     */
    public void ShowPopupWindowWithoutICON(View view,List<BasePopUpWindowModel> list,final AdapterView.OnItemClickListener listener) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
        ImageView m_imageArrow = (ImageView) layout.findViewById(R.id.image_arrow);
        ListView listView = (ListView) layout.findViewById(R.id.list_popup);
        layout.measure(0, 0);
        // The right margin puts the arrow under the anchor's centre: a 1080-pixel window, an
        // anchor right edge of 1060 and a width of 80 give 1080 - 1060 + 40 = 60.
        int marginRight = CMTool.getWindowsWidth(this) - view.getRight()+ view.getWidth()/2;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)m_imageArrow.getLayoutParams();
        lp.rightMargin = marginRight;
        m_imageArrow.setLayoutParams(lp);
        BaseStringPopUpWindowAdapter adapter = new BaseStringPopUpWindowAdapter(this,list,R.layout.list_item_map_popupwindow,m_nDay);
        listView.setAdapter(adapter);
        final PopupWindow m_popupWindow = new PopupWindow(layout,CMTool.getWindowsWidth(this)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x33000000);
        m_popupWindow.setBackgroundDrawable(dw);
        // -1 is MATCH_PARENT, so the popup covers the window and the 0x33000000 background dims
        // what lies beneath.
        m_popupWindow.setWidth(-1);
        m_popupWindow.setHeight(-1);
        //向下的偏移是当前控件上的偏移+窗口高度的一半+标题栏的高度
        WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // With the width set to -1, getWidth()/2 truncates to 0, so xoff is half the display
        // width; in the same way yoff is just the title layout's height.
        int xoff = manager.getDefaultDisplay().getWidth()/ 2 - m_popupWindow.getWidth()/2;
        int yoff = m_layoutTitle.getHeight()+ m_popupWindow.getHeight()/2;
        if (Build.VERSION.SDK_INT >= 24) {//设置在下面一行内容上
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // On API 25 the height is cut to the screen space below the anchor, so the popup ends
            // at the screen's bottom edge.
            if (Build.VERSION.SDK_INT == 25){
                WindowManager wm = (WindowManager)m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                m_popupWindow.setHeight(screenHeight - location[1] - view.getHeight());
            }
            // From API 24 the popup is placed at absolute coordinates below the anchor's bottom
            // plus yoff; earlier versions drop it down from the anchor.
            m_popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xoff, location[1] + view.getHeight()+yoff);
        }else{
            m_popupWindow.showAsDropDown(view, xoff, 0);
        }
        // Tapping the popup's background dismisses it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens before the listener runs, so the reload it triggers starts
                // with the popup closed.
                m_popupWindow.dismiss();
                listener.onItemClick(parent,view,position,id);
            }
        });
    }
}

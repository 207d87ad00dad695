/*
 * Shows a paged list of the people registered for a meeting, 16 per page. Each row shows a running
 * number, a name and a formatted creation time. The paging cursor and refresh logic follow the
 * same scheme as the sign-in list: a refresh resets the offset to 0 so that the next page replaces
 * m_data, and each loaded page advances it. A header layout is shown only while rows exist, and
 * tapping a row opens the detail screen for that ticket.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyMeetingSigninActivity extends BaseActivity {

    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeetingTicket> m_data;
    private String m_ulMeetingID;

    private int m_nStartRow = 0;
    /**
     * Page size; a page shorter than this turns off pull-up loading.
     */
    private int m_nRowCount = 16;
    /**
     * Shown only while m_data is non-empty.
     */
    private RelativeLayout m_layoutSign;

    /**
     * Written both by the click handler and by getView, so it holds whichever ticket was last
     * clicked or bound.
     */
    private ImsMeetingTicket m_imsMeetingTicket;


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
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsMeetingTicket>();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_layoutSign = (RelativeLayout) getViewById(R.id.rl_signlist);
        setTitle("报名列表");
        // Pull-down restarts from offset 0; pull-up requests the page at the current offset.
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                GetMeetingSinginList();
            }
        });

        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                m_imsMeetingTicket = m_data.get(arg2);

                Intent intent = new Intent(MyMeetingSigninActivity.this, MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", m_imsMeetingTicket);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
    }

    /**
     * Resetting to 0 makes the next successful response clear m_data before appending.
     */
    private void refreshList() {
        m_nStartRow = 0;
        GetMeetingSinginList();
    }

    @Override
    protected void loadData() {
        GetMeetingSinginList();
    }

    /**
     * Ends the header and footer indicators together.
     */
    private void RefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_MEETING_PEOPLE")) {
            OnFetchMyMeeting(InCmdPacket);
        }
    }

    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        // Any ret other than "empty" appends a ticket with default field values.
        if (!InCmdPacket.GetAttrib("ret").equals("empty")) {

            ImsMeetingTicket m_imsMeetingTicket = new ImsMeetingTicket();

            m_data.add(m_imsMeetingTicket);
            m_adapter.notifyDataSetChanged();
        }
    }

    private void GetMeetingSinginList() {
        String szSSID = m_application.m_szSessionId;
        // Each request carries the current offset, the page size, the meeting id and the session
        // id from the application object.
        Call<List<ImsMeetingTicket>> call = UtilHttpRequest.getIMeetingResources().FechMeetingSiginList( m_nStartRow, m_nRowCount, m_ulMeetingID, szSSID);
        MeetingViewModel.FechMeetingSigninList(MyMeetingSigninActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_nStartRow == 0) {
                    m_data.clear();
                }
                m_data.addAll(list);
                if (!StringUtils.isEmpty(m_data)) {
                    // The title count comes from the first row's count field, not from the number
                    // of rows loaded.
                    setTitle("报名列表(" + m_data.get(0).count + ")");
                    m_layoutSign.setVisibility(View.VISIBLE);
                } else {
                    setTitle("报名列表");
                    m_layoutSign.setVisibility(View.GONE);
                }
                setMore(list);
                // After pages of 16 and then 5 rows, the offset is 21.
                m_nStartRow += list.size();
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
                RefreshComplete();
                // An empty-result code on the first page clears the list; later pages leave the
                // loaded rows in place.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                    if (m_nStartRow == 0) {
                        m_data.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }

    /**
     * A null page leaves more data flagged; 16 or more rows keep pull-up enabled, and fewer
     * disable it.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            if (pageTotal >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        // 构造函数
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int arg0) {
            // No item object or distinct id is provided; rows are read from m_data by position in
            // getView.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Child views are looked up once per inflated row and kept in its tag, so recycled
            // rows skip findViewById.
            ViewHolder holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = mInflater.inflate(R.layout.list_meeting_member_item, null);

                holder.m_textName = (TextView) arg1.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) arg1.findViewById(R.id.text_time);
                holder.m_textTicketid = (TextView) arg1.findViewById(R.id.text_ticketid);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            m_imsMeetingTicket = m_data.get(arg0);
            // int addition runs before string concatenation, so position 0 shows "1" and position
            // 9 shows "10".
            holder.m_textTicketid.setText(arg0+1+"");
            holder.m_textName.setText(m_imsMeetingTicket.base_Name);
            // The raw creation time is formatted by CMTool.getMeetingTime before display.
            holder.m_textTime.setText(CMTool.getMeetingTime(m_imsMeetingTicket.base_CreateTime));
            return arg1;
        }

        /**
         * Holds the three text views of one row between binds.
         */
        private final class ViewHolder {
            public TextView m_textName;
            public TextView m_textTime;
            public TextView m_textTicketid;
        }
    }

}

/*
 * Shows a paged, pull-to-refresh list of meetings fetched from the meeting service with status
 * argument 1, and opens a manage or detail screen when a row is tapped. m_nStartRow and
 * m_nRowCount form the paging window sent with each request. m_isRefresh tells the shared callback
 * whether the next result replaces m_data or is appended to it. Pull-down, pull-up and
 * ImsMeetingEdit events all end in GetMeetingTicketList, whose callback updates m_data, the
 * adapter, the load-more state and the start offset. The adapter is handed m_data, and each change
 * to that list is followed by notifyDataSetChanged.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.adapter.MyMeetingApproveListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.model.ImsMeetingEdit;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyMeetingApproveListFragment extends BaseFragment {
    private MyMeetingApproveListAdapter m_adapter;
    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    /**
     * Backing rows for the adapter and the source of the tapped item; emptied when a refresh
     * result arrives and extended on load-more.
     */
    private List<ImsMeetingDetail> m_data;
    /**
     * Offset of the next page; advanced by each page's size on success and reset to 0 for any
     * reload from the top.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with requests and the threshold setMore compares against; edit events widen
     * it for one request and then set it back to 8.
     */
    private int m_nRowCount = 8;
    /**
     * True means the next result replaces m_data instead of extending it; it starts true so the
     * first load replaces the empty list, and the callback sets it false.
     */
    private boolean m_isRefresh = true;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<>();
        m_adapter = new MyMeetingApproveListAdapter((BaseActivity) getActivity(), m_data);
    }

    // Reload from the top, fetching as many rows as are already shown
    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit){
        // Status 1 is the one this list requests. A meeting entering it adds a row, so one more
        // than already loaded is fetched: with 8 rows loaded, m_nStartRow is 8 and 9 rows are
        // reloaded. If nothing has loaded yet, the current page size is kept.
        if (imsMeetingEdit.getNewStatus() == 1){
            m_isRefresh = true;
            m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
            m_nStartRow = 0;
            // The row count is read when the request is built inside this call, so restoring 8 on
            // the next line only affects later pages.
            loadData();
            m_nRowCount = 8;
        }else if (imsMeetingEdit.getOldStatus() == 1){
            m_isRefresh = true;
            m_nRowCount = m_nStartRow > 0 ? m_nStartRow : m_nRowCount;
            m_nStartRow = 0;
            loadData();
            m_nRowCount = 8;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) getViewById(R.id.list_meeting_ticket);
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more appends, so the flag must be false before the request or the callback
                // would clear the rows already shown.
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-2"));
                ImsMeetingDetail ImsMeeting = m_data.get(position);
                // Rows whose audit_Status is neither 0 nor -1 open the manage screen with the
                // whole meeting parcelled; 0 and -1 open the detail screen with manage=true.
                if (ImsMeeting.audit_Status != 0 && ImsMeeting.audit_Status != -1) {
                    Intent intent = new Intent(getActivity(), MeetingManageNewActivity.class);
                    intent.putExtra("meetingid", ImsMeeting.base_Id);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meeting",ImsMeeting);
                    intent.putExtras(bundle);
                    jumpActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                    intent.putExtra("meetingid", ImsMeeting.base_Id);
                    intent.putExtra("manage", true);
                    jumpActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        GetMeetingTicketList();
    }

    /**
     * Only XNS_IM packets carrying FETCH_MY_MEETING_LIST are acted on; every other packet is
     * ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MY_MEETING_LIST")) {
                OnFetchMyMeeting(InCmdPacket);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }
    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        String is_refresh = InCmdPacket.GetAttrib("ret");
        // Any ret value other than "empty" appends one ImsMeetingDetail built by its default
        // constructor; no packet fields are copied into it.
        if (!is_refresh.equals("empty")) {
            ImsMeetingDetail imsMeeting = new ImsMeetingDetail();
            m_data.add(imsMeeting);
            m_adapter.notifyDataSetChanged();
        }
    }



    /**
     * Pull-down resets the offset and marks the result as a replacement, leaving m_nRowCount
     * unchanged.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    /**
     * Called on both success and failure, so the refresh header and the load footer both stop,
     * whichever gesture started the request.
     */
    private void onRefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }


    private void GetMeetingTicketList() {
        String szSSID = m_application.m_szSessionId;
        // Requests m_nRowCount rows starting at m_nStartRow with the session id and status
        // argument 1; the check list passes 0 here.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(
                m_nStartRow, m_nRowCount, szSSID, 1);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // Clearing happens only once a result arrives, so the old rows stay visible until
                // the new page replaces them.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                // setMore judges the page against m_nRowCount before the rows are appended.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(list);
                    // The offset advances by what actually arrived: 0 + 8 = 8, so the next
                    // load-more starts at row 8.
                    m_nStartRow = m_nStartRow + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // A failed refresh still empties the list, but a failed load-more keeps the rows
                // already shown.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();
                // Only the Cmd.HttpResultEmpty code turns load-more off; other failures leave it
                // as setMore last set it.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * A null page marks more data but leaves pull-load as it was. A full page (size at least
     * m_nRowCount, e.g. 8 of 8) keeps loading on; a short one (e.g. 5 of 8) turns it off.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter keeps its own EventBus registration, which is released when the fragment is
        // destroyed.
        m_adapter.unregisterEventBus();
    }
}

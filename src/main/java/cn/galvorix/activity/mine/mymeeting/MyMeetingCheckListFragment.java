/*
 * Shows a paged, pull-to-refresh list of meetings fetched from the meeting service with status
 * argument 0, and opens a manage or detail screen when a row is tapped. Meeting-edit events are
 * not applied when posted. The handler stores the latest one in m_imsMeetingEdit, and onResume
 * applies it by reloading from the top when the fragment returns to the front. Every load path
 * calls GetMeetingTicketList. Its callback replaces or extends m_data according to m_isRefresh,
 * advances m_nStartRow and sets the load-more state through setMore.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.adapter.MyMeetingCheckListAdapter;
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

public class MyMeetingCheckListFragment extends BaseFragment {
    private MyMeetingCheckListAdapter m_adapter;
    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    /**
     * Backing rows for the adapter and the source of the tapped item; emptied by a refresh result
     * and extended by load-more.
     */
    private List<ImsMeetingDetail> m_data;
    /**
     * Offset of the next page, advanced by each page's size on success and set to 0 before any
     * reload from the top.
     */
    private int m_nStartRow = 0;
    /**
     * Page size and the threshold used by setMore; onResume widens it for a single request and
     * then restores 8.
     */
    private int m_nRowCount = 8;
    /**
     * True makes the next result replace m_data; it starts true so the first load fills an empty
     * list, and the callback sets it false.
     */
    private boolean m_isRefresh = true;
    /**
     * Pending edit waiting for onResume; each new event overwrites it, so only the latest edit
     * since the last resume is applied.
     */
    private ImsMeetingEdit m_imsMeetingEdit;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<>();
        m_adapter = new MyMeetingCheckListAdapter((BaseActivity) getActivity(), m_data);
    }

    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit){
        // Only records the edit; no request is made here.
        m_imsMeetingEdit = imsMeetingEdit;
    }


    // Apply a pending edit by reloading from the top, fetching as many rows as are already shown
    @Override
    public void onResume() {
        super.onResume();
        if (m_imsMeetingEdit != null){
            // Status 0 is what this list requests. An edit into status 0 adds a row, so one more
            // than already loaded is fetched: 5 loaded means 6 are reloaded from row 0.
            if (m_imsMeetingEdit.getNewStatus() == 0){
                m_isRefresh = true;
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
                m_nStartRow = 0;
                loadData();
                // The request has already taken its row count when it was built, so restoring 8
                // only affects later pages.
                m_nRowCount = 8;
            }else if (m_imsMeetingEdit.getOldStatus() == 0){
                m_isRefresh = true;
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow : m_nRowCount;
                m_nStartRow = 0;
                loadData();
                m_nRowCount = 8;
            }
            m_imsMeetingEdit = null;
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
                // Load-more must clear the flag before requesting, otherwise the callback would
                // replace the rows instead of appending to them.
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-2"));
                ImsMeetingDetail ImsMeeting = m_data.get(position);
                // audit_Status values other than 0 and -1 go to the manage screen with the meeting
                // parcelled; 0 and -1 go to the detail screen with manage=true.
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
     * Acts only on XNS_IM packets with FETCH_MY_MEETING_LIST; all others are ignored.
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
        // Unless ret is "empty", one ImsMeetingDetail from the default constructor is appended,
        // carrying no data from the packet.
        if (!is_refresh.equals("empty")) {
            ImsMeetingDetail imsMeeting = new ImsMeetingDetail();
            m_data.add(imsMeeting);
            m_adapter.notifyDataSetChanged();
        }
    }


    /**
     * Pull-down starts again at row 0 and marks the result as a replacement; the page size stays
     * as it is.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    /**
     * Stops both the refresh header and the load footer, since the callback cannot tell which
     * gesture started the request.
     */
    private void onRefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    private void GetMeetingTicketList() {
        String szSSID = m_application.m_szSessionId;
        // Asks for m_nRowCount rows from m_nStartRow with the session id and status argument 0,
        // the value this list is filtered by.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(
                m_nStartRow, m_nRowCount, szSSID, 0);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // Old rows are cleared only once the answer arrives, so they remain visible while
                // the request is in flight.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                // The page is measured against m_nRowCount before it is appended.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(list);
                    // The offset grows by the rows received: 8 + 3 = 11 after a short second page.
                    m_nStartRow = m_nStartRow + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // On failure only a refresh empties the list; a failed load-more keeps what is
                // shown.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();
                // The Cmd.HttpResultEmpty code means nothing is left, so load-more is switched
                // off; other failures keep the previous setting.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * A null page marks more data without touching pull-load. A page of at least m_nRowCount rows
     * (8 of 8) keeps loading on, while a shorter one (3 of 8) switches it off.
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
        // The null check covers the case where initVariables never ran, so no adapter exists to
        // unregister.
        if (m_adapter != null){
            m_adapter.unregisterEventBus();
        }
    }
}

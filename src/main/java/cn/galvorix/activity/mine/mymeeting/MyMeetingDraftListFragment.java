/*
 * Shows a paged, pull-to-refresh list of the user's meetings fetched with status argument -1, and
 * lets each row be edited, deleted or opened. GetMeetingTicketList requests m_nRowCount rows
 * starting at m_nStartRow. Its callback either replaces m_data (when m_isRefresh is set) or
 * appends to it, advances m_nStartRow, and uses setMore to decide whether pull-to-load stays on.
 * The adapter shares m_data and calls back through listener for edit and delete, and deleteMeeting
 * keeps m_nStartRow in step with removed rows. An ImsMeetingEdit event stored by onEventMainThread
 * is acted on at the next onResume, which reloads the rows already shown.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.adapter.MyMeetingDrafListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyMeetingDraftListFragment extends BaseFragment {

    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    private MyMeetingDrafListAdapter m_adapter;
    private List<ImsMeetingDetail> m_data;
    private ImsMeetingEdit m_imsMeetingEdit;
    /**
     * Offset for the next page request; it equals the number of rows loaded so far, since each
     * successful page adds its size and each confirmed deletion subtracts one.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; onResume widens it for a single reload and then sets it back to 8.
     */
    private int m_nRowCount = 8;
    /**
     * When true, the next response, success or failure, clears m_data before using it, and that
     * response resets the flag.
     */
    private boolean m_isRefresh = true;
    /**
     * Adapter callback: code 1 opens the edit screen for the row object, and code 2 asks for
     * confirmation before deleting it; other codes do nothing.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int i, final Object obj, int k) {
            switch (i) {
                case 1://修改会议
                    ImsMeetingDetail meeting = (ImsMeetingDetail) obj;
                    Intent intent = new Intent(getActivity(), MyMeetingPostMeetingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", meeting);
                    // The flag tells the edit screen it was opened from this list.
                    intent.putExtra("isDraf", true);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                    break;
                case 2://删除会议
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除会议");
                    builder.setMessage("删除该会议？");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ImsMeetingDetail meeting = (ImsMeetingDetail) obj;
                                    // Deletion runs only from the positive button; the negative
                                    // button has no listener, so it just closes the dialog.
                                    deleteMeeting(meeting);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                    break;
            }
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<ImsMeetingDetail>();
        // The adapter holds this same m_data list, so every change to m_data below is followed by
        // notifyDataSetChanged.
        m_adapter = new MyMeetingDrafListAdapter((BaseActivity) getActivity(), m_data,listener);
    }

    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit) {
        m_imsMeetingEdit = imsMeetingEdit;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_imsMeetingEdit != null) {
            // A new status of -1 means a meeting joined this list, so the reload fetches one row
            // more than were loaded; e.g. with 16 rows loaded, 17 rows are requested from offset
            // 0.
            if (m_imsMeetingEdit.getNewStatus() == -1){
                m_isRefresh = true;
                // The values are passed when the request is built, so restoring m_nRowCount to 8
                // straight after loadData does not change this request.
                m_nRowCount = m_nStartRow>0?m_nStartRow + 1:m_nRowCount;
                m_nStartRow = 0;
                loadData();
                m_nRowCount = 8;
            }else if (m_imsMeetingEdit.getOldStatus() == -1){
                m_isRefresh = true;
                m_nRowCount = m_nStartRow>0?m_nStartRow:m_nRowCount;
                m_nStartRow = 0;
                loadData();
                m_nRowCount = 8;
            }
            // Cleared so the same event does not trigger another reload on a later resume.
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
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //隐藏弹窗
                EventBus.getDefault().post(new HidePopEntity("-2"));
                ImsMeetingDetail ImsMeeting = m_data.get(position);
                if (ImsMeeting.audit_Status != 0 && ImsMeeting.audit_Status != -1) {
                    Intent intent = new Intent(getActivity(), MeetingManageNewActivity.class);
                    intent.putExtra("meetingid", ImsMeeting.base_Id);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meeting", ImsMeeting);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                    intent.putExtra("meetingid", ImsMeeting.base_Id);
                    intent.putExtra("manage",true);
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
     * Routes incoming command packets; only FETCH_MY_MEETING_LIST in the XNS_IM namespace is
     * handled, and everything else is ignored.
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

    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        String ret = InCmdPacket.GetAttrib("ret");
        if (!ret.equals("empty")) {
            ImsMeetingDetail imsMeeting = new ImsMeetingDetail();
            m_data.add(imsMeeting);
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * A pull-down refresh restarts from offset 0 and marks the response to replace the list.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    /**
     * Ends both the pull-down and the pull-up indicators, whichever one started the request.
     */
    private void onRefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    private void GetMeetingTicketList() {
        String szSSID = MyApplication.m_szSessionId;
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow, m_nRowCount, szSSID,-1);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    // Clearing here, not before the request, keeps the old rows visible until the
                    // new page arrives.
                    m_data.clear();
                }
                onRefreshComplete();
                // setMore gets the raw list, including null, before any rows are appended.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(list);
                    // Advancing the offset by the page size makes the next onLoad fetch the
                    // following page; e.g. 8 rows at offset 0 move it to 8.
                    m_nStartRow += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();
                // A failure carrying the empty-result code means no further rows exist, so
                // pull-to-load is switched off.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);//去掉加载更多
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * A full page (size at least m_nRowCount) means more rows may follow; e.g. 8 rows with page
     * size 8 keep load-more on, while 5 rows turn it off. A null list only marks more data and
     * leaves pull-to-load as it was.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            if (pageTotal >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);//加载更多
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);//去掉加载更多
            }
        }
    }

    private void deleteMeeting(final ImsMeetingDetail imsMeeting) {
        String SSID = MyApplication.m_szSessionId;
        String meetingId = imsMeeting.base_Id;
        Call<Object> call = UtilHttpRequest.getIMeetingResources().deleteMeeting(meetingId, SSID);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");
                if (ret != null && ret.equals("ok")) {
                    // The offset drops only when the row was actually in the list, so the next
                    // page starts at the matching server row, and it never goes below zero.
                    if (m_data.remove(imsMeeting) && m_nStartRow > 0) {
                        m_nStartRow--;
                    }
                    toast("会议删除成功！");
                } else if ("already".equals(ret)) {
                    toast("会议已删除！");
                } else if ("Null".equals(ret)) {
                    toast("会议不存在！");
                } else if ("unable".equals(ret)) {
                    toast("该会议不能删除！");
                } else {
                    toast("删除会议失败！");
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                toast("删除会议失败！");
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's event bus subscription together with the fragment.
        m_adapter.unregisterEventBus();
    }
}

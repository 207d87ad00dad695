/*
 * Shows a pull-to-refresh, paged list of the user's meetings requested with status 2, and lets
 * each row be opened, edited, deleted or have its audit opinion shown. GetMeetingTicketList asks
 * for m_nRowCount rows starting at m_nStartRow. Its success callback either replaces the list,
 * when m_isRefresh is set, or appends to it, then advances m_nStartRow by the rows received.
 * Refreshes, meeting-edit events and deletions each adjust m_nStartRow or m_nRowCount before the
 * next request, so the offset keeps matching the rows already shown.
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
import cn.galvorix.adapter.MyMeetingReturnListAdapter;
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

public class MyMeetingReturnListFragment extends BaseFragment {

	private PullRefreshListView m_listMyMeeting;
	private MyMeetingReturnListAdapter m_adapter;
	private MyApplication m_application;

	/**
	 * Rows shown in the list: cleared when a refreshed response arrives, appended to on each page,
	 * and shrunk by successful deletes.
	 */
	private List<ImsMeetingDetail> m_data;

	/**
	 * Offset of the next page: rows loaded since the last refresh, minus rows deleted here.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size, also used by setMore to decide whether another page may exist.
	 */
	private int m_nRowCount = 8;
	/**
	 * When true, the next response, success or failure, clears m_data first and then resets this
	 * flag to false.
	 */
	private boolean m_isRefresh = true;

	@Override
	protected void initVariables() {

		m_application = (MyApplication) getActivity().getApplication();

		m_data = new ArrayList<ImsMeetingDetail>();
		m_adapter = new MyMeetingReturnListAdapter((BaseActivity) getActivity(), m_data, listener);
	}

	@Subscribe
	public void onEventMainThread(ImsMeetingEdit imsMeetingEdit) {

		// Reloads from row 0 with a count that covers every row already shown, so the list is
		// rebuilt in one request. A meeting entering status 2 adds one row and a meeting leaving
		// it drops one. For example, with 16 rows loaded, entering asks for 17 rows and leaving
		// asks for 16; with nothing loaded, the default 8 is used.
		if (imsMeetingEdit.getNewStatus() == 2) {
			m_isRefresh = true;
			m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
			m_nStartRow = 0;
			loadData();

			// loadData builds the request with the enlarged count before returning, so restoring 8
			// here only affects later requests.
			m_nRowCount = 8;
		} else if (imsMeetingEdit.getOldStatus() == 2) {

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

				// Load-more keeps m_data and appends the next page from the current m_nStartRow.
				m_isRefresh = false;
				loadData();
			}
		});

		m_listMyMeeting.setAdapter(m_adapter);
		m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				EventBus.getDefault().post(new HidePopEntity("-2"));

				// The position is used directly as an index into m_data.
				ImsMeetingDetail ImsMeeting = m_data.get(position);

				Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
				intent.putExtra("meetingid", ImsMeeting.base_Id);
				intent.putExtra("manage", true);
				intent.putExtra("return", true);
				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {

		GetMeetingTicketList();
	}

	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {

		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		// Only the fetch-my-meeting command in the XNS_IM namespace is handled; other packets are
		// ignored.
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("FETCH_MY_MEETING_LIST"))// 获取我的会议
			{
				OnFetchMyMeeting(InCmdPacket);
			}
		}
	}

	@Override
	public int getMainLayout() {

		return R.layout.activity_meeting_ticket;
	}

	private void OnFetchMyMeeting(CmdPacket InCmdPacket) {

		// Any ret value other than "empty" appends a new default ImsMeetingDetail and redraws the
		// list.
		if (!InCmdPacket.GetAttrib("ret").equals("empty")) {

			ImsMeetingDetail imsMeeting = new ImsMeetingDetail();
			m_data.add(imsMeeting);
			m_adapter.notifyDataSetChanged();
		}
	}

	private void setRefresh() {

		m_nStartRow = 0;
		m_isRefresh = true;
		GetMeetingTicketList();
	}

	private void onRefreshComplete() {

		m_listMyMeeting.setRefreshing(false);
		m_listMyMeeting.onRefreshComplete();
		m_listMyMeeting.onLoadComplete();
	}

	private void GetMeetingTicketList() {

		String szSSID = m_application.m_szSessionId;
		// The session id comes from the application object; the last argument fixes the status
		// filter at 2.
		Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow, m_nRowCount, szSSID, 2);
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList jsonArray) {

				if (m_isRefresh) {
					m_isRefresh = false;
					m_data.clear();
				}
				onRefreshComplete();
				// onRefreshComplete and setMore run before the rows are appended, so the loading
				// indicators stop even when the page is empty.
				setMore(jsonArray);
				if (!StringUtils.isEmpty(jsonArray)) {

					m_data.addAll(jsonArray);
					// The offset grows by the rows actually received, so a short last page leaves
					// it at the true row count.
					m_nStartRow = m_nStartRow + jsonArray.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String code) {

				if (m_isRefresh) {
					m_isRefresh = false;
					m_data.clear();
					m_adapter.notifyDataSetChanged();
				}
				onRefreshComplete();
				updateSuccessView();
				// Only the empty-result code turns off load-more; other failures leave paging as
				// it was, so the user can pull again.
				if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					m_listMyMeeting.setHasMoreData(false);
					m_listMyMeeting.setPullLoadEnabled(false);
				}
			}
		});
	}

	private void setMore(List result) {

		// A full page (size at least m_nRowCount) keeps load-more on and a shorter page turns it
		// off. For example, 8 rows against a count of 8 allows more, while 5 does not. A null
		// result only marks more data and leaves pull-load unchanged.
		if (result == null) {
			m_listMyMeeting.setHasMoreData(true);
		} else {

			int pageTotal = result.size();
			if (pageTotal >= m_nRowCount) {
				m_listMyMeeting.setHasMoreData(true);
				m_listMyMeeting.setPullLoadEnabled(true);
			} else {
				m_listMyMeeting.setHasMoreData(false);
				m_listMyMeeting.setPullLoadEnabled(false);
			}
		}
	}

	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int type, final Object object, int position) {

			// Type 1 opens the edit screen with the meeting as a parcelable and isDraf set to
			// false. Type 2 asks for confirmation before deleting, type 3 opens the reason screen
			// with the audit time and opinion, and any other type is ignored.
			switch (type) {
			case 1: // 编辑

				ImsMeetingDetail meeting = (ImsMeetingDetail) object;

				Intent intent = new Intent(getActivity(), MyMeetingPostMeetingActivity.class);

				Bundle bundle = new Bundle();
				bundle.putParcelable("model", meeting);

				intent.putExtra("isDraf", false);
				intent.putExtras(bundle);
				jumpActivity(intent);

				break;

			case 2: // 删除

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除会议");
				builder.setMessage("删除该会议？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						ImsMeetingDetail meeting = (ImsMeetingDetail) object;
						deleteMeeting(meeting);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();

				break;
			case 3: // 退回原因
				ImsMeetingDetail meetingReason = (ImsMeetingDetail) object;

				Intent intentReason = new Intent(getActivity(), MeetingReturnReasonActivity.class);
				intentReason.putExtra("meetingid", meetingReason.base_Id);
				intentReason.putExtra("verifytime", meetingReason.audit_Time);
				intentReason.putExtra("verifyopinion", meetingReason.audit_Opinion);
				jumpActivity(intentReason);

				break;
			}
		}
	};

	private void deleteMeeting(final ImsMeetingDetail imsMeeting) {

		String SSID = m_application.m_szSessionId;
		String meetingId = imsMeeting.base_Id;
		Call<Object> call = UtilHttpRequest.getIMeetingResources().deleteMeeting(meetingId, SSID);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {

				String ret = map.get("ret");
				if (ret != null && ret.equals("ok")) {
					// The offset drops by one only when the row was in the list, so the next page
					// starts at the right row after the deleted meeting shifts the rest up. For
					// example, 16 loaded with one deleted gives 15.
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
				// The list is redrawn for every outcome, including the error messages.
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String code) {

				toast("删除会议失败！");
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Unregisters the adapter from the event bus when the fragment is torn down.
		m_adapter.unregisterEventBus();
	}
}

/*
 * Shows the user's meetings as a pull-to-refresh list, fetched over HTTP in pages of eight rows
 * starting at an offset that grows by each page's size. Pulling down resets the offset and sets a
 * refresh flag so the next successful response clears the list before appending; pulling up
 * requests the next page from the current offset. Tapping a row opens a detail screen or a
 * management screen depending on its status. An event-bus subscriber swaps in updated meetings by
 * ID, and a packet handler appends meetings that arrive as command packets.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 会议管理列表
 */

public class MeetingManageListActivity extends BaseActivity{
	private PullRefreshListView m_listMyMeeting;
	private MyAdapter m_adapter;
	private List<ImsMeeting> m_data;
	private MyApplication m_application;
	/**
	 * Offset of the next page; setRefresh resets it to 0 and each successful page advances it by
	 * the number of rows appended.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size; setMore disables pull-up loading when a page returns fewer rows than this.
	 */
	private int m_nRowCount = 8;
	/**
	 * Starts true so the first load clears the list; onSuccess clears it after clearing m_data.
	 */
	private boolean m_isRefresh = true;

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_ticket;
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);

		setTitle("会议管理");
		m_data = new ArrayList<ImsMeeting>();

		m_application = ((MyApplication) this.getApplication());

		m_adapter = new MyAdapter(this);

		m_listMyMeeting
				.setOnPullListener(new PullRefreshListView.OnPullListener() {

					@Override
					public void onRefresh() {
						setRefresh();
					}

					@Override
					public void onLoad() {
						// Clearing the flag makes the next success append to m_data instead of
						// replacing it, continuing from the current offset.
						m_isRefresh = false;
						loadData();
					}
				});

		m_listMyMeeting.setAdapter(m_adapter);

		m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Status 0 rows, which getView labels as awaiting review, open the detail screen
				// in manage mode; any other status opens the management screen with the meeting
				// passed as a Parcelable.
				ImsMeeting meeting = m_data.get(position);
				if (meeting.m_ulStatus == 0) {
					Intent intent = new Intent(MeetingManageListActivity.this, MeetingDetailActivity.class);
					intent.putExtra("meetingid", meeting.m_ulMeetingID);
					intent.putExtra("manage", true);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				else {
					Intent intent = new Intent(MeetingManageListActivity.this, MeetingManageActivity.class);
					intent.putExtra("meetingid", meeting.m_ulMeetingID);
					Bundle bundle = new Bundle();
					bundle.putParcelable("meeting", meeting);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}

	@Subscribe
	public void onEventMainThread(ImsMeeting imsMeeting) {
		// Only the first row with the same meeting ID is replaced; an event whose ID is not listed
		// changes nothing, so this never adds rows.
		for (int i = 0; i < m_data.size(); i++) {
			ImsMeeting meeting = m_data.get(i);
			if (meeting.m_ulMeetingID == imsMeeting.m_ulMeetingID) {
				m_data.set(i, imsMeeting);
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void loadData() {
		GetMeetingTicketList();
	}

	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		// Any other namespace and command pair is ignored.
		if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_MY_MEETING_LIST")) {
			OnFetchMyMeeting(InCmdPacket);
		}
	}

	private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
		String ret = InCmdPacket.GetAttrib("ret");
		// A "ret" of "empty" adds nothing; otherwise the packet becomes one meeting appended to
		// the end, so each packet adds at most one row.
		if (!ret.equals("empty")) {
			ImsMeeting imsMeeting = new ImsMeeting();
			m_application.m_IMCImpl.PopCmdPacketToImsMeeting(InCmdPacket, imsMeeting);
			m_data.add(imsMeeting);
			m_adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_data.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads m_data by position rather than calling getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row and caches its views in a holder only when there is no recycled view;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_meeting_item, null);
				holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
				holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
				holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
				holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImsMeeting imsMeeting = m_data.get(position);
			holder.m_textMeetingName.setText(imsMeeting.m_szName);
			// The province and city suffixes 省 and 市 are stripped before joining, so "X省" and "Y市"
			// become "XY", then a space and the start time.
			holder.m_textAddressTime.setText(imsMeeting.m_szProvince.replace("省", "") + imsMeeting.m_szCity.replace("市", "") + " " + CMTool.getUnyearTime(imsMeeting.m_ulStartTime));
			if (imsMeeting.m_ulStatus == 0) {
				holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
				holder.m_textDownTime.setText("待审核");
			}
			else {
				// When the ticket deadline check is true the row shows a red closed label;
				// otherwise it shows the remaining time in green.
				if (CMTool.getCompareToTime(imsMeeting.m_ulTicketOverTime)) {
					holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
					holder.m_textDownTime.setText("报名结束");
				} else {
					holder.m_textDownTime.setText(CMTool.getDifferDayTime(imsMeeting.m_ulTicketOverTime));
					holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
				}
			}

			String szPic = m_data.get(position).m_szBanner.trim();

			// The placeholder is set first so a recycled row never keeps the previous row's image
			// while loading or when there is no banner.
			holder.m_imageMeeting.setImageResource(R.mipmap.image_load);

			if (!"".equals(szPic)) {
				String szSrcPic = m_application.GetUrlImage(szPic,
						CMTool.dip2px(120), CMTool.dip2px(80));
				holder.m_imageMeeting.setTag(szSrcPic);

				if (!TextUtils.isEmpty(szSrcPic)) {
					try {
						ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szSrcPic);
					} catch (Exception ex) {
						holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
					}
				}
			} else {
				holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
			}

			return convertView;
		}

		private final class ViewHolder {
			public TextView m_textMeetingName;
			public TextView m_textAddressTime;
			public TextView m_textDownTime;
			public ImageView m_imageMeeting;
		}
	}

	private void setRefresh() {
		m_nStartRow = 0;
		m_isRefresh = true;
		GetMeetingTicketList();
	}

	private void onRefreshComplete() {
		// All three completion calls run so whichever gesture started the request, pull-down or
		// pull-up, has its indicator stopped.
		m_listMyMeeting.setRefreshing(false);
		m_listMyMeeting.onRefreshComplete();
		m_listMyMeeting.onLoadComplete();
	}

	/**
	 * 获取我的会议列表
	 */
	private void GetMeetingTicketList() {
		String szSSID = MyApplication.m_szSessionId;
		Call<Object> call = UtilHttpRequest.getIMeetingResource().GetMyMeetingList(m_nStartRow, m_nRowCount, szSSID);

		UtilModel.FetchList(MeetingManageListActivity.this, call,
				new ResultArrayCallBackNew() {
					@Override
					public void onSuccess(ArrayList jsonArray) {
						List<ImsMeeting> list = ImsMeeting.parse(jsonArray);
						// Clearing happens before the new page is appended, so a refresh replaces
						// the whole list with the first page.
						if (m_isRefresh) {
							m_isRefresh = false;
							m_data.clear();
						}
						onRefreshComplete();
						// With a page size of 8, a page of 8 rows keeps pull-up enabled, while a
						// page of 5 turns it off.
						setMore(list);
						if (!StringUtils.isEmpty(list)) {
							m_data.addAll(list);
							// After two full pages m_nStartRow is 16, so the next pull-up requests
							// rows starting at 16.
							m_nStartRow += list.size();
						}
						m_adapter.notifyDataSetChanged();
						updateSuccessView();
					}

					@Override
					public void onFailure(String errorMessage) {
						onRefreshComplete();
						updateSuccessView();
						// An error message equal to Cmd.HttpResultEmpty means no rows: at offset 0
						// the list is emptied, and at any offset further loading is turned off.
						if (errorMessage != null
								&& errorMessage.equals(String
								.valueOf(Cmd.HttpResultEmpty))) {
							if (m_nStartRow == 0) {
								m_data.clear();
								m_adapter.notifyDataSetChanged();
							}

							// 到底
							m_listMyMeeting.setHasMoreData(false);
							m_listMyMeeting.setPullLoadEnabled(false);
						}
					}
				});
	}

	private void setMore(List result) {
		// A null page marks more data available but leaves the pull-load setting as it was.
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
}

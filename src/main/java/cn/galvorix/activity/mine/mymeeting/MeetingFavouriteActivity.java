/*
 * Shows the signed-in user's favourite meetings as a paged, pull-to-refresh list and lets the user
 * remove them. Each page is fetched over HTTP from offset m_nStartRow, and every meeting is
 * wrapped in an ImsMeetingMark whose m_bSelected flag drives multi-delete. m_data is shared by the
 * adapter, the click and dialog handlers, the network callbacks and the EventBus subscriber, so
 * every change to it is followed by notifyDataSetChanged. Delete mode is not a flag: the
 * visibility of m_layoutDel decides whether rows show checkboxes. Each removal also lowers
 * m_nStartRow by one so the next page request starts right after the last row still shown.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.model.ImsMeetingMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 类描述:我的收藏
 */
public class MeetingFavouriteActivity extends BaseActivity {

    /**
     * Backing list for the adapter; each entry pairs a meeting with its m_bSelected checkbox
     * state.
     */
    private List<ImsMeetingMark> m_data;

    private TextView m_btnAllDelete;
    private TextView m_btnDelete;
    private TextView m_btnCancle;
    /**
     * Its visibility is the delete-mode switch: getView shows row checkboxes only while this
     * layout is VISIBLE.
     */
    private RelativeLayout m_layoutDel;
    private MyApplication m_application;
    /**
     * Grows by the size of each returned page, is reset to 0 on refresh and drops by one per
     * removed row. For example, two full pages give 16; one delete makes it 15, so the next load
     * asks from row 15.
     */
    private int m_nStartRow = 0;            //起始索引
    /**
     * A page shorter than this count is taken as the end of the list and disables load-more.
     */
    private int m_nRowCount = 8;            //每页加载数据数量
    private PullRefreshListView m_listMeetingTicket;
    private MyAdapter m_adapter;
    /**
     * Set when a detail screen is opened; onResume only resets it.
     */
    private boolean m_bNext;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meetin_favorite;
    }

    @Override
    protected void initVariables() {
        if (m_data == null)
            m_data = new ArrayList<ImsMeetingMark>();

        m_application = (MyApplication) getApplication();
        // The adapter reads m_data directly, so the list must exist before the adapter is created
        // here.
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMeetingTicket = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        setShowRight1Image(true);
        // The right title icon calls action_Right1Image, which enters delete mode.
        setResourceRight1Image(R.mipmap.title_delete);
        setTitle("我的收藏");

        /*删除view*/
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);
        // Refresh restarts paging at row 0, while load continues from the current m_nStartRow.
        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                onReflash();
            }

            @Override
            public void onLoad() {
                load();
            }
        });

        m_listMeetingTicket.setAdapter(m_adapter);
        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes m_data directly; the meeting's base_Id goes to the
                // detail screen as "meetingbaseid" with request code 10.
                ImsMeetingMark meetingMark = m_data.get(position);
                Intent intent = new Intent(MeetingFavouriteActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingbaseid", meetingMark.m_imsMeeting.base_Id);
                startActivityForResult(intent, 10);
                m_bNext = true;
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        /*长按删除*/
        m_listMeetingTicket.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                builder.setTitle("删除收藏");
                builder.setMessage("删除该收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImsMeetingMark meeting = m_data.get(position);
                        final String meetingId = meeting.m_imsMeeting.base_Id;
                        /*请求删除收藏方法*/
                        DeleteMeetingFavourite(meetingId);
                        m_data.remove(meeting);
                        m_adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
                return true;
            }
        });

        /*全部删除*/
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list only a toast is shown and no dialog opens.
                if (m_data.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One delete request is sent per entry; the list is not changed here,
                            // because each success callback removes its own row by id.
                            for (int i = 0; i < m_data.size(); i++) {
                                DeleteMeetingFavourite(m_data.get(i).m_imsMeeting.base_Id);
                            }
                        }
                    });
                    // Every row is marked selected before the dialog appears, so ticked checkboxes
                    // show which rows will go. The negative button and the cancel listener both
                    // clear the marks again.
                    for (int i = 0; i < m_data.size(); i++) {
                        m_data.get(i).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < m_data.size(); i++) {
                                m_data.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Covers closing the dialog with back or an outside touch, which does not go
                    // through the negative button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < m_data.size(); i++) {
                                m_data.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });

        /*多选删除*/
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the selected rows so that an empty selection gets a toast instead of a
                // dialog.
                int nNumber = 0;
                for (int i = 0; i < m_data.size(); i++) {
                    boolean bSelect = m_data.get(i).m_bSelected;
                    if (bSelect) {
                        nNumber += 1;
                    }
                }
                if (nNumber == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests are sent only for selected rows; the rows themselves are
                            // removed one by one in the success callbacks.
                            for (int i = 0; i < m_data.size(); i++) {
                                if (m_data.get(i).m_bSelected) {
                                    DeleteMeetingFavourite(m_data.get(i).m_imsMeeting.base_Id);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        /*删除取消*/
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving delete mode; the refresh makes getView hide and uncheck every checkbox.
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /*请求删除收藏方法*/
    private void DeleteMeetingFavourite(final String meetingId) {
        String szSSID = MyApplication.m_szSessionId;
        Call<Object> call = UtilHttpRequest.getIMeetingResources().
                DeleteFavourite(meetingId, szSSID);

        // The result comes back through ResultMapCallBack; the row is changed only in onSuccess.
        MeetingViewModel.DeleteFavourite(MeetingFavouriteActivity.this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // With more than one row left, the row matching meetingId is removed, the page
                // offset drops by one and delete mode is closed. With one or no rows left, the
                // list is cleared and the first page is fetched again from row 0.
                if (m_data.size() > 1) {
                    for (int i = 0; i < m_data.size(); i++) {
                        if (meetingId.equals(m_data.get(i).m_imsMeeting.base_Id)) {
                            m_data.remove(i);
                            m_nStartRow--;
                            m_layoutDel.setVisibility(View.GONE);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    m_data.clear();
                    RefreshMeetingTicketList();
                    m_adapter.notifyDataSetChanged();
                }
                toast("删除成功");
            }

            // Failures show nothing and leave m_data as it is.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        // Works only when rows exist; confirming clears the local list and sends no server
        // request.
        if (m_data.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("删除收藏");
            builder.setMessage("删除该收藏？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create();
            builder.show();
        }

    }


    @Override
    public void action_Right1Image(View v) {
        // Enters delete mode; the refresh makes getView show the checkboxes.
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bNext) {
            m_bNext = false;
        }
    }

    /**
     * EventBus subscriber for ImsMeetingDetail. It removes only the first row with the same
     * base_Id, lowers the page offset to match, and ignores a null event or a null id.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingDetail meeting) {
        if (meeting != null && meeting.base_Id != null) {
            for (int i = 0; i < m_data.size(); i++) {
                ImsMeetingMark imsMeeting = m_data.get(i);
                if (meeting.base_Id.equals(imsMeeting.m_imsMeeting.base_Id)) {
                    m_data.remove(imsMeeting);
                    m_nStartRow--;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // The first fetch uses m_nStartRow, which is still 0 at this point.
        GetMeetingTicketList();
    }

    /**
     * Only packets with namespace XNS_IM and command FETCH_FAVORITE_MEETING_LIST are handled; all
     * others are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_FAVORITE_MEETING_LIST")) {
                OnFetchMeetingTciket(InCmdPacket);
            }
        }
    }

    /**
     * 接收收到获取参会票列表
     */
    private void OnFetchMeetingTciket(CmdPacket InCmdPacket) {
        // Fills a new mark from the packet and appends it without refreshing the adapter or moving
        // m_nStartRow.
        ImsMeetingMark imsMeeting = new ImsMeetingMark();
        m_application.m_IMCImpl.PopCmdPacketToImsMeeting(InCmdPacket, imsMeeting.m_imsMeeting);
        m_data.add(imsMeeting);
    }

    /**
     * 刷新会议列表
     */
    private void RefreshMeetingTicketList() {
        onReflash();
    }

    public void onReflash() {
        // Resetting the offset first makes the callback treat the response as the first page.
        m_nStartRow = 0;
        GetMeetingTicketList();
    }

    public void load() {
        GetMeetingTicketList();
    }

    /*获取我的收藏会议列表*/
    private void GetMeetingTicketList() {
        String szSSID = MyApplication.m_szSessionId;

        Call<List<ImsMeeting>> call = UtilHttpRequest.getIMeetingResources()
                .GetMeetingFavoriteList(m_nStartRow, m_nRowCount, szSSID);

        MeetingViewModel.GetMeetingFavoriteList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The callback delivers a raw List, which is cast to meetings here.
                List<ImsMeeting> lists = (List<ImsMeeting>) list;

                // A first page replaces the old rows and turns load-more back on, since an earlier
                // short page may have turned it off.
                if (m_nStartRow == 0) {
                    m_data.clear();
                    m_listMeetingTicket.setHasMoreData(true);
                    m_listMeetingTicket.setPullLoadEnabled(true);
                }

                for (ImsMeeting meet : lists) {
                    ImsMeetingMark imsMeeting = new ImsMeetingMark();
                    imsMeeting.m_imsMeeting = meet;
                    m_data.add(imsMeeting);
                }

                // Worked example: from offset 0, a reply of 8 rows gives 8 and keeps load-more on;
                // a next reply of 3 gives 11, and because 3 is less than 8, load-more is switched
                // off.
                m_nStartRow += list.size();
                if (list.size() < m_nRowCount) {
                    m_listMeetingTicket.setHasMoreData(false);
                    m_listMeetingTicket.setPullLoadEnabled(false);
                }

                // Ends the pull indicator; the failure path does the same so the list never stays
                // stuck in a loading state.
                m_listMeetingTicket.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
                m_listMeetingTicket.onComplete();
            }
        });
    }

    /**
     * Inner adapter that reads the activity's m_data and m_layoutDel directly; the activity's
     * handlers use m_data by position instead of getItem.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: a row view is inflated once, and recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
                holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
                holder.m_cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);
                holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
                holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int currentPosition;
            currentPosition = position;

            // The listener is replaced on every bind before setChecked runs, so the state change
            // below writes to this position's entry rather than the recycled row's old one.
            // Outside delete mode, setChecked(false) can therefore clear this entry's selection.
            holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        m_data.get(currentPosition).m_bSelected = true;
                    } else {
                        m_data.get(currentPosition).m_bSelected = false;
                    }
                }
            });

            // In delete mode the checkbox shows the stored selection; otherwise it is unchecked
            // and hidden.
            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                holder.m_cbDelete.setVisibility(View.VISIBLE);
                holder.m_cbDelete.setChecked(m_data.get(position).m_bSelected);
            } else {
                holder.m_cbDelete.setChecked(false);
                holder.m_cbDelete.setVisibility(View.GONE);
            }

            holder.m_textMeetingName.setText(m_data.get(position).m_imsMeeting.base_Name);

            // 省 and 市 are stripped from the province and 市 from the city before comparing.
            // Province 北京市 and city 北京 both become 北京, so only the province is shown; otherwise
            // province and city are joined. The start time follows after "|".
            String szProvince = m_data.get(position).m_imsMeeting.province.replace("省", "").replace("市", "").trim();
            String szCity = m_data.get(position).m_imsMeeting.city.replace("市", "").trim();
            if (szProvince.equals(szCity)) {
                holder.m_textAddressTime.setText(m_data.get(position).m_imsMeeting.province +
                        "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(m_data.get(position).m_imsMeeting.startTime) / 1000));
            } else {
                holder.m_textAddressTime.setText(m_data.get(position).m_imsMeeting.province + m_data.get(position).m_imsMeeting.city +
                        "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(m_data.get(position).m_imsMeeting.startTime) / 1000));
            }

            // When CMTool.getCompareToTime is true for the ticket deadline, the label reads that
            // registration has ended in red; otherwise the remaining time is shown in green.
            if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_data.get(position).m_imsMeeting.ticketOvertime) / 1000)) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("报名结束");
            } else {
                holder.m_textDownTime.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(m_data.get(position).m_imsMeeting.ticketOvertime) / 1000));
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
            }

            // The placeholder is set first so a recycled row never shows the previous meeting's
            // banner while the new one loads.
            String szPic = m_data.get(position).m_imsMeeting.banner.trim();
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            if (!"".equals(szPic)) {
                // Asks the application for an image URL sized to 120×80 dp in pixels; the URL is
                // kept as the view's tag.
                szPic = m_application.GetUrlImage(szPic, CMTool.dip2px(120), CMTool.dip2px(80));
                holder.m_imageMeeting.setTag(szPic);
                if (!TextUtils.isEmpty(szPic))
                    ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szPic);
            } else {
                holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            }
            return convertView;
        }

        /**
         * Caches one row's child views so findViewById runs only when the row is inflated.
         */
        private final class ViewHolder {
            public TextView m_textMeetingName;
            public TextView m_textAddressTime;
            public TextView m_textDownTime;
            public ImageView m_imageMeeting;
            public CheckBox m_cbDelete;

        }
    }

}

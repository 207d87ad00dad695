/*
 * Shows a paged, searchable list of a meeting's members who have not yet signed in, and lets an
 * administrator tick several of them and sign them all in at once from the right title-bar action.
 * m_nStartRow is the paging cursor: a refresh resets it to 0 so that the next successful page
 * replaces m_data, and each loaded page moves it forward by that page's size. m_nRequestId tags
 * each list request so that only the newest response is applied while search text is changing.
 * Sign-in sends one request per ticked member, and a handler message then triggers a refresh.
 * Tapping a row opens the detail screen with that ticket.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyMeetingSiginListActivity extends BaseActivity {

    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeetingTicket> m_data;
    private EditText m_editSearch;
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    /**
     * Rebuilt from scratch on every right-button press, so it only ever holds the codes ticked at
     * that moment.
     */
    private ArrayList<String> m_listSelectID;
    /**
     * Offset of the next page to request, equal to the number of rows loaded since the last reset
     * to 0.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page shorter than this ends paging in setMore.
     */
    private int m_nRowCount = 30;
    /**
     * Search filter sent with every list request; an empty string means no filter.
     */
    private String m_szName = "";
    /**
     * Counter raised by each list request; callbacks whose captured id no longer matches it are
     * dropped.
     */
    private int m_nRequestId = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sigin_ticket;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initVariables() {
        // placeid is only used by the sign-in request, while meetingid is used by both the list
        // and sign-in requests.
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsMeetingTicket>();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_editSearch = (EditText) getViewById(R.id.edit_search);

        setTitle("管理员代签到");
        setShowRight1(true);
        setTvRight1("现场签到");

        // Pull-down restarts from offset 0; pull-up asks for the next page at the current offset.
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
                // The clicked position is used directly as the index into m_data, and the whole
                // ticket is passed on as a Parcelable.
                ImsMeetingTicket m_imsMeetingTicket = m_data.get(arg2);

                Intent intent = new Intent(MyMeetingSiginListActivity.this, MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", m_imsMeetingTicket);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every space, not just the leading and trailing ones, so "Li Ming" is
                // searched as "LiMing".
                String name = s.toString().trim().replace(" ", "");
                if (StringUtils.isEmpty(name)) {
                    m_szName = "";
                } else {
                    m_szName = name;
                }
                // Every edit restarts the list; the request-id check in GetMeetingSinginList keeps
                // a slow earlier response from overwriting a newer one.
                refreshList();
            }
        });

    }

    @Override
    public void action_Right1(View v) {

        // Collects the codes of ticked tickets in list order.
        m_listSelectID = new ArrayList<String>();
        for (int i = 0; i < m_data.size(); i++) {
            if (m_data.get(i).isCheck) {
                m_listSelectID.add(m_data.get(i).code);
            }
        }
        // Fires one request per code, and only the final index is marked last; with three
        // selected, indices 0 and 1 pass false and index 2 passes true.
        if (!StringUtils.isEmpty(m_listSelectID)) {
            for (int i = 0; i < m_listSelectID.size(); i++) {
                boolean isLastOne = false;
                if (i == m_listSelectID.size() - 1) {
                    isLastOne = true;
                }
                FetchSigninMeetingTicket(m_listSelectID.get(i), isLastOne);
            }
        } else {
            toast("请选择签到人员！");
        }
    }

    /**
     * The success toast and the refresh are tied to the last-submitted code. They run only if its
     * response reports success, whatever order the responses arrive in. Earlier codes show a toast
     * only on failure.
     */
    private void FetchSigninMeetingTicket(String code, final boolean islast) {
        String szSSID = m_application.m_szSessionId;
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().GetSigninMeetingTicket(szSSID, code, m_ulPlaceID, m_ulMeetingID);
        MeetingViewModel.GetSigninMeetingTicket(MyMeetingSiginListActivity.this, call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket model = (ImsMeetingTicket) obj;
                // A response whose ret is "Error" arrives through onSuccess but is still reported
                // as a failed sign-in.
                if (!StringUtils.isEmpty(model.ret) && model.ret.equals("Error")) {
                    toast("签到失败，信息有误！");
                } else {
                    if (islast) {
                        toast("签到成功！");
                        handler.sendEmptyMessage(100);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                // Only these three failure texts produce a toast; any other failure string is
                // silent.
                if (string.contains("creator_error")) {
                    toast("无法验证该活动门票！");
                } else if (string.contains("time_error")) {
                    toast("该活动门票已过期！");
                } else if (string.contains("Error")) {
                    toast("签到失败！");
                }
            }
        });
    }

    /**
     * Created in a field initializer, so it binds to the thread that builds the activity; message
     * 100 is the only one acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                refreshList();
            }
        }
    };

    /**
     * Resetting the offset to 0 makes the next successful response clear m_data before adding
     * rows.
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
     * Clears the refresh header and the load-more footer together, whichever gesture started the
     * request.
     */
    private void RefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    /**
     * Packets other than XNS_IM / FETCH_MEETING_PEOPLE are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_MEETING_PEOPLE")) {
            OnFetchMyMeeting(InCmdPacket);
        }
    }

    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        // For any ret other than "empty" this appends a newly constructed ticket with default
        // field values.
        if (!InCmdPacket.GetAttrib("ret").equals("empty")) {

            ImsMeetingTicket m_imsMeetingTicket = new ImsMeetingTicket();

            m_data.add(m_imsMeetingTicket);
            m_adapter.notifyDataSetChanged();
        }
    }

    private void GetMeetingSinginList() {
        // Pre-increment gives each call a fresh id. If "a" is typed and then "ab", the ids are 1
        // and 2, and a late response for 1 returns early.
        final int requestId = ++m_nRequestId;
        Call<List<ImsMeetingTicket>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingNoSinginMemberList(m_ulMeetingID, m_nStartRow, m_nRowCount, "0", m_szName);
        MeetingViewModel.FechMeetingSigninList(MyMeetingSiginListActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (requestId != m_nRequestId) {
                    return;
                }
                if (m_nStartRow == 0) {
                    m_data.clear();
                }
                m_data.addAll(list);
                if (!StringUtils.isEmpty(m_data)) {
                    // The count shown comes from the first row's count field, not from
                    // m_data.size().
                    setTitle("管理员代签到(" + m_data.get(0).count + ")");
                } else {
                    setTitle("管理员代签到");
                }
                setMore(list);
                // After pages of 30 and then 12 rows, the offset is 42.
                m_nStartRow += list.size();
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                if (requestId != m_nRequestId) {
                    return;
                }
                updateSuccessView();
                RefreshComplete();
                // An empty-result code on the first page empties the list; on a later page the
                // rows already loaded are kept.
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
     * A null page leaves more data flagged; a full page (30 or more) keeps pull-up enabled, and a
     * short page such as 12 disables it.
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

    /**
     * Reads m_data directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ImsMeetingTicket m_itemInfo = null;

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
            return m_data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView m_imageCheck;
            TextView m_textName;
            TextView m_textTime;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_meeting_sign_item, null);
            }

            // ViewHolder.get resolves the child views of the row, whether it is recycled or
            // freshly inflated.
            m_imageCheck = (ImageView) ViewHolder.get(convertView, R.id.image_check);
            m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
            m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);

            final ImsMeetingTicket m_imsMeetingTicket = m_data.get(position);

            // The listener is set again on every bind, so a recycled row toggles the ticket now at
            // its position rather than the one shown before.
            m_imageCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeState(m_imsMeetingTicket);
                }
            });

            m_textName.setText(m_imsMeetingTicket.base_Name);
            m_textTime.setText(m_imsMeetingTicket.mobile);
            // The checkbox image's selected state mirrors isCheck, which is the flag action_Right1
            // reads.
            m_imageCheck.setSelected(m_imsMeetingTicket.isCheck);

            return convertView;
        }

        /**
         * Flips the ticket's flag and redraws the list so the image state follows.
         */
        public void changeState(ImsMeetingTicket itemInfo) {
            itemInfo.isCheck = !itemInfo.isCheck;
            m_itemInfo = itemInfo;
            notifyDataSetChanged();
        }
    }

}

/*
 * Shows the user's meeting tickets in a pull-to-refresh list and handles signing in with them.
 * Intent extras pick a mode. The meeting mode lists one row per meeting through MyAdapter and
 * opens that meeting's detail. The other mode uses MyAdapters to show each ticket's status and
 * opens the ticket detail, or in sign-in mode starts a sign-in. Both adapters read the shared list
 * m_dataTicket: with a QR code number loadData fills it from a network fetch, otherwise each
 * adapter's getCount rebuilds it from the application's ticket cache, which loadData refreshes;
 * event-bus events call setRefresh to reload.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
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
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MeetingTicketActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * True for the meeting mode, read from the "meeting" extra; it picks the title, the attached
     * adapter and what a row click opens.
     */
    private boolean m_bIsMeeting;
    /**
     * Tells loadData whether to refetch the cached tickets even when the cache is not empty; it
     * starts true, setRefresh sets it true and a pull-up load sets it false.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Sign-in mode from the "sigin" extra; it overrides the title, makes row clicks start a
     * sign-in and makes MyAdapters rows show the holder's name and mobile.
     */
    private boolean m_bIsSigin = false;
    private PullRefreshListView m_listMeetingTicket;
    /**
     * Rows shown by whichever adapter is attached, and the list that click positions index into.
     * It is created in initViews, so neither adapter may be asked for its count before then.
     */
    private List<ImsMeetingTicket> m_dataTicket;
    private List<ImsMeeting> m_data;
    private MyAdapter m_adapter;
    private MyAdapters m_adapters;
    private long m_ulMeetingId;
    /**
     * QR code number from the intent; when set, tickets come from a fetch by this code and sign-in
     * uses it directly instead of opening the camera scanner.
     */
    private String m_szQrCodeNo;
    /**
     * Optional meeting base id that limits MyAdapters to the tickets of that one meeting when no
     * QR code number is given.
     */
    private String m_MeetingBaseId;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        // Missing boolean extras default to false, so an intent with no extras opens the plain
        // ticket list.
        m_bIsMeeting = getIntent().getBooleanExtra("meeting", false);
        m_bIsSigin = getIntent().getBooleanExtra("sigin", false);
        m_ulMeetingId = getIntent().getLongExtra("meetingid", -1);
        m_MeetingBaseId = getIntent().getStringExtra("meetingbaseid");
        m_szQrCodeNo = getIntent().getStringExtra("qrCodeNo");
        m_application = (MyApplication) getApplication();
        // Both adapters are built here, though initViews attaches only one of them.
        m_adapter = new MyAdapter(this);
        m_adapters = new MyAdapters(this);
    }

    /**
     * An ImsMeetingTicket event, such as the one FetchSigninByQrCode posts after a successful
     * sign-in, forces a reload so the new status shows.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingTicket imsMeetingTicket) {
        setRefresh();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMeetingTicket = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);

        // Both modes start with an empty list; only the plain ticket list also sets the screen
        // background.
        if (m_bIsMeeting) {
            m_textTitle.setText("我参与的会议");
            m_dataTicket = new ArrayList<>();
        } else {
            m_textTitle.setText("会议门票");
            m_dataTicket = new ArrayList<>();
            getViewById(R.id.layout_ticket).setBackgroundColor(getResources().getColor(R.color.background_color));
        }
        // Sign-in mode overrides the title set above: one title when a QR code number was passed,
        // and a scan-to-sign-in title when it was not.
        if (m_bIsSigin) {
            if (!StringUtils.isEmpty(m_szQrCodeNo)) {
                m_textTitle.setText("签到");
            } else {
                m_textTitle.setText("扫码签到");
            }
        }

        if (m_bIsMeeting) {
            m_listMeetingTicket.setAdapter(m_adapter);
        } else {
            m_listMeetingTicket.setAdapter(m_adapters);
        }

        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In sign-in mode the checks run in the same order as the status badge in
                // MyAdapters.getView. The signed-and-ended case must come first because it shares
                // the end-time check with the expired case, so a signed ticket whose meeting has
                // ended toasts completed, not expired. Only a signed ticket or one with audit
                // status 1 reaches onSignin; status 2 toasts rejected and any other status asks
                // the user to wait for review.
                if (m_bIsSigin) {
                    final ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);
                    if (imsMeetingTicket.isSignin == 1 && CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeetingTicket.meeting.endTime) / 1000)) {
                        toast("门票已完成！");
                    } else if (CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeetingTicket.meeting.endTime) / 1000)) {
                        toast("门票已过期！");
                    } else if (imsMeetingTicket.isSignin == 1) {
                        onSignin(imsMeetingTicket);
                    } else if (imsMeetingTicket.audit_Status == 1) {
                        onSignin(imsMeetingTicket);
                    } else if (imsMeetingTicket.audit_Status == 2) {
                        toast("门票已拒绝！");
                    } else {
                        toast("请等待审核！");
                    }
                } else if (m_bIsMeeting) {
                    ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);
                    Intent intent = new Intent(MeetingTicketActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", imsMeetingTicket.meeting.base_Id);
                    jumpActivity(intent);
                } else {
                    // The plain list hands the whole ticket as a Parcelable to the ticket detail
                    // screen.
                    final ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);
                    Intent intent = new Intent(MeetingTicketActivity.this, MeetingTicketDetailActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putParcelable("meetingticket",imsMeetingTicket);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });
        // Pull-down forces a refetch. Pull-up clears m_bIsRefresh, so loadData refetches the
        // cached tickets only when the cache is empty; the list is never paged.
        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                loadData();
            }
        });
    }


    /**
     * Signs the ticket in with a scanned or passed code through the meeting API, using the session
     * id held by MyApplication. A response whose ret is empty or anything but "Error" counts as
     * success. An "Error" response becomes a toast chosen by its error text, and an unrecognised
     * error gets a generic network message.
     */
    private void FetchSigninByQrCode(String code, String zsPlaceID, String szTicketID) {
        String szSSID = MyApplication.m_szSessionId;
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().OnSigninByQrCode(szSSID, code, zsPlaceID, szTicketID);
        MeetingViewModel.GetSigninMeetingTicket(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                ImsMeetingTicket model = (ImsMeetingTicket) result;
                if (StringUtils.isEmpty(model.ret)
                        || !model.ret.equals("Error")) {
                    // Posts the ticket as the event type that onEventMainThread(ImsMeetingTicket)
                    // handles, so subscribers can reload before the result screen opens.
                    EventBus.getDefault().post(model);
                    FetchMeetingTicket(model);
                } else {
                    if (model.error.equals("Code Null Error")) {
                        toast("二维码异常,请重试");
                    } else if (model.error.equals("TicketId Null Error") || model.error.equals("Ticket Error")) {
                        toast("门票异常,请重试");
                    } else if (model.error.equals("Code Error")) {
                        toast("二维码无效,请重试");
                    } else {
                        toast("网络异常,请稍后重试");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // A null message shows nothing. The checks are substring matches taken in order
                // and the first match picks the toast; for example a message containing
                // "time_error" shows the expired-ticket toast.
                if (message != null) {
                    if (message.contains("creator_error")) {
                        toast("无法扫描该活动门票！");
                    } else if (message.contains("time_error")) {
                        toast("该活动门票已过期！");
                    } else if (message.contains("Error")) {
                        toast("签到失败！");
                    } else if (message.contains("Code Error")) {
                        toast("读取门票失败！");
                    } else {
                        toast("服务器异常！");
                    }
                }
            }
        });
    }

    /**
     * Opens MeetingCodeSignActivity with the signed ticket's holder details, ticket id and
     * creation time, passing empty meeting and place ids; it fetches nothing itself.
     */
    private void FetchMeetingTicket(ImsMeetingTicket imsMeetingTicket) {
        Intent intent = new Intent(MeetingTicketActivity.this, MeetingCodeSignActivity.class);
        intent.putExtra("name", imsMeetingTicket.base_Name);
        intent.putExtra("mobile", imsMeetingTicket.mobile);
        intent.putExtra("email", imsMeetingTicket.email);
        intent.putExtra("other", imsMeetingTicket.other);
        intent.putExtra("ticketid", imsMeetingTicket.base_Id);
        intent.putExtra("addtime", imsMeetingTicket.base_CreateTime);
        intent.putExtra("meetingid", "");
        intent.putExtra("placeid", "");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * With a QR code number from the intent, the ticket is signed in at once with an empty place
     * id. Without one, the camera scanner is opened for this ticket with place id "0".
     */
    private void onSignin(final ImsMeetingTicket ticket) {
        if (!StringUtils.isEmpty(m_szQrCodeNo)) {
            FetchSigninByQrCode(m_szQrCodeNo, "", ticket.base_Id);
        } else {


            // Both callbacks act the same way because each asks AndPermission for the actual
            // camera state instead of relying on which callback ran. If the permission is granted
            // the scanner opens; if it is always denied the settings dialog shows; otherwise a
            // toast appears.
            PermissionRequest.getPermissionUtil().requestCam(MeetingTicketActivity.this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List grantPermissions) {

                    if (AndPermission.hasPermission(MeetingTicketActivity.this, Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(MeetingTicketActivity.this, MyScanCodeActivity.class);
                        intent.putExtra("ticketid", ticket.base_Id);
                        intent.putExtra("placeid", "0");
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketActivity.this, grantPermissions)) {
                        AndPermission.defaultSettingDialog(MeetingTicketActivity.this)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                .setPositiveButton("去设置")
                                .show();
                    } else {
                        CMTool.toast("您拒绝了打开摄像头的权限");
                    }

                }

                @Override
                public void onFailure(List grantPermissions) {
                    //拒绝授权做的事情
                    if (AndPermission.hasPermission(MeetingTicketActivity.this, Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(MeetingTicketActivity.this, MyScanCodeActivity.class);
                        intent.putExtra("ticketid", ticket.base_Id);
                        intent.putExtra("placeid", "0");
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketActivity.this, grantPermissions)) {
                        AndPermission.defaultSettingDialog(MeetingTicketActivity.this)
                                .setTitle("权限申请失败")
                                .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                .setPositiveButton("去设置")
                                .show();
                    } else {
                        CMTool.toast("您拒绝了打开摄像头的权限");
                    }
                }
            });
        }
    }

    /**
     * Marks the next load as a forced refetch; pull-down and all three event handlers use it.
     */
    private void setRefresh() {
        m_bIsRefresh = true;
        loadData();
    }


    @Override
    protected void loadData() {
        // With a QR code number, the tickets for that code are fetched on every load and replace
        // m_dataTicket. The list is then marked as having no more data.
        if (!StringUtils.isEmpty(m_szQrCodeNo)) {
            Call<List<ImsMeetingTicket>> call = UtilHttpRequest.getIMeetingResources().FetchMeetingTicketByMeeting(m_szQrCodeNo, MyApplication.m_szSessionId);
            MeetingViewModel.FetchMeetingTicket(call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    m_dataTicket.clear();
                    m_dataTicket.addAll(list);
                    updateSuccessView();
                    m_listMeetingTicket.onComplete();
                    m_listMeetingTicket.setHasMoreData(false);
                    if (m_bIsMeeting) {
                        m_adapter.notifyDataSetChanged();
                    } else {
                        m_adapters.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // On failure m_dataTicket is left unchanged and the pull-to-refresh state is
                    // completed.
                    updateSuccessView();
                    if (!message.equals("Empty")) {
                        updateSuccessView();
                    }
                    m_listMeetingTicket.onComplete();
                }
            });
        } else {
            // Without a code, the application cache is the source, and it is refetched only when
            // it is empty or a refresh was requested; otherwise the pull just ends. The success
            // path never touches m_dataTicket: notifying the adapter makes its getCount rebuild
            // the rows from the refreshed cache.
            if (m_application.m_IMCImpl.GetMeetingTicket().size() == 0 || m_bIsRefresh) {
                m_application.m_IMCImpl.FetchMeetingTicket(new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List list) {
                        updateSuccessView();
                        m_listMeetingTicket.onComplete();
                        m_listMeetingTicket.setHasMoreData(false);
                        if (m_bIsMeeting) {
                            m_adapter.notifyDataSetChanged();
                        } else {
                            m_adapters.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        updateSuccessView();
                        if (!message.equals("Empty")) {
                            updateSuccessView();
                        }
                        m_listMeetingTicket.onComplete();
                    }
                });
            } else {
                m_listMeetingTicket.onComplete();
                m_listMeetingTicket.setHasMoreData(false);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        // Only message "100" triggers a reload; other EventBaseModel messages are ignored.
        if (eventBaseModel.getMsg().equals("100")) {
            setRefresh();
        }
    }


    @Subscribe
    public void onEventMainThread(ImsMeeting imsMeeting) {
        // Only meetings flagged as changed cause a reload.
        if (imsMeeting.m_bIsChange) {
            setRefresh();
        }
    }

    /**
     * Row adapter for the meeting mode, one row per meeting, showing its name, place and start
     * time, price, registration deadline and banner.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Merges the cache into m_dataTicket on every call. It adds each cached ticket whose
         * meeting base id is not already listed, so a meeting appears once however many tickets it
         * has. Example: cached tickets A and B for meeting 7 and C for meeting 9, with an empty
         * list, give A then C and a count of 2. Rows are only added here, never removed.
         */
        @Override
        public int getCount() {
            // Add cached tickets whose meeting is not listed yet
            for (ImsMeetingTicket imsMeetingTickets : m_application.m_IMCImpl.GetMeetingTicket()) {
                boolean isAdd = true;
                for (ImsMeetingTicket imsMeeting : m_dataTicket) {
                    if (imsMeetingTickets.meeting.base_Id.equals(imsMeeting.meeting.base_Id)) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    m_dataTicket.add(imsMeetingTickets);
                }
            }
            return m_dataTicket.size();
        }

        /**
         * Items and ids are not used by this screen; the click handler reads m_dataTicket
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
            }

            TextView m_textMeetingName = ViewHolder.get(convertView, R.id.text_meeting_title);
            TextView m_textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);
            TextView m_textDownTime = ViewHolder.get(convertView, R.id.text_downtime);
            ImageView m_imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);
            TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
            ImsMeetingTicket imsMeeting = m_dataTicket.get(position);
            m_textMeetingName.setText(imsMeeting.meeting.base_Name);

            // Province and city are compared after their province and city suffixes are dropped,
            // so the same name is not shown twice. Example: "北京市" and "北京市" both become "北京", and
            // the row shows "北京市|" plus the start time. "广东省" and "广州市" become "广东" and "广州", so
            // the row shows both names.
            String province = imsMeeting.meeting.province.replace("省", "").replace("市", "").trim();
            String city = imsMeeting.meeting.city.replace("市", "").trim();

            if (province.equals(city)) {
                m_textAddressTime.setText(imsMeeting.meeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.meeting.startTime) / 1000));
            } else {
                m_textAddressTime.setText(imsMeeting.meeting.province + imsMeeting.meeting.city + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.meeting.startTime) / 1000));
            }
            // A price counts as paid unless it is empty, contains the free marker or equals "0".
            if (!StringUtils.isEmpty(imsMeeting.meeting.ticketPrice)) {
                if (!imsMeeting.meeting.ticketPrice.contains("免费")
                        && !imsMeeting.meeting.ticketPrice.equals("0")) {
                    m_textPrice.setText("收费");
                } else {
                    m_textPrice.setText("免费");
                }
            } else {
                m_textPrice.setText("免费");
            }

            // Both branches set text and colour because rows are recycled. Once the ticket
            // deadline check passes, the row shows a red ended label; otherwise it shows the blue
            // remaining-time text from getDifferDayTime.
            if (CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeeting.meeting.ticketOvertime) / 1000)) {
                m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                m_textDownTime.setText("报名结束");
            } else {
                m_textDownTime.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(imsMeeting.meeting.ticketOvertime) / 1000));
                m_textDownTime.setTextColor(getResources().getColor(R.color.blue));
            }
            // A blank banner falls back to the placeholder so a recycled row does not keep another
            // meeting's image; otherwise the image URL is requested at 120 by 80 dp.
            String szPic = imsMeeting.meeting.banner.trim();
            if (!"".equals(szPic)) {
                String szSrcPic = m_application.GetUrlImage(szPic, CMTool.dip2px(120), CMTool.dip2px(80));
                ImageLoaderUtil.defaultImage(m_imageMeeting, szSrcPic);
            } else {
                m_imageMeeting.setImageResource(R.mipmap.image_load);
            }
            return convertView;
        }

    }

    /**
     * Row adapter for the plain and sign-in ticket lists, showing each ticket's meeting, its place
     * or holder, its start time and a status badge.
     */
    public class MyAdapters extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolders holder = null;

        public MyAdapters(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Without a QR code number, m_dataTicket is rebuilt from the cache on every count. When
         * m_MeetingBaseId is set, only tickets whose meeting base id equals it are kept; otherwise
         * all cached tickets are kept. With a code, the list fetched by loadData is left as it is.
         */
        @Override
        public int getCount() {

            if (StringUtils.isEmpty(m_szQrCodeNo)) {
                m_dataTicket.clear();
                if (!TextUtils.isEmpty(m_MeetingBaseId)) {
                    for (ImsMeetingTicket imsMeetingTicket : m_application.m_IMCImpl.GetMeetingTicket()) {
                        if (imsMeetingTicket.meeting.base_Id.equals(m_MeetingBaseId)) {
                            m_dataTicket.add(imsMeetingTicket);
                        }
                    }
                } else {
                    m_dataTicket.addAll(m_application.m_IMCImpl.GetMeetingTicket());
                }
            }
            return m_dataTicket.size();
        }

        @Override
        public Object getItem(int position) {
            return m_dataTicket.get(position);
        }

        /**
         * Uses the ticket's m_ulTicketMeetingID as the row id.
         */
        @Override
        public long getItemId(int position) {
            return m_dataTicket.get(position).m_ulTicketMeetingID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder field is reset on each call and only refers to the current row's holder,
            // which is stored on the view's tag when the row is first inflated.
            holder = null;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = mInflater.inflate(R.layout.view_meeting_list_item, null);
                holder.m_textMeetingTitle = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddress = (TextView) convertView.findViewById(R.id.text_address);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTicket = (TextView) convertView.findViewById(R.id.text_ticket);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            ImsMeetingTicket imsMeetingTicket = m_dataTicket.get(position);
            // Null meeting names and addresses are replaced with empty strings on the ticket's
            // meeting object itself, so anything else holding that ticket sees the change.
            imsMeetingTicket.meeting.base_Name = imsMeetingTicket.meeting.base_Name == null ? "" : imsMeetingTicket.meeting.base_Name;
            imsMeetingTicket.meeting.address = imsMeetingTicket.meeting.address == null ? "" : imsMeetingTicket.meeting.address;
            // In sign-in mode the row shows the holder's name and mobile in place of the meeting
            // address; the shared ticket that other screens read keeps its address.
            String szAddress = imsMeetingTicket.meeting.address;
            if (m_bIsSigin) {
                szAddress = "姓名：" + imsMeetingTicket.base_Name + "  |  手机号：" + imsMeetingTicket.mobile;
            }
            holder.m_textMeetingTitle.setText(imsMeetingTicket.meeting.base_Name);
            holder.m_textAddress.setText(szAddress);
            holder.m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(imsMeetingTicket.meeting.startTime) / 1000));
            // The badge follows the same order as the sign-in click checks: completed, expired,
            // signed in, take the ticket now for audit status 1, rejected for status 2, otherwise
            // awaiting review. Each branch sets both the text and the background because rows are
            // recycled.
            if (imsMeetingTicket.isSignin == 1 && CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeetingTicket.meeting.endTime) / 1000)) {
                holder.m_textTicket.setText("已完成");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (CMTool.getCompareToTime(CMTool.getFormatedTimes(imsMeetingTicket.meeting.endTime) / 1000)) {
                holder.m_textTicket.setText("过期票券");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_expired);
            } else if (imsMeetingTicket.isSignin == 1) {
                holder.m_textTicket.setText("已签到");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (imsMeetingTicket.audit_Status == 1) {
                holder.m_textTicket.setText("马上取票");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (imsMeetingTicket.audit_Status == 2) {
                holder.m_textTicket.setText("审核拒绝");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_regect);
            } else {
                holder.m_textTicket.setText("等待审核");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_verify);
            }
            return convertView;
        }

        /**
         * Caches the four text views of a row so that recycled rows skip the view lookups.
         */
        public class ViewHolders {
            public TextView m_textMeetingTitle;
            public TextView m_textAddress;
            public TextView m_textTime;
            public TextView m_textTicket;
        }

    }


}

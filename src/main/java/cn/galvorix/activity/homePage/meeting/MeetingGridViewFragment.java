/*
 * Shows the first page of a meeting's feature grid and sends each tap to the matching screen.
 * initVariables reads the meeting detail from the fragment arguments and builds one GridItem per
 * label and icon pair. initViews binds those items to the grid through MyGridAdapter, and the item
 * listener passes the tapped label to onClick, which picks a target by comparing that text. The
 * item list and the meeting detail are shared by the adapter and the click path, so initVariables
 * must run before initViews. Seventeen items are built, but only the first eight are shown.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.SearchGroupInfoActivity;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.VoteActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketActivity;
import cn.galvorix.activity.mine.mymeeting.MyCardsActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.GridItem;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.Cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * full gridview主页
 *
 */
public class MeetingGridViewFragment extends BaseFragment {
    private GridView m_GridView;
    private List<GridItem> m_list;
    private MyGridAdapter m_adapter;
    private MyApplication m_application;

    /**
     * Icons are paired by index with m_nameM, so both arrays must keep the same order.
     * initVariables reads m_imageM[i] for every index of m_nameM, so this array must be at least
     * as long.
     */
    private int[] m_imageM = {
            R.mipmap.pic_meeting_ticket, R.mipmap.pic_meeting_qiandao, R.mipmap.pic_meeting_draw, R.mipmap.pic_meeting_group, R.mipmap.pic_meeting_connection, R.mipmap.pic_meeting_idcard,
            R.mipmap.pic_meeting_chat, R.mipmap.pic_meeting_notify, R.mipmap.pic_meeting_vote, R.mipmap.pic_meeting_info, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,
            R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon};

    /**
     * These labels are also the dispatch keys in onClick, so changing a label's text changes which
     * branch it triggers, or whether any branch runs at all.
     */
    private String[] m_nameM = {
            "门票", "签到", "抽奖", "群组", "人脉", "名片夹", "咨询", "会议通知", "问卷调查", "会议资料", "敬请期待", "敬请期待",
            "敬请期待", "敬请期待", "敬请期待", "敬请期待", "敬请期待"
    };

    private ImsMeetingDetail m_imsMeetingDetail;
    private ImsMeeting m_imsMeeting;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // Requires arguments that carry a parcelable ImsMeetingDetail under "meeting". Most
        // branches of onClick dereference it.
        m_imsMeetingDetail = getArguments().getParcelable("meeting");
        m_list = new ArrayList<GridItem>();
        // Builds one item per label. For example, index 0 pairs "门票" with pic_meeting_ticket.
        for (int i = 0; i < m_nameM.length; i++) {
            GridItem gridItem = new GridItem(m_nameM[i], m_imageM[i]);
            m_list.add(gridItem);
        }
        m_adapter = new MyGridAdapter(getActivity(), m_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_GridView = (GridView) getViewById(R.id.gridview_meeting);
        m_GridView.setAdapter(m_adapter);
        m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label, not the position, selects the action. Trimming keeps surrounding
                // spaces from breaking the exact string comparisons in onClick.
                String name = m_list.get(position).getName().toString().trim();
                onClick(name);
            }
        });
    }

    /**
     * Each known label has its own branch. A label with no branch falls through without any action
     * or message.
     */
    private void onClick(String name) {
        if (name.equals("门票")) {
            Intent intent = new Intent(getActivity(), MeetingTicketActivity.class);
            // The ticket and sign-in tiles open the same screen with "meeting" set to false.
            // Sign-in differs only by the extra "sigin" flag.
            intent.putExtra("meeting", false);
            intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
            jumpActivity(intent);
        } else if (name.equals("签到")) {
            Intent intent = new Intent(getActivity(), MeetingTicketActivity.class);
            intent.putExtra("meeting", false);
            intent.putExtra("sigin", true);
            intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
            jumpActivity(intent);
        } else if (name.equals("会议通知")) {
            Intent intent = new Intent(getActivity(), MeetingDetailWebActivity.class);
            // Passes the meeting brief as the page content. brief must be non-null because trim()
            // is called on it.
            intent.putExtra("content", m_imsMeetingDetail.brief.trim());
            jumpActivity(intent);
        } else if (name.equals("咨询")) {
            // Consulting requires a login first. If the user is not logged in, the login screen
            // opens with mark "login" instead.
            if (!m_application.IsLogin()) {
                Intent intent = new Intent(getActivity(), LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
            } else {
                // If the user ID in the meeting's imsUserInfo equals the local user's ID, only a
                // toast is shown instead of opening that user's info screen.
                if (m_imsMeetingDetail.imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
                    toast("不能与自己聊天");
                } else {
                    Intent intent = new Intent(getActivity(), SearchUserInfoActivity.class);
                    intent.putExtra("userid", m_imsMeetingDetail.imsUserInfo.m_ulUserID);
                    jumpActivity(intent);
                }
            }
        } else if (name.equals("群组")) {
            // A groupid of zero or less means no group exists yet, so only a toast appears.
            if (m_imsMeetingDetail.groupid > 0) {
                Intent intent = new Intent(getActivity(), SearchGroupInfoActivity.class);
                intent.putExtra("groupid", m_imsMeetingDetail.groupid);
                jumpActivity(intent);
            } else {
                toast("暂未创建群组！");
            }
        } else if (name.equals("抽奖")) {
            // An activityCount of zero or less shows a toast instead of the web page.
            if (m_imsMeetingDetail.activityCount > 0) {
                Intent intent = new Intent(getActivity(), VoteActivity.class);
                // For a base_Id of 42, the URL is Cmd.HttpMeetingActivity followed by "42?ssid="
                // and the current session ID, so the page receives the session.
                String url = Cmd.HttpMeetingActivity + m_imsMeetingDetail.base_Id + "?ssid=" + MyApplication.m_szSessionId;
                intent.putExtra("weburl", url);
                intent.putExtra("title", "活动列表");
                jumpActivity(intent);
            } else {
                toast("暂无活动！");
            }
        } else if (name.equals("人脉")) {
            Intent intent = new Intent(getActivity(), MyContactsActivity.class);
            intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
            jumpActivity(intent);
        } else if (name.equals("名片夹")) {
            Intent intent = new Intent(getActivity(), MyCardsActivity.class);
            intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
            jumpActivity(intent);
        } else if (name.equals("问卷调查")) {
            toast("暂无问券调查！");
        }
    }


    @Override
    protected void loadData() {
        // Nothing is fetched here, so the view is marked successful immediately.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_meeting_gridview;
    }

    public class MyGridAdapter extends BaseAdapter {
        private List<GridItem> list;
        private LayoutInflater layoutInflater;

        public MyGridAdapter(Context context, List<GridItem> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // The count is fixed at eight, so only positions 0 to 7 ("门票" through "会议通知") are
            // displayed and clickable. The rest of m_list is built but never shown by this
            // adapter.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is simply the position, with no offset.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated only when no recycled view is supplied. Its two child views
            // are cached in a ViewHolder tag so later rebinds skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_meeting, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both text and icon are rebound on every call, because a recycled cell still shows
            // the content of its previous position.
            holder.name.setText(list.get(position).getName());
            holder.imageView.setImageResource(list.get(position).getImage());
            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }


}

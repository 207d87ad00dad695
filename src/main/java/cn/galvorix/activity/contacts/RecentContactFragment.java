/*
 * Shows the recent-conversations list, with one row per user chat, group chat or system notice,
 * drawn from the list that IMCImpl.GetImsRecentMessageItem returns. initVariables registers the
 * fragment with MyApplication as a packet listener, and onDestroy unregisters it. Listed IM or
 * group packets, and the EventBus "UpdateContact" event, reload the list through updateList. The
 * adapter reads the m_data field on every call, so swapping that field and calling
 * notifyDataSetChanged is how fresh data reaches the ListView. A loading overlay and a no-data
 * overlay are switched by list size and the static IMCImpl.isNoData flag. A tap opens the matching
 * chat screen, and a long press asks for confirmation before dropping the entry.
 */
package cn.galvorix.activity.contacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.group.GroupChatActivity;
import cn.galvorix.activity.contacts.user.UserChatActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.IMCImpl;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecentContactFragment extends BaseFragment implements IPacketNotify {

    /**
     * Backing list for the adapter; updateList replaces the reference, while the user-delete path
     * removes single items from it in place.
     */
    private List<ImsMessageItem> m_data;
    private MyAdapter m_adapter;
    private BroadcastReceiver m_broadcastReceiver;
    private BroadcastReceiver m_broadcastLogout;
    private BroadcastReceiver m_broadcastNoData;
    private ListView m_list;
    private MyApplication m_application;

    /**
     * At most one of these two overlays is visible: loading while the list is empty and
     * IMCImpl.isNoData is false, no-data while it is empty and the flag is true, and neither once
     * rows exist.
     */
    private RelativeLayout m_layoutLoad;
    private LinearLayout m_layoutNoData;

    /**
     * Must run before initViews, because it creates m_adapter and loads m_data, which initViews
     * attaches to the ListView.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication)getActivity().getApplication();
        // Registration is paired with RemovePacketNotifyListener in onDestroy; from here on,
        // OnC2SReceivedPacket may refresh the list.
        m_application.AddPacketNotifyListener(this);
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        m_adapter = new MyAdapter(getActivity());
        receiver();
    }

    /**
     * Looks up the list and the overlay layouts, starts with the loading overlay shown, then
     * attaches the adapter and both click handlers.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (ListView) getViewById(R.id.list_recent);
        m_layoutLoad =(RelativeLayout) getViewById(R.id.layout_loading);
        m_layoutNoData = (LinearLayout) getViewById(R.id.layout_recent_no_data);
        // Loading is shown unconditionally at first; loadData and the later refresh paths hide it
        // once they know whether data exists.
        m_layoutLoad.setVisibility(View.VISIBLE);

        m_list.setAdapter(m_adapter);

        // The long press always returns true, even when it shows no dialog, so the gesture never
        // also fires a normal item click.
        m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ImsMessageItem imsMessageItem = (ImsMessageItem)m_adapter.getItem(position);
                if (imsMessageItem == null)
                    return true;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // Only "group" and "user" rows get a delete dialog; any other type, including
                // "sys", leaves through the final else with no dialog.
                if(imsMessageItem.m_szType.equals("group"))
                {
                    final long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
                    ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(ulGroupID);
                    if(imsGroupInfo == null)
                        return true;
                    alertDialogBuilder.setMessage("确定从最近联系人列表中删除群("+imsGroupInfo.m_szGroupName+")?");
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming passes only the group id to DeleteRecentGroup, then
                                // shows the no-data overlay if m_data is already empty.
                                m_application.m_GroupMgrImpl.DeleteRecentGroup(ulGroupID);
                                if(m_data.size() == 0){
                                    m_layoutNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    alertDialogBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                dialog.dismiss();
                            }
                        });
                }
                else if(imsMessageItem.m_szType.equals("user"))
                {
                    // The peer id comes from m_ulUserId; when that is 0, it is taken from the
                    // direction of the message. Example: if from is the local user 1001 and to is
                    // 2002, the peer is 2002; if from is 3003, the peer is 3003.
                    long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                    if(ulUserID==0)
                    {
                        if(imsMessageItem.m_imsMessage.m_ulFromUserID==m_application.GetLocalUserID())
                            ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                        else
                            ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                    }
                    final ImsUserInfo imsUserInfo = m_application.m_IMCImpl.GetUserInfo(ulUserID);
                    if(imsUserInfo==null)
                        return true;
                    alertDialogBuilder.setMessage("确定从最近联系人列表中删除好友("+imsUserInfo.m_szNickName+")?");
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes on the IM side, then removes this exact item from m_data
                                // and redraws, so the row disappears without a full reload.
                                m_application.m_IMCImpl.DeleteRecentFriend(imsUserInfo.m_ulUserID);
                                m_data.remove(imsMessageItem);
                                m_adapter.notifyDataSetChanged();
                                if(m_data.size() == 0){
                                    m_layoutNoData.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    alertDialogBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                dialog.dismiss();
                            }
                        });
                }
                else
                {
                    return true;
                }
                // With cancel disabled, the dialog can only be closed by one of its two buttons.
                alertDialogBuilder.setCancelable(false);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return  true;
            }
        });
        // Reads m_data directly, the same list the adapter indexes, so position lines up with the
        // row that was drawn.
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImsMessageItem imsMessageItem = m_data.get(position);
                if(imsMessageItem==null)
                    return;
                // A group row opens GroupChatActivity with the message UID and group id. It does
                // nothing if the group info can't be found locally.
                if(imsMessageItem.m_szType.equals("group"))
                {
                    long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
                    ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(ulGroupID);
                    if(imsGroupInfo==null)
                        return;
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                    intent.putExtra("msgid", imsMessageItem.m_imsGroupMessageItem.m_szUID);
                    intent.putExtra("groupid", imsMessageItem.m_imsGroupMessageItem.m_ulGroupID);
                    startActivity(intent);
                    // The slide transition is applied to the parent activity of the host, so this
                    // fragment expects to sit in an activity that has a parent.
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                }
                else if(imsMessageItem.m_szType.equals("sys"))
                {
                    // system notices open nothing
                }
                else if(imsMessageItem.m_szType.equals("user"))
                {
                    // Same peer-id resolution as the long-press handler and getView; all three
                    // copies must be kept alike or rows would open or delete a different user.
                    long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                    if(ulUserID==0)
                    {
                        if(imsMessageItem.m_imsMessage.m_ulFromUserID==m_application.GetLocalUserID())
                            ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                        else
                            ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                    }
                    ImsUserInfo imsUserInfo = m_application.m_IMCImpl.GetUserInfo(ulUserID);
                    if(imsUserInfo==null)
                        return;
                    Intent intent = new Intent(getActivity(), UserChatActivity.class);
                    intent.putExtra("msgid", imsMessageItem.m_imsMessage.m_szUID);
                    Bundle mBundle = new Bundle();
                    // The whole ImsUserInfo is passed as a Parcelable under a fixed key, which
                    // UserChatActivity must read with the same key.
                    mBundle.putParcelable("cn.zhenghe.ImsUserInfo",imsUserInfo);
                    intent.putExtras(mBundle);

                    startActivity(intent);
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Sets the overlays with the same three-way rule as updateList, without reloading m_data, and
     * then calls updateSuccessView.
     */
    @Override
    protected void loadData() {
        if(m_data.size()==0){

            // 没有数据
            if(IMCImpl.isNoData){
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);

            }else{
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);

            }

        }else{
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }
        // 显示主页面
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_recent_list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unregistering here matters: without it, the application would keep calling
     * OnC2SReceivedPacket on a destroyed fragment. The null check covers the case where
     * initVariables never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(m_application!=null)
            m_application.RemovePacketNotifyListener(this);
    }

    private void receiver() {
    }

    // EventBus 注解
    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // After a reload, "UpdateContact" clears both overlays only if rows exist. "logout" and
        // "nodata" change the overlays only when the list is empty, switching to loading or to
        // no-data.
        if (model.getMsg().equals("UpdateContact")) {
            updateList();

            // 有数据
            if (m_data.size() > 0) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.GONE);
             }
        } else if (model.getMsg().equals("logout")) {

            // 数据为空, 显示 loding
            if (m_data.size() == 0) {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        }else if(model.getMsg().equals("nodata")){// 无数据

            // 数据为空
            if(m_data.size() == 0){
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches a fresh list reference and notifies the adapter, then applies the same overlay rule
     * as loadData.
     */
    private void updateList() {
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        m_adapter.notifyDataSetChanged();

        if(m_data.size() == 0){

            // 没有数据
            if(IMCImpl.isNoData){
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);

            }else{
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);

            }

        }else{
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }


    }

    /**
     * Inner class, so count, items and rows come straight from the outer m_data field and
     * m_application, with no copy of its own.
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * The holder is kept as a field but is reset at the start of each getView call, so no
         * state carries over from one row to the next.
         */
        private ViewHolder holder = null;
        private Context m_context;
        public MyAdapter(Context context)
        {
            m_context=context;
        }
        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return  m_data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses convertView when one is given, then fills the row according to m_szType. Rows of
         * type sys, group or user are filled; an unknown type, or a group or user whose info is
         * missing, returns the view with whatever a recycled view already showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            // A new row is inflated only when nothing is recycled; its child views are cached in a
            // ViewHolder stored as the tag, so later reuse skips findViewById.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_friend_user_list, null);
                holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);
                holder.m_textCount = (TextView) convertView.findViewById(R.id.messages_count);
                holder.m_imageClient = (ImageView) convertView.findViewById(R.id.image_client);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_imageSend = (ImageView) convertView.findViewById(R.id.image_send);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsMessageItem imsMessageItem = m_data.get(position);
            if(imsMessageItem==null)
                return convertView;
            // System-notice rows show the notice text and time, a fixed icon, and the total
            // system-notice count from IMCImpl rather than a per-row count.
            if(imsMessageItem.m_szType.equals("sys"))
            {
                holder.m_textNickName.setText(imsMessageItem.m_imsSysNotify.m_szNotifyText);
                holder.m_textTheme.setText("");
                holder.m_textTime.setText(CMTool.getFormatedTimeContact(imsMessageItem.m_imsSysNotify.m_ulTime));
                holder.m_viewHeader.setBackgroundResource(R.mipmap.sys_remind);
                holder.m_textCount.setText(String.valueOf(m_application.m_IMCImpl.GetSysNotifyCount()));
                holder.m_textCount.setVisibility(View.VISIBLE);
                holder.m_imageClient.setVisibility(View.GONE);
                holder.m_imageSend.setVisibility(View.GONE);

            }
            else if(imsMessageItem.m_szType.equals("group"))
            {
                ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(imsMessageItem.m_imsGroupMessageItem.m_ulGroupID);
                if(imsGroupInfo != null) {
                    holder.m_textNickName.setText(imsGroupInfo.m_szGroupName);
                    holder.m_textTime.setText(CMTool.getFormatedTimeContact(imsMessageItem.m_imsGroupMessageItem.m_ulTime));
                    // These two checks overwrite m_szMessage on the stored item itself, so the
                    // label stays on the item after drawing. When both apply, the red-envelope
                    // label wins because it is written last.
                    if (imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount > 0) // 语音
                    {
                        imsMessageItem.m_imsGroupMessageItem.m_szMessage = "语音：" + imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount;
                    }
                    if (imsMessageItem.m_imsGroupMessageItem.m_ulRedenvelopeID > 0) // 红包
                    {
                        imsMessageItem.m_imsGroupMessageItem.m_szMessage = "【红包】"+ imsMessageItem.m_imsGroupMessageItem.m_szRemark;
                    }

                    // The send icon is hidden when the UID is a non-empty string other than the
                    // literal "null". Otherwise it shows only when there is message text.
                    if ((imsMessageItem.m_imsGroupMessageItem.m_szUID != null && imsMessageItem.m_imsGroupMessageItem.m_szUID.length() > 0 && !imsMessageItem.m_imsGroupMessageItem.m_szUID.equals("null"))) {
                        holder.m_imageSend.setVisibility(View.GONE);

                    } else {
                        if (imsMessageItem.m_imsGroupMessageItem.m_szMessage != null && imsMessageItem.m_imsGroupMessageItem.m_szMessage.length() != 0) {
                            holder.m_imageSend.setVisibility(View.VISIBLE);
                        }else{
                            holder.m_imageSend.setVisibility(View.GONE);
                        }
                    }

                    // For messages from another member, the theme line is the sender name, a
                    // full-width colon, then the converted text, or empty when there is no text.
                    // Your own messages show the converted text alone.
                    if (imsMessageItem.m_imsGroupMessageItem.m_ulFromUserID != m_application.GetLocalUserID()) {
                        if(!StringUtils.isEmpty(imsMessageItem.m_imsGroupMessageItem.m_szMessage)) {
                            holder.m_textTheme.setText(imsMessageItem.m_imsGroupMessageItem.m_szFromUserName + "：" + CMTool.EmotionToChianReplace(imsMessageItem.m_imsGroupMessageItem.m_szMessage));
                        } else {
                            holder.m_textTheme.setText("");
                        }
                    } else
                        holder.m_textTheme.setText(CMTool.EmotionToChianReplace(imsMessageItem.m_imsGroupMessageItem.m_szMessage));
                    holder.m_imageClient.setVisibility(View.GONE);
                    if(imsMessageItem!=null && imsMessageItem.m_nMessageCount > 0) {
                        holder.m_textCount.setVisibility(View.VISIBLE);
                        // The badge is capped at two digits: a count of 150 shows "99", 7 shows
                        // "7", and 0 or less hides it.
                        if(imsMessageItem.m_nMessageCount>99)
                            holder.m_textCount.setText("99");
                        else
                            holder.m_textCount.setText(String.valueOf(imsMessageItem.m_nMessageCount));
                    }
                    else
                        holder.m_textCount.setVisibility(View.GONE);

                    // The header view is tagged with the current time just before its image is
                    // bound.
                    holder.m_viewHeader.setTag(new Date());

                    // 图片绑定
                    if(!StringUtils.isEmpty(imsGroupInfo.m_szGroupImage)) {
                        // The URL is built from Cmd.HttpUrl, the group id, m_szGroupImage as the
                        // time parameter and m_ulGroupHeader as the header parameter. Without a
                        // group image, only the header value is passed.
                        String szHeadUrl = Cmd.HttpUrl + "v1/image/groupheadericon/"+imsGroupInfo.m_ulGroupID+"?time="+imsGroupInfo.m_szGroupImage +"&header="+imsGroupInfo.m_ulGroupHeader;
                        ImageLoaderUtil.setGroupHeader(holder.m_viewHeader,imsGroupInfo.m_ulGroupHeader,szHeadUrl);
                    }else{
                        ImageLoaderUtil.setGroupHeader(holder.m_viewHeader,imsGroupInfo.m_ulGroupHeader);
                    }

                }
            }
            else if(imsMessageItem.m_szType.equals("user"))
            {
                long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                if(ulUserID==0)
                {
                    if(imsMessageItem.m_imsMessage.m_ulFromUserID==m_application.GetLocalUserID())
                        ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                    else
                        ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                }
                // The row looks up the user through MyApplication.GetUserInfo, while the click
                // handlers use m_IMCImpl.GetUserInfo.
                ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulUserID);
                if(imsUserInfo != null) {

                    ImageLoaderUtil.setHeader(holder.m_viewHeader,imsUserInfo);

                    // If the last message came from the peer, the send icon is hidden. Otherwise
                    // the same UID and message-text rule as for groups decides it.
                    if (imsMessageItem.m_imsMessage.m_ulFromUserID == imsUserInfo.m_ulUserID) {
                        holder.m_imageSend.setVisibility(View.GONE);

                    } else {
                        if ((imsMessageItem.m_imsMessage.m_szUID != null && imsMessageItem.m_imsMessage.m_szUID.length() > 0 && !imsMessageItem.m_imsMessage.m_szUID.equals("null"))) {
                            holder.m_imageSend.setVisibility(View.GONE);

                        } else {
                            if (imsMessageItem.m_imsMessage.m_szMessage != null && imsMessageItem.m_imsMessage.m_szMessage.length() != 0) {
                                holder.m_imageSend.setVisibility(View.VISIBLE);
                            }else{
                                holder.m_imageSend.setVisibility(View.GONE);
                            }
                        }
                    }

                    holder.m_textNickName.setText(imsUserInfo.m_szNickName);
                    holder.m_imageClient.setVisibility(View.GONE);

                    holder.m_textTime.setText(CMTool.getFormatedTimeContact(imsMessageItem.m_imsMessage.m_ulTime));
                    // As with groups, these labels replace the stored message text, and the
                    // red-envelope label overrides the voice label.
                    if (imsMessageItem.m_imsMessage.m_ulAudioCount > 0) // 语音
                    {
                        imsMessageItem.m_imsMessage.m_szMessage = "语音：" + imsMessageItem.m_imsMessage.m_ulAudioCount;
                    }
                    if (imsMessageItem.m_imsMessage.m_ulRedenvelopeID > 0) // 红包
                    {
                        imsMessageItem.m_imsMessage.m_szMessage = "【红包】"+ imsMessageItem.m_imsMessage.m_szRemark;
                    }
                    holder.m_textTheme.setText(CMTool.EmotionToChianReplace(imsMessageItem.m_imsMessage.m_szMessage));
                    // The local variable is reassigned here: the unread count comes from
                    // GetFriendMessage for this user, not from the row item.
                    imsMessageItem = m_application.m_IMCImpl.GetFriendMessage(imsUserInfo.m_ulUserID);

                    // A count from 1 to 99 is shown as is, and above 99 as "99". A negative count
                    // makes the badge visible without setting its text, and a count of 0 or a null
                    // result hides it.
                    if(imsMessageItem!=null && imsMessageItem.m_nMessageCount != 0) {
                        if(imsMessageItem.m_nMessageCount > 0 && imsMessageItem.m_nMessageCount <=99)
                            holder.m_textCount.setText(String.valueOf(imsMessageItem.m_nMessageCount));
                        else if(imsMessageItem.m_nMessageCount > 99)
                            holder.m_textCount.setText("99");
                        holder.m_textCount.setVisibility(View.VISIBLE);
                    }
                    else
                        holder.m_textCount.setVisibility(View.GONE);

                }
            }
            return convertView;
        } private class ViewHolder {
            /**
             * These fields are set once per inflated row and then reused for every item that row
             * later shows.
             */
            public ImageView m_viewHeader;
            public TextView m_textNickName;
            public ImageView m_imageClient;
            public TextView m_textTheme;
            public TextView m_textCount;
            public TextView m_textTime;
            public ImageView m_imageSend;
        }
    }

    /**
     * Refreshes the whole list for the listed commands in the XNS_IM and XNS_GROUP namespaces; any
     * other namespace or command is ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("MESSAGE")||
                    szCmd.equals("FETCH_LEAVEWORD")||
                    szCmd.equals("DELETE_RECENT_FRIEND")||
                    szCmd.equals("FETCH_BULLETIN")||
                    szCmd.equals("DELETE_FRIEND")||
                    szCmd.equals("SET_USERINFO")||
                    szCmd.equals("USER_ITEM")||
                    szCmd.equals("SET_THEME")||
                    szCmd.equals("FETCH_USER_BASEINFO")) {

                updateList();
            }

        } else if (szXNS.equals("XNS_GROUP")) {
            // Group commands rebuild the list in the same way, which is also how a group removed
            // through DeleteRecentGroup leaves the screen when its DELETE_RECENT_GROUP packet
            // arrives.
            if (szCmd.equals("GROUP_MSG")||
                    szCmd.equals("GET_LEAVE_WORD")||
                    szCmd.equals("BULLETIN_ITEM")||
                    szCmd.equals("GROUP_MEMBER_ITEM")||
                    szCmd.equals("DELETE_RECENT_GROUP")||
                    szCmd.equals("DELETE_GROUP")) {
                updateList();
            }

        }
    }
}

/*
 * Sets up the app in its main process and ties login, the RongIM chat library and the app's own
 * data managers together. onCreate runs push registration, RongIM.init, initApp and the Baidu
 * location client only when the process name equals the package name. initApp builds the data
 * managers (IMCImpl, GroupMgrCImpl, DepartMgrCImpl, FileMgrCImpl, GroupFileMgrCImpl) and then
 * RTInit wires RongIM's listeners and info providers to them. LoginHttp stores the session through
 * IMCImpl and hands the returned token to connect. Incoming data arrives as CmdPacket objects from
 * HTTP callbacks, RongIM command messages and the C2N/C2S sessions. OnC2SReceivedPacket routes
 * each packet by namespace to a manager and then to the registered IPacketNotify listeners, and UI
 * screens learn of changes through EventBus events that updateIMUI posts on the main looper.
 */
package cn.galvorix;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.view.View;

import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.activity.homePage.cloud.FileDownloadActivity;
import cn.galvorix.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.IC2NNotify;
import cn.galvorix.interfaces.IC2SNotify;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ExtensionModule;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.main.MainActivity;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.model.MyConcernKeysModel;
import cn.galvorix.model.ToDoCountModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.CrashHandler;
import cn.galvorix.utils.GetInetAddress;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.MyLifecycleHandler;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.DepartMgrCImpl;
import cn.galvorix.utils.impl.FileMgrCImpl;
import cn.galvorix.utils.impl.GroupFileMgrCImpl;
import cn.galvorix.utils.impl.GroupMgrCImpl;
import cn.galvorix.utils.impl.IMCImpl;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.utils.tcp.C2NSession;
import cn.galvorix.utils.tcp.EMMTC2SRouter;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.yanzhenjie.permission.AndPermission;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * @ClassName: MyApplication
 * @Description:TODO(项目的根类，可以做初始化工作)
 */
public class MyApplication extends Application
     implements IC2NNotify, IC2SNotify
{
    public static String m_szSessionId = "";
    /**
     * Static location fields are written by MyLocationListenner on each fix, so any code can read
     * them without the application instance. They stay empty, or 0 for the coordinates, until the
     * first fix arrives.
     */
    public static String m_szLocationProvince = "";
    public static String m_szLocationCity = "";
    public static String m_szLocationDistrict = "";
    public static String m_szLocationStreet = "";
    public static String m_szLocationAddress = "";
    /**
     * Latitude and longitude are in the bd09ll coordinate type that setLocationOption requests.
     */
    public static double m_ulatitude = 0;
    public static double m_ulongitude = 0;
    public static String m_szListen = "";
    public static String m_szDaylisten = "";
    public static int m_nHeight = 0; //状态栏高度
    public static boolean isServerMsgVis = false;
    /**
     * Set during LoginHttp's success path to true only when the login reply's "isAgency" attribute
     * equals "ok"; any exception while reading it leaves it false.
     */
    public boolean m_bIsService = false;
    public boolean m_bIsGov = false;
    public String m_szGovProvince = "";
    public String m_szGovCity = "";
    public String m_szGovArea = "";
    public String m_szTodayDate = "";
    /**
     * These constants serve both as notification IDs and as PendingIntent request codes. A new
     * notification of the same kind therefore replaces the old one, and with FLAG_UPDATE_CURRENT
     * the old intent's extras are refreshed. User and group chats use separate IDs, so a group
     * message does not overwrite a pending private-chat notification.
     */
    private static final int NOTIFY_CHAT_USER = 1;
    private static final int NOTIFY_CHAT_GROUP = 2;
    private static final int NOTIFY_NEWS = 3;
    private static final int NOTIFY_SYSMSG = 4;
    private static final int NOTIFY_DOWNLOAD = 5;
    /**
     * m_bIsChatNow, m_ulChatID and m_szChatType describe the conversation currently on screen.
     * SetIsChatNow sets them, and SetNotChatNow and InitAppData reset them to false, -1 and "".
     * NotifyChat compares incoming messages against them to decide between a full notification and
     * a plain vibration.
     */
    private boolean m_bIsChatNow = false;
    /**
     * Becomes true only inside connect's RongIM success callback and false again in Logout, so it
     * tracks the chat connection rather than the HTTP login.
     */
    private boolean m_bIsLogin = false;
    private long m_ulChatID = -1;
    private String m_szChatType = "";
    /**
     * Created in initApp, which runs only in the main process. AddPacketNotifyListener and
     * RemovePacketNotifyListener must not be called before initApp, because the list is still null
     * until then.
     */
    private List<IPacketNotify> m_listener;
    /**
     * NotifyChat and NotifySysMsg share this timestamp, so a chat sound also silences a
     * system-message sound that follows within the throttle window.
     */
    private long m_ulLastNotifyTime = 0;
    /**
     * Holds the session opened by Login or mTask. It is closed and cleared when Login starts again
     * and when OnC2NReceivedPacket receives the C2S address.
     */
    private C2NSession m_c2n;
    private String m_c2sHost;
    public static String m_szUserAuth;
    /**
     * Created only in the main process inside onCreate. isStartedLocationClient and the other
     * location helpers therefore need onCreate to have run there first.
     */
    public LocationClient mLocationClient;
    /**
     * Replaced on each successful MOBILECONNECT reply; any earlier router is closed before the new
     * one connects.
     */
    public EMMTC2SRouter m_router;
    /**
     * Each manager is constructed in initApp with this application as its context. The Get*
     * wrappers further down only delegate to these managers, so they throw NullPointerException in
     * any process where initApp did not run.
     */
    public IMCImpl m_IMCImpl;
    public GroupMgrCImpl m_GroupMgrImpl;
    public DepartMgrCImpl m_DepartMgrImpl;
    public FileMgrCImpl m_FileMgrImpl;
    public GroupFileMgrCImpl m_FileGroupMgrImpl;
    public MyConcernKeysModel m_myConcernKeysModel;
    public int m_nLimitMoney;
    public int m_nDayLimitMoney;

    /**
     * MultiDex.install runs here, before onCreate, because classes in secondary dex files must be
     * loadable before any of them is first used. CMTool.InitDirs receives the base context, since
     * the application context is not fully attached at this point.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        CMTool.InitDirs(base);
    }

    @Override
    public void onCreate() {
        // Android calls Application.onCreate in every process the app runs. The isCurrentProcess
        // check limits all initialization to the process named after the package. RongIM.init runs
        // before initApp because RTInit, called from initApp, registers RongIM listeners. The
        // location client is built before setLocationOption, which writes options into it.
        super.onCreate();
        //小米推送初始化
        if (isCurrentProcess())
        {
            RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            //融云初始化
            RongIM.init(this);
            initApp();
            mLocationClient = new LocationClient(this);
            setLocationOption();
            SDKInitializer.initialize(getApplicationContext());
            // Both branches register a new MyLocationListenner, and both feed the same static
            // fields. On a newly built client isStarted is normally false, so the start branch is
            // the usual one.
            if (isStartedLocationClient()) {
                requestLocationClient(new MyLocationListenner());
            } else {
                startLocationClient(new MyLocationListenner());
            }
            //注册当前Activity的接口
            registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        }
    }
    /**
     * 获取当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes. It
        // returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void loginApp()
    {
        // Stored SetMgr credentials win. When the stored user name is empty, the DB's last-login
        // pair is used instead and the DB record is cleared right away, so that fallback is
        // consumed once. Login starts only when both values are non-empty. Example: SetMgr has ""
        // and the DB holds ("u1","p1"); the DB is reset to ("","") and
        // LoginHttp("u1","p1",false,null) runs.
        String username = SetMgr.GetString("user_name", "");
        String userpassword = SetMgr.GetString("user_password", "");
        if (username.length() == 0) {
            username = DBMgr.GetLastLoginUsername();
            userpassword = DBMgr.GetLastLoginUserpwd();
            DBMgr.UpdateLastLoginUser("", "");
        }
        if (username.length() > 0 && userpassword.length() > 0) LoginHttp(username, userpassword, false, null);
    }
    private void initApp()
    {
        // SetMgr, DBMgr, CMTool and the image loader are initialized only when
        // WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are both granted. Without those permissions
        // they are left uninitialized by this method.
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_PHONE_STATE);
        boolean isHasPermission = AndPermission.hasPermission(this, list);
        if (isHasPermission) {
            SetMgr.Init(this);
            DBMgr.InitDB(getResources(), false);
            CMTool.Init(this);
            ImageLoaderUtil.initImageLoader(getApplicationContext());
        }
        this.getApplicationInfo();
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);
        // The listener list and the managers are created before RTInit. The RongIM providers
        // registered there call m_IMCImpl and m_GroupMgrImpl as soon as RongIM asks for user or
        // group data.
        m_listener = new Vector<IPacketNotify>();
        CalligraphyConfig.initDefault("fonts/fzdc.ttf", R.attr.fontPath);
        m_IMCImpl = new IMCImpl(this);
        m_GroupMgrImpl = new GroupMgrCImpl(this);
        m_DepartMgrImpl = new DepartMgrCImpl(this);
        m_FileMgrImpl = new FileMgrCImpl(this);
        m_FileGroupMgrImpl = new GroupFileMgrCImpl(this);
        // This check uses a different permission set from the one above: READ_EXTERNAL_STORAGE
        // plus READ_PHONE_STATE. Manager data can therefore load even when storage write access is
        // missing.
        if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) InitAppData();
        RTInit(); //初始化融云
    }
    /**
     * Registers every RongIM hook: conversation-list clicks, in-conversation portrait clicks,
     * user, group and group-member info providers, and the receive, send and connection listeners.
     * It also swaps the default extension module and sets the permission-request listener. On a
     * cache hit the providers answer from the local managers. On a miss they return null at once,
     * start an HTTP fetch, and later push the result into RongIM with refresh*Cache so the shown
     * item updates.
     */
    private void RTInit()
    {
        //用户详情点击监听
        //点击事件监听
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            /**
             * 点击头像触发事件 isgroup 是否为群聊
             */
            @Override
            public boolean onConversationPortraitClick(final Context context, Conversation.ConversationType conversationType, final String targetId) {
                if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                    ImsGroupInfo imsGroupInfo = GetGroupInfo(Long.parseLong(targetId));
                    if (imsGroupInfo != null) {
                        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                .appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID + "")
                                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.putExtra("isGroup", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // When the group is missing locally, it is fetched first. The first packet
                        // is routed through OnC2SReceivedPacket so the manager stores it, and the
                        // screen then opens with that packet's groupid and groupname. The return
                        // inside the loop means only the first packet is used. An empty reply or a
                        // failure opens nothing.
                        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupInfo(Long.parseLong(targetId));
                        ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {
                            @Override
                            public void onSuccess(List responseData) {
                                for (int i = 0; i < responseData.size(); i++) {
                                    CmdPacket cmdPacket = (CmdPacket) responseData.get(i);
                                    OnC2SReceivedPacket(cmdPacket);
                                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                            .appendQueryParameter("targetId", cmdPacket.GetAttrib("groupid"))
                                            .appendQueryParameter("title", cmdPacket.GetAttrib("groupname")).build();
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    intent.putExtra("isGroup", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    return;
                                }
                            }

                            @Override
                            public void onFailure(String responseData) {
                            }
                        });
                    }
                    // True is returned even while the fetch is still pending, so RongIM does not
                    // also open its own screen for the tap.
                    return true;
                }
                return false;
            }

            /**
             * 长按头像触发事件
             */
            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            /**
             * 长按会话列表中单个列表项触发事件
             */
            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            /**
             * 点击时回调
             */
            @Override
            public boolean onConversationClick(final Context context, View view, UIConversation uiConversation) {

                // Uses the same steps as the portrait tap: a cached group opens at once, an
                // unknown group is fetched and opened from the first returned packet (break plays
                // the role of return there), and non-group conversations fall through to RongIM
                // with false.
                if (uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    ImsGroupInfo imsGroupInfo = GetGroupInfo(Long.parseLong(uiConversation.getConversationTargetId()));
                    if (imsGroupInfo != null) {
                        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                .appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID + "")
                                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.putExtra("isGroup", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupInfo(Long.parseLong(uiConversation.getConversationTargetId()));
                        ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {
                            @Override
                            public void onSuccess(List responseData) {
                                for (int i = 0; i < responseData.size(); i++) {
                                    CmdPacket cmdPacket = (CmdPacket) responseData.get(i);
                                    OnC2SReceivedPacket(cmdPacket);
                                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                            .appendQueryParameter("targetId", cmdPacket.GetAttrib("groupid"))
                                            .appendQueryParameter("title", cmdPacket.GetAttrib("groupname")).build();
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    intent.putExtra("isGroup", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    break;
                                }
                            }

                            @Override
                            public void onFailure(String responseData) {
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });

        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            //点击好友用户触发事件
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // The user id from RongIM must be numeric. A tap on the local user's own portrait
                // is consumed without action. An unknown user gets a stub ImsUserInfo holding only
                // the id, so UserInfosActivity still receives a Parcelable under its expected key.
                // The method always returns true, so RongIM never runs its default portrait
                // behaviour.
                long userid = Long.parseLong(userInfo.getUserId());
                if (userid != GetLocalUserID()) {
                    ImsUserInfo imsUserInfo = GetUserInfo(userid);
                    if (imsUserInfo == null) {
                        imsUserInfo = new ImsUserInfo();
                        imsUserInfo.m_ulUserID = userid;
                    }
                    Intent intent = new Intent(context, UserInfosActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return true;
            }

            //长按好友用户触发事件
            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // False on these callbacks leaves long presses and message taps to RongIM's
                // default handling.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

        //融云provide
        //用户信息
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
                public UserInfo getUserInfo(final String s) {
                    // Empty or non-integer ids get null. A user found in IMCImpl is answered
                    // directly. The local user, who may be missing from the contact cache, is
                    // built from GetLocalUserInfo. Anyone else gets null while FetchUserInfo runs,
                    // and the success callback pushes the result into RongIM's cache. The true
                    // passed with the provider turns on RongIM's caching, so fetched users are not
                    // requested again on each redraw.
                    if (s.length() == 0 || !CMTool.isInteger(s)) return null;
                    ImsUserInfo imsUserInfo = m_IMCImpl.GetUserInfo(Long.parseLong(s));
                    if (imsUserInfo == null) {
                        if (s.equals(GetLocalUserID() + ""))
                        {
                            return new UserInfo(s, GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto, GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                        }
                        Call<Object> call = UtilHttpRequest.getIUserResource().FetchUserInfo(Long.parseLong(s));
                        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
                            @Override
                            public void onSuccess(ArrayList responseData) {
                                // Every returned packet becomes a UserInfo keyed by the requested
                                // id s, not by any id inside the packet. The cache entry therefore
                                // always matches what RongIM asked for.
                                List<CmdPacket> cmdPacketList = CmdPacketToModel.onFetchCmdPacket(responseData);
                                for (int i = 0; i < cmdPacketList.size(); i++) {
                                    CmdPacket cmdPacket = cmdPacketList.get(i);
                                    ImsUserInfo userInfo = new ImsUserInfo(cmdPacket);
                                    UserInfo info = new UserInfo(s, userInfo.m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(userInfo.m_ulHeaderPhoto, userInfo.m_ulUserHeader, userInfo.m_ulUserID)));
                                    RongIM.getInstance().refreshUserInfoCache(info);
                                }
                            }

                            @Override
                            public void onFailure(String responseData) {
                            }
                        });
                        return null;
                    }
                    return new UserInfo(s, imsUserInfo.m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
                }
            }, true);

        //群组
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(final String groupid) {
                // Same cache-then-fetch rule for groups. When the fetch returns an empty list, the
                // group's conversation is removed from RongIM's list instead of being shown
                // without data.
                if (groupid.length() == 0 || !CMTool.isInteger(groupid)) return null;
                ImsGroupInfo imsGroupInfo = m_GroupMgrImpl.GetGroupInfo(Long.parseLong(groupid));
                if (imsGroupInfo == null)
                {
                    Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupInfo(Long.parseLong(groupid));
                    ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List responseData) {
                            if (responseData.size() == 0)
                            {
                                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupid, null);
                            }
                            for (int i = 0; i < responseData.size(); i++) {
                                CmdPacket cmdPacket = (CmdPacket) responseData.get(i);
                                String url;
                                // With no custom group image, a built-in header is chosen by its
                                // index padded to two digits: groupheader 7 gives "group07" and 12
                                // gives "group12". Otherwise the server icon URL carries the image
                                // value as a time parameter; for group 42, image "t" and header 3
                                // it is Cmd.HttpUrl +
                                // "v1/image/groupheadericon/42?time=t&header=3".
                                if (StringUtils.isEmpty(cmdPacket.GetAttrib("groupimage"))) {
                                    String imageid;
                                    if (cmdPacket.GetAttribUL("groupheader") > 9) imageid = "group" + cmdPacket.GetAttribUL("groupheader");
                                    else imageid = "group0" + cmdPacket.GetAttribUL("groupheader");
                                    url = CMTool.getGroupHeaderUrl(imageid);
                                } else {
                                    url =  Cmd.HttpUrl + "v1/image/groupheadericon/" +
                                            groupid + "?time=" + cmdPacket.GetAttrib("groupimage") +
                                            "&header=" + cmdPacket.GetAttribUL("groupheader");
                                }
                                Group group = new Group("" + groupid, cmdPacket.GetAttrib("groupname"), Uri.parse(url));
                                RongIM.getInstance().refreshGroupInfoCache(group);
                            }
                        }

                        @Override
                        public void onFailure(String responseData) {

                        }
                    });
                    return null;
                }
                // Builds the cached group's avatar by the same two-way rule as the fetch callback,
                // so both paths give one URL for equal data.
                String url;
                if (StringUtils.isEmpty(imsGroupInfo.m_szGroupImage))
                {
                    String imageid;
                    if (imsGroupInfo.m_ulGroupHeader > 9) imageid = "group" + imsGroupInfo.m_ulGroupHeader;
                    else imageid = "group0" + imsGroupInfo.m_ulGroupHeader ;
                    url = CMTool.getGroupHeaderUrl(imageid);
                } else
                {
                    url =  Cmd.HttpUrl + "v1/image/groupheadericon/" +
                                imsGroupInfo.m_ulGroupID + "?time=" + imsGroupInfo.m_szGroupImage +
                                "&header=" + imsGroupInfo.m_ulGroupHeader;
                }
                return new Group("" + groupid, imsGroupInfo.m_szGroupName, Uri.parse(url));
            }
        }, true);

        //群用户信息
        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(String groupid, String userId) {
                // Both ids must be non-empty integers. A known member shows their group member
                // name when it is non-empty, and their nickname otherwise.
                if (groupid.length() == 0 || userId.length() == 0 || !CMTool.isInteger(groupid) || !CMTool.isInteger(userId))
                    return null;
                 ImsGroupMemberItem memberItem =  MyApplication.this.GetGroupMemberItem(Long.parseLong(groupid), Long.parseLong(userId));
                 if (memberItem != null)
                 {
                     return  new GroupUserInfo(groupid, userId, memberItem.m_szMemberName.length() > 0 ? memberItem.m_szMemberName : memberItem.m_imsUserInfo.m_szNickName);
                 } else
                 {
                    // On a miss the whole member list of the group is fetched. Each packet is
                    // retagged as XNS_GROUP / GROUP_MEMBER_ITEM so GroupMgrCImpl stores it as a
                    // member, and RongIM's cache is refreshed for every member, not only the one
                    // requested.
                    Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(Long.parseLong(groupid));
                    ContactsViewModel.FetchGroupMember(null, call, new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List responseData) {
                            for (int i = 0; i < responseData.size(); i++) {
                                CmdPacket cmdPacket = (CmdPacket) responseData.get(i);
                                cmdPacket.SetXns("XNS_GROUP");
                                cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                                m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                                GroupUserInfo groupUserInfo = new GroupUserInfo(groupid, cmdPacket.GetAttrib("userid"),
                                        cmdPacket.GetAttrib("membername").length() > 0 ? cmdPacket.GetAttrib("membername") : cmdPacket.GetAttrib("nickname"));
                                RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                            }
                        }

                        @Override
                        public void onFailure(String responseData) {

                        }
                    });
                    return null;
                }
            }
        }, true);

        //消息接收监听器//设置接收消息监听
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                //开发者根据自己需求自行处理接收到的消息
                if (message.getConversationType().equals(Conversation.ConversationType.GROUP))
                {  //接收到群消息
                    final String groupid = message.getTargetId();
                    if (groupid != null && groupid.length() != 0 && CMTool.isInteger(groupid))
                    {
                        ImsGroupInfo imsGroupInfo = m_GroupMgrImpl.GetGroupInfo(Long.parseLong(groupid));
                        if (imsGroupInfo == null)
                        {
                            Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupInfo(Long.parseLong(groupid));
                            ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {
                                @Override
                                public void onSuccess(List responseData) {
                                    if (responseData.size() == 0)
                                    {
                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupid, null);
                                    }
                                }
                                @Override
                                public void onFailure(String responseData) {

                                }
                            });
                            return true;
                        }
                    }
                }
                // Only command messages ("RC:CmdMsg") are acted on here. Any other object name
                // passes through with false and RongIM handles it normally.
                switch (message.getObjectName()) {
                    case "RC:CmdMsg":
                        FetchCmdMsg(message);
                        break;
                    default:
                        break;
                }
                return false;//开发者可以根据需求，决定返回true or false
            }
        });
        //监听发送消息
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                if(message.getSentStatus() == Message.SentStatus.FAILED) {
                    if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) //不在聊天室
                            || (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) //不在讨论组
                            || (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) //不在群组
                            || (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) { //你在他的黑名单中
                    } else {
                    }
                }
                return false;
            }
        });
        //连接状态监听
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // On CONNECTED the local user's name and avatar become RongIM's current user, and
                // attaching user info to sent messages is enabled. Other devices can then show the
                // sender without a provider lookup. A kick-off is turned into a synthetic XNS_IM
                // KICK_OUT packet and routed like a server packet, but it does not change
                // m_intRmState. Statuses not listed leave the state unchanged.
                switch (connectionStatus){
                    case CONNECTED:
                        UserInfo userInfo = new UserInfo(GetLocalUserID() + "", GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto, GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                        RongIM.getInstance().setCurrentUserInfo(userInfo);//连接成功设置用户信息
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        m_intRmState = STATECONNECTED;
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT: // 被踢下线
                        CmdPacket cmdPacket = new CmdPacket("XNS_IM", "KICK_OUT", 0, 0);
                        OnC2SReceivedPacket(cmdPacket);
                        break;
                    case DISCONNECTED:  //断开连接
                        m_intRmState = STATENOCONNECT;
                        break;
                    case CONNECTING: //连接中
                        m_intRmState = STATECONNECTING;
                        break;
                    default:
                        break;
                }
            }
        });
        //添加自定义消息展示通道，和自定义消息定义
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);/** 注册自定义扩展模块 **/
                RongExtensionManager.getInstance().registerExtensionModule(new ExtensionModule(this));/** 注册消息模板 **/
            }
        }
        RongContext.getInstance().showNewMessageIcon(true);
        RongContext.getInstance().showUnreadMessageIcon(true);
        //权限请求监听
        RongIM.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
            @Override
            public void onPermissionRequest(String[] strings, int i) {
                System.out.println(strings);
            }
        });
    }

    public void sendMessage(final Message message) {
        MessageContent messageContent = message.getContent();
        // Only private messages are mirrored. The server is asked for the target's token, and only
        // a reply with ret "ok" and token "0" causes the message to be copied into an ImsMessage
        // and sent through IMCImpl. Text keeps its content, while image, voice, rich-content and
        // other messages each get a fixed notice string instead. Example: text "hi" to user "15"
        // is sent as an ImsMessage from the local id to 15 carrying "hi".
        if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE))
        {
            Call<Object> call = UtilHttpRequest.getIUserResource().FetchFriendToken(message.getTargetId());
            UtilModel.FetchMap(null, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> responseData) {
                    // Any exception in this block is dropped with no effect, including a missing
                    // "ret" or "token" key or a non-numeric target id.
                    try {
                        if ((responseData.get("ret").equals("ok")) && responseData.get("token").equals("0")) {
                            ImsMessage imsMessage = new ImsMessage();
                            imsMessage.m_ulToUserID = Long.parseLong(message.getTargetId());
                            imsMessage.m_ulFromUserID = GetLocalUserID();
                            imsMessage.m_ulTime = message.getSentTime();
                            imsMessage.m_ulFontSize = 9;
                            imsMessage.m_ulFontColor = 0;
                            imsMessage.m_ulFontFlag = 0;
                            imsMessage.m_szFontFace = "宋体";
                            if (messageContent instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) messageContent;
                                imsMessage.m_szMessage = textMessage.getContent();
                                m_IMCImpl.SendMessage(imsMessage);
                            } else if (messageContent instanceof ImageMessage) {
                                imsMessage.m_szMessage = "对方给您发送了图片消息，请升级到最新版本以查看图片";
                                m_IMCImpl.SendMessage(imsMessage);
                            } else if (messageContent instanceof VoiceMessage) {
                                imsMessage.m_szMessage = "对方给您发送了语音消息，请升级到最新版本以收听语音";
                                m_IMCImpl.SendMessage(imsMessage);
                            } else if (messageContent instanceof RichContentMessage) {
                                imsMessage.m_szMessage = "对方给您发送了图文消息，请升级到最新版本以查看消息";
                                m_IMCImpl.SendMessage(imsMessage);
                            } else {
                                imsMessage.m_szMessage = "当前版本暂不支持查看此消息，请升级到最新版本以查看消息";
                                m_IMCImpl.SendMessage(imsMessage);
                            }
                        }
                    }catch (Exception ex){

                    }
                }

                @Override
                public void onFailure(String responseData) {

                }
            });
        }
    }

    //rongcloud执行命令消息呢，用于不同用户，群之间同步信息
    private void  FetchCmdMsg(Message message)
    {
        // Dispatches command messages by name. The four packet-style commands parse their data
        // into a CmdPacket and route it on the main looper, so managers and IPacketNotify
        // listeners receive it on the UI thread. updateMemberInfo and UpdateUserInfo take the user
        // id from the message's sender, so a sender can only describe changes to itself. Unknown
        // names are ignored, and any exception is printed and dropped.
        try {
            final CommandMessage commandMessage = (CommandMessage) message.getContent();
            switch (commandMessage.getName())
            {
                case "UpdateUserPhoto":
                case  "UpdateUserPicture":
                case  "FETCH_NEW_SYSMSG":
                case "SendNotice":
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    final CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(commandMessage.getData());
                    mainHandler.post( new Runnable(){
                        @Override
                        public void run() {
                            OnC2SReceivedPacket(cmdPacket);
                        }
                    });
                    break;
                case "addFriend":
                    addFriend(commandMessage.getData());
                    break;
                case "deleteFriend":
                    deleteFriend(commandMessage.getData());
                    break;
                case "createGroup":
                    createGroup(commandMessage.getData());
                    break;
                case "addMember":
                    addGroup(commandMessage.getData());
                    break;
                case "updateGroupInfo":
                    updateGroupInfo(commandMessage.getData());
                    break;
                case "updateMemberInfo":
                    updateMemberInfo(Long.parseLong(message.getSenderUserId()), commandMessage.getData());
                    break;
                case "setManager":
                    setManager(commandMessage.getData());
                    break;
                case "deleteGroup":
                    deleteGroup(commandMessage.getData());
                    break;
                case "exitGroup":
                    exitGroup(commandMessage.getData());
                    break;
                case "invitation":
                    invitation(commandMessage.getData());
                    break;
                case "UpdateUserInfo":
                    UpdateUserInfo(Long.parseLong(message.getSenderUserId()), commandMessage.getData());
                    break;
                // LiveComplete is posted on the io.rong EventBus, not on the greenrobot bus that
                // updateIMUI uses. Its subscribers must register on that other bus.
                case "LiveComplete":
                    EventBaseModel eventBaseModel = new EventBaseModel();
                    eventBaseModel.setData(commandMessage.getData());
                    eventBaseModel.setMsg("liveover");
                    EventBus.getDefault().post(eventBaseModel);
                    break;
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }

    private void updateGroupInfo(String conten)
    {
        // The code casts numeric JSON fields to Double, so groupid is read as a Double and
        // narrowed with longValue. A missing groupid throws here, and FetchCmdMsg catches it.
        // Groups not stored locally are ignored.
        Map<String, Object> data = JsonUtil.convertJsonToObject(conten, Map.class);
        Double groupid = (Double) data.get("groupid");
        ImsGroupInfo groupInfo = m_GroupMgrImpl.GetGroupInfo(groupid.longValue());
        if (groupInfo != null)
        {
            groupInfo.m_szGroupName = (String) data.get("groupname");
            Double grouptype = (Double) data.get("grouptype");
            groupInfo.m_ulGroupType = grouptype.longValue();
            groupInfo.m_szGroupProvince = (String) data.get("groupprovince");
            groupInfo.m_szGroupCity = (String) data.get("groupcity");
            groupInfo.m_szBulletin = (String) data.get("groupbulletin");
            groupInfo.m_szTheme = (String) data.get("grouptheme");
            // The avatar URL is rebuilt from the group's stored image fields, not from the
            // payload. RongIM then gets the new name, UpdateGroupList is posted, and the
            // ImsGroupInfo object itself is posted as an event.
            String url;
            if (StringUtils.isEmpty(groupInfo.m_szGroupImage)) {
                String imageid;
                if (groupInfo.m_ulGroupHeader > 9) imageid = "group" + groupInfo.m_ulGroupHeader;
                else imageid = "group0" + groupInfo.m_ulGroupHeader ;
                url = CMTool.getGroupHeaderUrl(imageid);
            } else {
                url =  Cmd.HttpUrl + "v1/image/groupheadericon/" +
                        groupInfo.m_ulGroupID + "?time=" + groupInfo.m_szGroupImage +
                        "&header=" + groupInfo.m_ulGroupHeader;
            }
            Group group = new Group("" + groupInfo.m_ulGroupID, groupInfo.m_szGroupName, Uri.parse(url));
            RongIM.getInstance().refreshGroupInfoCache(group);
            updateIMUI("UpdateGroupList");
            updateIMUI(groupInfo);
        }
    }

    private void invitation(String conten)
    {
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(conten);
        if (cmdPacket.GetAttribUL("type") == Cmd.BULLETIN_ADD_FRIEND || cmdPacket.GetAttribUL("type") == Cmd.BULLETIN_APPLY_JOIN_GROUP || cmdPacket.GetAttribUL("type") == Cmd.BULLETIN_INVITE_GROUP) updateIMUI(new ToDoCountModel(1, true));
        updateIMUI("UpdateToDo",conten);
    }
    private void UpdateUserInfo(long ulUserId, String content)
    {
        // Only keys present in the payload are applied, and changes for users not stored in
        // IMCImpl are dropped. Keys are handled in the order CMTool.getMessageKey returns them. If
        // a non-numeric gender makes Short.parseShort throw, keys already handled stay applied and
        // the rest are skipped.
        Map<String, String> data = JsonUtil.convertJsonToObject(content, Map.class);
        List<String> keys = CMTool.getMessageKey(data);
        ImsUserInfo userinfo = m_IMCImpl.GetUserInfo(ulUserId);
        if (userinfo != null)
        {
            for (String key : keys) {
                switch (key) {
                    case "nickname":
                        // A nickname change refreshes RongIM's cache for that user. If the user is
                        // the local one, RongIM's current user is rebuilt from GetLocalUserInfo so
                        // outgoing messages carry the new name.
                        userinfo.m_szNickName = data.get(key);
                        String url = CMTool.getHeaderUrl(userinfo.m_ulHeaderPhoto, userinfo.m_ulUserID);
                        UserInfo info = new UserInfo("" + ulUserId, userinfo.m_szNickName, Uri.parse(url));
                        RongIM.getInstance().refreshUserInfoCache(info);
                        if (ulUserId == GetLocalUserID()) {
                            UserInfo userInfo = new UserInfo(GetLocalUserID() + "", GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto, GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                        }
                        updateIMUI("UpdateFriend");
                        break;
                    case "email":
                        userinfo.m_szEmail = data.get(key);
                        break;
                    case "realname":
                        userinfo.m_szRealName = data.get(key);
                        break;
                    case "gender":
                        userinfo.m_usGender = Short.parseShort(data.get(key));
                        break;
                    case "province":
                        userinfo.m_szProvince = data.get(key);
                        break;
                    case "city":
                        userinfo.m_szCity = data.get(key);
                        break;
                    case "region":
                        userinfo.m_szRegion = data.get(key);
                        break;
                    case "address":
                        userinfo.m_szAddress = data.get(key);
                        break;
                    case "telephone":
                        userinfo.m_szTelephone = data.get(key);
                        break;
                    case "mobile":
                        userinfo.m_szMobile = data.get(key);
                        break;
                    case "theme":
                        userinfo.m_szTheme = data.get(key);
                        updateIMUI("UpdateFriend");
                        break;
                }
            }
        }
    }

    private void setManager(String conten)
    {
        // The member type is set only when userid, groupid and type are all non-empty and the
        // member is stored. SET_MEMBER_TYPE is posted in every case, even with a null groupid.
        Map<String, String> data = JsonUtil.convertJsonToObject(conten, Map.class);
        String userid = data.get("userid");
        String groupid = data.get("groupid");
        String type = data.get("type");
        if (!StringUtils.isEmpty(userid) && !StringUtils.isEmpty(groupid) && !StringUtils.isEmpty(type))
        {
            ImsGroupMemberItem imsGroupMemberItem = m_GroupMgrImpl.GetGroupMemberItem(Long.parseLong(groupid), Long.parseLong(userid));
            if (imsGroupMemberItem != null)
            {
                imsGroupMemberItem.m_szMemberType = type;
            }
        }
        updateIMUI("SET_MEMBER_TYPE", groupid);
    }
    private void deleteGroup(String conten) {
        // An empty or missing groupid returns before any change or event.
        String groupid = (String) JsonUtil.convertJsonToObject(conten, Map.class).get("groupid");
        if (StringUtils.isEmpty(groupid)) return;
        List<ImsGroupInfo> list = m_GroupMgrImpl.GetGroupItem();
        for (ImsGroupInfo groupInfo : list) {
            // Ids are compared as strings, so groupid must be the plain decimal form of
            // m_ulGroupID. The break ends the loop right after the removal, so iteration never
            // continues over the changed list.
            if (groupid.equals(groupInfo.m_ulGroupID + "")) {
                list.remove(groupInfo);
                break;
            }
        }
        updateIMUI("UpdateGroupList");

        updateIMUI("DELETE_GROUP", groupid);
    }

    private void exitGroup(String conten) {
        // Both userid and groupid must be present. When the local user left, the group is dropped
        // from the group list. When another user left, only that member is deleted through
        // OnDeleteGroupMember. Both paths post an EXIT_GROUP event with the group id and the
        // leaving user's id.
        Map<String, String> data = JsonUtil.convertJsonToObject(conten, Map.class);
        String userid = data.get("userid");
        String groupid = data.get("groupid");
        if (StringUtils.isEmpty(userid) || StringUtils.isEmpty(groupid)) return;
        if (userid.equals(GetLocalUserID() + "")) {
            List<ImsGroupInfo> list = m_GroupMgrImpl.GetGroupItem();
            for (ImsGroupInfo groupInfo : list) {
                if (groupid.equals(groupInfo.m_ulGroupID + "")) {
                    list.remove(groupInfo);
                    break;
                }
            }
            updateIMUI("UpdateGroupList");
            EventBaseModel baseModel = new EventBaseModel();
            baseModel.setMsg("EXIT_GROUP");
            baseModel.setData(groupid);
            baseModel.setUlUserId(Long.parseLong(userid));
            updateIMUI(baseModel);
        } else {
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.PutAttribUL("groupid", Long.parseLong(groupid));
            cmdPacket.PutAttribUL("memberid", Long.parseLong(userid));
            m_GroupMgrImpl.OnDeleteGroupMember(cmdPacket);
            updateIMUI("UpdateGroupInfo");
            updateIMUI("UpdateGroupList");

            EventBaseModel baseModel = new EventBaseModel();
            baseModel.setMsg("EXIT_GROUP");
            baseModel.setData(groupid);
            baseModel.setUlUserId(Long.parseLong(userid));
            updateIMUI(baseModel);
        }
    }
    private void addGroup(String conten)
    {
        // The payload carries the group as a nested packet string under "groupInfo" and the added
        // user under "userid". A missing userid throws NullPointerException, which FetchCmdMsg
        // catches.
        Map<String,String> data = JsonUtil.convertJsonToObject(conten, Map.class);
        String group = data.get("groupInfo");
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(group);
        String userid = data.get("userid");
        if (userid.equals(GetLocalUserID() + ""))
        {
            // When the local user is the one added, the whole group packet is handed to
            // GroupMgrCImpl so the group itself becomes known.
            m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
            updateIMUI("UpdateGroupList");
            updateIMUI("UpdateGroupInfo");
        } else
        {
            final ImsGroupInfo imsGroupInfo = new ImsGroupInfo();
            // For another user only the group id is needed, so the packet is parsed into a new
            // ImsGroupInfo. That single member is then fetched and stored as a GROUP_MEMBER_ITEM.
            // Each stored member posts UpdateGroupInfo and ADD_GROUP_ITEM, and a bad packet skips
            // only itself.
            m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmdPacket, imsGroupInfo);
            if (imsGroupInfo != null) {
                Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMemberById(Long.parseLong(userid), imsGroupInfo.m_ulGroupID);
                ContactsViewModel.FetchGroupMember(null, call, new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List responseData) {
                        for (int i = 0; i < responseData.size(); i++) {
                            try {
                                CmdPacket cmdPacket = (CmdPacket) responseData.get(i);
                                cmdPacket.SetXns("XNS_GROUP");
                                cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                                m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                                updateIMUI("UpdateGroupInfo");
                                updateIMUI("ADD_GROUP_ITEM", imsGroupInfo.m_ulGroupID + "");
                            }catch (Exception e)
                            {

                            }
                        }
                    }

                    @Override
                    public void onFailure(String responseData) {
                        System.out.println(responseData);
                    }
                });
            }
        }
    }
    private void deleteFriend(String conten)
    {
        // The routing runnable is posted before updateIMUI posts its own runnable. The main looper
        // runs them in order, so the friend is removed from the managers before the DeleteFriend
        // event reaches subscribers. The RongIM conversation with that user is removed at once,
        // and its result is ignored.
        final CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(conten);
        //建立handler对象
        Handler mainHandler = new Handler(Looper.getMainLooper());
        //使用handler对象的Post()更新数据
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnC2SReceivedPacket(cmdPacket);
            }
        });
        updateIMUI("DeleteFriend", cmdPacket.GetAttrib("userid"));
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, cmdPacket.GetAttrib("userid"), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
    /**
     * 添加好友
     * @param conten
     */
    private void addFriend(String conten)
    {
        // The packet goes straight to IMCImpl rather than through OnC2SReceivedPacket, so
        // IPacketNotify listeners are not told of the new friend.
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(conten);
        m_IMCImpl.OnC2SReceivedPacket(cmdPacket);
        updateIMUI("UpdateFriend");
    }
    private void updateMemberInfo(long ulUserId, String content)
    {
        // The payload nests the group under "id", for example
        // {"id":{"groupid":42.0},"groupmembername":"N"}. If sender 7 sends that, member 7 of group
        // 42 is renamed "N", RongIM's group user cache gets ("42","7","N"), and one
        // updateMemberInfo event is posted.
        Map<String, Object> data = JsonUtil.convertJsonToObject(content, Map.class);
        Map<String, Object> id = (Map<String, Object>) data.get("id");
        List<String> keys = CMTool.getMapKey(data);
        Double groupid = (Double) id.get("groupid");
        ImsGroupMemberItem groupMemberItem = m_GroupMgrImpl.GetGroupMemberItem(groupid.longValue(), ulUserId);
        if (groupMemberItem != null)
        {
            // Only four member fields are recognised, and each change posts its own event. Values
            // are joined with "" + value, so a JSON null is stored as the text "null".
            for (String key : keys) {
                EventBaseModel baseModel = new EventBaseModel();
                switch (key) {
                    case "groupmembername":
                        groupMemberItem.m_szMemberName = "" + data.get(key);
                        RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo("" + groupid.longValue(), "" + ulUserId, groupMemberItem.m_szMemberName));
                        baseModel.setMsg("updateMemberInfo");
                        baseModel.setData("" + groupid.longValue());
                        baseModel.setUlUserId(ulUserId);
                        updateIMUI(baseModel);
                        break;
                    case "groupmemberemail":
                        groupMemberItem.m_szMemberEmail = "" + data.get(key);
                        baseModel.setMsg("updateMemberInfo");
                        baseModel.setData("" + groupid.longValue());
                        baseModel.setUlUserId(ulUserId);
                        updateIMUI(baseModel);
                        break;
                    case "groupmembermobile":
                        groupMemberItem.m_szMemberMobile = "" + data.get(key);
                        baseModel.setMsg("updateMemberInfo");
                        baseModel.setData("" + groupid.longValue());
                        baseModel.setUlUserId(ulUserId);
                        updateIMUI(baseModel);
                        break;
                    case "groupmemberremark":
                        groupMemberItem.m_szMemberRemark = "" + data.get(key);
                        baseModel.setMsg("updateMemberInfo");
                        baseModel.setData("" + groupid.longValue());
                        baseModel.setUlUserId(ulUserId);
                        updateIMUI(baseModel);
                        break;
                }
            }
        }
    }
    private void createGroup(String conten) {
        // Stores the new group from its nested packet and posts only UpdateGroupList, with no
        // member or RongIM cache update.
        String group = (String) JsonUtil.convertJsonToObject(conten, Map.class).get("groupInfo");
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(group);
        m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
        updateIMUI("UpdateGroupList");
    }

    /**
     * 传输UI更新时间
     * @param cmd 事件指令
     */
    public void updateIMUI(final String cmd) {
        // A new main-looper Handler is made on each call, and the post happens even on the main
        // thread. Subscribers get the event after the current main-thread task ends, on the
        // greenrobot EventBus.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel(cmd));
            }
        });
    }

    /**
     * 传输UI更新时间
     * @param object 事件实体
     */
    public void updateIMUI(final Object object)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                org.greenrobot.eventbus.EventBus.getDefault().post(object);
            }
        });
    }

    /**
     * Same deferred main-thread post, carrying a command name plus one string of data in an
     * EventBaseModel.
     */
    public void updateIMUI(final String cmd, final String data) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBaseModel model = new EventBaseModel(cmd);
                model.setData(data);
                org.greenrobot.eventbus.EventBus.getDefault().post(model);
            }
        });
    }

    public boolean m_bIsPush = false;
    public boolean m_bIsGroup = false;
    public String m_szTargetId = "";
    public String m_szTitle = "";
    /**
     * RongIM connection states written by the connection listener in RTInit. m_intRmState starts
     * as not connected.
     */
    private int STATENOCONNECT = 0;
    private int STATECONNECTING = 1;
    private int STATECONNECTED = 2;
    public int m_intRmState = STATENOCONNECT;//融云当前状态

    public void InitAppData()
    {
        // Reloads each manager and clears the open-chat state. It needs the managers built in
        // initApp, and initApp itself calls it only when the read-storage and phone-state
        // permissions are granted.
        m_IMCImpl.InitAppData();
        m_GroupMgrImpl.InitAppData();
        m_DepartMgrImpl.InitAppData();
        m_FileMgrImpl.InitAppData();
        m_FileGroupMgrImpl.InitAppData();
        m_bIsChatNow = false;
        m_ulChatID = -1;
        m_szChatType = "";
    }

    public boolean IsLogin() {
        return m_bIsLogin;
    }

    public ImsUserInfo GetLocalUserInfo() {
        return m_IMCImpl.GetLocalUserInfo();
    }

    public long GetLocalUserID() {
        return m_IMCImpl.GetLocalUserID();
    }

    public ImsUserInfo GetUserInfo(long ulUserID) {
        return m_IMCImpl.GetUserInfo(ulUserID);
    }

    public List<ImsUserItem> GetUserItem(long ulGroupID) {
        return m_IMCImpl.GetUserItemList(ulGroupID);
    }

    public List<ImsGroupItem> GetUserGroupItem() {
        return m_IMCImpl.GetUserGroupItem();
    }

    public ImsGroupInfo GetGroupInfo(long ulGroupID) {
        return m_GroupMgrImpl.GetGroupInfo(ulGroupID);
    }

    public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID) {
        return m_GroupMgrImpl.GetGroupMemberItem(ulGroupID, ulUserID);
    }

    public List<ImsGroupMemberItem> GetGroupMemberList(String szGroupID) {
        return m_GroupMgrImpl.GetGroupMemberList(szGroupID);
    }

    public List<ImsGroupInfo> GetGroupItem() {
        return m_GroupMgrImpl.GetGroupItem();
    }

    public List<ImsDepartItem> GetImsDepartItem() {
        return m_DepartMgrImpl.GetImsDepartItem();
    }

    /**
     * szType must be "user" or "group" and ulID the target id, because NotifyChat compares both
     * against its own arguments.
     */
    public void SetIsChatNow(String szType, long ulID) {
        m_bIsChatNow = true;
        m_szChatType = szType;
        m_ulChatID = ulID;
    }

    public void SetNotChatNow() {
        m_bIsChatNow = false;
        m_szChatType = "";
        m_ulChatID = -1;
    }

     //执行振动提醒
     public void VibrateNotice()
     {
         // The pattern waits 0 ms, vibrates 250 ms, pauses 250 ms and vibrates 250 ms again.
         // Repeat index -1 plays it once.
         System.out.println("震动啦 LLLL");
         Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
         long[] pattern = {0, 250, 250, 250};
         vib.vibrate(pattern, -1);
     }

    /**
     * 网络数据请求
     * @param szUserName 用户名
     * @param szPassword 用户密码
     * @param szVersion 版本号
     * @return
     */
    public boolean Login(String szUserName, String szPassword, String szVersion)
    {
        // Credentials and version are kept for OnC2SConnect, which sends them once the session
        // connects. False means only that no network was found, and true means only that a
        // connection attempt started. Any earlier C2N session is closed first. If the C2N host is
        // not yet known, mTask resolves it in the background and then connects; otherwise the
        // connection opens directly.
        m_strUserName = szUserName;
        m_strPassword = szPassword;
        m_strVersion = szVersion;

        if (!CMTool.CheckNetwork(this))
        {
            return false;
        }
        if (m_c2n != null)
        {
            m_c2n.close();
            m_c2n = null;
        }
        if (Cmd.m_c2nHost.equals(""))
        {
            mTask task = new mTask();
            task.execute();
        } else
        {
            m_c2n = new C2NSession(this, Cmd.m_c2nHost, 6888);
            m_c2n.connect();
        }
        m_ulOlineServiceChatTime = 0;
        return true;
    }

    /**
     * 登录请求
     *
     * @param name
     * @param psw
     * @param toast
     * @param callback
     * @return
     */
    public boolean LoginHttp(final String name, final String psw, final boolean toast, final RongIMClient.ConnectCallback callback) {
        // Only the MD5 of the password goes to the server. On success the unhashed password is
        // saved, so later calls such as OnNetworkChange can hash it again. The method always
        // returns true, and the outcome reaches the caller only through callback.
        String password = StringUtils.MD5(psw);
        Call<Object> call = UtilHttpRequest.getIUserResource().Login(name, password);
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList responseData) {
                SetMgr.PutString("user_name", name);
                SetMgr.PutString("user_password", psw);
                SetMgr.PutBoolean("user_login", true);
                // The first response element is the login packet as a JSON string. IMCImpl stores
                // local user info, login and session data before connect runs, so the CONNECTED
                // handler can build the current RongIM user from GetLocalUserInfo.
                String strJson = (String) responseData.get(0);
                CmdPacket cmdPacket = new CmdPacket();
                cmdPacket.SetString(strJson);
                try {
                    if (cmdPacket.GetAttrib("isAgency").equals("ok")) MyApplication.this.m_bIsService = true;
                    else MyApplication.this.m_bIsService = false;
                } catch (Exception ex) {
                    MyApplication.this.m_bIsService = false;
                }
                m_IMCImpl.OnLocalUserInfo(cmdPacket);
                m_IMCImpl.OnLogin(cmdPacket);
                m_IMCImpl.OnLoginSession(cmdPacket);
                String szToken = cmdPacket.GetAttrib("token");
                SetMgr.PutString("token", szToken);
                connect(szToken, callback);
            }

            @Override
            public void onFailure(String responseData) {
                // On failure the app logs out of RongIM and posts "logout", shows the server's
                // text only when toast is true, and calls callback.onError with a null error code.
                Logout();
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel("logout"));
                if (toast) {
                    CMTool.toast(responseData);
                }
                if (callback != null) callback.onError(null);
            }
        });
        return true;
    }

    public void Logout()
    {
        // Only the login flag and the RongIM connection are reset. Stored credentials and the
        // token stay, so OnNetworkChange can log in again later.
        m_bIsLogin = false;
        RongIM.getInstance().disconnect();
    }
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
    {
        // Routes by namespace, for example "XNS_FS_UF" to FileMgrCImpl and "XNS_FS" to
        // GroupFileMgrCImpl. Packets with other namespaces reach no manager but still reach the
        // listeners. Listeners run after the manager, so they see the updated state.
        String szXNS = InCmdPacket.GetXns();
        if (szXNS.equals("XNS_IM"))
        {
            m_IMCImpl.OnC2SReceivedPacket(InCmdPacket);
        }else if (szXNS.equals("XNS_GROUP"))
        {
            m_GroupMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        }else if (szXNS.equals("XNS_DEPART"))
        {
            m_DepartMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        }else if ((szXNS.equals("XNS_FS_UF")) || (szXNS.equals("XNS_FS_NF")) || szXNS.equals("XNS_IM_UF"))
        {
            m_FileMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        }else if (szXNS.equals("XNS_FS"))
        {
            m_FileGroupMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        }
        for(IPacketNotify notify : m_listener)
        {
            notify.OnC2SReceivedPacket(InCmdPacket);
        }
    }
    public void OnC2SConnect(String szVersion)
    {
        // Builds the LOGIN packet from the values saved by Login, using m_strVersion rather than
        // the szVersion argument.
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM","LOGIN", 0, 0);
        OutCmdPacket.PutAttrib("username", m_strUserName);
        OutCmdPacket.PutAttrib("userpass", m_strPassword);
        OutCmdPacket.PutAttrib("domain", "");
        OutCmdPacket.PutAttrib("version", m_strVersion);
        OutCmdPacket.PutAttrib("client", "android");
        SendCmdPacket(OutCmdPacket);
    }
    public void SendCmdPacket(CmdPacket InCmdPacket){}//发送

    public void AddPacketNotifyListener(IPacketNotify notify)
    {
        // Nulls are ignored but duplicates are not. A listener added twice is notified twice, and
        // each remove call drops only its first occurrence.
        if (notify != null)
        {
            m_listener.add(notify);
        }
    }
    public void RemovePacketNotifyListener(IPacketNotify notify)
    {
        m_listener.remove(notify);
    }
    public void OnC2SConnectError()
    {
        // A failed C2S connection falls back to an HTTP login with the stored credentials, with
        // error toasts on.
        System.out.println("--------------网络错误，暂时无法访问");
        OnNetworkChange();
    }
    public void OnC2NReceivedPacket(CmdPacket InCmdPacket)
    {
        // Only a successful XNS_C2N / MOBILECONNECT reply is handled. The C2S address it carries
        // replaces the C2N session and any earlier router with a new EMMTC2SRouter. The port
        // attribute is read as an unsigned long and narrowed to int.
        if ((InCmdPacket.GetXns().equals("XNS_C2N")) && (InCmdPacket.GetCmd().equals("MOBILECONNECT")))
        {
            if (InCmdPacket.GetAttrib("errcode").equals("ok"))
            {
                m_c2sHost = InCmdPacket.GetAttrib("ip");
                m_c2sPort = (int) InCmdPacket.GetAttribUL("port");
                if (m_c2n != null)
                {
                    m_c2n.close();
                    m_c2n = null;
                }
                if (m_router != null)
                {
                    m_router.close();
                    m_router = null;
                }
                m_router = new EMMTC2SRouter(this, m_c2sHost, m_c2sPort);
                m_router.connect();
            }
        }
    }
    public void OnC2NConnectError()
    {
        CMTool.toast("服务器连接异常！");
    }
    /**
     * Looking up the host is network work, which Android forbids on the main thread, so it runs in
     * doInBackground. onPostExecute runs on the main thread and opens the session with the
     * resolved host.
     */
    private class mTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... params) {
            //执行后台耗时操作
            Cmd.m_c2nHost = GetInetAddress.GetInetAddress("c2n.server.example");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MyApplication.this.m_c2n = new C2NSession(MyApplication.this, Cmd.m_c2nHost, 6888);
            MyApplication.this.m_c2n.connect();
        }
    }
    /**
     * Written by Login and read by OnC2SConnect, so Login must run before the session's connect
     * callback.
     */
    private String m_strUserName;
    private String m_strPassword;
    private String m_strVersion;
    private int m_c2sPort;
    /**
     * Reset to 0 by each Login call.
     */
    public long m_ulOlineServiceChatTime = 0;
    public int m_ulToDoNum = 0;
    public int m_isShow = 1;
    /**
     * Example: ("a.png", 100, 50) gives Cmd.HttpUrl + "v1/image/?url=a.png&width=100&height=50",
     * with imageUrl inserted as given.
     */
    public String GetUrlImage(String imageUrl, int width, int height)
    {
        return  Cmd.HttpUrl +"v1/image/?url=" + imageUrl + "&width=" + width + "&height=" + height;
    }

    /**
     * Sends an implicit broadcast with only the action set and no extras.
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        this.sendBroadcast(intent);
    }
    //通知消息
    public void NotifyChat(String szTitle, String szContent, String szType, long ulID)
    {
        // If the message belongs to the chat on screen (same type and id), only a vibration plays,
        // and only when msg_vibrate is on. Example: with the open chat ("user", 5), a "user"
        // message from 5 just vibrates, while one from 6 posts a notification. Types other than
        // "user" and "group" build the notification but return before posting it.
        if (!m_bIsChatNow || (!m_szChatType.equals(szType)) || (ulID != m_ulChatID)) {
            String szTicker = String.format("%s：%s", szTitle, CMTool.EmotionToChianReplace(szContent));
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager manager = (NotificationManager) getSystemService(ns);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("type", szType);
            notificationIntent.putExtra("id", ulID);
            PendingIntent contentIntent = PendingIntent.getActivity(this, szType.equals("group") ? NOTIFY_CHAT_GROUP : NOTIFY_CHAT_USER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this).setAutoCancel(true).setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle(szTitle).setContentText(szContent).setContentIntent(contentIntent).setSmallIcon(R.mipmap.notify)
                    .setWhen(System.currentTimeMillis()).build();
            if (szType.equals("user")) manager.notify(NOTIFY_CHAT_USER, notification);
            else if (szType.equals("group")) manager.notify(NOTIFY_CHAT_GROUP, notification);
            else return;
            // Sound and vibration play at most once per 3 units of CMTool.getUnixTime(). With the
            // last alert at 100, a message at 102 is silent and one at 103 alerts and moves the
            // mark to 103.
            if (CMTool.getUnixTime() - m_ulLastNotifyTime >= 3) {
                if (SetMgr.GetBoolean("msg_sound", true)) {
                    Ringtone ring = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    ring.play();
                }
                if (SetMgr.GetBoolean("msg_vibrate", true)) {
                    Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    //手机振动
                    long[] pattern = {0, 250, 250, 250};
                    vib.vibrate(pattern, -1);
                }
                m_ulLastNotifyTime = CMTool.getUnixTime();
            }
            // When the app is in the foreground, the notification is cancelled right after
            // posting. The user still gets the sound or vibration but no lasting entry.
            if (CMTool.isRunningForeground(this)) {
                if (szType.equals("user")) manager.cancel(NOTIFY_CHAT_USER);
                else if (szType.equals("group")) manager.cancel(NOTIFY_CHAT_GROUP);
            }
        } else if (SetMgr.GetBoolean("msg_vibrate", true)) {
            //正在当前会话中，仅振动
            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {0, 250, 250, 250};
            vib.vibrate(pattern, -1);
        }
    }

    public void NotifySysMsg()
    {
        // Follows NotifyChat's steps, but uses the news_sound and news_vibrate settings and one
        // fixed NOTIFY_SYSMSG slot. Sharing m_ulLastNotifyTime with chats means one alert covers
        // both kinds within the window.
        String szTicker = "您有新的未读公告";
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager) this.getSystemService(ns);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("type", "sysmsg");
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_SYSMSG, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setAutoCancel(true).setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle("电子公告").setContentText(szTicker).setContentIntent(contentIntent).setSmallIcon(R.mipmap.notify)
                .setWhen(System.currentTimeMillis()).build();
        manager.notify(NOTIFY_SYSMSG, notification);
        if (CMTool.getUnixTime() - m_ulLastNotifyTime >= 3) {
            if (SetMgr.GetBoolean("news_sound", true)) {
                Ringtone ring = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                ring.play();
            }
            if (SetMgr.GetBoolean("news_vibrate", true)) {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 250, 250, 250};
                vib.vibrate(pattern, -1);
            }
            m_ulLastNotifyTime = CMTool.getUnixTime();
        }
        if (CMTool.isRunningForeground(this)) manager.cancel(NOTIFY_SYSMSG);
    }

    public void NotifyFile(String szFileName, String szFlag)
    {
        Intent notificationIntent;
        // Any flag other than "group", including null, targets the personal download screen.
        if (szFlag != null && szFlag.equals("group")) notificationIntent = new Intent(this, GroupFileDownloadActivity.class);
        else notificationIntent = new Intent(this, FileDownloadActivity.class);
        notificationIntent.putExtra("type", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // When either download screen is the top activity, it is relaunched directly with
        // SINGLE_TOP, so the instance already on top receives the intent. NEW_TASK is required
        // because the start comes from the application context. Otherwise a download-finished
        // notification is posted in the NOTIFY_DOWNLOAD slot.
        ComponentName topComponent = am.getRunningTasks(1).get(0).topActivity;
        if (topComponent.getClassName().equals(FileDownloadActivity.class.getName())) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(notificationIntent);
        } else if (topComponent.getClassName().equals(GroupFileDownloadActivity.class.getName())) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(notificationIntent);
        } else {
            String szTicker = String.format("%s下载完成", szFileName);
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager manager = (NotificationManager) this.getSystemService(ns);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this).setAutoCancel(true).setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle(szTicker).setContentText("点击查看").setContentIntent(contentIntent).setSmallIcon(R.mipmap.notify)
                    .setWhen(System.currentTimeMillis()).build();
            manager.notify(NOTIFY_DOWNLOAD, notification);
        }
    }

    public void PushUserInfoToCmdPacket(CmdPacket OutCmdPacket, ImsUserInfo UserInfo)
    {
        // Copies the listed profile fields into attributes, with numeric fields through the UL or
        // US variants and text through PutAttrib. The attribute names match those read elsewhere,
        // such as "userid" and "nickname".
        OutCmdPacket.PutAttribUL("userid", UserInfo.m_ulUserID);
        OutCmdPacket.PutAttrib("username", UserInfo.m_szUserName);
        OutCmdPacket.PutAttrib("password", UserInfo.m_szPassword);
        OutCmdPacket.PutAttrib("nickname", UserInfo.m_szNickName);
        OutCmdPacket.PutAttrib("email", UserInfo.m_szEmail);
        OutCmdPacket.PutAttrib("realname", UserInfo.m_szRealName);
        OutCmdPacket.PutAttribUS("gender", UserInfo.m_usGender);
        OutCmdPacket.PutAttrib("birthday",UserInfo.m_szBirthDay);
        OutCmdPacket.PutAttrib("country", UserInfo.m_szCountry);
        OutCmdPacket.PutAttrib("province",UserInfo.m_szProvince);
        OutCmdPacket.PutAttrib("city", UserInfo.m_szCity);
        OutCmdPacket.PutAttrib("region",UserInfo.m_szRegion);
        OutCmdPacket.PutAttrib("address", UserInfo.m_szAddress);
        OutCmdPacket.PutAttrib("telephone",UserInfo.m_szTelephone);
        OutCmdPacket.PutAttrib("mobile", UserInfo.m_szMobile);
        OutCmdPacket.PutAttrib("site",UserInfo.m_szSite);
        OutCmdPacket.PutAttrib("postalcode", UserInfo.m_szPostalcode);
        OutCmdPacket.PutAttrib("theme",UserInfo.m_szTheme);
        OutCmdPacket.PutAttrib("noteword", UserInfo.m_szNoteWord);
        OutCmdPacket.PutAttribUL("regtime", UserInfo.m_ulRegTime);
        OutCmdPacket.PutAttribUS("role", UserInfo.m_usRole);
        OutCmdPacket.PutAttribUS("auth", UserInfo.m_usAuth);
        OutCmdPacket.PutAttribUL("userheader", UserInfo.m_ulUserHeader);
        OutCmdPacket.PutAttribUS("status", UserInfo.m_usStatus);
        OutCmdPacket.PutAttrib("ipinfo", UserInfo.szIpInfo);
        OutCmdPacket.PutAttribUS("onlinedays", UserInfo.m_usOnlineDays);
        OutCmdPacket.PutAttribUS("onlinetoday", UserInfo.m_usOnlineToday);
        OutCmdPacket.PutAttrib("version", UserInfo.szVersion);
    }
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, so the last known values remain. The address fields are
            // filled because setLocationOption asks for the address.
            if (location != null) { //获取经纬度
                m_ulatitude = location.getLatitude();
                m_ulongitude = location.getLongitude();
//获取省级信息
                m_szLocationProvince = location.getProvince();
//获取城市信息
                m_szLocationCity = location.getCity();
//获取地区信息
                m_szLocationDistrict = location.getDistrict();
//获取街道信息
                m_szLocationStreet = location.getStreet();
//获取完整的地址信息
                m_szLocationAddress = location.getAddrStr();
            }
        }
    }
    //是否启动请求
    public boolean isStartedLocationClient(){ return mLocationClient.isStarted();}
//启动定位请求
    public void startLocationClient(BDLocationListener listener)
    {
        // Each call registers one more listener. Repeated start or request calls therefore add
        // listeners that all write the same static fields.
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }
    //请求定位
   public void requestLocationClient(BDLocationListener listener)
   {
        // Used when the client is already started; it registers the listener and asks for a fresh
        // fix instead of starting again.
        mLocationClient.registerLocationListener(listener);
        mLocationClient.requestLocation();
    }
    public void setLocationOption(){
//获取locationClientOption对象
        LocationClientOption option = new LocationClientOption();
//设置定位模式为高精度模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd04ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
//设置locationClientOption
        mLocationClient.setLocOption(option);
    }

    private boolean isCurrentProcess() {
        // The main process is the one named after the package, so the check compares the two
        // names. An unknown process name yields false, which skips all app initialization in
        // onCreate.
        String currentProcessName = getProcessName(this, android.os.Process.myPid());
        boolean  defaultProcess = false;
        if (currentProcessName != null) {
                String baming = getInstalledPackageName();
                defaultProcess = currentProcessName.equals(baming);
            }
        return defaultProcess;
    }
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case returns null here instead of
        // iterating.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    private String getInstalledPackageName() {
        // Returns "" when the package lookup fails, and isCurrentProcess then reports false.
        String pName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            pName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pName;
    }
    /**
     * 网络发生变化时调用
     */
    public void OnNetworkChange()
    {
        // Logs in again over HTTP with whatever credentials are stored, even empty ones, and shows
        // error toasts.
        String username = SetMgr.GetString("user_name", "");
        String userpassword = SetMgr.GetString("user_password", "");
        LoginHttp(username,userpassword,true,null);
    }

    /**
     * 连接融云服务器
     */
    public void connect(String token, final RongIMClient.ConnectCallback callback) {
        // Connects only from the main process. In any other process the callback is never called.
        // On success the caller's callback runs before m_bIsLogin becomes true, so IsLogin still
        // returns false inside that callback. The "LiveRefresh" string is posted on the greenrobot
        // bus.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if (callback != null) callback.onTokenIncorrect();
                }

                @Override
                public void onSuccess(String s) {
                    if (callback != null) callback.onSuccess(s);
                    org.greenrobot.eventbus.EventBus.getDefault().post("LiveRefresh");
                    m_bIsLogin = true;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (callback != null) callback.onError(errorCode);
                }
            });
        }
    }
}

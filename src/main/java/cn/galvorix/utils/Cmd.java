/*
 * Holds app-wide constants: login result codes, user roles, genders, presence states, client type
 * tags, service endpoints, update action names, login storage keys, bulletin message type codes,
 * and meeting sign-in and review states. The endpoint strings and a few other fields are static
 * but not final, so they can be reassigned at runtime. Derived URLs such as HttpMeetingActivity
 * are computed once when the class loads and do not follow later changes to HttpMeetingUrl.
 */
package cn.galvorix.utils;

public class Cmd {

    /**
     * A marker string compared against response text to mean that no data came back.
     */
    public static final String NODATA = "nodata";
    /**
     * User-facing message shown when a network request fails.
     */
    public static final String NETWORKERROR = "网络请求异常，请稍后重试！";


    public static final String LOGOUT = "logout";
    /**
     * Login result codes; the codes 1 and 2 are not defined here.
     */
    public static final short LOGIN_SYSTEM_SUCCESS = 0;
    public static final short LOGIN_SYSTEM_USER_NOT_EXIST = 3;        //用户不存在
    public static final short LOGIN_SYSTEM_PASSWORD_ERROR = 4;        //密码错误

    /**
     * User role codes run from 0 to 5 with no gaps.
     */
    public static final short IMS_USER_ROLE_GENERAL = 0;        //普通用户
    public static final short IMS_USER_ROLE_ADMINISTRATOR = 1;    //管理员用户
    public static final short IMS_USER_ROLE_ENTERPRISE = 2;        //企业用户
    public static final short IMS_USER_ROLE_SERVICE = 3;        //服务用户
    public static final short IMS_USER_ROLE_EXPERT = 4;            //科技顾问用户
    public static final short IMS_USER_ROLE_TEMP = 5;            //注册临时用户

    public static final short IMS_USER_GENDER_MAN = 0;            //男
    public static final short IMS_USER_GENDER_WOMAN = 1;        //女

    /**
     * Presence codes run from 0 (offline) to 4 (hidden).
     */
    public static final short IMS_USER_STATUS_OFFLINE = 0;        //离线
    public static final short IMS_USER_STATUS_ONLINE = 1;        //在线
    public static final short IMS_USER_STATUS_BUSY = 2;            //忙
    public static final short IMS_USER_STATUS_LEAVE = 3;        //离开
    public static final short IMS_USER_STATUS_HIDE = 4;            //隐身

    public static final String IMS_CLIENT_PC = "";
    /**
     * Client type tags, one for each platform.
     */
    public static final String IMS_CLIENT_WEB = "web";
    public static final String IMS_CLIENT_ANDROID = "android";
    public static final String IMS_CLIENT_IOS = "iphone";
    public static final String IMS_CLIENT_WP = "wp";

    /**
     * The port is fixed, while m_c2nHost is mutable.
     */
    public static final int m_c2nPort = 6888;
    public static String m_c2nHost = "";

    public static String HttpCYSJUrl = "http://203.0.113.10:9090/";
    public static String HttpWebUrl="http://app.example:50001/";

    /*** 服务端地址 ***/
    public static String HttpMeetingUrl = "http://app.example:50001/";
    /**大会识别码**/
    public static String MeetingCode = "12961";
    /**
     * DownFileUtil uses HttpUrl as its Retrofit base URL, and Retrofit requires a base URL to end
     * with "/".
     */
    public static String HttpUrl = "http://app.example:8081/ZYRESTful/app/";
    public static String HttpBaseUrl = "http://app.example:8081/";

    public static String HttpPostFileUrl = "http://files.example/";//文件服务器
    public static String HttpUrls = "http://app.example:8081/ZYREST/app/";
    public static String businessHttpUrls = "http://crm.example/WebAppProject/ProjectList?userid=";
    public static String approvalHttpUrls = "http://192.168.2.109:8099/WebApp/WorkFlowBuss/BillAuditFristList.aspx?zhtuserid=";
    //会议服务地址
    public static String HttpMeetingActivity = HttpMeetingUrl+"Meeting/Activity/Applist/";
    /**
     * Built once at class initialization by concatenating onto HttpMeetingUrl; reassigning
     * HttpMeetingUrl later leaves these values unchanged.
     */
    public static String HttpMeetingVote=HttpMeetingUrl+"Question/MobileQuestionList.aspx";
    /**
     * Sentinel strings compared against response bodies to detect empty and error results.
     */
    public static String HttpResultEmpty = "Empty";
    public static String HttpResultExecution="Error";
    public static long OnlineUserId=102;


    public static void print(Object object) {
        System.out.println(object);
    }

    /**
     * Inserts nickName into a fixed invitation template; a null nickName appears as the text
     * "null".
     */
    public static String GetInviteSMS(String nickName) {
        String m_szBufffer = "您好,您的好友" + nickName + "邀请您加入张掖双创,点此快速注册(app.example:50001),与ta面对面,并享一站式创新创业服务,手机APP下载地址:http://download.example/site_app/edm.aspx?id=87";
        return m_szBufffer;
    }

    /**
     * Action names used to signal that a particular kind of data needs refreshing.
     */
    public static final String UPDATETODO = "UpdateToDo";
    public static final String UPDATECONTACT = "UpdateContact";
    public static final String UPDATEGROUP = "UpdateGroup";
    public static final String UPDATECONTACTCOUNT = "UpdateContactCount";
    public static final String UPDATEFRIEND = "UpdateFriend";
    public static final String UPDATEDEPART = "UpdateDepart";
    public static final String UPDATEGROUPINFO = "UpdateGroupInfo";
    public static final String UPDATEGROUPLIST = "UpdateGroupList";

    /**
     * Key names under which login and session values are stored.
     */
    public static final String LOGIN = "login";
    public static final String LOGINSESSION = "SessionId";
    public static final String TOKEN = "token";
    public static final String USERNAME = "user_name";
    public static final String USERPASSWORD = "user_password";
    /**
     * 对方无此用户
     **/
    public static final short BULLETIN_NONE = 0;
    /**
     * 添加好友
     **/
    public static final short BULLETIN_ADD_FRIEND = 1;
    /**
     * 接受好友
     **/
    public static final short BULLETIN_ACCEPT_FRIEND = 2;
    /**
     * 拒绝好友
     **/
    public static final short BULLETIN_REJECT_FRIEND = 3;
    /**
     * 申请加群
     **/
    public static final short BULLETIN_APPLY_JOIN_GROUP = 4;
    /**
     * 群组邀请
     **/
    public static final short BULLETIN_INVITE_GROUP = 5;
    /**
     * 服务申请
     **/
    public static final short BULLETIN_SERVICE_APPLY = 6;
    /**
     * 会议通过消息
     **/
    public static final short BULLETIN_MEETING_THROUGH = 7;
    /**
     * 会议提醒消息
     **/
    public static final short BULLETIN_MEETING_REMIND = 8;
    /**
     * 服务订单消息
     **/
    public static final short BULLETIN_SERVICE_ORDER = 9;
    /**
     * 服务消息类型
     **/
    public static final short BULLETIN_SERVICE_MSG = 16;
    /**
     * 机构/组织消息类型
     **/
    public static final short BULLETIN_ORG_MSG = 17;
    /**
     * 接受加群消息
     **/
    public static final short BULLETIN_ACCEPT_APPLY_GROUP = 66;
    /**
     * 拒绝加群消息
     **/
    public static final short BULLETIN_REJECT_APPLY_GROUP = 77;
    /**
     * 待办评论
     **/
    public static final short BULLETIN_S_COMMENT = 311;
    /**
     * 待办审核通过
     **/
    public static final short BULLETIN_S_SHTG = 312;
    /**
     * 待办审核未通过
     **/
    public static final short BULLETIN_S_SHWTG = 313;
    /**
     * 待办需求被拒绝
     **/
    public static final short BULLETIN_S_XQBJJ = 314;
    /**
     * 待办需求被接受
     **/
    public static final short BULLETIN_S_XQBJS = 315;
    /**
     * 待办未审核通过
     **/
    public static final short BULLETIN_N_SHTG = 321;
    /**
     * 待办未审核未通过
     **/
    public static final short BULLETIN_N_SHWTG = 322;
    /**
     * 待办交易未成
     **/
    public static final short BULLETIN_N_JYWC_N = 323;
    /**
     * 待办服务被拒绝
     **/
    public static final short BULLETIN_N_FWBJJ = 324;
    /**
     * 待办服务被接受
     **/
    public static final short BULLETIN_N_FWBJS = 325;
    /**
     * 待办交易未成
     **/
    public static final short BULLETIN_N_JYWC_S = 326;
    /**
     * 待办需求被申请
     **/
    public static final short BULLETIN_N_XQBSQ = 327;

    // 签到状态
    public static final short MEETING_SIGNIN = 1;
    /**
     * Sign-in flag: 1 means signed in, 0 means not.
     */
    public static final short MEETING_UNSIGNIN = 0;

    //审核状态
    public static final short MEETING_STATUS_VERIFY = 0;
    /**
     * Review states are ordered 0 (pending), 1 (passed), 2 (rejected).
     */
    public static final short MEETING_STATUS_PASS = 1;
    public static final short MEETING_STATUS_REJECT = 2;

}

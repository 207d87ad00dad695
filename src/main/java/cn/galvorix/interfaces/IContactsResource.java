/*
 * Declares Retrofit HTTP calls for contacts, groups, bulletins, offline messages, search,
 * invitations and departments. Retrofit builds the implementation, and each method returns an
 * unexecuted Call that the caller runs with execute or enqueue. Relative paths resolve against the
 * Retrofit base URL, and @Path values fill the braces. @Query values go into the URL, while on
 * @FormUrlEncoded methods the @Field values form the request body. Every result is Call<Object>,
 * so the caller must cast or walk the untyped output. Listing calls page with startrow and
 * rowcount.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The DELETE calls and repeat take boxed Long arguments, and Retrofit leaves out a query or field
 * whose value is null, so passing null drops that parameter from the request. Most calls identify
 * the user by a numeric userid, but the invitation and push-id calls use an ssid string, so
 * callers need both. FetchGroupLeaveword and FetchGroupLeaveWord differ only in letter case and
 * hit different paths: one takes the group id in the path, the other runs a paged keyword query.
 * FetchGroupMemberById puts the user id in the path and the group id in the query.
 */
public interface IContactsResource {
    /**添加分组**/
    @FormUrlEncoded
    @POST("v1/group")
    public Call<Object> AddGroup(@Field("userid") long userid,
                                 @Field("groupname") String groupname,
                                 @Field("grouptype") long grouptype,
                                 @Field("groupbulletin") String groupbulletin,
                                 @Field("grouptheme") String grouptheme,
                                 @Field("groupprovince") String groupprovince,
                                 @Field("groupcity") String groupcity,
                                 @Field("groupheader") int groupheader);

    /***获取通知列表**/
    @GET("v1/bulletin")
    public Call<Object> FetchBulletin(@Query("userid") long userid);

    /***获取语音 ***/
    @GET("v1/chat/chatvoice")
    public Call<Object> FetchChatVoice(@Query("type") String type, @Query("msgId") String msgId);

    /***获取最近群列表**/
    @GET("v1/userFriend/recentgroup")
    public Call<Object> FetchGroupContactList(@Query("userid") long userid);

    /** 通过分组ID，获取分组信息**/
    @GET("v1/group/{id}")
    public Call<Object> FetchGroupInfo(@Path("id") long groupId);

    /** 根据好友ID，获取用户信息**/
    @GET("v1/userFriend/{id}")
    public Call<Object> FetchUserFriend(@Path("id") long userid);

    /*** 获取最近群聊信息***/
    @GET("v1/imLeavewords/group/{id}")
    public Call<Object> FetchGroupLeaveword(@Path("id") long groupId);

    /*** 分组内不具备管理员权限的用户可以搜索查看此条消息***/
    @GET("v1/imLeavewords/groupleaveword")
    public Call<Object> FetchGroupLeaveWord(@Query("userid") long userid,
                                            @Query("groupid") long groupid,
                                            @Query("startrow") long startrow,
                                            @Query("rowcount") long rowcount,
                                            @Query("key") String key);

    /*** 用户分组**/
    @GET("v1/group")
    public Call<Object> FetchGroup(@Query("userid") long userid);

    /*** 获取分组成员**/
    @GET("v1/group/members")
    public Call<Object> FetchGroupMember(@Query("groupid") long groupid);

    /*** 根据分组ID和用户ID，获取分组内用户信息**/
    @GET("v1/group/members/{id}")
    public Call<Object> FetchGroupMemberById(@Path("id") long userid, @Query("groupid") long groupid);

    /*** 查询公会排行***/
    @GET("v1/group/groupRank")
    public Call<Object> FetchGroupRank(@Query("startrow") long startrow,
                                       @Query("rowcount") long rowcount);

    /*** 获取用户离线消息**/
    @GET("v1/imLeavewords/{id}")
    public Call<Object> FetchUserLeaveword(@Path("id") long userid);

    /*** 获取最近联系人列表**/
    @GET("v1/userFriend/recentuser")
    public Call<Object> FetchUserContactList(@Query("userid") long userid);

    /** 获取用户所在分组列表 ***/
    @GET("v1/userGroup")
    public Call<Object> FetchUserGroup(@Query("userid") long userid);

    /*** 一对一聊天信息离线消息，用户自己查看***/
    @GET("v1/imLeavewords/userleaveword")
    public Call<Object> FetchUserLeaveWord(@Query("userid") long userid,
                                           @Query("friendid") long friendid,
                                           @Query("startrow") long startrow,
                                           @Query("rowcount") long rowcount,
                                           @Query("key") String key);

    /*** 搜索**/
    @GET("v1/userFriend/search")
    public Call<Object> SearchFriend(@Query("username") String username,
                                     @Query("startrow") long startrow,
                                     @Query("rowcount") long rowcount,
                                     @Query("userid") long userid);

    /*** 搜索通讯组**/
    @GET("v1/group/search")
    public Call<Object> SearchGroup(@Query("username") String groupName,
                                    @Query("startrow") long startrow,
                                    @Query("rowcount") long rowcount,
                                    @Query("userid") long userid);


    /*** 通过邀请码邀请好友 **/
    @FormUrlEncoded
    @POST("v1/invite")
    public Call<Object> InviteFriend(@Field("ssid") String ssid,
                                     @Field("mobile") String mobile);

    /*** 邀请好友***/
    @FormUrlEncoded
    @POST("v3/user/invitation")
    public Call<Object> userInviteFriend(@Field("ssid") String ssid, @Field("name") String name, @Field("message") String message, @Field("userid") String userid, @Field("group") long group);


    /***删除公会消息***/
    @DELETE("v1/imLeavewords/group")
    public Call<Object> DeleteGroupWord(@Query("userid") Long userid, @Query("groupid") Long groupid);

    /***删除公会消息***/
    @DELETE("v1/imLeavewords/groupword")
    public Call<Object> DeleteGroupWordByWordId(@Query("userid") Long userid, @Query("msgId") String msgId);

    /** 删除私信 ***/
    @DELETE("v1/imLeavewords/user")
    public Call<Object> DeleteUserWord(@Query("fromuserid") Long fromuserid, @Query("touserid") Long touserid);

    /** 删除私信通知 ***/
    @DELETE("v1/imLeavewords/userword")
    public Call<Object> DeleteUserWordByWordId(@Query("userid") Long userid, @Query("msgId") String msgId);

    /** 发送离线消息 **/
    @FormUrlEncoded
    @POST("v1/imLeavewords/repeat")
    public Call<Object> repeat(@Field("imageindex") Long imageindex,
                               @Field("msgId") String msgId,
                               @Field("type") String type);

    /*** 更新推送clientid***/
    @FormUrlEncoded
    @PUT("v2/user/getuiinfo/")
    public Call<Object> updateClientId(@Field("ssid") String ssid, @Field("clientid") String clientid);

    /*** 获取部门信息**/
    @GET("v2/department")
    public Call<Object> FetchDepart(@Query("userid") long userid);

    /*** 获取部门成员**/
    @GET("v2/department/item/{id}")
    public Call<Object> FetchDepartMember(@Path("id") long id);
}

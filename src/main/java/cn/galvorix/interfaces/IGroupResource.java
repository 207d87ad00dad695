/*
 * Declares Retrofit calls that change group and user state: editing group, user and member fields,
 * creating a group from a set of user ids, join requests, invitations, adding members, leaving a
 * group and setting managers. Each method returns an unexecuted Call<Object>. The PUT and POST
 * calls send their @Field values as a form body, while the others put their arguments in the query
 * string.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * SetGroupInfo, SetUserInfo and SetGroupUserInfo send one key and one value per request, so
 * changing several fields takes one call for each. Each userids argument is a single string, so
 * the caller must pack several ids into one value. exitGroup and exitRYGroup take the same userid,
 * groupid and isCreate parameters but hit different paths, so the method chosen picks the server
 * action. The integer flags isCreate and isManager are sent unchanged.
 */
public interface IGroupResource {


    //设置群信息
    @FormUrlEncoded
    @PUT("v3/group/updateGroupInfo")
    Call<Object> SetGroupInfo(@Field("key") String key,
                              @Field("value") String value,
                              @Field("groupid") String groupid,
                              @Field("ssid") String ssid);

    //设置用户信息 v3/user
    @FormUrlEncoded
    @PUT("v3/user")
    Call<Object> SetUserInfo(@Field("key") String key,
                             @Field("value") String value,
                             @Field("ssid") String ssid);

    //快速创建群
    @FormUrlEncoded
    @POST("v3/group/creat")
    Call<Object> FastCreateGroup(@Field("userids") String userids,
                                 @Field("groupname") String groupname,
                                 @Field("ssid") String ssid);


    //加群申请
    @FormUrlEncoded
    @POST("v3/group/join")
    Call<Object> JoinGroup(@Field("groupid") long groupid,
                           @Field("groupname") String groupname,
                           @Field("username") String username,
                           @Field("ssid") String ssid,
                           @Field("remark") String remark);

    //邀请新成员
    @FormUrlEncoded
    @POST("v3/group/invitationMember")
    Call<Object> InviteMember(@Field("userids") String userids,
                              @Field("groupid") long groupid,
                              @Field("groupname") String groupname,
                              @Field("username") String username,
                              @Field("ssid") String ssid);

    //添加分组内成员
    @FormUrlEncoded
    @POST("v3/group/addGroupMember")
    Call<Object> addGroupMember(@Field("groupid") long groupid,
                                @Field("groupname") String groupname,
                                @Field("userids") String userids);

    //在分组内退出
    @GET("v3/group/exitGroup")
    Call<Object> exitGroup(@Query("userid") long userid,
                           @Query("groupid") long groupid,
                           @Query("isCreate") int isCreate);

    //退出群
    @GET("v3/group/exitRYGroup")
    Call<Object> exitRYGroup(@Query("userid") long userid,
                             @Query("groupid") long groupid,
                             @Query("isCreate") int isCreate);

    //设置管理员
    @GET("v3/group/setManager")
    Call<Object> SetManager(@Query("userid") long userid,
                            @Query("groupid") long groupid,
                            @Query("isManager") int isManager);

    /***设置群内用户信息***/
    @FormUrlEncoded
    @PUT("v3/group/updateMemberInfo")
    Call<Object> SetGroupUserInfo(@Field("key") String key,
                                  @Field("value") String value,
                                  @Field("ssid") String ssid,
                                  @Field("groupid") long groupid);

}

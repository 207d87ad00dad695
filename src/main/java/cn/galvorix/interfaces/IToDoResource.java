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
 * Restful
 * 待办任务
 */
public interface IToDoResource
{
    /** 获取待办任务总条数 */
    @GET("v2/bulletin/count")
    Call<Object> FetchToDoCount(@Query("ssid") String ssid);

    /** 获取待办任务列表 */
    @GET("v2/bulletin")
    Call<Object> FetchToDo(@Query("startrow") long startrow, @Query("rowcount") long rowcount,
                          @Query("ssid") String ssid);

    /** 删除待办任务 */
    @DELETE("v2/bulletin/{id}")
    Call<Object> DeleteToDoBulletin(@Path("id") String id, @Query("ssid") String ssid);

    /** 忽略待办任务 */
    @PUT("v2/bulletin/ignore/{id}")
    @FormUrlEncoded
    Call<Object> updateState(@Field("ssid") String ssid, @Path(value = "id") long id);

    /**获取系统消息列表 */
    @GET("v1/immsg")
    Call<Object> FetchSysMsg(@Query("userid") long userid);

    /** 发送通知 */
    @FormUrlEncoded
    @POST("v1/sendnotice")
    Call<Object> sendnotice(@Field("msgtitle") String msgtitle,
                         @Field("msgintro") String msgintro,
                         @Field("userids") String userids,
                         @Field("senduser") String senduser,
                         @Field("ssid") String ssid);

    /** 群邀请处理结果 */
    @FormUrlEncoded
    @POST("v3/group/invitationResult")
    Call<Object> invitationResult(@Field("userid") String userid,
                            @Field("groupid") long groupid,
                            @Field("uid") String uid,
                            @Field("type") int type,
                            @Field("username") String username,
                            @Field("groupname") String groupname,
                            @Field("ssid") String ssid);

    /** 群申请处理结果 */
    @FormUrlEncoded
    @POST("v3/group/joinResult")
    Call<Object> joinResult(@Field("userid") String userid,
                            @Field("groupid") long groupid,
                            @Field("uid") String uid,
                            @Field("type") int type,
                            @Field("username") String username,
                            @Field("groupname") String groupname,
                            @Field("ssid") String ssid);

    /** 好友邀请处理结果 */
    @FormUrlEncoded
    @POST("v3/user/invitationResult")
    Call<Object> friendResult(@Field("userid") String userid,
                            @Field("type") int type,
                            @Field("name") String name,
                            @Field("ssid") String ssid);
}

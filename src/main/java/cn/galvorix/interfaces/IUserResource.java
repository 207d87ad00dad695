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
 * 用户
 */
public interface IUserResource {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("v1/login/rylogin")
    Call<Object> Login(@Field("name") String name, @Field("pwd") String pwd);

    /**
     * 获取好友Token
     */
    @GET("v3/user/friendToken")
    Call<Object> FetchFriendToken(@Query("userid") String userid);

    /**
     * 修改好友所在分组
     */
    @PUT("v3/user/updateFriendGroup")
    @FormUrlEncoded
    Call<Object> updateFriendGroup(@Field("friendid") long friendid, @Field("groupid") long groupid, @Field("ssid") String ssid);

    /**
     * 删除好友
     */
    @DELETE("v3/user/friend")
    Call<Object> deleteFrirnd(@Query("userid") long userid, @Query("ssid") String ssid);

    /**
     * 修改用户信息
     */
    @PUT("v3/user")
    @FormUrlEncoded
    Call<Object> SetUserInfo(@Field("key") String key, @Field("value") String strValue, @Field("ssid") String ssid);

    /**
     * 添加好友分组
     */
    @FormUrlEncoded
    @POST("v3/user/addGroup")
    Call<Object> AddUserGroup(@Field("ssid") String ssid, @Field("groupname") String groupname, @Field("groupid") long groupid);

    /**
     * 删除好友分组
     */
    @DELETE("v3/user/deleteGroup")
    Call<Object> DeleteUserGroup(@Query("groupid") long groupid, @Query("ssid") String ssid);

    /** 修改头像 */
    @FormUrlEncoded
    @PUT("v3/user/updateUserPicture")
    Call<Object> updateUserPicture(@Field("userheader") long userheader, @Field("ssid") String ssid);

    /** 修改头像图片 */
    @FormUrlEncoded
    @PUT("v3/user/updatePhoto")
    Call<Object> updatePhoto(@Field("ssid") String ssid);

    /** 获取用户信息 */
    @GET("v2/user/{id}")
    Call<Object> FetchUserInfo(@Path(value = "id") long id);

    /** 添加常用好友 */
    @FormUrlEncoded
    @POST("v3/user/addTemp")
    Call<Object> addTemp(@Field("ssid") String ssid, @Field("userid") long userid);

    /** 搜索部门成员列表 */
    @GET("v2/department/search")
    Call<Object> FetchDepartMemberList(@Query("ssid") String ssid, @Query("key") String DepartmentKey,
                                       @Query("startrow") int startrow, @Query("rowcount") int rowcount);

    /** 根据好友名称查找好友*/
    @GET
    Call<Object> FetchFriendToGroup(@Query("ssid") String ssid, @Query("friendname") String friendName);
}

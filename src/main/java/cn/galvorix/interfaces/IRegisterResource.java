package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Restful
 * 注册、找回密码 (used by RegisterActivity; the mobile number is the user name, the password is
 * sent as its MD5 like the login). Replies: {"ret":"ok"} or {"ret":"Error","error":"..."}.
 */
public interface IRegisterResource {

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("v3/user/register")
    Call<Object> Register(@Field("name") String name, @Field("pwd") String pwd);

    /**
     * 找回密码：设置新密码
     */
    @FormUrlEncoded
    @PUT("v3/user/password")
    Call<Object> ResetPassword(@Field("name") String name, @Field("pwd") String pwd);
}

package cn.galvorix.interfaces;

import cn.galvorix.model.FootPrint;
import cn.galvorix.model.SignModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 前端接口
 */
public interface ISignResource {
    // 获取是否为管理员
    @GET("v1/oa/admin")
    Call<Object> FetchAuth(
            @Query("ssid") String ssid
    );

    // 获取当前用户签到记录
    @GET("v1/oa/list")
    Call<List<SignModel>> FetchMySignList(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("status") int status
    );

    // 获取当前用户的签到记录月份
    @GET("v1/oa/footprint")
    Call<List<FootPrint>> FetchMySignMonth(
            @Query("year") String year,
            @Query("month") String month,
            @Query("ssid") String ssid
    );

    // 获取签到记录
    @GET("v1/oa/list")
    Call<List<SignModel>> FetchSignList(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("status") int status,
            @Query("name") String name
    );

    // 上传签到记录
    @FormUrlEncoded
    @POST("v1/oa/signin")
    Call<Object> Sign(
            @Field("ssid") String ssid,
            @Field("address") String address,
            @Field("remark") String remark,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("imageurl") String imageurl,
            @Field("status") int status,
            @Field("province") String province,
            @Field("city") String city,
            @Field("area") String area
    );
}

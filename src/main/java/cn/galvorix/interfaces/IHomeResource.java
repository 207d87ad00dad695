/*
 * Declares Retrofit calls for the home page: a form-posted keyword search paged by index and size,
 * a feedback post, and two ad carousel fetches. Each returns an unexecuted, untyped Call.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * FetchHomeSearchResult names a full URL, so Retrofit sends it to that host instead of the base
 * URL the other calls use.
 */
public interface IHomeResource {

    //获取搜索结果
    @FormUrlEncoded
    @POST("http://203.0.113.10:6077/Search/SearchService")
    Call<Object> FetchHomeSearchResult(@Field("type") String type,
                                       @Field("keyword") String keyword,
                                       @Field("index") int index,
                                       @Field("size") int size);

    /*** 意见反馈**/
    @FormUrlEncoded
    @POST("v1/feedback")
    Call<Object> AddFeedback(@Field("ssid") String ssid,
                             @Field("product") String product,
                             @Field("feedback") String feedback,
                             @Field("phone") String phone,
                             @Field("platform") String platform);


    //获取轮播图
    @GET("v1/homead")
    Call<Object> HomeAdModelResource();

    //获取轮播图
    @GET("v2/homead/")
    Call<Object> FetchMainPageAD(@Query("strType") String strType,
                                 @Query("strImage") String strImage,
                                 @Query("strPacket") String strPacket,
                                 @Query("strTarget") String strTarget,
                                 @Query("mapParamaters") String mapParamaters);

}

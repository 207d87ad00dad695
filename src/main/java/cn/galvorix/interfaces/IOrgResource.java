/*
 * Declares Retrofit calls for company search, government info, mark analysis, messaging and the
 * user's concern settings. Every method returns an untyped Call<Object>, so callers parse each
 * body themselves. The categoryid from the category list feeds both FetchInfo and FetchMarkValue.
 * FetchConcernRank takes the same systemid that AddMyConcern posts alongside rank.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * AddKeyword and AddKeyWord differ only in letter case but hit different endpoints. One posts
 * ssid, a long type and a keyword to the v2 markanalysis path; the other posts just ssid and
 * keyword to the v1 myconcern path.
 */
public interface IOrgResource {
    //企业查询
    @GET("v2/corporation/search")
    Call<Object> FetchCorporation(@Query("startrow") int startrow,
                                  @Query("rowcount") int rowcount,
                                  @Query("corpname") String corpname,
                                  @Query("industry") String industry,
                                  @Query("province") String province,
                                  @Query("city") String city,
                                  @Query("region") String region);

    // 获取政务信息
    @GET("v2/user/govinfo")
    Call<Object> FetchGovInfo(@Query("ssid") String ssid);

    // 信息分类
    @GET("v2/zwt/markanalysis/category")
    Call<Object> FetchCategory();

    // 获取分类信息
    @GET("v2/zwt/markanalysis/info")
    Call<Object> FetchInfo(@Query("categoryid") String categoryid);

    //评分
    @GET("v2/zwt/markanalysis/markvalue")
    Call<Object> FetchMarkValue(@Query("categoryid") String categoryid,
                                @Query("areaid") String areaid,
                                @Query("keywordid") String keywordid,
                                @Query("time") int time,
                                @Query("province") String province,
                                @Query("city") String city);

    // 添加分析指数
    @FormUrlEncoded
    @POST("v2/zwt/markanalysis/keyword")
    Call<Object> AddKeyword(@Field("ssid") String ssid, @Field("type") long type, @Field("keyword") String keyword);

    // 发送信息
    @FormUrlEncoded
    @POST("v2/webservice/zwt/sendmsg")
    Call<Object> Sendmsg(@Field("ssid") String ssid, @Field("touserid") String touserid, @Field("title") String title, @Field("message") String message);

    // 获取自定义关键词
    @GET("v1/zwt/myconcern/keyword")
    Call<Object> FetchConcernKeyword(@Query("ids") String ids);

    // 按省份获取系统
    @GET("v1/zwt/myconcern/system")
    Call<Object> FetchConcernSystem(@Query("province") String province);

    // 获取级别
    @GET("v1/zwt/myconcern/rank")
    Call<Object> FetchConcernRank(@Query("systemid") String systemid);

    // 添加自定义关键词
    @FormUrlEncoded
    @POST("v1/zwt/myconcern/keyword")
    Call<Object> AddKeyWord(@Field("ssid") String ssid, @Field("keyword") String keyword);

    // 获取我的关注
    @GET("v1/zwt/myconcern")
    Call<Object> FetchMyConcern(@Query("ssid") String ssid);

    // 领导决策章节查询
    @GET("v1/zwt/myconcern/list")
    Call<Object> FetchDecisionList(@Query("ssid") String ssid,
                                   @Query("province") String province,
                                   @Query("type") String type,
                                   @Query("search") String search,
                                   @Query("startrow") int startrow,
                                   @Query("rowcount") int rowcount);

    // 添加我的关注
    @FormUrlEncoded
    @POST("v1/zwt/myconcern")
    Call<Object> AddMyConcern(@Field("ssid") String ssid,
                                              @Field("keys") String keys,
                                              @Field("province") String province,
                                              @Field("systemid") String systemid,
                                              @Field("rank") String rank,
                                              @Field("office") String office);
}

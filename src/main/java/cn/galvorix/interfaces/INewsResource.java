/*
 * Declares the Retrofit HTTP calls for news, reading lists, favorites, news and policy alerts,
 * searches and a password change. Typed calls return ImsNews, ImsNewsAlert, NewsDetailsEntity or
 * ImsNewsWeb; the rest return Call<Object>, whose body the caller must inspect. Paging parameters
 * are int on some methods and String on others, so callers must match each signature. The alert
 * calls form a set: fetch, add, delete and recommend for news alerts, and a matching set under
 * v1/policyalert. Alerts are deleted by the szAlertID the fetch calls return.
 */
package cn.galvorix.interfaces;

import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.NewsDetailsEntity;

import java.util.List;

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
 * FetchTypeNews and FetchTypeNewsRead take identical parameters and differ only in path, typenews
 * versus read. AddNewsAlert and AddNewsAlertHome put ssid in the URL query but the filters in the
 * form body, and send the newstype argument under the field name type. AddFavorite and
 * AddFavorites build identical POSTs to v1/news/favorite. SearchTypeNewses posts to
 * Search/SearchService without a version prefix. Its keyword field is marked encoded, so Retrofit
 * sends it as given and the caller must percent-encode it first. For example, a space must arrive
 * as %20 or +.
 */
public interface INewsResource {

    //获取新闻列表
    @GET("v1/news/typenews")
    Call<List<ImsNews>> FetchTypeNews(@Query("newstype") String newstype,
                                      @Query("type") String type,
                                      @Query("place") String place,
                                      @Query("department") String department,
                                      @Query("province") String province,
                                      @Query("city") String city,
                                      @Query("district") String district,
                                      @Query("startrow") int startrow,
                                      @Query("rowcount") int rowcount,
                                      @Query("ssid") String ssid,
                                      @Query("field") String field
                                      );

    // 获取推荐新闻列表
    @GET("v1/news/top")
    Call<List<ImsNews>> FetchNewsRecommend(@Query("ssid") String ssid, @Query("newstype") String newstype,
                                           @Query("type") String type,
                                           @Query("place") String place,
                                           @Query("department") String department,
                                           @Query("province") String province,
                                           @Query("city") String city,
                                           @Query("district") String district,
                                           @Query("startrow") int startrow,
                                           @Query("rowcount") int rowcount);

    // 获取新闻列表
    @GET("v1/news/read")
    Call<List<ImsNews>> FetchTypeNewsRead(@Query("newstype") String newstype,
                                      @Query("type") String type,
                                      @Query("place") String place,
                                      @Query("department") String department,
                                      @Query("province") String province,
                                      @Query("city") String city,
                                      @Query("district") String district,
                                      @Query("startrow") int startrow,
                                      @Query("rowcount") int rowcount,
                                      @Query("ssid") String ssid,
                                      @Query("field") String field
                                      );

    // 获取推送
    @GET("v1/news/newsalert/list")
    Call<List<ImsNews>> GetNewsRecommendList(@Query("startrow") String startrow,
                                             @Query("rowcount") String rowcount,
                                             @Query("type") String type,
                                             @Query("place") String place,
                                             @Query("department") String department,
                                             @Query("province") String province,
                                             @Query("city") String city,
                                             @Query("district") String district);

    // 收藏
    @FormUrlEncoded
    @POST("v1/favoriteinterpretation")
    Call<Object> AddFavoriteIteinterpretation(@Field("ssid") String ssid,
                                      @Field("newsid") long newsid);

    // 获取新闻详情
    @GET("v1/news/{id}")
    Call<NewsDetailsEntity> FetchNewsDetails(@Path("id") String id, @Query("ssid") String ssid);

    // 参考阅读新闻详情
    @GET("v1/news/read/{id}")
    Call<ImsNews> FetchNewsDetailsRead(@Path("id") String id, @Query("ssid") String ssid);

    // 删除收藏
    @DELETE("v1/favorite/{ulFavouriteID}")
    Call<Object> DeleteMyFavourite(@Path("ulFavouriteID") String ulFavouriteID, @Query("ssid") String ssid);

    // 我的收藏
    @GET("v1/news/favorite")
    Call<List<ImsNews>> GetFavoriteNewsList(@Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);

    // 获取政策类型
    @GET("v1/policyalert/type")
    Call<Object> GetPolicyType (@Query("ssid") String ssid);

    // 获取政策内容
    @GET("v1/policyalert/type/list")
    Call<Object> GetPolicyList (@Query("ssid") String ssid,
                                @Query("centralid") String centralid,
                                @Query("localid") String localid);

    // 搜索政策内容
    @GET("v1/policyalert/type/search")
    Call<Object> GetSearchPolicyList (@Query("ssid") String ssid,
                                @Query("title") String title);

    // 获取详细的政策内容
    @GET("v1/policyalert/policy/{ulPolicyID}")
    Call<Object> GetPolicyNewsList (@Path("ulPolicyID") String ulPolicyID,
                                    @Query("ssid") String ssid,
                                    @Query("startrow") String startrow,
                                    @Query("rowcount") String rowcount,
                                    @Query("policy") String policy);

    // 获取新闻提醒
    @GET("v1/newsalert")
    Call<List<ImsNewsAlert>> FetchNewsAlert(@Query("ssid") String ssid);

    // 添加新闻提醒
    @FormUrlEncoded
    @POST("v1/newsalert")
    Call<List<ImsNewsAlert>> AddNewsAlert(@Query("ssid") String ssid,
            @Field("type") String newstype,
                                          @Field("place") String place,
                                          @Field("department") String department,
                                          @Field("province") String province,
                                          @Field("city") String city,
                                          @Field("district") String district);

    // 删除新闻提醒
    @DELETE("v1/newsalert/{szAlertID}")
    Call<Object> DeleteNewsAlert(@Path("szAlertID") String szAlertID, @Query("ssid") String ssid);

    // 删除政策提醒
    @DELETE("v1/policyalert/{szAlertID}")
    Call<Object> DeletePolicyAlert(@Path("szAlertID") String szAlertID, @Query("ssid") String ssid);

    // 获取新闻提醒推荐
    @GET("v1/newsalert/recommend")
    Call<List<ImsNewsAlert>> FetchNewsAlertRecommend();

    // 添加政策提醒
    @FormUrlEncoded
    @POST("v1/policyalert")
    Call<Object> AddPolicyAlert(@Field("ssid") String ssid,
                                          @Field("title") String title,
                                          @Field("policyid") String policyid);

    // 添加新闻提醒主页
    @FormUrlEncoded
    @POST("v1/newsalert/add")
    Call<Object> AddNewsAlertHome(@Query("ssid") String ssid,
                                @Field("type") String newstype,
                                @Field("place") String place,
                                @Field("department") String department,
                                @Field("province") String province,
                                @Field("city") String city,
                                @Field("district") String district);

    // 获取政策提醒
    @GET("v1/policyalert")
    Call<Object> FetchProjectAlert(@Query("ssid") String ssid);

    // 获取政策提醒推荐
    @GET("v1/policyalert/recommend")
    Call<Object> FetchProjectAlertRecommend();

    // 用户搜索
    @GET("v2/userSearch")
    Call<Object> SearchUser(@Query("type") String type);

    // 收藏标签
    @FormUrlEncoded()
    @POST("v1/news/favorite")
    Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("newsid") String newsid);

    // 参考阅读标签
    @FormUrlEncoded()
    @POST("v1/news/favorite/read")
    Call<Object> AddReadFavorites(@Field("ssid") String ssid, @Field("newsid") String newsid);
    // 删除全部参考阅读标签
    @DELETE("v1/news/favorite/read/all")
    Call<Object> DeleteMyFavouriteRead(@Query("ssid") String ssid);

    // 收藏标签
    @FormUrlEncoded()
    @POST("v1/news/favorite")
    Call<Object> AddFavorites(@Field("ssid") String ssid, @Field("newsid") String newsid);
    // 删除全部收藏
    @DELETE("v1/news/favorite/all")
    Call<Object> DeleteMyFavouriteNews(@Query("ssid") String ssid);

    // 删除收藏标签
    @DELETE("v1/sysFavorite/{id}")
    Call<Object> DeleteMyFavouriteInterpretation(@Path("id") String ulFavouriteID, @Query("ssid") String ssid);


    // 我的参考阅读的收藏
    @GET("v1/news/favorite/read")
    Call<List<ImsNews>> GetFavoriteInterpretationNewsList(@Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);

    // 我的单独的推荐列表信息
    @GET("v1/news/newsalert/list/{alertid}")
    Call<List<ImsNews>> GetMyNewsAlertList(@Path("alertid") String alertid, @Query("ssid") String ssid, @Query("startrow") String startrow, @Query("rowcount") String rowcount);

    /**
     * Fetches top news with no ssid, so the request does not depend on a session. The int paging
     * values are sent as decimal strings, and the body comes back untyped for the caller to parse.
     */
    @GET("v1/news/topnews")
    Call<Object> FetchTopNews(@Query("startrow") int startrow, @Query("rowcount") int rowcount);

    /**
     * Fetches web news details by id. The id fills the {id} segment of the path, so a null id
     * makes Retrofit throw when the request is built, not omit it. ssid rides in the query and is
     * dropped when null.
     */
    @GET("v1/news/web/{id}")
    Call<Object> FetchWebNewsDetails(@Path("id") String id, @Query("ssid") String ssid);

    // 修改密码
    @FormUrlEncoded()
    @PUT("v2/user")
    Call<Object> UpdatePasswd(@Field("ssid") String ssid, @Field("oldpwd") String oldpwd, @Field("newpwd") String newpwd);

    //搜索信息资讯类别
    @GET("v2/news/search")
    Call<Object> SearchTypeNews(@Query("startrow") int startrow,
                           @Query("rowcount") int rowcount,
                           @Query("key") String key, //查询关键字
                           @Query("newstype") String newstype //新闻类别
                           );

    //搜索解读类别
    @GET("v2/news/searchInterpretation")
    Call<Object> SearchInterpretation(@Query("startrow") int startrow,
                                @Query("rowcount") int rowcount,
                                @Query("key") String key, //查询关键字
                                @Query("newstype") String newstype //新闻类别
    );

    //模糊搜索
    @FormUrlEncoded
    @POST("Search/SearchService")
    Call<ImsNewsWeb> SearchTypeNewses(   @Field("type") String type, //类别
                                            @Field("field") String field,
                                            @Field(value = "keyword", encoded = true) String keyword,//关键字
                                            @Field("highlightTag") String highlightTag,
                                            @Field("index") int index,
                                            @Field("size") int size
    );

}

package cn.galvorix.interfaces;

import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.model.TechnologyModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 *
 * @REST 技术资源接口
 */
public interface ITechnologyResource {

    //资源-需求技术资源列表
    @GET("v1/technology/Demand")
    Call<List<ImsTechnologyInfo>> FetchTechnology(@Query("startrow") long startrow,
                                                                @Query("rowcount") long rowcount,
                                                                @Query("type") String type,
                                                                @Query("industry") String industry,
                                                                @Query("ssid") String ssid,
                                                                @Query("technologytype") String technologyType,
                                                                @Query("province") String Province,
                                                                @Query("city") String City,
                                                                @Query("region") String Region,
                                                                @Query("key") String key,
                                                                @Query("field") String field);

    //资源-技术资源列表-旧
    @GET("v1/technology")
    Call<Object> FetchTechnologyOld(@Query("startrow") long startrow,
                               @Query("rowcount") long rowcount,
                               @Query("type") String type,
                               @Query("industry") String industry);

    //资源-供应技术资源列表
    @GET("v1/technology/Supply")
    Call<List<ImsTechnologyInfo>> FetchTechnologySupply(@Query("startrow") long startrow,
                                                @Query("rowcount") long rowcount,
                                                @Query("type") String type,
                                                @Query("industry") String industry,
                                                @Query("ssid") String ssid,
                                                @Query("technologytype") String technologyType,
                                                @Query("province") String Province,
                                                @Query("city") String City,
                                                @Query("region") String Region,
                                                @Query("key") String key,
                                                @Query("field") String field);

    //需求技术资源详情
    @GET("v1/technology/Demand/{id}")
    Call<ImsTechnologyInfo> FetchTechnologyInfo(@Path(value = "id") String ID);

    //供应技术资源详情
    @GET("v1/technology/Supply/{id}")
    Call<ImsTechnologyInfo> FetchTechnologyInfoSupply(@Path(value = "id") String ID);

    //专家资源信息列表
    @GET("v1/expert")
    Call<List<ImsExpertInfo>> FetchExpert(@Query("startrow") long startrow,
                                              @Query("rowcount") long rowcount,
                                              @Query("field") String field,
                                              @Query("expertname") String expertName,
                                              @Query("professionaltitle") String professionalTitle,
                                              @Query("experttype") String expertType,
                                              @Query("province") String province,
                                              @Query("city") String city,
                                              @Query("region") String region);

    //专家详情 (id: the expert's id, or its user's id when only that is known)
    @GET("v1/expert/{id}")
    Call<ImsExpertInfo> FetchExpertInfo(@Path("id") String id, @Query("ssid") String ssid);

    //专家资源信息列表-旧
    @GET("v1/expert")
    Call<Object> FetchExpertOld(@Query("startrow") long startrow,
                         @Query("rowcount") long rowcount,
                         @Query("field") String field,
                         @Query("expertname") String expertName,
                         @Query("professionaltitle") String professionalTitle);

    /** 详情-添加关注专家 */
    @FormUrlEncoded
    @POST("v2/favoriteExpert/")
    Call<Object> AddFavoriteExpert(@Field("ssid") String ssid, @Field("expertid") long expertid);

    //需求-发布技术
    @FormUrlEncoded
    @POST("v2/technology/xqtechnology")
    Call<Object> addXQTechnology(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("investment") String investment,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("deadlinedate") String Deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //需求-发布项目
    @FormUrlEncoded
    @POST("v2/technology/xqproject")
    Call<Object> addXQProject(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("deadlinedate") String Deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //需求-发布服务
    @FormUrlEncoded
    @POST("v2/technology/xqservice")
    Call<Object> addXQService(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("infotype") String cooperation,
                                 @Field("deadlinedate") String Deadlinedate,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //技术资源-发布专利
    @FormUrlEncoded
    @POST("v2/technology/cgpatent")
    Call<Object> addCGPatent(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("patentnum") String patentnum,
                                 @Field("industry") String industry,
                                 @Field("cooperationtype") String cooperationtype,
                                 @Field("patenttradetype") String patenttradetype,
                                 @Field("infotype") String infotype,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //技术资源-发布项目
    @FormUrlEncoded
    @POST("v2/technology/cgproject")
    Call<Object> addCGProject(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("maturitytype") String maturitytype,
                                 @Field("industry") String industry,
                                 @Field("cooperation") String cooperation,
                                 @Field("tradetype") String tradetype,
                                 @Field("infotype") String infotype,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //技术资源-发布服务
    @FormUrlEncoded
    @POST("v2/technology/cgservice")
    Call<Object> addCGService(@Field("ssid") String ssid,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    /** 取消关注专家 */
    @DELETE("v2/favoriteExpert/{id}")
    Call<Object> DeleteFavoriteExpert(@Path("id") long id, @Query("ssid") String ssid);

    /** 关注-获取我的关注专家列表 */
    @GET("v2/favoriteExpert/")
    Call<Object> FetchFavoriteExpert(@Query("ssid") String ssid,
                                 @Query("startrow") int startrow, @Query("rowcount") int rowcount);


    /** 详情-添加关注需求技术资源*/
    @FormUrlEncoded
    @POST("v1/technology/Demand/favorite")
    Call<Object> AddFavoriteTechnology(@Field("ssid") String ssid, @Field("technologyid") String technologyid, @Field("type") String type);

    /** 取消关注需求技术资源*/
    @DELETE("v1/technology/Demand/favorite/{id}")
    Call<Object> DeleteFavoriteTechnology(@Path("id") String id, @Query("ssid") String ssid);

    /** 关注-获取我的关注需求技术资源列表*/
    @GET("v1/technology/Demand/favorite")
    Call<ArrayList<ImsTechnologyInfo>> FetchFavoriteTechnology(@Query("ssid") String ssid,
                                     @Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("type") String type);


    /** 详情-添加关注供应技术资源*/
    @FormUrlEncoded
    @POST("v1/technology/Supply/favorite")
    Call<Object> AddFavoriteTechnologySupply(@Field("ssid") String ssid, @Field("technologyid") String technologyid, @Field("type") String type);

    /** 取消关注供应技术资源*/
    @DELETE("v1/technology/Supply/favorite/{id}")
    Call<Object> DeleteFavoriteTechnologySupply(@Path("id") String id, @Query("ssid") String ssid);

    /** 关注-获取我的关注供应技术资源列表*/
    @GET("v1/technology/Supply/favorite")
    Call<ArrayList<ImsTechnologyInfo>> FetchFavoriteTechnologySupply(@Query("ssid") String ssid,
                                                             @Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("type") String type);

    //获取询价，已发布信息列表
    @GET("v1/technology/Demand/mine")
    Call<List<TechnologyModel>> FetchTechnologyXQ(@Query("startrow") long startrow,
                                           @Query("rowcount") long rowcount,
                                           @Query("ssid") String ssid,
                                           @Query("publishType") String publishType);

    //获取报价，已发布信息列表
    @GET("v1/technology/Supply/mine")
    Call<List<TechnologyModel>> FetchTechnologyCG(@Query("startrow") long startrow,
                                           @Query("rowcount") long rowcount,
                                           @Query("ssid") String ssid,
                                           @Query("publishType") String publishType);

    //更新询价技术
    @FormUrlEncoded
    @POST("v1/technology/Demand/technology")
    Call<Object> updateXQTechnology(@Field("ssid") String ssid,
                           @Field("id") String id,
                           @Field("title") String title,
                           @Field("investment") String investment,
                           @Field("industry") String industry,
                           @Field("cooperation") String cooperation,
                           @Field("deadlinedate") String deadlinedate,
                           @Field("content") String content,
                           @Field("publishtype") String publishtype);

    //更新询价项目
    @FormUrlEncoded
    @POST("v1/technology/Demand/patent")
    Call<Object> updateXQProject(@Field("ssid") String ssid,
                                    @Field("id") String id,
                                    @Field("title") String title,
                                    @Field("industry") String industry,
                                    @Field("cooperation") String cooperation,
                                    @Field("deadlinedate") String deadlinedate,
                                    @Field("content") String content,
                                    @Field("publishtype") String publishtype);

    //更新询价服务
    @FormUrlEncoded
    @POST("v1/technology/Demand/service")
    Call<Object> updateXQService(@Field("ssid") String ssid,
                                    @Field("id") String id,
                                    @Field("title") String title,
                                    @Field("industry") String industry,
                                    @Field("infotype") String infotype,
                                    @Field("deadlinedate") String deadlinedate,
                                    @Field("content") String content,
                                    @Field("publishtype") String publishtype);

    //更新报价专利
    @FormUrlEncoded
    @POST("v1/technology/Supply/patent")
    Call<Object> updateCGPatent(@Field("ssid") String ssid,
                                @Field("id") String id,
                                   @Field("title") String title,
                                   @Field("patentnum") String patentnum,
                                   @Field("industry") String industry,
                                   @Field("cooperationtype") String cooperationtype,
                                   @Field("patenttradetype") String patenttradetype,
                                   @Field("infotype") String infotype,
                                   @Field("content") String content,
                                   @Field("publishtype") String publishtype);

    //更新报价项目
    @FormUrlEncoded
    @POST("v1/technology/Supply/technology")
    Call<Object> updateCGProject(@Field("ssid") String ssid,
                                @Field("id") String id,
                                    @Field("title") String title,
                                    @Field("maturitytype") String maturitytype,
                                    @Field("industry") String industry,
                                    @Field("cooperation") String cooperation,
                                    @Field("tradetype") String tradetype,
                                    @Field("infotype") String infotype,
                                    @Field("content") String content,
                                    @Field("publishtype") String publishtype);

    //更新报价服务
    @FormUrlEncoded
    @POST("v1/technology/Supply/service")
    Call<Object> updateCGService(@Field("ssid") String ssid,
                                @Field("id") String id,
                                 @Field("title") String title,
                                 @Field("industry") String industry,
                                 @Field("content") String content,
                                 @Field("publishtype") String publishtype);

    //需求审核，发布
    @POST("v1/technology/Demand/submit/{ID}")
    Call<Object> updateDraftProject(@Path(value = "ID") String ID);

    //供应审核，发布
    @POST("v1/technology/Supply/submit/{ID}")
    Call<Object> updateDraftSupply(@Path(value = "ID") String ID);

    //公司信息
    @GET("v1/corporation/{id}")
    Call<Object> FetchCompanyInfo(@Path(value = "id") long id);

    //公司列表
    @GET("v2/corporation/search")
    Call<Object> FetchCompany(@Query("startrow") long startrow,
                @Query("rowcount") long rowcount,
                @Query("corpname") String corpname,
                @Query("industry") String industry,
                @Query("province") String province,
                @Query("city") String city);
}

package cn.galvorix.interfaces;

import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.model.EntrepreneurMoocsListEntity;
import cn.galvorix.model.EntrepreneurTypeListEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.Innovative;
import cn.galvorix.model.JrProduct;
import cn.galvorix.model.KindType;
import cn.galvorix.model.MoocOutlineModel;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.model.XMFinancing;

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
 * 创新创业
 */

public interface IEntrepreneurResource {


    //查询宣教视频
    @GET("v1/mooc")
    Call<List<EntrepreneurMoocsListEntity>> FetchEntrepreneurMoocList(@Query("startrow") int startrow,
                                                                      @Query("rowcount") int rowcount,
                                                                      @Query("mooctype") String mooctype,
                                                                      @Query("moneytype") String moneytype,
                                                                      @Query("moocSecondType") String moocSecondType,
                                                                      @Query("key") String key);


    /**
     * 查询收藏的宣教视频
     **/
    @GET("v1/sysFavorite")
    Call<List<EntrepreneurMoocsListEntity>> FetchFavoriteEntreMooc(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category);

    /**
     * 查询投资机构
     **/
    @GET("v1/investOrg")
    Call<List<EntrepreneurInvestOrgListEntity>> FetchEntrepreneurInvestOrgList(@Query("startrow") int startrow,
                                                                               @Query("rowcount") int rowcount,
                                                                               @Query("investMode") String investMode,
                                                                               @Query("investType") String investType,
                                                                               @Query("investScale") String investScale,
                                                                               @Query("industry") String industry,
                                                                               @Query("province") String province,
                                                                               @Query("city") String city,
                                                                               @Query("district") String district,
                                                                               @Query("key") String key);

    /**
     * 查询收藏的投资机构
     **/
    @GET("v1/sysFavorite")
    Call<List<EntrepreneurInvestOrgListEntity>> FetchFavoriteEntreOrg(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category);


    /**
     * 查询创业空间
     **/
    @GET("v1/space")
    Call<List<EntrepreneurAreaListEntity>> FetchEntrepreneurAreaList(@Query("startrow") int startrow,
                                                                     @Query("rowcount") int rowcount,
                                                                     @Query("province") String province,
                                                                     @Query("city") String city,
                                                                     @Query("area") String area,
                                                                     @Query("spaceType") String spaceType,
                                                                     @Query("spaceSize") String spaceSize,
                                                                     @Query("basisServiceType") String basisServiceType,
                                                                     @Query("addedServiceType") String addedServiceType,
                                                                     @Query("key") String key);

    /**
     * 查询收藏的创业空间
     **/
    @GET("v1/sysFavorite")
    Call<List<EntrepreneurAreaListEntity>> FetchFavoriteEntreSpace(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category);


    //加入收藏
    @FormUrlEncoded
    @POST("v1/sysFavorite")
    Call<Object> AddFavorite(@Field("relId") String relId,
                             @Field("category") String category, @Field("ssid") String ssid);

    /**
     * 取消收藏(细分类多选的情况下"{relId}"此处使用"-1"参数)
     **/
    @DELETE("v1/sysFavorite/{relId}")
    Call<Object> DelFavorite(@Path("relId") String relId, @Query("ssid") String ssid);

    /**
     * 细分类多选的情况下使用
     **/
    @DELETE("v1/sysFavorite/alldel")
    Call<Object> DelAllFavorite(@Query("category") String category, @Query("ssid") String ssid);


    /**
     * 查询投资案例
     **/
    @GET("v1/investcase/{id}")
    Call<Object> FetchCase(@Path("id") String id);

    /**
     * 服务机构
     **/
    @GET("v1/fwagency")
    Call<List<ServerOrgEntity>> FetchFwtagency(@Query("startrow") int startrow,
                                               @Query("rowcount") int rowcount,
                                               @Query("province") String province,
                                               @Query("city") String city,
                                               @Query("area") String area,
                                               @Query("order") String order,
                                               @Query("kind") String kind,
                                               @Query("key") String key);

    /**
     * 一级分类
     **/
    @GET("v1/syscode")
    Call<List<EntrepreneurTypeListEntity>> FetchEntrepreneurKindType(@Query("codeId") String codeId);

    /**
     * 二级分类
     **/
    @GET("v1/syscode")
    Call<List<KindType>> FetchKindType(@Query("codeId") String codeId, @Query("pptr") String pptr, @Query("codeType") String codeType);

    /**
     * 金融服务
     **/
    @GET("v1/xmstartup")
    Call<List<EntrepreneurFinanceListEntity>> FetchEntrepreneurFinanceList(@Query("startrow") int startrow,
                                                                           @Query("rowcount") int rowcount,
                                                                           @Query("province") String province,
                                                                           @Query("city") String city,
                                                                           @Query("area") String area,
                                                                           @Query("industry") String industry,
                                                                           @Query("scale") String scale,
                                                                           @Query("financetype") String financetype,
                                                                           @Query("financestep") String financestep,
                                                                           @Query("key") String key);


    // 查询收藏的金融项目
    @GET("v1/sysFavorite")
    Call<List<EntrepreneurFinanceListEntity>> FetchFavoriteEntreProject(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category);


    /**
     * 查询投资机构详细
     **/
    @GET("v1/investOrg/{id}")
    Call<EntrepreneurInvestOrgListEntity> FetchInvestOrg(@Path("id") String id, @Query("ssid") String ssid);

    /**
     * 查询机构案例
     **/
    @GET("v1/investcase")
    Call<Object> FetchInvestCase(@Query("orgId") String orgId);

    /**
     * 查询宣讲课程
     **/
    @GET("v1/mooc/{id}")
    Call<EntrepreneurMoocsListEntity> FetchMoc(@Path("id") String id, @Query("ssid") String ssid);

    /**
     * 查询宣讲课程大纲
     **/
    @GET("v1/mooc/pxCourceChapter")
    Call<List<MoocOutlineModel>> FetchMoocOutline(@Query("courseId") String courseId);


    /**
     * 金融详细
     **/
    @GET("v1/xmstartup/{id}")
    Call<EntrepreneurFinanceListEntity> FetchFinancing(@Path("id") String id, @Query("ssid") String ssid);


    /**
     * 查询创新产品
     **/
    @GET("v1/innovative/{baseId}")
    Call<Innovative> InnovativeDetail(@Path("baseId") String baseId, @Query("ssid") String ssid);

    /**
     * 查询金融产品
     **/
    @GET("v1/JrProduct/{baseId}")
    Call<JrProduct> JrProductDetail(@Path("baseId") String baseId, @Query("ssid") String ssid);


    /**
     * 查询金融项目
     **/
    @GET("v1/XMFinancing/{baseId}")
    Call<XMFinancing> XMFinancingDetail(@Path("baseId") String baseId, @Query("ssid") String ssid);

    // 空间详细
    @GET("v1/space/{id}")
    Call<EntrepreneurAreaListEntity> FetchSpace(@Path("id") String id, @Query("ssid") String ssid);

    // 空间图片
    @GET("v1/spaceImage")
    Call<Object> FetchSpaceImage(@Query("spaceId") String spaceId);

    // 配置的服务机构
    @GET("v1/spaceOrg")
    Call<Object> FetchSpaceOrg(@Query("spaceId") String spaceId);

    // 图片展示
    @GET("v1/financingImage")
    Call<Object> FetchFinancingImage(@Query("financingId") String financingId);


    /**
     * 查询创业空间
     **/
    @GET("v1/space/info")
    Call<Object> FetchOrgDetail(@Query("province") String province,
                                @Query("city") String city,
                                @Query("area") String area,
                                @Query("spaceType") long spaceType);


    //按类型查询新闻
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
                                      @Query("field") String field);

}

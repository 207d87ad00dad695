/*
 * Declares a Retrofit service for paged list lookups, detail lookups, a keyword search and
 * deleting subscriptions. List methods page with startrow and rowcount and narrow results with
 * optional String filters. Retrofit drops a null @Query value, so passing null sends no such
 * parameter at all. Detail methods put an id into the path and mostly take ssid as an optional
 * query. Responses are typed to the model classes, so the configured converter must map each JSON
 * body onto them, while the deletes return untyped Call<Object>. Paths are relative and resolve
 * against the Retrofit base URL.
 */
package cn.galvorix.interfaces;

import cn.galvorix.model.Article;
import cn.galvorix.model.ArticleDetail;
import cn.galvorix.model.Base;
import cn.galvorix.model.BaseSpace;
import cn.galvorix.model.CrowdFunding;
import cn.galvorix.model.CrowdSourcing;
import cn.galvorix.model.FundingDetail;
import cn.galvorix.model.ImsCollect;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.Innovative;
import cn.galvorix.model.Introduction;
import cn.galvorix.model.InvestOrg;
import cn.galvorix.model.InvestOrgMenu;
import cn.galvorix.model.JrProduct;
import cn.galvorix.model.SourcingDetail;
import cn.galvorix.model.SpaceDetail;
import cn.galvorix.model.XMFinancing;
import cn.galvorix.model.showFinancial;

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
 * 前端接口
 */
public interface IResource {
    // 获取投资机构菜单
    @GET("v1/investOrg/menu")
    Call<List<InvestOrgMenu>> FetchMenu(
            @Query("type") String type
    );

    // 获取投资机构列表
    @GET("v1/investOrg")
    Call<List<InvestOrg>> FetchInvestOrg(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("industry") String industry,
            @Query("investMode") String investMode,
            @Query("investType") String investType,
            @Query("investScale") String investScale,
            @Query("province") String province,
            @Query("city") String city,
            @Query("district")String district

    );

    // 获取投资产品列表
    @GET("v1/JrProduct")
    Call<List<JrProduct>> FetchJrProduct(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("loanLimit") String loanLimit,
            @Query("loanTerm") String loanTerm,
            @Query("nonGoveType") String nonGoveType,
            @Query("repaymentMethod") String repaymentMethod
    );

    //获取融资列表
    @GET("v1/XMFinancing")
    Call<List<XMFinancing>> FetchXMFinancing(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("industry") String industry,
            @Query("scale") String scale,
            @Query("financeType") String financeType,
            @Query("financeStep") String financeStep,
            @Query("province") String province,
            @Query("city") String city,
            @Query("district") String district
    );
    //获取后台创客导师列表
    @GET("v1/expert/mentor")
    Call<List<ImsExpertInfo>> FetchMentor(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("field") String field,
            @Query("province") String province,
            @Query("city") String city,
            @Query("district") String district
    );

    /**
     * With startrow 0, rowcount 10 and both filters null, the request is
     * v1/crowd/funding?startrow=0&rowcount=10, because ints are always sent and null Strings are
     * dropped.
     */
    @GET("v1/crowd/funding")
    Call<List<CrowdFunding>> FetchCrowdFunding(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("industryType") String industryType,
            @Query("statusType") String statusType
    );

    /**
     * Retrofit URL-encodes baseId into the {baseId} segment, and a null baseId makes Retrofit
     * throw IllegalArgumentException when it builds the request. A null ssid, by contrast, is
     * simply left off, so baseId "42" with ssid null requests v1/crowd/funding/42.
     */
    @GET("v1/crowd/funding/{baseId}")
    Call<FundingDetail> FetchFunding(
            @Path("baseId") String baseId,
            @Query("ssid") String ssid);

    // 获取pc端创新能力列表
    @GET("v1/innovative")
    Call<List<Innovative>> FetchInnovative(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("industry") String industry);

    /**
     * Pages the same way as FetchCrowdFunding but takes only an industryType filter; a null
     * industryType sends no industryType parameter.
     */
    @GET("v1/crowd/sourcing")
    Call<List<CrowdSourcing>> FetchCrowdSourcing(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("industryType") String industryType
    );

    /**
     * Has the same shape as FetchFunding: the path id must be non-null, ssid is optional, and the
     * single result converts to SourcingDetail rather than a list.
     */
    @GET("v1/crowd/sourcing/{baseId}")
    Call<SourcingDetail> FetchSourcing(
            @Path("baseId") String baseId,
            @Query("ssid") String ssid
    );

    // 获取平台扶植政策列表
    @GET("v1/base/article")
    Call<List<Article>> FetchArticle(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category,
            @Query("doubleGenBase") String doubleGenBase
    );

    // 获取基地列表
    @GET("v1/base")
    Call<List<Base>> FetchBaseList(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("baseType") String baseType,
            @Query("dominantType") String dominantType,
            @Query("thatLevel") String thatLevel,
            @Query("area") String area
    );

    // 获取平台政策详情
    @GET("v1/base/article/{baseId}")
    Call<ArticleDetail> FetchArticleDetail(
            @Path("baseId") String baseId
    );

    // 获取基地空间列表
    @GET("v1/base/space")
    Call<List<BaseSpace>> FetchBaseSpace(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("chargeType") String chargeType,
            @Query("isLease") String isLease,
            @Query("acreage") String acreage,
            @Query("doubleGenBase") String doubleGenBase
    );

    // 获取空间详情
    @GET("v1/base/space/{baseId}")
    Call<SpaceDetail> FetchSpace(
            @Path("baseId") String baseId,
            @Query("ssid") String ssid
    );

    /**
     * Form POST to Search/SearchService, outside the v1 prefix; IServerResource declares the same
     * method. keyword is marked encoded, so Retrofit inserts it as given without percent-encoding
     * it. Callers must therefore encode it first, for example passing "a%20b" for "a b", or a raw
     * & would split the form body into extra fields. index and size are ints and are always sent.
     */
    @FormUrlEncoded
    @POST("Search/SearchService")
    Call<ImsNewsWeb> SearchService(
            @Field("type") String type,
            @Field("field") String field,
            @Field(value = "keyword", encoded = true) String keyword,
            @Field("highlightTag") String highlightTag,
            @Field("index") int index,
            @Field("size") int size
    );

    // 获取我的订阅list接口
    @GET("v1/sysFavorite/list")
    Call<List<ImsCollect>> FetchCollect(
            @Query("startrow") long startrow,
            @Query("rowcount") long rowcount,
            @Query("ssid") String ssid
    );

    // 删除我的订阅
    @DELETE("v1/sysFavorite/del")
    Call<Object> DeleteCollect(
            @Query("ids") String id,
            @Query("ssid") String ssid
    );

    // 删除全部订阅
    @DELETE("v1/sysFavorite/alldel")
    Call<Object> DeleteCollectAll(
            @Query("ssid") String ssid
    );

    // 获取基地简介
    @GET("v1/base/Introduction")
    Call<Introduction> FetchIntroduction(
            @Query("baseId") String baseId
    );



    // 获取金融展示信息
    @GET("v1/showFinancial")
    Call<showFinancial> showFinancial(
            @Query("type") String type
    );


}

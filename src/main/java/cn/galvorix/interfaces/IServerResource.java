package cn.galvorix.interfaces;

import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.ServerCaseListEntity;
import cn.galvorix.model.ServerEvaluationListsEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.model.ServerOrgZizhiEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.model.ToDoModel;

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
 * 前端接口
 */
public interface IServerResource {
    // 获取当前用户订阅list
    @GET("v1/sysFavorite")
    Call<List<ServerListEntity>> FetchFwtfavorite(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category
    );

    // 获取当前用户订阅机构list
    @GET("v1/sysFavorite")
    Call<List<ServerOrgEntity>> FetchOrgfavorite(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("category") String category
    );

    // 删除我的收藏
    @DELETE("v1/sysFavorite/{relId}")
    Call<Object> DeleteFavorite(
            @Path("relId") String id,
            @Query("ssid") String ssid
    );

    // 删除所有我的收藏/取消订阅
    @DELETE("v1/sysFavorite/alldel")
    Call<Object> DeleteAllFavorite(
            @Query("category") String category,
            @Query("ssid") String ssid
    );

    // 添加我的收藏/订阅
    @FormUrlEncoded
    @POST("v1/sysFavorite")
    Call<Object> AddFavorite(
            @Field("relId") String relId,
            @Field("category") String category,
            @Field("ssid") String ssid
    );

    // 获取服务平台服务类型父级
    @GET("v1/syscode")
    Call<List<ServerTypeListEntity>> FetchFwtservicekind(
            @Query("codeId") String codeId
    );

    // 获取“我的服务” list接口
    @GET("v1/fwservice")
    Call<List<ServerListEntity>> FetchMyFwtservice(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("order") String order,
            @Query("province") String province,
            @Query("city") String city,
            @Query("area") String area,
            @Query("kind1") String kind1,
            @Query("kind2") String kind2,
            @Query("key") String key,
            @Query("agencyid") String agencyid,
            @Query("status") String status,
            @Query("userid") long userid
    );

    // 获取服务平台服务list
    @GET("v1/fwservice")
    Call<List<ServerListEntity>> FetchFwtservice(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("order") String order,
            @Query("province") String province,
            @Query("city") String city,
            @Query("area") String area,
            @Query("kind1") String kind1,
            @Query("kind2") String kind2,
            @Query("key") String key,
            @Query("agencyid") String agencyid,
            @Query("status") String status
    );

    // 机构服务列表
    @GET("v3/fwtagency/service/{id}")
    Call<Object> FetchFwtOrgService(
            @Path("id") String id,
            @Query("order") String order,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("publishtype") String publishtype
    );

    // 我的服务-已发布&已关闭
    @GET("v3/fwtagency/service/{id}")
    Call<Object> FetchFwtOrgServiceMy(
            @Path("id") String id,
            @Query("order") String order,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("time") String time,
            @Query("publishtype") String publishtype
    );

    // 获取平台案例list
    @GET("v1/fwcase")
    Call<List<ServerCaseListEntity>> FetchFwtCase(
            @Query("agencyid") String agencyid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount
    );
    // 获取平台认证和奖项信息list
    @GET("v1/fwqualication")
    Call<List<ServerOrgZizhiEntity>> FetchFwtQualification(
            @Query("agencyid") String agencyid
    );

    // 获取服务平台机构list
    @GET("v1/fwagency")
    Call<List<ServerOrgEntity>> FetchFwtagency(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("order") String order,
            @Query("province") String province,
            @Query("city") String city,
            @Query("area") String area,
            @Query("kind") String kind,
            @Query("key") String key
    );

    // 获取服务平台机构详情
    @GET("v1/fwagency/{id}")
    Call<ServerOrgEntity> FetchFwtOrgDetail(
            @Path("id") String id,
            @Query("ssid") String ssid
    );

    // 获取服务平台服务详情
    @GET("v1/fwservice/{id}")
    Call<ServerListEntity> FetchFwtserviceId(
            @Path("id") String id,
            @Query("ssid") String ssid
    );

    // 添加服务
    @FormUrlEncoded
    @POST("v1/fwservice")
    Call<Object> AddService(
            @Field("id") String id,
            @Field("ssid") String ssid,
            @Field("name") String name,
            @Field("province") String province,
            @Field("city") String city,
            @Field("content") String content,
            @Field("kind1") String kind1,
            @Field("kind2") String kind2,
            @Field("price") String price,
            @Field("image") String image,
            @Field("publishtype") String publishtype
    );

    // 添加需求
    @FormUrlEncoded
    @POST("v3/fwtdemand")
    Call<Object> AddDemand(
            @Field("id") String id,
            @Field("ssid") String ssid,
            @Field("title") String title,
            @Field("province") String province,
            @Field("city") String city,
            @Field("email") String email,
            @Field("content") String content,
            @Field("kind1") String kind1,
            @Field("kind2") String kind2,
            @Field("price") String price,
            @Field("tell") String tell,
            @Field("mobile") String mobile,
            @Field("enterprisename") String enterprisename,
            @Field("closetime") String closetime,
            @Field("isurgent") String isurgent,
            @Field("publishtype") String publishtype
    );

    // 上架/下架需求
    @FormUrlEncoded
    @PUT("v3/fwtdemand")
    Call<Object> UpdateDemand(
            @Field("ssid") String ssid,
            @Field("id") String id,
            @Field("publishtype") String publishtype
    );

    // 上架/下架服务
    @FormUrlEncoded
    @PUT("v1/fwservice")
    Call<Object> UpdateService(
            @Field("ssid") String ssid,
            @Field("id") String id,
            @Field("publishtype") String publishtype
    );

    // 置顶服务
    @GET("v3/fwtservice/top")
    Call<Object> FetchFwtserviceTop(
            @Query("province") String province,
            @Query("city") String city
    );

    // 获取需求详情
    @GET("v2/fwtdemand/detail")
    Call<Object> FetchFwtdemandId(
            @Query("demandid") String demandid,
            @Query("ssid") String ssid
    );

    // 判断是否可以发布服务
    @GET("v2/fwtservice/{id}")
    Call<Object> FetchFwtIsService(
            @Path("id") long userid
    );

    // 获取服务平台需求list
    @GET("v3/fwtdemand")
    Call<Object> FetchFwtdemand(
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("order") String order,
            @Query("city") String city,
            @Query("kind1") String kind1,
            @Query("kind2") String kind2,
            @Query("key") String key
    );

    // 获取我的需求list
    @GET("v3/fwtdemand/mydemand")
    Call<Object> FetchMydemand(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("publishtype") String publishtype
    );

    // 删除我的需求
    @DELETE("v3/fwtdemand/mydemand")
    Call<Object> DeleteMydemand(
            @Query("ssid") String ssid,
            @Query("demandid") String demandid
    );

    // 删除我的服务
    @DELETE("v1/fwservice")
    Call<Object> DeleteMyservice(
            @Query("ssid") String ssid,
            @Query("uid") String uid
    );

    // 获取服务平台投标list
    @GET("v2/fwttender")
    Call<Object> FetchFwttender(
            @Query("demandid") String demandid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount
    );



    // 获取我的订单接口
    @GET("v1/sysOrder/myOrder")
    Call<List<ServerListEntity>> FetchOrderService(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("key") String key,
            @Query("orderStatus") String orderStatus,
            @Query("payStatus") String payStatus,
            @Query("commentStatus") String commentStatus
    );

    // 获取我收到的订单接口
    @GET("v1/sysOrder/myServiceOrder")
    Call<List<ServerListEntity>> FetchReceiveService(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount,
            @Query("productName") String productName,
            @Query("orderNo") String orderNo,
            @Query("moduleType") String moduleType,
            @Query("orderStatus") String orderStatus,
            @Query("payStatus") String payStatus,
            @Query("commentStatus") String commentStatus,
            @Query("username") String username
    );

    // 服务订单接口
    @FormUrlEncoded
    @POST("v1/sysOrder")
    Call<Object> FetchOrder(
            @Field("ssid") String ssid,
            @Field("linkName") String linkName,
            @Field("linkMobile") String linkMobile,
            @Field("productId") String productId,
            @Field("productName") String productName,
            @Field("productPic") String productPic,
            @Field("note") String note,
            @Field("agencyUserId") long agencyUserId,
            @Field("authenticationId") String authenticationId,
            @Field("moduleType") String moduleType,
            @Field("price") long price,
            @Field("quantity") int quantity,
            @Field("platform") String platform
    );

    // 需求订单接口
    @FormUrlEncoded
    @POST("v3/fwtorderDemand")
    Call<Object> AddDemandOrder(
            @Field("ssid") String ssid,
            @Field("demanduserid") String demanduserid,
            @Field("demandid") String demandid
    );

    // 更改需求订单状态
    @FormUrlEncoded
    @PUT("v3/fwtorderDemand")
    Call<Object> UpdateDemandOrder(
            @Field("id") String id,
            @Field("ssid") String ssid,
            @Field("status") String status
    );

    //获取需求订单
    @GET("v3/fwtorderDemand")
    Call<Object> FetchDemand(
            @Query("ssid")String ssid,
            @Query("startrow")int startrow,
            @Query("rowcount")int rowcount,
            @Query("status")String status,
            @Query("type")String type
    );

    // 提交服务订单
    @FormUrlEncoded
    @POST("v2/fwtorder")
    Call<Object> FetchFwtorder(
            @Field("ssid") String ssid,
            @Field("agencyid") String agencyid,
            @Field("serviceid") String serviceid,
            @Field("content") String content,
            @Field("message") String message
    );

    // 更改订单状态
    @FormUrlEncoded
    @PUT("v1/sysOrder/{id}")
    Call<Object> PutStatus(
            @Path("id") String id,
            @Field("orderStatus") String orderStatus,
            @Field("payStatus") String payStatus,
            @Field("commentStatus") String commentStatus,
            @Field("ssid") String ssid
    );

    // 评价订单
    @FormUrlEncoded
    @POST("v1/sysOrderComment")
    Call<Object> EvaluateOrder(
            @Field("ssid") String ssid,
            @Field("orderId") String orderId,
            @Field("rank1") String rank1,
            @Field("rank2") String rank2,
            @Field("note") String note,
            @Field("platRank") String platRank,
            @Field("platNote") String platNote
    );
    // 获取订单评价详情
    @GET("v1/sysOrderComment")
    Call<ServerListEntity> FetchEvaluationDetail(
            @Query("orderId") String orderId,
            @Query("ssid") String ssid
    );

    // 获取服务评价列表
    @GET("v1/sysOrderComment/getCommentsBySeviceId")
    Call<ServerEvaluationListsEntity> FetchFwtEvaluation(
            @Query("serviceId") String serviceId,
            @Query("merit") String merit,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount
    );
    //查询机构服务评价数量
    @GET("v2/fwtevaluation/evaluationcount")
    Call<Object> FetchFwtEvaluationCount(
            @Query("serviceid")String serviceid
    );

    // 添加服务评价
    @FormUrlEncoded
    @POST("v2/fwtevaluation/")
    Call<Object> AddFwtEvaluation(
            @Field("ssid") String ssid,
            @Field("orderid") String orderid,
            @Field("serviceid") String serviceid,
            @Field("merit") String merit,
            @Field("attitude") String attitude,
            @Field("quality") String quality,
            @Field("content") String content
    );

    //////////////////////////////////////////以下为消息
    // 获取发件箱
    @GET("v1/bulletin/sendmsg")
    Call<List<ToDoModel>> FetchSendMsg(
            @Query("ssid") String ssid,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount
    );
    // 获取消息list
    @GET("v1/bulletin/list")
    Call<List<ToDoModel>> FetchMsgList(
            @Query("ssid") String ssid,
            @Query("ids") String ids,
            @Query("startrow") int startrow,
            @Query("rowcount") int rowcount
    );

    // 查看订单状态
    @GET("v2/fwtorder/status")
    Call<Object> GetOrderStatus(
            @Query("ssid") String ssid,
            @Query("orderid") String orderid
    );


    // 发送消息
    @FormUrlEncoded
    @POST("v1/bulletin")
    Call<Object> Sendmsg(
            @Field("ssid") String ssid,
            @Field("touserid") String touserid,
            @Field("title") String title,
            @Field("message") String message,
            @Field("mobile") String mobile,
            @Field("name") String name
    );
    // 搜索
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

}

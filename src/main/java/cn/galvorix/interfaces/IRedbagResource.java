/*
 * Declares a Retrofit service whose endpoints sit under v1/pingpay, plus one order-payment
 * endpoint. Retrofit builds an implementation from the annotations and turns each method into an
 * HTTP request against its base URL. The last method is written as a full URL, so Retrofit sends
 * that request to that host instead. Every method returns Call<Object>, which leaves the body
 * untyped for whatever converter is configured, and each Call runs once through execute() or
 * enqueue(). GET methods send their arguments as path or query values and POST methods as form
 * fields; a null String is left out, while primitive arguments are always sent.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 前端接口
 */
public interface IRedbagResource {
    /**
     * The literal count segment keeps this path apart from FetchRedUserList's v1/pingpay/{id}; id
     * 5 requests v1/pingpay/count/5.
     */
    @GET("v1/pingpay/count/{id}")
    Call<Object> FetchRedCount(@Path("id")int id);

    /**
     * Both paging ints are always sent, so startrow 20 and rowcount 10 give
     * v1/pingpay?startrow=20&rowcount=10.
     */
    @GET("v1/pingpay")
    Call<Object> FetchRedList(@Query("startrow")int startrow,@Query("rowcount")int rowcount);

    /**
     * Form POST; the blank line before the method does not change the annotations. ssid and
     * nickname are dropped from the body when null, but the three long ids are always sent, so a 0
     * goes out as 0 rather than being omitted.
     */
    @FormUrlEncoded
    @POST("v1/pingpay/red")

    Call<Object> CatchRedbag(@Field("ssid")String ssid,
                             @Field("nickname")String nickname,
                             @Field("id")long id,
                             @Field("friendid")long friendid,
                             @Field("groupid")long groupid
    );

    /**
     * Combines a path value with paging queries: id 3, startrow 0 and rowcount 20 request
     * v1/pingpay/3?startrow=0&rowcount=20.
     */
    @GET("v1/pingpay/{id}")
    Call<Object> FetchRedUserList(@Path("id") int id,@Query("startrow")int startrow,@Query("rowcount")int rowcount);

    // 获取是否超限
    @FormUrlEncoded
    @POST("v1/pingpay/limit")
    Call<Object> JudgeLimit(@Field("ssid")String ssid,
                            @Field("money")int money,
                            @Field("count")int count);
    //获取个人红包发送上限信息
    @GET("v1/pingpay/limit")
    Call<Object> GetLimit(@Query("ssid")String ssid);

    // 添加红包
    @FormUrlEncoded
    @POST("v1/pingpay")
    Call<Object> AddPayment(@Field("title") String title,
                            @Field("ssid")String ssid,
                            @Field("count")int count,
                            @Field("friendid")long friendid,
                            @Field("groupid")long groupid,
                            @Field("money")int money
    );

    //获取红包信息
    @FormUrlEncoded
    @POST("v1/pingpay/charge")
    Call<Object> GetCharge(@Field("money")int money,
                           @Field("ssid")String ssid,
                           @Field("title")String title,
                           @Field("state")int state,
                           @Field("orderid")String orderid,
                           @Field("content")String content,
                           @Field("channel")String channel,
                           @Field("ip")String ip,
                           @Field("friendid")long friendid,
                           @Field("groupid")long groupid,
                           @Field("count")int count,
                           @Field("remark")String remark,
                           @Field("nickname")String nickname
    );
    //获取付款信息
    @FormUrlEncoded
    @POST("v1/pingpay/pay")
    Call<Object> GetPayCharge(@Field("money")int money,
                              @Field("ssid")String ssid,
                              @Field("title")String title,
                              @Field("state")int state,
                              @Field("orderid")String orderid,
                              @Field("content")String content,
                              @Field("channel")String channel,
                              @Field("remark")String remark,
                              @Field("count")int count,
                              @Field("friendid")long friendid,
                              @Field("groupid")long groupid,
                              @Field("nickname")String nickname
    );


    //获取订单交易信息
    @FormUrlEncoded
    @POST("http://203.0.113.10:50005/Payment/OrderPayPingxxAPP")
    Call<Object> GetMoneyCharge(@Field("orderid")String oid, @Field("type")String type, @Field("source")String source);
}

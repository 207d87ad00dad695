/*
 * Declares Retrofit calls for withdrawal records and the wallet: a paged log list, one log by id,
 * a form POST creating a withdrawal with amount and bank details, and a wallet fetch. Every method
 * returns an untyped Call<Object>, and paging values travel as strings.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IMyWealth {
    // 获取提现审核日志列表
    @GET("v1/redenvelope/getmoney")
    Call<Object> FetchEncashmentInfoList(@Query("startrow") String startrow, @Query("rowcount") String rowcount, @Query("ssid") String ssid);
    // 获取提现审核日志详情
    @GET("v1/redenvelope/getmoney/{id}")
    Call<Object> FetchEncashmentInfoView(@Path("id") String id);
    // 添加提现审核
    @FormUrlEncoded
    @POST("v1/redenvelope/getmoney")
    Call<Object> AddEncashmentInfo(@Field("ssid") String ssid, @Field("getmoney") String getmoney, @Field("getAllmoney") String getAllmoney, @Field("remark") String remark, @Field("bankaccountholder") String bankaccountholder, @Field("banknumber") String banknumber, @Field("bankname") String bankname, @Field("mobile") String mobile);

   // 获取我的钱包
    @GET("v1/money")
    Call<Object> FetchMyMoney(@Query("ssid") String ssid);

}

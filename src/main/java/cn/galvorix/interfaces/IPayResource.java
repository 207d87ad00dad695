/*
 * Posts orderid, type and source as form fields to Payment/OrderPayPingxxAPP and yields an untyped
 * response body.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IPayResource {

    // 获取订单支付凭据
    @FormUrlEncoded
    @POST("Payment/OrderPayPingxxAPP")
    Call<Object> GetMoneyCharge(@Field("orderid") String orderid,
                                @Field("type") String type,
                                @Field("source") String source);

}

/*
 * Retrofit endpoints keyed by the session ssid: a coin summary call, and a coin list paged with
 * startrow and rowcount.
 */
package cn.galvorix.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICoinResource {


    /*获取个人金币*/
    @GET("v2/jifen/tip")
    Call<Object> GetCoinShow(@Query("ssid") String ssid);

    //获取金币
    @GET("v2/jifen")
    Call<Object> GetCoinList(@Query("ssid") String ssid, @Query("startrow") int startrow, @Query("rowcount") int rowcount);

}

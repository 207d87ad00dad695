/*
 * Declares Retrofit calls for live sessions: a list and a detail lookup keyed by ssid, plus a form
 * post that saves a reservation.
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
 * FetchReservation sends a POST despite its name, with the id in the path and the other values as
 * form fields.
 */
public interface ILivePlaying {

    /**
     * 列表
     **/
    @GET("v1/live")
    Call<Object> FetchLiveList(@Query("ssid") String ssid);

    /**
     * 详细
     **/
    @GET("v1/live/{id}")
    Call<Object> FetchLiveInfo(@Path("id") long id, @Query("ssid") String ssid);


    /**
     * 预约保存
     **/
    @FormUrlEncoded
    @POST("v1/live/reservation/{id}")
    Call<Object> FetchReservation(@Path("id") long id,
                                  @Field("ssid") String ssid,
                                  @Field("reservation") long reservation,
                                  @Field("watch") long watch,
                                  @Field("mobile") String mobile);

}

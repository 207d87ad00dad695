/*
 * Declares Retrofit calls for the daily listening list and for its hot tags. The list can be
 * filtered by hot key, place, region, department and keyword, with startrow and rowcount paging.
 */
package cn.galvorix.interfaces;

import cn.galvorix.model.DayListenHotKeyListEntity;
import cn.galvorix.model.ImsEverydayListen;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IDayListenResource {


    /*每日必听*/
    @GET("v1/everyDayListen")
    Call<List<ImsEverydayListen>> FetchDayListen(@Query("startrow") long startrow, @Query("rowcount") long rowcount,
                                                 @Query("hotkey") String hotkey, @Query("place") String place, @Query("province") String province,
                                                 @Query("city") String city, @Query("district") String district, @Query("department") String department,
                                                 @Query("key") String key);

    /**
     * Overloads FetchDayListen with three parameters against the v2 path, and unlike the v1 form
     * it returns an untyped Object body.
     */
    @GET("v2/everyDayListen")
    Call<Object> FetchDayListen(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("key") String key);

    //每日必听热门标签
    @GET("v1/everyDayListen/hotkey")
    Call<List<DayListenHotKeyListEntity>> FetchDayListenHotkey();


}

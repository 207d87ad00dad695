/*
 * Retrofit endpoint that fetches a typed list of policy notices for a time window, with both ends
 * sent as query longs.
 */
package cn.galvorix.interfaces;

import cn.galvorix.model.ImsPolicyNotify;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICalendar {


    //获取重大事件和政策法规提醒
    @GET("v1/policy")
    Call<List<ImsPolicyNotify>> FetchPolicyNotifyList(@Query("starttime") long starttime ,@Query("endtime") long endtime);

}

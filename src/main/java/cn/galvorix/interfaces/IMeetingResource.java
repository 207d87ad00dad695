/*
 * Declares the Retrofit HTTP calls for meetings. It covers listing, searching, creating and
 * deleting meetings; sessions (places); attendee management lists; tickets, joining and sign-in;
 * QR codes; business cards; and favorites. Retrofit turns each annotated method into a Call that
 * sends nothing until it is executed or enqueued. Relative paths such as v1/meeting resolve
 * against the Retrofit base URL. Most calls carry the caller's ssid, as a query parameter on GET
 * and DELETE and as a form field on POST. The placeid passed to the sign-in lookups is the same
 * key that AddMeetingPlace posts.
 */
package cn.galvorix.interfaces;

import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.model.ImsMeetingFileItem;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsUserInfoCard;
import cn.galvorix.model.MeetingManage;
import cn.galvorix.model.MeetingPlaceEntity;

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
 * Each returned Call runs once; retrying needs clone(). Java picks between overloads by the static
 * argument types. For example, FetchMeetingDetail("12", ssid) yields a typed ImsMeetingDetail,
 * while FetchMeetingDetail(12L, ssid) hits the same path template but yields an untyped body. Of
 * the DeleteFavourite overloads, the long one deletes v1/meeting/{meetingid}, the path
 * deleteMeeting also uses; the ssid-only one deletes v1/meeting; the two-string one deletes
 * v1/meeting/favorite. One ReJoinMeeting overload PUTs to v1/meeting/ticket/{id}. The other POSTs
 * to JoinMeeting's endpoint with an extra ticketId field. Null query or field values are left out
 * of the request, so callers pass null to skip a filter.
 */
public interface IMeetingResource {
    // 获取会议列表
    @GET("v1/meeting")
    Call<List<ImsMeeting>> FetchMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type, @Query("time") String time, @Query("free") String free, @Query("province") String province, @Query("city") String city, @Query("region") String region);

    // 搜索会议列表
    @GET("v1/meeting")
    Call<Object> FetchSearchMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("key") String key);

    // 获取筛选类型条件会议invitation的列表
    @GET("v1/meeting/management/invitation/{meetingid}")
    Call<List<MeetingManage>> FechMeetingInvitationList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 添加会议
    @FormUrlEncoded
    @POST("v1/meeting")
    Call<Object> AddMeeting(@Field("ssid") String ssid, @Field("meetingid") String meetingid, @Field("category") String category, @Field("name") String name,
                            @Field("province") String province, @Field("city") String city, @Field("region") String region, @Field("address") String address, @Field("starttime") long starttime,
                            @Field("endtime") long endtime, @Field("sponsor") String sponsor, @Field("sponsorperson") String sponsorperson, @Field("organizer") String organizer, @Field("banner") String banner,
                            @Field("quota") String quota, @Field("brief") String brief, @Field("ticketType") String ticketType, @Field("ticketPrice") String ticketPrice, @Field("ticketSelltime") long ticketSelltime,
                            @Field("ticketOvertime") long ticketOvertime, @Field("ticketSetting") String ticketSetting, @Field("phones") String phones, @Field("isopen") int isopen,
                            @Field("isShowJoinBtn") int isShowJoinBtn, @Field("isLoginSignUp") int isLoginSignUp, @Field("reviewPhone") String reviewPhone, @Field("reviewEmail") String reviewEmail, @Field("status") int status);

    // 获取筛选类型条件会议signin的列表
    @GET("v1/meeting/management/signin/{meetingid}")
    Call<List<MeetingManage>> FechMeetingSignInList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取筛选类型条件会议unsignin的列表
    @GET("v1/meeting/management/unsignin/{meetingid}")
    Call<List<MeetingManage>> FechMeetingUnSignInList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取筛选类型条件会议signup的列表
    @GET("v1/meeting/management/signup/{meetingid}")
    Call<List<MeetingManage>> FechMeetingSignUpList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取筛选类型条件会议unsignup的列表
    @GET("v1/meeting/management/unsignup/{meetingid}")
    Call<List<MeetingManage>> FechMeetingUnSignUpList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取筛选类型条件会议list的列表
    @GET("v1/meeting/management/{meetingid}")
    Call<List<MeetingManage>> FechMeetingManageMentList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取筛选类型条件会议approved的列表
    @GET("v1/meeting/management/approved/{meetingid}")
    Call<List<MeetingManage>> FechMeetingApprovedList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long day, @Query("major") String major);

    // 获取会议场次
    @GET("v1/meeting/place/{meetingid}")
    Call<List<MeetingPlaceEntity>> FechMeetingPlaceList(@Path("meetingid") String meetingid);

    // 添加会议场次
    @FormUrlEncoded
    @POST("v1/meeting/place")
    Call<Object> AddMeetingPlace(@Field("placename") String placename, @Field("meetingid") String meetingid, @Field("placeid") String placeid);

    // 删除会议场次
    @DELETE("v1/meeting/place/{id}")
    Call<Object> deleteMeetingPlace(@Path("id") long id);

    // 删除会议
    @DELETE("v1/meeting/{id}")
    Call<Object> deleteMeeting(@Path("id") String id, @Query("ssid") String ssid);

    // 获取热门会议列表
    @GET("v1/meeting/top")
    Call<List<ImsMeeting>> FetchMeetingtop(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type, @Query("time") String time, @Query("free") String free, @Query("province") String province, @Query("city") String city, @Query("region") String region);

    // 获取我的会议列表
    @GET("v1/meeting/myMeeting")
    Call<List<ImsMeetingDetail>> GetMyMeetingLists(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid, @Query("status") int status);

    /**
     * Returns a paged list of the user's meetings from the v3 endpoint. Unlike GetMyMeetingLists,
     * it sends no status filter and leaves the body untyped, so the caller must inspect the
     * returned structure itself. startrow and rowcount are longs written as decimal strings. For
     * example, 20 and 10 become startrow=20&rowcount=10, with any paging arithmetic done by the
     * caller.
     */
    @GET("v3/meeting/myMeeting")
    Call<Object> GetMyMeetingList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

    // 团查询
    @GET("v1/meeting/group")
    Call<Object> FetchMeetingGroup(@Query("grouplist") String grouplist);

    // 获取会议详情
    @GET("v1/meeting/{meetingid}")
    Call<ImsMeetingDetail> FetchMeetingDetail(@Path("meetingid") String meetingid, @Query("ssid") String ssid);

    // 获取会议详情
    @GET("v1/meeting/{id}")
    Call<Object> FetchMeetingDetail(@Path("id") long id, @Query("ssid") String ssid);

    // 获取推荐会议列表
    @GET("v4/meeting/related")
    Call<Object> FetchMeetingRelated(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid, @Query("type") String type, @Query("time") String time, @Query("free") String free);

    // 获取票务详情
    @GET("v1/meeting/ticket/{id}")
    Call<Object> FetchTicket(@Path("id") String id, @Query("ssid") String ssid);

    // 获取票务列表
    @GET("v1/meeting/ticket/list")
    Call<List<ImsMeetingTicket>> FetchMeetingTicket(@Query("ssid") String ssid);

    // 获取某一会议的票务列表
    @GET("v1/meeting/ticket/list/{id}")
    Call<List<ImsMeetingTicket>> FetchMeetingTicketByMeeting(@Path("id") String id, @Query("ssid") String ssid);

    // 获取会议的票务列表
    @GET("v1/meeting/ticket")
    Call<List<ImsMeetingTicket>> FechMeetingSiginList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("meetingid") String meetingid, @Query("ssid") String ssid);

    // 会议统计
    @GET("v1/meeting/ticket/usercount")
    Call<Object> FetchMeetingStatistical(@Query("meetingid") String meetingid);

    // 获取会议的附件信息
    @GET("v1/meeting/file/{meetingId}")
    Call<List<ImsMeetingFileItem>> FetchMeetingInfo(@Path("meetingId") String meetingid, @Query("startrow") long startrow, @Query("rowcount") long rowcount);

    // 获取我的所有名片列表
    @GET("v1/meeting/ticket/myContacts")
    Call<List<ImsUserInfoCard>> GetMyAllContactsList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

    // 返回用户名片电子版本
    @GET("v1/user/businesCard/{userid}")
    Call<Object> FetchCard(@Path("userid") long id);

    // 返回用户名片列表
    @GET("v1/user/businesCard")
    Call<List<ImsUserInfoCard>> FechMyCardList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid, @Query("meetingid") String meetingid);


    // 删除会议
    @DELETE("v1/meeting/{meetingid}")
    Call<Object> DeleteFavourite(@Path("meetingid") long meetingid, @Query("ssid") String ssid);
    // 删除会议
    @DELETE("v1/meeting")
    Call<Object> DeleteFavourite(@Query("ssid") String ssid);
    // 取消会议收藏
    @DELETE("v1/meeting/favorite")
    Call<Object> DeleteFavourite(@Query("meetingid") String meetingid, @Query("ssid") String ssid);

    // 查询会议成员的票务信息
    @GET("v1/meeting/member/{meetingid}")
    Call<List<ImsMeetingTicket>> GetMyMeetingNoSinginMemberList(@Path("meetingid") String meetingid, @Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type, @Query("name") String name);

    // 根据会议ID与场次ID，返回会议的签到的票务数据
    @GET("v1/meeting/signin")
    Call<List<ImsMeetingTicket>> GetMyMeetingSinginMemberList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("meetingid") String meetingid, @Query("placeid") String placeid, @Query("ssid") String ssid, @Query("day") int day);

    // 加入会议
    @FormUrlEncoded
    @POST("v1/meeting/ticket")
    Call<ImsMeetingTicket> JoinMeeting(@Field("ssid") String ssid, @Field("name") String name,
                                       @Field("mobile") String mobile,
                                       @Field("email") String email,
                                       @Field("other") String other,
                                       @Field("meetingid") String meetingid,
                                       @Field("majorticketid") String majorticketid);


    // 获取我的全部成员列表
    @GET("v1/meeting/ticket/myContacts")
    Call<List<ImsUserInfoCard>> GetMyContactsList(@Query("meetingid") String meetingid, @Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

    // 根据当前场次，获取与此关联的的有效的会议的唯一签到电子票据
    @GET("v1/meeting/ticket/signin")
    Call<ImsMeetingTicket> GetSigninMeetingTicket(@Query("ssid") String ssid, @Query("code") String code, @Query("placeid") String placeid, @Query("meetingid") String meetingid);

    // 用户重新加入会议
    @FormUrlEncoded
    @PUT("v1/meeting/ticket/{id}")
    Call<Object> ReJoinMeeting(@Field("ssid") String ssid, @Field("name") String name, @Field("mobile") String mobile, @Field("email") String email, @Field("other") String other, @Field("meetingid") long meetingid, @Path("id") long id);

    // 重新加入会议
    @FormUrlEncoded
    @POST("v1/meeting/ticket")
    Call<ImsMeetingTicket> ReJoinMeeting(@Field("ssid") String ssid, @Field("name") String name,
                                         @Field("mobile") String mobile,
                                         @Field("email") String email,
                                         @Field("other") String other,
                                         @Field("meetingid") String meetingid,
                                         @Field("majorticketid") String majorticketid,
                                         @Field("ticketId") String ticketid);

    // 获取二维码
    @GET("v1/meeting/QrCode/{meetingId}")
    Call<Object> FetchTicketCode(@Path("meetingId") String meetingid);

    // 刷新二维码
    @PUT("v1/meeting/QrCode/{meetingId}")
    Call<Object> RefreshTicketCode(@Path("meetingId") String meetingid);

    // 获取用户的电子名片
    @GET("v1/businesCard/{id}")
    Call<Object> GetUserCard(@Path("id") long id, @Query("ssid") String ssid);

    // 保存、修改用户的电子名片
    @FormUrlEncoded
    @POST("v1/user/businesCard")
    Call<Object> UpdateUserInfo(@Field("userid") long id,
                                @Field("position") String position,
                                @Field("company") String company,
                                @Field("industry") String industry,
                                @Field("companyAddress") String companyAddress,
                                @Field("name") String name,
                                @Field("mobile") String mobile,
                                @Field("eamil") String eamil,
                                @Field("wechat") String wechat);


    // 独立获取签到信息
    @GET("v1/meeting/ticket/signin/independent")
    Call<ImsMeetingTicket> OnSigninByQrCode(@Query("ssid") String ssid, @Query("code") String code, @Query("placeid") String placeid, @Query("ticketid") String ticketid);

    // 收藏会议
    @FormUrlEncoded
    @POST("v1/meeting/favorite")
    Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("meetingid") String meetingid);

    // 获取我的收藏列表
    @GET("v1/meeting/favorite")
    Call<List<ImsMeeting>> GetMeetingFavoriteList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);

}

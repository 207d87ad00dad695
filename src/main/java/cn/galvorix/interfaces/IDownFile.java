/*
 * Declares Retrofit calls for a user's file space and a group's file space: form-encoded uploads,
 * paged listings, space usage, duplicate-name checks, adding and deleting group files, and a raw
 * download. Each method returns an unexecuted Call. Relative paths resolve against the base URL,
 * so the trailing slash on the group listing path stays in the request URL. Listings take startrow
 * and rowcount for paging, while group calls pass group and parent ids as strings.
 */
package cn.galvorix.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IDownFile {

    /**
     * 上传新闻文件
     **/
    @POST("v2/user/file/newsFile")
    @FormUrlEncoded
    Call<Object> uploadNewsFile(@Field("ssid") String ssid,
                                @Field("filename") String filename,
                                @Field("newsid") long newsid);


    /**
     * 展示文件列表
     **/
    @GET("v2/user/file")
    Call<Object> FetchFileList(@Query("ssid") String ssid,
                               @Query("startrow") int startrow,
                               @Query("rowcount") int rowcount);


    /**
     * 展示群文件列表
     **/
    @GET("v2/group/file/")
    Call<Object> FetchGroupFileList(@Query("ssid") String ssid,
                                    @Query("startrow") int startrow,
                                    @Query("rowcount") int rowcount,
                                    @Query("groupid") String groupid,
                                    @Query("parentid") String parentid);

    /**
     * 获取空间大小详情
     **/
    @GET("v2/user/file/used")
    Call<Object> FetchUsed(@Query("ssid") String ssid);


    /**
     * 获取群空间
     **/
    @GET("v2/group/file/used/{groupid}")
    Call<Object> FetchGroupUsed(@Path("groupid") String groupid);


    /**
     * (单个下载、批量下载、文件夹下载)
     **/
    @Headers("Content-Type: application/*")
    @GET("v2/user/file/{id}")
    Call<ResponseBody> downFile(@Path("id") long id,
                                @Query("filename") String filename,
                                @Query("start") long start);

    /**
     * 判断是否是重复文件
     **/
    @GET("v2/user/file/isrepeat/{id}")
    Call<Object> FetchFileIsrepeat(@Path("id") long id,
                                   @Query("filename") String filename);

    /**
     * 群文件是否是重复文件
     **/
    @GET("v2/group/file/isrepeat/{id}")
    Call<Object> FetchGroupFileIsrepeat(@Path("id") long id,
                                        @Query("filename") String filename);

    /**
     * 群文件针对发送分享资源
     **/
    @FormUrlEncoded
    @POST("v2/group/file/{id}")
    Call<Object> AddGroupFile(@Path("id") String id,
                              @Field("path") String path,
                              @Field("groupid") String groupid,
                              @Field("parentid") String parentid,
                              @Field("folder") String folder);


    /**
     * 群文件删除
     **/
    @DELETE("v2/group/file")
    Call<Object> DeleteGroupFile(@Query("ssid") String ssid,
                                 @Query("uid") String uid,
                                 @Query("type") String type,
                                 @Query("path") String path,
                                 @Query("groupid") String groupid,
                                 @Query("filename") String filename);


}

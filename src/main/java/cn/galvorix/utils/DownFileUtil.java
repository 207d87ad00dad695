/*
 * Starts an asynchronous file download through Retrofit against Cmd.HttpUrl, building a new OkHttp
 * client on every call with progress reporting and body logging. Progress goes to the handler
 * registered with ProgressHelper, and failures reach callBack as a fixed message. The Call is
 * returned so the caller can cancel it.
 */
package cn.galvorix.utils;

import cn.galvorix.common.http.progress.DownloadProgressHandler;
import cn.galvorix.common.http.progress.ProgressHelper;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.listener.ResultStringCallBack;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownFileUtil {
    /**
     * userid, fileName and start are passed unchanged to IDownFile.downFile.
     */
    public static Call DownUserCloud(long userid, String fileName,long start, DownloadProgressHandler downloadProgressHandler, ResultStringCallBack callBack) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full body of every request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Cmd.HttpUrl);

        // addProgress supplies a builder with progress tracking attached, onto which the logging
        // interceptor is added.
        OkHttpClient.Builder builder = ProgressHelper.addProgress(null);
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient client = builder.build();

        Retrofit retrofit = retrofitBuilder.client(client).build();
        IDownFile api = retrofit.create(IDownFile.class);

        // The handler is registered before enqueue so that progress from the first bytes of the
        // body reaches it.
        ProgressHelper.setProgressHandler(downloadProgressHandler);
        Call<ResponseBody> call = api.downFile(userid,fileName,start);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A null callBack is allowed; a failure is then not reported.
                if (callBack != null) {
                    callBack.onFailure("下载失败");
                }
            }
        });
        return call;
    }
}

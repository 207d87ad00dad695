/*
 * Uploads local image files to the server over Retrofit and passes the parsed reply to the
 * caller's callback. Each upload first turns the path into a one-entry multipart map with
 * GetFileBody, reporting FILE_NOT_EXISTS and stopping when the file is absent, then enqueues a
 * call from an IUploadFile service. Chat image uploads also store the returned URL in the message
 * and hand that message to the application's messaging component to be sent. The list variants
 * chain single uploads one after another through a shared index. UploadUserFile builds its own
 * Retrofit instance with progress and body logging, and UploadDotNetImage reads its reply through
 * the nested MyHttpCallBack instead of HttpCallBack.
 */
package cn.galvorix.utils;

import cn.galvorix.MyApplication;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.common.http.progress.ProgressHelper;
import cn.galvorix.interfaces.IUploadFile;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ProgressListener;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessage;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadFileUtil {
    /**
     * Text passed to a callback's onFailure when the given path does not exist.
     */
    public static String FILE_NOT_EXISTS = "文件不存在！";

    /**
     * 上传头像到Api网络
     *
     * @param imagePath 头像地址
     */
    public static void UploadUserFile(String imagePath, String ssid, final ResultStringCallBack callBack) {
        // This body is handed only to ChunkingConverterFactory for progress reporting; the file
        // part of the call itself is built separately by GetFileBody further down.
        File file = new File(imagePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, which for this call includes the
        // uploaded file content.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Retrofit consults converter factories in the order they are added, so the chunking
        // factory gets the first chance at each type and Gson handles what it declines.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(new ChunkingConverterFactory(requestBody, new ProgressListener() {
                    @Override
                    public void onProgress(Buffer sink, long progress, long total, boolean done) {
                        // Progress goes only to standard output; the caller's callback gets no
                        // progress updates.
                        System.out.println("onProgress: 这是上传的 " + progress + "total ---->" + total);
                    }
                }))
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Cmd.HttpUrl);

        builder.client(ProgressHelper.addProgress
                (null).addInterceptor(httpLoggingInterceptor).build());

        // A new Retrofit instance and service are built on every call here, while the other
        // uploads obtain their service from UtilHttpRequest.
        IUploadFile retrofit = builder.build().create(IUploadFile.class);
        Map<String, RequestBody> params = GetFileBody(imagePath);
        // The existence check runs after the client setup, so a missing file still builds the
        // client before failing with FILE_NOT_EXISTS.
        if (params == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = retrofit.uploadUserFile(ssid, params);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // A JSON array reply is treated as failure and reported with a null message.
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /**
     * 上传大头像
     */
    public static void UploadBigHeaderImage(String imagePath, final ResultStringCallBack callBack) {
        // Same flow as the avatar upload but with no session id, using the shared service from
        // UtilHttpRequest.
        Map<String, RequestBody> params = GetFileBody(imagePath);
        if (params == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadBigHeaderImage(params);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /**
     * 分段上传的图片 关于list 记录的时间 可能不准
     */
    public static void UploadChatImage(List<String> imagePath, final List<ImsMessage> message,
                                       final MyApplication application, final ResultStringCallBack callback) {
        // A one-element array lets the anonymous callback advance the index, which a plain local
        // int could not do from inside it. The two lists must be non-empty and of equal length,
        // and entry i of each must belong together.
        final int[] position = {0};
        // Passing this wrapper into the single-image upload as its callback is what chains the
        // batch: each finished image starts the next.
        ResultStringCallBack stringCallBack = new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // The next upload is started before this result is passed on, and the caller gets
                // one onSuccess or onFailure per completed image with no separate end-of-batch
                // signal. With three paths, the index goes 0, 1, 2 and then stops advancing.
                if (position[0] + 1 < imagePath.size()) {
                    position[0]++;
                    UploadChatImage(imagePath.get(position[0]), message.get(position[0]), application, this);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String str) {
                // The time is read before the index moves, so it identifies the image that just
                // failed, not the next one. The incoming str is ignored.
                String failedTime = "" + message.get(position[0]).m_ulTime;
                if (position[0] + 1 < imagePath.size()) {
                    position[0]++;
                    UploadChatImage(imagePath.get(position[0]), message.get(position[0]), application, this);
                }
                if (callback != null) {
                    // The failure text is the m_ulTime of the message that failed, given
                    // as a string.
                    callback.onFailure(failedTime);
                }
            }
        };

        // Starts image 0; every later image is started from stringCallBack.
        UploadChatImage(imagePath.get(position[0]), message.get(position[0]), application, stringCallBack);
    }

    /**
     * 单页上传图片
     */
    public static void UploadChatImage(String imagePath, final ImsMessage message,
                                       final MyApplication application, final ResultStringCallBack callback) {
        Map<String, RequestBody> params = GetFileBody(imagePath);
        if (params == null) {
            callback.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadChatImage(params);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The server reply carries its answer under "ret". A missing or empty value, or
                // the literal "error" or "Exception", counts as failure.
                String imsgeUrl = map.get("ret");
                if (imsgeUrl == null || imsgeUrl.length() <= 0 ||
                        imsgeUrl.equals("error") || imsgeUrl.equals("Exception")) {
                    // Calls this anonymous class's own onFailure, so the caller gets the message's
                    // m_ulTime rather than null.
                    onFailure(null);
                } else {
                    // The returned URL becomes the message payload and m_ulBmpCount is zeroed
                    // before sending, so the message is dispatched only once its image has been
                    // stored on the server.
                    message.m_szHttpData = imsgeUrl;
                    message.m_ulBmpCount = 0;
                    application.m_IMCImpl.SendMessage(message);
                    if (callback != null) {
                        callback.onSuccess(map);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                if (callback != null) {
                    // Every network-side failure reports the message time as text, for example
                    // 1500000000 becomes "1500000000", so the caller can tell which message
                    // failed; the incoming string is dropped.
                    callback.onFailure("" + message.m_ulTime);
                }
            }
        });
    }

    /**
     * 上传群聊分段图片
     */
    public static void UploadGroupChatImage(List<String> imagePath, final List<ImsGroupMessage> message,
                                            final MyApplication application, final ResultStringCallBack callback) {
        // Chains group uploads exactly as the one-to-one list variant does, with the same
        // shared-index and equal-length requirements.
        final int[] position = {0};
        ResultStringCallBack stringCallBack = new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if (position[0] + 1 < imagePath.size()) {
                    position[0]++;
                    UploadGroupChatImage(imagePath.get(position[0]), message.get(position[0]), application, this);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String str) {
                String failedTime = "" + message.get(position[0]).m_ulTime;
                if (position[0] + 1 < imagePath.size()) {
                    position[0]++;
                    UploadGroupChatImage(imagePath.get(position[0]), message.get(position[0]), application, this);
                }
                if (callback != null) {
                    callback.onFailure(failedTime);
                }
            }
        };

        UploadGroupChatImage(imagePath.get(position[0]), message.get(position[0]), application, stringCallBack);
    }

    /**
     * 单页上传图片
     */
    public static void UploadGroupChatImage(String imagePath, final ImsGroupMessage message,
                                            final MyApplication application, final ResultStringCallBack callback) {
        Map<String, RequestBody> params = GetFileBody(imagePath);
        if (params == null) {
            callback.onFailure(FILE_NOT_EXISTS);
            return;
        }
        // Group images go to the same uploadChatImage endpoint as one-to-one chat; only the
        // sending step after success differs.
        Call call = UtilHttpRequest.getIUploadFile().uploadChatImage(params);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String imsgeUrl = map.get("ret");
                if (imsgeUrl == null || imsgeUrl.length() <= 0 ||
                        imsgeUrl.equals("error") || imsgeUrl.equals("Exception")) {
                    onFailure(null);
                } else {
                    message.m_szHttpData = imsgeUrl;
                    message.m_ulBmpCount = 0;
                    // Sends through the group manager instead of m_IMCImpl, after the same URL and
                    // count updates.
                    application.m_GroupMgrImpl.SendGroupMessage(message);
                    if (callback != null) {
                        callback.onSuccess(map);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                if (callback != null) {
                    callback.onFailure("" + message.m_ulTime);
                }
            }
        });
    }

    /**
     * 获取上传参数
     *
     * @param filePath 文件路径
     */
    private static Map<String, RequestBody> GetFileBody(String filePath) {
        // Returns null when the path does not exist, and every caller checks for that before
        // building a call.
        File file = new File(filePath);
        Map<String, RequestBody> map = null;
        if (file.exists()) {
            map = new HashMap<>();
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The quotes embedded in the key are meant to end the part name. If the map is sent as
            // multipart parts named by their keys, /sdcard/a.jpg gives the key file";
            // filename="a.jpg, so the part header carries the field name file and the file's own
            // name.
            map.put("file\"; filename=\"" + file.getName(), imageBody);
        }
        return map;
    }

    /**
     * Posts to the same uploadBigHeaderImage endpoint as UploadBigHeaderImage and forwards results
     * unchanged.
     */
    public static void UploadImage(String imagePath, final ResultStringCallBack callBack) {
        Map<String, RequestBody> params = GetFileBody(imagePath);
        if (params == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        Call call = UtilHttpRequest.getIUploadFile().uploadBigHeaderImage(params);
        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
    }

    /**
     * 上传图片到DotNet网络
     */
    public static void UploadDotNetImage(String imagePath, String project, String folder,
                                         final ResultMapCallBack callBack) {
        Map<String, RequestBody> params = GetFileBody(imagePath);
        if (params == null) {
            callBack.onFailure(FILE_NOT_EXISTS);
            return;
        }
        // Uses the service for Cmd.HttpPostFileUrl rather than the default base URL. The project
        // and folder strings travel as extra parts with no media type.
        Call call = UtilHttpRequest.
                getIUploadFile(Cmd.HttpPostFileUrl).uploadDotNetImage(params,
                RequestBody.create(null, project), RequestBody.create(null, folder));
        // MyHttpCallBack delivers a Map<String, Object>, which matches ResultMapCallBack, rather
        // than HttpCallBack's map of strings.
        call.enqueue(new MyHttpCallBack() {
            @Override
            public void onMapCallBack(Map<String, Object> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                // Every failure reaches the caller as an empty string, whether it came from an
                // HTTP error status or a transport error.
                callBack.onFailure("");
            }
        });
    }

    /**
     * Turns both a non-2xx status and a transport error into the single-argument onFailure(null);
     * the two onFailure methods differ only by their parameters, and the String one is the hook
     * subclasses fill in.
     */
    private static abstract class MyHttpCallBack implements Callback {
        public abstract void onMapCallBack(Map<String, Object> map);

        public abstract void onFailure(String str);

        @Override
        public void onResponse(Call call, Response response) {
            if (!response.isSuccessful()) {
                onFailure(null);
                return;
            }
            // Gson represents a JSON object as LinkedTreeMap when the declared type is not a
            // concrete class, so the body is cast to that before being passed on.
            Map<String, Object> map = (LinkedTreeMap<String, Object>) response.body();
            onMapCallBack(map);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            onFailure(null);
        }
    }
}

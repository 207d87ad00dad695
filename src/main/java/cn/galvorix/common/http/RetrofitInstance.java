package cn.galvorix.common.http;

import cn.galvorix.utils.Cmd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances behind UtilHttpRequest's service proxies: one shared OkHttp client
 * and a plain Gson converter (replies arrive as ArrayList / LinkedTreeMap for Call&lt;Object&gt;).
 * The base URL is read when the instance is built, so Cmd's URLs must be set before the first
 * request.
 */
public class RetrofitInstance {

    /**
     * One client is shared by every Retrofit instance, so they share its connection pool. It is
     * built lazily under the class lock, so concurrent first calls build it once.
     */
    private static OkHttpClient m_client;

    /** Replies are handed to the callbacks on the main thread, as the screens expect. */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler m_handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Retrofit hands every callback to this executor, so onResponse and onFailure run on
            // the main thread.
            m_handler.post(command);
        }
    };

    private static synchronized OkHttpClient GetClient() {
        if (m_client == null) {
            // Connecting gives up after 15 s. Reading or writing gives up after 30 s without
            // progress.
            m_client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return m_client;
    }

    /** The app's main REST base, Cmd.HttpUrl. */
    public static Retrofit GetRetrofitInstance() {
        return GetRetrofitInstance(Cmd.HttpUrl);
    }

    public static Retrofit GetRetrofitInstance(String url) {
        // A new Retrofit is built on each call. Retrofit rejects a base URL that does not end in
        // '/'.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(GetClient())
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The web site's services (search, payment), Cmd.HttpWebUrl. */
    public static Retrofit GetRetrofitInstanceWeb(String url) {
        return GetRetrofitInstance(url);
    }

    /** The file server that takes image uploads (Cmd.HttpPostFileUrl). */
    public static Retrofit GetRetrofitInstanceImage(String url) {
        return GetRetrofitInstance(url);
    }
}

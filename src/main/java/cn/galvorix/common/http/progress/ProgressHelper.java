/*
 * Wraps every response body that passes through an OkHttp builder so that each read of the body
 * reports progress. Each read builds a new ProgressBean and passes it to the handler set through
 * setProgressHandler, which forwards it to another thread. If no handler is set, reads go on
 * without any reports.
 */
package cn.galvorix.common.http.progress;

import java.io.IOException;

import cn.galvorix.listener.ProgressListener;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 给OkHttp加上下载进度：响应体每读一段，就把进度发给setProgressHandler设置的ProgressHandler
 */
public class ProgressHelper
{
    /**
     * There is a single static handler for every client built here. It is read again on each read,
     * so replacing it redirects downloads that are already in progress.
     */
    private static ProgressHandler mProgressHandler;

    /**
     * @param builder 为null时新建
     * @return 加了下载进度拦截器的builder
     */
    public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder)
    {
        if (builder == null)
        {
            builder = new OkHttpClient.Builder();
        }

        // 在网络线程中回调
        final ProgressListener progressListener = new ProgressListener()
        {
            @Override
            public void onProgress(Buffer sink, long bytesRead, long contentLength, boolean done)
            {
                // The handler is copied to a local once, so a setProgressHandler(null) that runs
                // between the null check and the send cannot cause a NullPointerException.
                ProgressHandler handler = mProgressHandler;
                if (handler == null)
                {
                    return;
                }
                // 每次新建，消息在主线程处理前不会被改动
                ProgressBean progressBean = new ProgressBean();
                progressBean.setSink(sink);
                progressBean.setBytesRead(bytesRead);
                progressBean.setContentLength(contentLength);
                progressBean.setDone(done);
                handler.sendMessage(progressBean);
            }
        };

        // As a network interceptor, it wraps the body that comes off the wire, and it does this
        // for every response, including each redirect hop.
        builder.addNetworkInterceptor(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        return builder;
    }

    public static void setProgressHandler(ProgressHandler progressHandler)
    {
        mProgressHandler = progressHandler;
    }

    /**
     * 读取时报告进度的响应体
     */
    private static class ProgressResponseBody extends ResponseBody
    {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener)
        {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType()
        {
            return responseBody.contentType();
        }

        @Override
        public long contentLength()
        {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source()
        {
            // The body is built lazily and only once, so repeated source() calls share one stream
            // and one running total instead of starting again from zero.
            if (bufferedSource == null)
            {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source)
        {
            return new ForwardingSource(source)
            {
                // Each body has its own counter, so parallel downloads do not mix their totals.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException
                {
                    long bytesRead = super.read(sink, byteCount);
                    // 读完时返回-1
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // A report is sent on every read, and done is true only on the read that
                    // returns -1. That means a consumer that stops before the end never sends
                    // done.
                    progressListener.onProgress(sink, totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}

/*
 * Reports upload progress for one chosen request body. The factory's converter swaps that exact
 * body for a ChunkingRequestBody and passes every other body through. On write, the body is copied
 * whole into memory and then sent to the sink in slices of up to CHUNK_SIZE bytes, with
 * ProgressListener told after each slice.
 */
package cn.galvorix.utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import cn.galvorix.listener.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 上传进度：把给定的请求体换成分块写出的请求体，每写出一块回调ProgressListener
 * <br>其它请求体原样交给后面的转换器
 */
public class ChunkingConverterFactory extends Converter.Factory {

    private static final long CHUNK_SIZE = 2048;

    private final RequestBody m_requestBody;
    private final ProgressListener m_listener;

    /**
     * @param requestBody 要报告上传进度的请求体
     * @param listener    进度回调（在网络线程中）
     */
    public ChunkingConverterFactory(RequestBody requestBody, ProgressListener listener) {
        m_requestBody = requestBody;
        m_listener = listener;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null for a parameter that is not a RequestBody lets Retrofit try the next
        // converter factory.
        if (!RequestBody.class.isAssignableFrom(getRawType(type))) {
            return null;
        }
        return new Converter<RequestBody, RequestBody>() {
            @Override
            public RequestBody convert(RequestBody value) {
                // This is an identity check, so an equal body built separately is not wrapped.
                return value == m_requestBody ? new ChunkingRequestBody(value) : value;
            }
        };
    }

    /**
     * 分块写出并报告进度的请求体
     */
    private class ChunkingRequestBody extends RequestBody {
        private final RequestBody m_body;

        ChunkingRequestBody(RequestBody body) {
            m_body = body;
        }

        @Override
        public MediaType contentType() {
            return m_body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return m_body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Buffering the whole body first gives the true byte total, whatever contentLength
            // reports.
            Buffer buffer = new Buffer();
            m_body.writeTo(buffer);
            long total = buffer.size();
            long written = 0;
            while (!buffer.exhausted()) {
                Buffer chunk = new Buffer();
                long count = Math.min(CHUNK_SIZE, buffer.size());
                chunk.write(buffer, count);
                written += count;
                // A clone is written because write drains its source, which leaves chunk with its
                // bytes for the listener. For example, 5000 bytes go out as 2048, 2048 and 904,
                // with written at 2048, 4096 and 5000, and done is true only on the last.
                sink.write(chunk.clone(), count);
                if (m_listener != null) {
                    m_listener.onProgress(chunk, written, total, written == total);
                }
            }
            // An empty body skips the loop, so the listener still gets one final call with 0 of 0.
            if (total == 0 && m_listener != null) {
                m_listener.onProgress(buffer, 0, 0, true);
            }
        }
    }
}

/*
 * Wraps the multipart body's output stream in a byte counter, so each chunk the entity writes
 * reports the running total to a ProgressListener. The listener is called on whichever thread
 * writes the request body, once per write call, and may be null.
 */
package cn.galvorix.utils.httpdownload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 能报告上传进度的MultipartEntity：写出时每写一段回调已写出的总字节数
 */
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * 上传进度回调
     */
    public interface ProgressListener {
        /**
         * @param num 已写出的总字节数
         */
        void transferred(long num);
    }

    private final ProgressListener listener;

    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                                 ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A fresh counter is made on each call, so a body written twice reports from zero again.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    /**
     * 统计写出字节数的输出流
     */
    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Cumulative bytes passed to the wrapped stream during this writeTo call.
         */
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Passes the whole chunk on in one call. FilterOutputStream's inherited version would
            // write it one byte at a time.
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}

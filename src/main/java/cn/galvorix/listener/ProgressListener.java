/*
 * Single hook reporting a transfer step: the buffer, a byte count, a total length and a completion
 * flag.
 */
package cn.galvorix.listener;

import okio.Buffer;

public interface ProgressListener
{
    public void onProgress(Buffer sink, long byteCount, long contentLength, boolean done);
}

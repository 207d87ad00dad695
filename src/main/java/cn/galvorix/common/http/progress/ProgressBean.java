/*
 * Carries one download progress report from the network thread to the thread that handles it. The
 * report holds the buffer, the running byte total, the expected length and the end flag.
 */
package cn.galvorix.common.http.progress;

import okio.Buffer;

/**
 * 一次进度通知的内容：本次读到的数据、已读字节数、总长度、是否完成
 */
public class ProgressBean
{
    /**
     * The Buffer that this read wrote into, which is the reader's own sink object.
     */
    private Buffer sink;
    /**
     * A running total of all reads so far, not the count for this one read.
     */
    private long bytesRead;
    /**
     * Stays -1 when the response does not state its length.
     */
    private long contentLength;
    private boolean done;

    public Buffer getSink()
    {
        return sink;
    }

    public void setSink(Buffer sink)
    {
        this.sink = sink;
    }

    public long getBytesRead()
    {
        return bytesRead;
    }

    public void setBytesRead(long bytesRead)
    {
        this.bytesRead = bytesRead;
    }

    public long getContentLength()
    {
        return contentLength;
    }

    public void setContentLength(long contentLength)
    {
        this.contentLength = contentLength;
    }

    public boolean isDone()
    {
        return done;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }
}

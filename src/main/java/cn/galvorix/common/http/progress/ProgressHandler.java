package cn.galvorix.common.http.progress;

import android.os.Message;

import okio.Buffer;

/**
 * 进度处理：网络线程通过sendMessage发出进度，handleMessage在Handler所在线程处理，最后回调onProgress
 */
public abstract class ProgressHandler
{
    /**
     * 在网络线程调用，把进度发给Handler
     */
    protected abstract void sendMessage(ProgressBean progressBean);

    /**
     * 在Handler所在线程处理进度消息
     */
    protected abstract void handleMessage(Message message);

    /**
     * 进度回调
     *
     * @param sink          本次读到的数据
     * @param bytesRead     已读字节数
     * @param contentLength 总长度，未知时为-1
     * @param done          是否完成
     */
    protected abstract void onProgress(Buffer sink, long bytesRead, long contentLength, boolean done);
}

/*
 * Delivers download progress on the Android main thread. sendMessage posts each ProgressBean as a
 * DOWNLOAD_PROGRESS message to a ResponseHandler created with this object on the main Looper.
 * handleMessage turns such a message back into an onProgress call with the sink, bytes read,
 * content length and done flag.
 */
package cn.galvorix.common.http.progress;

import android.os.Looper;
import android.os.Message;

/**
 * 下载进度处理
 */

public abstract class DownloadProgressHandler extends ProgressHandler
{
    protected ResponseHandler mHandler;

    private static final int DOWNLOAD_PROGRESS = 1;

    public DownloadProgressHandler()
    {
        mHandler = new ResponseHandler(this, Looper.getMainLooper());
    }

    @Override
    protected void sendMessage(ProgressBean progressBean)
    {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message message)
    {
        // Messages with any other what value are ignored.
        switch (message.what)
        {
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) message.obj;
                onProgress(progressBean.getSink(), progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
        }
    }
}

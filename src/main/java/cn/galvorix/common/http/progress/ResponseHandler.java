/*
 * Hands every message it receives to its ProgressHandler's handleMessage, on the thread of the
 * Looper given to the constructor.
 */
package cn.galvorix.common.http.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把进度消息交给ProgressHandler处理的Handler
 */
public class ResponseHandler extends Handler
{
    private final ProgressHandler mProgressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper)
    {
        super(looper);
        mProgressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg)
    {
        mProgressHandler.handleMessage(msg);
    }
}

/*
 * Drives scanning as a three-state machine on the thread that builds it. The constructor starts a
 * DecodeThread, and startScan starts the camera preview and enters PREVIEW. In PREVIEW, each
 * DECODE_FAILED asks CameraManager for another frame for the decode thread, and each AUTO_FOCUS
 * repeats the focus request. DECODE_SUCCEEDED moves to SUCCESS, which halts both loops until
 * RESTART_PREVIEW. quitSynchronously moves to DONE and shuts the decode thread down.
 */
package cn.galvorix.utils.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import cn.galvorix.view.camera.CameraManager;

/**
 * 扫码页面的扫码流程：开始预览，每取到一帧交给解码线程，
 * 解码失败就取下一帧，成功后停在结果上并回调handleDecode
 */
public abstract class ScanHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final DecodeThread decodeThread;
    private State state;

    protected ScanHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets the first restartPreviewAndDecode pass its guard and begin the
        // frame and focus loops.
        state = State.SUCCESS;
    }

    /** 子类记下页面后调用，开始预览和解码 */
    protected final void startScan() {
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    protected abstract void handleDecode(Result result, Bitmap barcode);

    protected abstract void drawViewfinder();

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DecodeThread.AUTO_FOCUS:
                // 预览中才继续对焦
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, DecodeThread.AUTO_FOCUS);
                }
                break;
            case DecodeThread.RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DecodeThread.DECODE_SUCCEEDED:
                state = State.SUCCESS;
                // The bundle may hold no thumbnail, and then barcode is passed on as null.
                Bitmap barcode = message.getData() == null ? null
                        : (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                handleDecode((Result) message.obj, barcode);
                break;
            case DecodeThread.DECODE_FAILED:
                // 没识别出来，取下一帧
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止预览和解码线程，在关闭摄像头之前调用
     */
    public void quitSynchronously() {
        // DONE is set first so that messages handled afterwards no longer request frames or focus.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), DecodeThread.QUIT).sendToTarget();
        try {
            // Blocks until the decode thread has handled QUIT and its looper has stopped, so it
            // posts nothing more.
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results and focus callbacks that were already queued before the decode thread
        // stopped.
        removeMessages(DecodeThread.DECODE_SUCCEEDED);
        removeMessages(DecodeThread.DECODE_FAILED);
        removeMessages(DecodeThread.AUTO_FOCUS);
        removeMessages(DecodeThread.RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        // The guard lets a restart take effect only after a success. In PREVIEW or DONE it does
        // nothing, so repeated requests never start a second frame loop.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
            CameraManager.get().requestAutoFocus(this, DecodeThread.AUTO_FOCUS);
            drawViewfinder();
        }
    }
}

/*
 * Runs ZXing decoding on its own looper thread. The scan side posts DECODE messages that carry a
 * preview frame's bytes, with the width in arg1 and the height in arg2. CameraManager turns each
 * frame into a luminance source, and one reused MultiFormatReader decodes it. The outcome goes
 * back to resultHandler as DECODE_SUCCEEDED or DECODE_FAILED. Callers reach the looper through
 * getHandler, which blocks until run has created the handler. A QUIT message stops the looper and
 * lets the thread end.
 */
package cn.galvorix.utils.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import cn.galvorix.view.camera.CameraManager;

/**
 * 扫码的解码线程：收到一帧预览数据(DECODE)就用zxing解码，
 * 结果发回扫码页面的handler：DECODE_SUCCEEDED(obj=Result，data里有条码图) 或 DECODE_FAILED
 */
public final class DecodeThread extends Thread {

    /**
     * Message codes shared with ScanHandler. This thread's handler acts only on DECODE and QUIT;
     * the other codes are handled on the result side.
     */
    public static final int DECODE = 1;
    public static final int QUIT = 2;
    public static final int DECODE_SUCCEEDED = 3;
    public static final int DECODE_FAILED = 4;
    public static final int AUTO_FOCUS = 5;
    public static final int RESTART_PREVIEW = 6;

    /**
     * Bundle key under which a decoded frame's thumbnail travels with DECODE_SUCCEEDED.
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler resultHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * run releases this once, after the handler exists, so getHandler on another thread never
     * reads the field before it is assigned.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    /**
     * @param decodeFormats 要识别的格式，为null或空时识别二维码和常见一维码
     * @param characterSet  字符集，可为null
     */
    public DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.resultHandler = resultHandler;
        // EnumSet.copyOf rejects an empty plain collection, so an empty Vector must take the
        // default branch.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128,
                    BarcodeFormat.CODE_39));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    public Handler getHandler() {
        try {
            // Waits until run has created the handler. If the wait is interrupted first, the
            // interrupt flag is restored and the returned handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper must exist before the Handler below is built, because a Handler made without
        // an explicit looper binds to the current thread's looper.
        Looper.prepare();
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    // Ending the loop lets run return, which ends the thread; ScanHandler waits
                    // for this with join.
                    Looper.myLooper().quit();
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        CameraManager manager = CameraManager.get();
        // A missing CameraManager or frame skips decoding and falls through to DECODE_FAILED.
        if (manager != null && data != null) {
            source = manager.buildLuminanceSource(data, width, height);
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // 这一帧没有条码
            } finally {
                // Reset after every attempt, whether it succeeds or throws, so reader state from
                // one frame does not carry into the next.
                reader.reset();
            }
        }
        if (rawResult != null) {
            Message message = Message.obtain(resultHandler, DECODE_SUCCEEDED, rawResult);
            // source is non-null here, because rawResult is set only inside the branch that builds
            // source.
            int[] pixels = source.renderThumbnail();
            int w = source.getThumbnailWidth();
            int h = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putParcelable(BARCODE_BITMAP, bitmap);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
        }
    }
}

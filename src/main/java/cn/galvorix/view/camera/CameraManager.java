/*
 * Wraps one android.hardware.Camera for code scanning, held in a process-wide instance that init
 * creates once and get returns. The expected order is openDriver, startPreview, then repeated
 * requestPreviewFrame and requestAutoFocus, then stopPreview and closeDriver; the camera and
 * previewing fields make each step a no-op where it does not apply. Frames and focus results come
 * back as Handler messages, not return values.
 */
package cn.galvorix.view.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开/关闭、预览、取一帧预览数据、自动对焦
 * <br>没有摄像头时openDriver抛IOException，其余方法在摄像头没打开时什么也不做
 */
public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL = 1500L; // 两次自动对焦的间隔(ms)

    /**
     * Set by the first init call; later calls keep that first context, and get returns null until
     * init has run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开摄像头并把预览显示到holder上
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open opens the first back-facing camera and returns null on a device that has
            // none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // The preview target is bound once on opening; the 90 degree turn that follows rotates
            // only the display, not the frame bytes given to preview callbacks.
            camera.setPreviewDisplay(holder);
            // 竖屏显示
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Releasing also ends preview, so the flag is cleared to let startPreview work after a
            // reopen.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a pending frame request from firing after
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，发给handler：what=message，arg1=宽，arg2=高，obj=YUV数据
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // A one-shot callback delivers only the next frame, so the receiver must call this
            // again for each further frame it wants.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    if (handler != null && data != null && size != null) {
                        handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 自动对焦，完成后隔一段时间给handler发message
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        if (handler != null) {
                            // The delay spaces focus attempts 1.5 s apart when the handler answers
                            // each message by calling requestAutoFocus again.
                            handler.sendEmptyMessageDelayed(message, AUTO_FOCUS_INTERVAL);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // 不支持自动对焦
            }
        }
    }

    /**
     * 屏幕中间的取景框
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Three fifths of the shorter screen side, centered: on a 1080×1920 screen the square is
        // 648 px with left 216 and top 636.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
        int left = (metrics.widthPixels - size) / 2;
        int top = (metrics.heightPixels - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * 预览数据转成zxing的亮度图（整帧；二维码的识别与方向无关）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Offsets 0,0 with the full width and height pass the whole frame; the last argument false
        // leaves it unmirrored.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}

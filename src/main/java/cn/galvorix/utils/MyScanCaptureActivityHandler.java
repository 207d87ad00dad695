/*
 * Binds the generic ScanHandler scan flow to MyScanCodeActivity, forwarding decode results and
 * viewfinder redraws to that screen.
 */
package cn.galvorix.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import cn.galvorix.activity.mine.mymeeting.MyScanCodeActivity;
import cn.galvorix.utils.decoding.ScanHandler;

/**
 * MyScanCodeActivity的扫码流程（见ScanHandler），结果回调MyScanCodeActivity.handleDecode
 */
public final class MyScanCaptureActivityHandler extends ScanHandler {

    private final MyScanCodeActivity activity;

    public MyScanCaptureActivityHandler(MyScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
        // Scanning starts only after activity is assigned, because both overrides below forward to
        // it.
        startScan();
    }

    @Override
    protected void handleDecode(Result result, Bitmap barcode) {
        // The decoded result and its barcode bitmap go to the screen unchanged.
        activity.handleDecode(result, barcode);
    }

    @Override
    protected void drawViewfinder() {
        activity.drawViewfinder();
    }
}

/*
 * Connects the scan flow from ScanHandler to QRGroupActivity. Decode results and viewfinder
 * redraws go to that activity, and scanning starts as soon as the handler is built.
 */
package cn.galvorix.utils.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import cn.galvorix.activity.contacts.add.QRGroupActivity;

/**
 * QRGroupActivity的扫码流程（见ScanHandler），结果回调QRGroupActivity.handleDecode
 */
public final class CaptureActivityHandler extends ScanHandler {

    private final QRGroupActivity activity;

    public CaptureActivityHandler(QRGroupActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
        // startScan runs only after the activity field is set, because its first restart ends in
        // drawViewfinder, which calls into the activity.
        startScan();
    }

    @Override
    protected void handleDecode(Result result, Bitmap barcode) {
        activity.handleDecode(result, barcode);
    }

    @Override
    protected void drawViewfinder() {
        activity.drawViewfinder();
    }
}

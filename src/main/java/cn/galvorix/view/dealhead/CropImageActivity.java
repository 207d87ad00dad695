/*
 * Loads the image at the given path, scaled down if large, shows it, and on confirm cuts the
 * centered square, writes a large and a small JPEG into the app's files directory and returns both
 * paths. A failure to decode or save ends with RESULT_CANCELED and a toast; the cancel button
 * returns RESULT_CANCELED without one.
 */
package cn.galvorix.view.dealhead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.galvorix.R;

/**
 * 裁剪头像：取图片中间的正方形，保存成大图和小图
 * <br>extras：path 原图路径，userid 用户id；
 * 点"使用"后返回RESULT_OK，extras：path 小图路径，bigpath 大图路径
 */
public class CropImageActivity extends Activity {

    private static final int BIG_SIZE = 640;   // 大图边长
    private static final int SMALL_SIZE = 100; // 小图边长
    private static final int MAX_DECODE = 2048;

    /**
     * Decoded once in onCreate and used by crop; the buttons are only wired once it is non-null.
     */
    private Bitmap m_bitmap;
    private String m_szUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        ImageView imageView = (ImageView) findViewById(R.id.image_crop);
        String path = getIntent().getStringExtra("path");
        m_szUserId = getIntent().getStringExtra("userid");
        // A missing path and an undecodable file both leave the bitmap null and end the activity
        // before any button is set up.
        m_bitmap = path == null ? null : decode(path);
        if (m_bitmap == null) {
            Toast.makeText(this, R.string.crop_image_fail, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(m_bitmap);

        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels; a file that is not an
        // image leaves outWidth or outHeight at zero or below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles until the longer side divided by it fits 2048: a 5000 px side tries 2
        // (2500, too big) then 4 (1250), so it loads at a quarter.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 裁出中间的正方形，保存大图和小图后返回
     */
    private void crop() {
        int size = Math.min(m_bitmap.getWidth(), m_bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(m_bitmap, (m_bitmap.getWidth() - size) / 2,
                (m_bitmap.getHeight() - size) / 2, size, size);
        // The large image is at most 640 px and never upscaled; the small one is always 100 px,
        // upscaled when the square is smaller.
        Bitmap big = Bitmap.createScaledBitmap(square, Math.min(size, BIG_SIZE), Math.min(size, BIG_SIZE), true);
        Bitmap small = Bitmap.createScaledBitmap(square, SMALL_SIZE, SMALL_SIZE, true);
        // Names depend only on the user id, so a later crop for the same user overwrites the
        // earlier files; with no id the base name is just header_.
        String name = "header_" + (m_szUserId == null ? "" : m_szUserId);
        // External app storage is used when available; when getExternalFilesDir returns null,
        // internal storage is used instead.
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        File bigFile = new File(dir, name + "_big.jpg");
        File smallFile = new File(dir, name + "_small.jpg");
        try {
            save(big, bigFile);
            save(small, smallFile);
        } catch (IOException e) {
            Toast.makeText(this, R.string.crop_image_fail, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", smallFile.getAbsolutePath());
        data.putExtra("bigpath", bigFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90; the stream is closed in finally even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}

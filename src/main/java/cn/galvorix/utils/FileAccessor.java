/*
 * Makes a smaller JPEG copy of a picture for upload. It reads only the size first, picks a
 * power-of-two sample factor, decodes at that scale and writes the result next to the original.
 */
package cn.galvorix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具
 */
public class FileAccessor {

    /** 压缩后图片的最大边长 */
    private static final int SMALL_PICTURE_SIZE = 960;
    /** JPEG压缩质量 */
    private static final int SMALL_PICTURE_QUALITY = 80;

    /**
     * 把图片缩小并压缩成JPEG，存在原图旁边（文件名前加"small_"），用于上传
     *
     * @param filePath 原图路径
     * @return 压缩后的图片路径
     * @throws IOException 原图不能解码或不能写出压缩图时
     */
    public static String getSmallPicture(String filePath) throws IOException {
        File src = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + filePath);
        }
        int sample = 1;
        // Doubles the factor while one more halving would still leave the long side at least 960.
        // For example, 4000x3000 gives sample 4 (about 1000x750), and a 1500-pixel long side gives
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SMALL_PICTURE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + filePath);
        }
        // An existing small_ file with the same name is overwritten.
        File dst = new File(src.getParentFile(), "small_" + src.getName());
        FileOutputStream out = new FileOutputStream(dst);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_PICTURE_QUALITY, out);
        } finally {
            // This runs even if compress throws, so the stream is closed and the bitmap freed.
            out.close();
            bitmap.recycle();
        }
        return dst.getAbsolutePath();
    }
}

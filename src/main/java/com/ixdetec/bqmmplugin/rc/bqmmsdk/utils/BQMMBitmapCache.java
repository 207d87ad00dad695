/*
 * Process-wide image memory cache with two LRU caches sized in bytes, one for Bitmaps and one for
 * BitmapDrawables, each allowed one eighth of the maximum heap. Drawables are also tracked through
 * weak references, so a drawable dropped from the LRU can still be found while something else
 * holds it. On Honeycomb and later, the bitmaps of drawables that leave the drawable LRU go into a
 * soft-referenced pool. The static decode helpers then try to decode into a pooled bitmap that is
 * large enough instead of allocating a new one.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BQMMBitmapCache {

    /**
     * Weak references keyed like the drawable LRU; filled by addImageToCache and consulted by
     * getImageFromMemCache when the LRU no longer has the key.
     */
    private final HashMap<String, WeakReference<BitmapDrawable>> drawableRefs;
    private LruCache<String, Bitmap> bitmapCache = null;
    private LruCache<String, BitmapDrawable> drawableCache = null;
    private static BQMMBitmapCache instance = null;
    /**
     * Pool of bitmaps for inBitmap reuse, filled by DrawableLruCache when entries leave it and
     * drained by getReusableBitmap. It stays null before Honeycomb, and each access locks on the
     * set itself.
     */
    HashSet<SoftReference<Bitmap>> reusableBitmaps;

    private BQMMBitmapCache() {
        drawableRefs = new HashMap<>();
        if (VersionUtils.hasHoneycomb()) {
            reusableBitmaps = new HashSet<>();
        }

        // This is a budget in bytes, because both caches size entries as row bytes times height;
        // with a 256 MB maximum heap, each cache may hold 32 MB.
        int memClass = (int) (Runtime.getRuntime()
                .maxMemory() / 8);
        bitmapCache = new BitmapLruCache(this, memClass);
        drawableCache = new DrawableLruCache(this, memClass);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename,
                                                     int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, which the sample size and the reuse
        // check need; the second pass decodes the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        if (VersionUtils.hasHoneycomb()) {
            applyReusableBitmap(options);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        if (VersionUtils.hasHoneycomb()) {
            applyReusableBitmap(options);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyReusableBitmap(final BitmapFactory.Options options) {
        // inBitmap needs a mutable target, so the decoded result is made mutable whether or not a
        // pooled bitmap is found.
        options.inMutable = true;
        Bitmap inBitmap = BQMMBitmapCache.getInstance().getReusableBitmap(
                options);

        if (inBitmap != null) {
            options.inBitmap = inBitmap;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        long totalPixels = 0;
        long totalReqPixelsCap = 0;
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions above the requested size
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }

            totalPixels = width * height / inSampleSize;
            totalReqPixelsCap = 2 * reqWidth * reqHeight;
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels = totalPixels / 2;
            }

        }
        // The computed sample size is not applied; images are always decoded at full size.
        return 1;
    }

    protected Bitmap getReusableBitmap(final BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // Returns null at once before Honeycomb, when the pool is null, and when the pool is
        // empty.
        if (reusableBitmaps == null || reusableBitmaps.isEmpty()) {
            return null;
        }
        // This is the same lock DrawableLruCache takes when adding, so iteration and removal
        // cannot interleave with additions.
        synchronized (reusableBitmaps) {
            final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps
                    .iterator();

            while (iterator.hasNext()) {
                synchronized (reusableBitmaps) {
                    bitmap = iterator.next().get();

                    // Entries whose bitmap has been collected or is immutable are dropped as they
                    // are met. A match is removed before it is returned, so a pooled bitmap goes
                    // to only one decode.
                    if (bitmap != null && bitmap.isMutable()) {
                        if (canReuseBitmap(bitmap,
                                options)) {
                            iterator.remove();
                            return bitmap;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canReuseBitmap(final Bitmap candidate, final BitmapFactory.Options targetOptions) {
        // From KitKat a larger allocation can be reused as long as the decoded size in bytes fits
        // it; a 200x100 target at sample size 1 with an ARGB_8888 candidate needs 80000 bytes.
        // Earlier versions need an exact width and height match and no subsampling.
        if (VersionUtils.hasKitKat()) {
            final int width = targetOptions.outWidth
                    / targetOptions.inSampleSize;
            final int height = targetOptions.outHeight
                    / targetOptions.inSampleSize;
            final int byteCount = width * height
                    * bytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }

        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize == 1;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Configs not listed above, including a null config, count as one byte per pixel.
        return 1;
    }


    /**
     * Returns singleton class instance
     */
    public static synchronized BQMMBitmapCache getInstance() {
        // Created lazily on the first call; the method is synchronized, so concurrent first calls
        // share one instance.
        if (instance == null) {
            instance = new BQMMBitmapCache();
        }
        return instance;
    }



    /**
     * Returns the bitmap the key held before, or null if it held none.
     */
    public Bitmap put(String url, Bitmap bitmap) {
        return bitmapCache.put(url, bitmap);
    }

    public Bitmap get(String url) {
        return bitmapCache.get(url);
    }

    public BitmapDrawable getDrawable(String url) {
        return drawableCache.get(url);
    }

    public Drawable putDrawable(String url, BitmapDrawable bitmap) {
        return drawableCache.put(url, bitmap);
    }

    /**
     * Returns the drawable cached for the key, or null if there is none.
     */
    public BitmapDrawable getImageFromMemCache(String key) {
        // A hit is swapped for a new drawable built from the cached one's constant state. Each
        // caller thus gets its own drawable object over the same bitmap, and the new drawable is
        // the one that stays cached.
        BitmapDrawable mOldBmpDrawable = null;
        if (drawableCache != null) {
            BitmapDrawable mCurBmpDrawable = drawableCache.remove(key);
            if (mCurBmpDrawable != null) {
                mOldBmpDrawable = (BitmapDrawable) mCurBmpDrawable.getConstantState()
                        .newDrawable();
                drawableCache.put(key, mOldBmpDrawable);
                return mOldBmpDrawable;
            }
        }
        // On an LRU miss the weak map is tried; a reference whose drawable has been collected is
        // pruned, and null is returned.
        final WeakReference<BitmapDrawable> bitmapWeakReference = drawableRefs.get(key);
        if (bitmapWeakReference != null) {
            mOldBmpDrawable = bitmapWeakReference.get();
            if (mOldBmpDrawable == null) {
                drawableRefs.remove(key);
            }
        }

        return mOldBmpDrawable;
    }

    /**
     * Adds this drawable to the cache.
     *
     * @param value The drawable to cache.
     */
    public void addImageToCache(final String data, final BitmapDrawable value) {
        // An existing entry for the key is kept, so a second add with a different drawable is
        // ignored by both the LRU and the weak map.
        if (drawableCache != null && drawableCache.get(data) == null) {
            drawableCache.put(data, value);
            drawableRefs.put(data, new WeakReference<>(value));
        }
    }

    /**
     * Remove drawable object from memory cache.
     */
    public void removeImageFromCache(String key) {
        if (drawableRefs != null) {
            drawableRefs.remove(key);
        }
        if (drawableCache != null) {
            drawableCache.remove(key);
        }
    }

    /**
     * Clears the drawable cache and the weak drawable references.
     */
    public void clearCaches() {
        // evictAll sends each drawable through DrawableLruCache's removal hook, so on Honeycomb
        // and later their bitmaps enter the reuse pool. The Bitmap cache behind put and get is
        // left untouched.
        drawableCache.evictAll();
        drawableRefs.clear();
    }
}

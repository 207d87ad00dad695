/*
 * Static helpers around the shared ImageLoader singleton, which display URLs in ImageViews, draw
 * user avatars and group icons, and build chat image URLs. initImageLoader must run first, because
 * it sets the context, the default display options and the avatar sprite that the other methods
 * read from static fields. The displayImage and defaultImage overloads are thin wrappers that
 * either use the shared options or build their own with a caller's placeholder before delegating
 * to the loader. Avatars show a cell of the bundled sprite right away. If a photo id is set, a
 * local file or a tagged asynchronous download then replaces that cell, and the downloaded image
 * is handed off to be saved.
 */
package cn.galvorix.utils.imageutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.galvorix.R;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * @类描述：imageload图片加载工具类
 */
public class ImageLoaderUtil {
    /**
     * Set only by initImageLoader; setGroupHeader and decodeResource use it to reach resources.
     */
    private static Context m_context;
    /**
     * Shared options for every overload that takes no options of its own: image_load as the
     * placeholder, memory and disk caching, stretched scaling and RGB_565.
     */
    private static DisplayImageOptions m_options;
    /**
     * The avatar sprite that setHeader cuts cells from, decoded once at init.
     */
    private static Bitmap m_bitmap;

    /**
     * 初始化加载类配置
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        m_context = context;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        config.memoryCacheExtraOptions(CMTool.getWindowWidth(), CMTool.getWindowHeight()); // default = device screen dimensions
        // Images written to the disk cache are limited to the screen size; a null processor means
        // they are stored without extra processing.
        config.diskCacheExtraOptions(CMTool.getWindowWidth(), CMTool.getWindowHeight(), null);
        config.threadPoolSize(3); // default
        config.threadPriority(Thread.NORM_PRIORITY - 1); // default
        config.tasksProcessingOrder(QueueProcessingType.FIFO); // default
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache is an LRU cache of 2 MB.
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(2 * 1024 * 1024);
        config.memoryCacheSizePercentage(13); // default
        config.diskCache(new UnlimitedDiskCache(new File(CMTool.PIC_DIR))); // default
        config.diskCacheSize(50 * 1024 * 1024); // 50M MB
        config.diskCacheFileCount(100); // 缓存的文件数量
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());// default
        config.imageDownloader(new BaseImageDownloader(context)); // default
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple()); // default
        // Turns on the library's debug logging.
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());

        m_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_load) // resource or drawable
                .showImageForEmptyUri(R.mipmap.image_load) // resource or drawable
                .showImageOnFail(R.mipmap.image_load) // resource or drawable
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Must come after m_context is set on the line above, because decodeResource reads
        // resources through it.
        m_bitmap = decodeResource(m_context.getResources(), R.mipmap.header_big);
    }

    public static void defaultImage(ImageView img, String strUrl, int loadImageRes) {
        // Built fresh on each call so the caller's resource is used for the loading, empty-URI and
        // failure images, with the other settings matching m_options.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadImageRes) // resource or drawable
                .showImageForEmptyUri(loadImageRes) // resource or drawable
                .showImageOnFail(loadImageRes) // resource or drawable
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        displayImage(img, options, strUrl);
    }

    /**
     * 使用默认配置加载图片
     *
     * @param imageView         显示图片的控件
     * @param strUrl            显示图片的URL
     */
    public static void defaultImage(ImageView imageView, String strUrl) {
        displayImage(imageView, m_options, strUrl);
    }

    /**
     * targetSize fixes the decode size instead of taking it from the view; no listener or progress
     * listener is attached.
     */
    public static void defaultImage(ImageView imageView, String strUrl, ImageSize targetSize) {
        ImageLoader.getInstance().displayImage(strUrl, new ImageViewAware(imageView), m_options,
                targetSize, null, null);
    }

    /**
     * @param imageView
     * @param strUrl            显示图片的URL
     * @param imageLoadingListener 图片加载监听
     */
    public static void defaultImage(ImageView imageView, String strUrl, ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(strUrl, imageView, m_options, imageLoadingListener);
    }

    public static void defaultImage(ImageView imageView, String strUrl, ImageSize targetSize,
                                    ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(strUrl, new ImageViewAware(imageView), m_options,
                targetSize, imageLoadingListener, null);
    }

    public static void displayImage(ImageView imageView, DisplayImageOptions options, String strUrl) {
        // Routes to the four-argument defaultImage with a null listener, which is the only
        // overload taking a listener and options in that order.
        defaultImage(imageView, strUrl, null, options);
    }

    /**
     * 图片加载
     *
     * @param imageView
     * @param options
     * @param strUrl
     * @param targetImageSize
     * @param lstImageLoadingListener
     */
    public static void displayImage(ImageView imageView, DisplayImageOptions options, String strUrl,
                                    ImageSize targetImageSize, ImageLoadingListener lstImageLoadingListener) {
        // Wraps the view so an explicit target size and listener can be passed; the progress
        // listener is null.
        ImageLoader.getInstance().displayImage(strUrl, new ImageViewAware(imageView), options,
                targetImageSize, lstImageLoadingListener, null);
    }

    public static void defaultImage(ImageView img, String strUrl, ImageLoadingListener imageLoadingListener,
                                    DisplayImageOptions defaultDisplayImageOptions) {
        ImageLoader.getInstance().displayImage(strUrl, img, defaultDisplayImageOptions, imageLoadingListener);
    }

    private static Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        // openRawResource fills value with the resource's density. Using that as inTargetDensity
        // makes source and target density equal, so the bitmap is decoded at its file's pixel size
        // without screen-density scaling.
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    public static void setHeader(ImageView imageView, long ulUserHeader) {
        int nHeight = m_bitmap.getHeight();
        int nWidth = m_bitmap.getWidth();
        // The cell width is the sprite width divided by 56, and ulUserHeader picks the cell; e.g.
        // a 5600-pixel-wide sprite gives 100, and index 3 starts at x = 300.
        nWidth = nWidth / 56;

        Bitmap defaultBitmap = Bitmap.createBitmap(m_bitmap, (int) ulUserHeader * nWidth, 0, nHeight, nWidth);

        imageView.setImageBitmap(defaultBitmap);
    }


    public static void setHeader(ImageView imageView, long ulUserHeader, long ulHeaderPhoto, long ulUserId) {
        SetUserHeader(imageView, ulUserHeader, ulHeaderPhoto, ulUserId);
    }

    /**
     * 设置用于头像
     *
     * @param imageView
     * @param imsUserInfo
     */
    public static void SetUserHeader(ImageView imageView, ImsUserInfo imsUserInfo) {
        // With no photo id, only the sprite cell is shown and the tag is cleared, so any download
        // still pending for this view is ignored when it finishes.
        if (imsUserInfo.m_ulHeaderPhoto != 0) {
            SetUserHeader(imageView, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserID);
        } else {
            imageView.setTag(null);
            setHeader(imageView, imsUserInfo.m_ulUserHeader);
        }
    }

    public static void SetUserHeader(ImageView imageView, long ulUserHeader, long ulHeaderPhoto, long ulUserId) {
        // The tag is cleared and the sprite cell drawn first, so the view shows something right
        // away and stale downloads no longer match.
        imageView.setTag(null);
        setHeader(imageView, ulUserHeader);
        if (ulHeaderPhoto != 0) {
            // Cached avatars live at PIC_DIR/user/<userId>-<photoId>.bmp; e.g. user 42 with photo
            // 7 gives PIC_DIR + "/user/42-7.bmp".
            final String localPath = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", ulUserId, ulHeaderPhoto);
            File file = new File(localPath);
            if (file.exists()) {
                // An existing file is decoded synchronously on the calling thread.
                Bitmap bmpTemp = BitmapFactory.decodeFile(localPath);
                imageView.setImageBitmap(bmpTemp);
            } else {
                // The three ids are concatenated with no separator; e.g. user 12, header 3, photo
                // 45 gives "tag12345".
                final String tag = "tag" + ulUserId + "" + ulUserHeader + "" + ulHeaderPhoto;
                imageView.setTag(tag);
                String strUrl = CMTool.getHeaderUrl(ulHeaderPhoto, ulUserId);
                // loadImage is not bound to the view, so the view is updated only by the
                // completion callback below.
                ImageLoader.getInstance()
                        .loadImage(strUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                                // The result is applied only if the view still carries this tag. A
                                // view that has since been given another user, or had its tag
                                // cleared, keeps its current image.
                                if (imageView.getTag() != null && imageView.getTag().equals(tag)) {
                                    imageView.setImageBitmap(loadedImage);
                                    // Saving runs on a new thread so that CMTool.saveUserBitmap
                                    // does not run on the callback's thread.
                                    Thread threadSave = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            CMTool.saveUserBitmap(loadedImage, ulUserId, ulHeaderPhoto);
                                        }
                                    });

                                    threadSave.start();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
        }
    }

    public static void setHeader(ImageView imageView, ImsUserInfo imsUserInfo) {
        SetUserHeader(imageView, imsUserInfo);
    }

    public static void setGroupHeader(ImageView imageView, long ulGroupHeader) {
        String strGroupTag;
        // Pads single digits to two, e.g. 5 becomes "group05" and 12 stays "group12", to match a
        // mipmap resource name.
        if (ulGroupHeader > 9) {
            strGroupTag = "group" + ulGroupHeader;
        } else {
            strGroupTag = "group0" + ulGroupHeader;
        }
        // getIdentifier looks the name up at runtime in this package's mipmap resources and
        // returns 0 when no such resource exists.
        int resId = m_context.getResources().getIdentifier(strGroupTag, "mipmap", m_context.getPackageName());
        imageView.setImageResource(resId);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId) // resource or drawable
                .showImageForEmptyUri(resId) // resource or drawable
                .showImageOnFail(resId) // resource or drawable
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The literal "group" is passed as the URI. Because the loading, empty-URI and failure
        // images are all resId, each of those outcomes leaves the group icon in place.
        displayImage(imageView, options, "group");

    }

    public static void setGroupHeader(ImageView imageView, long ulGroupHeader, String url) {
        String strGroupTag;
        if (ulGroupHeader > 9) {
            strGroupTag = "group" + ulGroupHeader;
        } else {
            strGroupTag = "group0" + ulGroupHeader;
        }
        int resId = m_context.getResources().getIdentifier(strGroupTag, "mipmap", m_context.getPackageName());
        imageView.setImageResource(resId);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId) // resource or drawable
                .showImageForEmptyUri(resId) // resource or drawable
                .showImageOnFail(resId) // resource or drawable
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Same icon lookup as above, but a real url is loaded, and the icon stays whenever the url
        // is empty or fails to load.
        displayImage(imageView, options, url);

    }

    public static String GetChatImageUrl(String sMsgId, String sType, long in_ulBmpCount) {
        // Uses a default size of 160 by 160.
        return GetChatImageUrl(sMsgId, sType, in_ulBmpCount, 160, 160);
    }

    public static String GetChatImageUrl(String sMsgId, String sType, long in_ulBmpCount, int nWidth, int nHeight) {
        // Cmd.HttpUrl is joined directly to "v1/...", so it must end with a slash; e.g. msgId m1,
        // type t, index 2 gives HttpUrl +
        // "v1/chat/chatimg/?msgId=m1&type=t&imageindex=2&height=160&width=160".
        String strImageUrl = String.format("%sv1/chat/chatimg/?msgId=%s&type=%s&imageindex=%s&height=%s&width=%s",
                Cmd.HttpUrl, sMsgId, sType, in_ulBmpCount, nWidth, nHeight);
        return strImageUrl;
    }

    public static void defaultImageRead(final ImageView imageView, final String strUrl, int loadImageRes) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadImageRes) // resource or drawable
                .showImageForEmptyUri(loadImageRes) // resource or drawable
                .showImageOnFail(loadImageRes) // resource or drawable
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoader.getInstance().displayImage(strUrl, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int nHeight = loadedImage.getHeight();//读取图片高度
                int nWidth = loadedImage.getWidth();//读取图片宽度
                // Portrait images are replaced by the interpretationi_load placeholder, e.g.
                // 300x500. Wider or square ones such as 500x300 are displayed again through
                // displayImage with the same options and URL.
                if (nHeight > nWidth) {
                    imageView.setImageResource(R.mipmap.interpretationi_load);//高度大于宽度时显示占位图
                } else {
                    displayImage(imageView, options, strUrl);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}

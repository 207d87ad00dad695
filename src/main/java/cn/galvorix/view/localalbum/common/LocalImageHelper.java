/*
 * Keeps one process-wide store of every image in the external media store, grouped by album name,
 * plus the selection the album screen builds. init keeps a context and starts the first load.
 * initData queries newest-first on a background thread, builds a fresh list and map, then swaps
 * them into the shared fields under the instance lock and sets isInited, which callers poll before
 * reading. getAllFiles and getFolderMap return copies taken under that lock. The checked list and
 * the resultOk and currentSize values are handed between the album screen and its caller as they
 * stand.
 */
package cn.galvorix.view.localalbum.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册数据：从媒体库读出所有图片（按相册分组），并保存相册页面选中的图片
 * <br>相册页面点"完成"时setResultOk(true)，调用页面在onActivityResult里读getCheckedItems()
 */
public class LocalImageHelper {

    /** 一次最多选择的图片数 */
    public static final int MAX_CHECKED = 9;

    /**
     * Created lazily by the synchronized getInstance; it lives for the whole process, so its data
     * and selection outlast any one screen.
     */
    private static LocalImageHelper instance;

    private Context context;
    /**
     * Current selection. getCheckedItems returns this list itself, so callers add and remove in
     * place, and its contents persist across album openings until someone clears them.
     */
    private final List<LocalFile> checkedItems = new ArrayList<LocalFile>();
    private final List<LocalFile> allFiles = new ArrayList<LocalFile>();
    /**
     * Insertion order follows the newest-first query, so the album holding the most recent image
     * is the first key.
     */
    private final Map<String, List<LocalFile>> folders = new LinkedHashMap<String, List<LocalFile>>();
    private boolean resultOk = false;
    /**
     * Only stored here; LocalAlbum writes the checked count into it after each successful toggle.
     */
    private int currentSize = 0;
    /**
     * Set once a load finishes, even after a failed query; init then skips loading, so later
     * reloads need an explicit initData call.
     */
    private boolean isInited = false;
    /**
     * Stops two loads from running at once; it and the data fields are only changed under the
     * instance lock.
     */
    private boolean isRunning = false;

    private LocalImageHelper() {
    }

    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /**
     * 设置上下文，第一次时读取相册
     */
    public static void init(Context context) {
        LocalImageHelper helper = getInstance();
        // Holds the application context when there is one, so the singleton does not keep the
        // calling Activity alive; the context is replaced on every call, even when data is already
        // loaded.
        helper.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!helper.isInited) {
            helper.initData();
        }
    }

    /**
     * 在后台线程中重新读取媒体库的图片；还没有init时不做事
     */
    public void initData() {
        final Context ctx = context;
        // Check and set happen together under the lock, so a call made while a load runs returns
        // at once instead of starting a second thread.
        synchronized (this) {
            if (ctx == null || isRunning) {
                return;
            }
            isRunning = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are built in locals so readers never see a half-filled list; they
                // replace the shared fields only at the end.
                List<LocalFile> files = new ArrayList<LocalFile>();
                Map<String, List<LocalFile>> map = new LinkedHashMap<String, List<LocalFile>>();
                Cursor cursor = null;
                try {
                    String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.ORIENTATION};
                    // Rows come newest first by DATE_ADDED, and the reads below use column
                    // positions 0, 1 and 2 matching the columns array order.
                    cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String folder = cursor.getString(1);
                        LocalFile file = new LocalFile();
                        // Stores a content URI built from the row id, e.g. id 42 becomes the
                        // images collection URI with "/42" appended; LocalAlbum compares files by
                        // this string.
                        file.setOriginalUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id)).toString());
                        file.setOrientation(cursor.getInt(2));
                        files.add(file);
                        // Images with no album name are grouped under the empty-string key rather
                        // than a null key.
                        if (folder == null) {
                            folder = "";
                        }
                        List<LocalFile> list = map.get(folder);
                        if (list == null) {
                            list = new ArrayList<LocalFile>();
                            map.put(folder, list);
                        }
                        list.add(file);
                    }
                } catch (RuntimeException e) {
                    // 没有读取权限或没有媒体库时相册为空
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Uses the same lock as the getters, so a reader sees either the whole old set or
                // the whole new one. A query that threw still reaches here and publishes empty
                // lists, and clearing isRunning lets the next initData start.
                synchronized (LocalImageHelper.this) {
                    allFiles.clear();
                    allFiles.addAll(files);
                    folders.clear();
                    folders.putAll(map);
                    isInited = true;
                    isRunning = false;
                }
            }
        }).start();
    }

    /**
     * Read without the lock; LocalAlbum polls it on the main thread until the first load has
     * swapped its data in.
     */
    public boolean isInited() {
        return isInited;
    }

    /**
     * 所有图片（新的在前）
     */
    public synchronized List<LocalFile> getAllFiles() {
        // A copy, so callers can iterate while a reload refills allFiles; the LocalFile objects
        // inside are shared, not copied.
        return new ArrayList<LocalFile>(allFiles);
    }

    /**
     * 按相册名分组的图片
     */
    public synchronized Map<String, List<LocalFile>> getFolderMap() {
        // Only the map is copied; the per-album lists inside are the same list objects the load
        // built.
        return new LinkedHashMap<String, List<LocalFile>>(folders);
    }

    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    /**
     * LocalAlbum sets this to true only when Finish is pressed with at least one image checked.
     */
    public void setResultOk(boolean ok) {
        resultOk = ok;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * 一张本地图片
     */
    public static class LocalFile {
        private String originalUri; // 媒体库中的content://地址
        private int orientation;    // 旋转角度

        public String getOriginalUri() {
            return originalUri;
        }

        public void setOriginalUri(String originalUri) {
            this.originalUri = originalUri;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }
}

package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.setup;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;

/**
 * Starts the plugin's components once the database is set up: the download manager, and the
 * package manager (which loads the stored packages, listens for package changes and queries the
 * recommended and preloaded packages when its cache time has passed).
 */
public final class ComponentInitializer {

    private ComponentInitializer() {
    }

    public static void init(Context context) {
        // Called only so the download manager exists before the package manager starts querying.
        DownloadManager.getInstance();
        EmojiPackageManager.getInstance().queryRecommendPackages();
    }
}

package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

/**
 * Told when the recommended packages are loaded and when all of them are downloaded.
 */
public interface PackageListener {
    /**
     * Called with the recommended packages once they are loaded.
     */
    void onInitDataFinish(List<EmojiPackage> packages);

    void onPackageAllDownload();
}

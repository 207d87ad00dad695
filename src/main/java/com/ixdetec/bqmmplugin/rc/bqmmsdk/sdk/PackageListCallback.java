/*
 * Receives the converted packages once a detail request succeeds.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

interface PackageListCallback {
    void onPackagesLoaded(List<EmojiPackage> list);
}

/*
 * Handler for RecommendPackageFragment that holds it weakly and drops messages once it has been
 * collected. Message 74503 carries the installed guid list from InstalledGuidLoader into
 * refreshDownloadable; 74504, posted by loadData when offline, calls onPackageAllDownload on the
 * listener. Other codes are ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class WeakFragmentHandler extends Handler {

    WeakReference<RecommendPackageFragment> fragmentRef;

    WeakFragmentHandler(RecommendPackageFragment fragment) {
        this.fragmentRef = new WeakReference<RecommendPackageFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        RecommendPackageFragment frg = fragmentRef.get();
        if(null == frg) {
            return;
        }

        switch (msg.what) {
            // installed package guids loaded
            case 74503:
                frg.refreshDownloadable((List<String>) msg.obj);
                break;
            // no network
            case 74504:
                if (frg.listener != null) {
                    frg.listener.onPackageAllDownload();
                }
                break;

            default:
                break;
        }
    }


}

/*
 * Runnable started on a new thread by loadInstalledGuids; it reads the installed guids and posts
 * them with what 74503, which WeakFragmentHandler passes to refreshDownloadable on the handler's
 * thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Message;

class InstalledGuidLoader implements Runnable {

    final RecommendPackageFragment fragment;

    InstalledGuidLoader(RecommendPackageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = fragment.getInstalledGuids();
        msg.what = 74503;
        fragment.handler.sendMessage(msg);
    }

}

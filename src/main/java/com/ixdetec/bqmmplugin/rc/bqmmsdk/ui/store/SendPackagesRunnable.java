/*
 * Collects the downloaded package guids on whichever thread runs it and posts them to the shop
 * page's handler, so updateDownloadStates runs on the handler's thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.os.Message;

class SendPackagesRunnable implements Runnable {
    final EmojiPackageList packageList;

    SendPackagesRunnable(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.obj = packageList.getDownloadedGuids();
        // handled by PackageListHandler
        message.what = 74502;
        packageList.handler.sendMessage(message);

    }
}

/*
 * Saves a list of packages on its own thread through the manager's savePackages, which then
 * refreshes the emoji repository.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

class PackageSaveThread extends Thread {
    private List<EmojiPackage> packages;

    final EmojiPackageManager manager;

    public PackageSaveThread(EmojiPackageManager manager, List<EmojiPackage> packages) {
        this.manager = manager;
        this.packages = packages;
    }

    @Override
    public void run() {
        super.run();
        manager.savePackages(packages);
    }
}

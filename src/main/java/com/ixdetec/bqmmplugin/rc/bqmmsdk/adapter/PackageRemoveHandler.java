/*
 * Finishes a package removal for a PackageListController on the thread whose Looper it was created
 * on. For message 74599, msg.obj must be the removed EmojiPackage. It broadcasts the removal,
 * drops the package from the adapter's list, refreshes the list and dismisses the progress dialog.
 * Other codes are ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

class PackageRemoveHandler extends Handler {

    final PackageListController adapter;
    
    PackageRemoveHandler(PackageListController adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override 
    public void handleMessage(Message msg) {
        switch(msg.what) {
        // package removed
        case 74599:
            {
                // A null or non-EmojiPackage obj here throws, by NullPointerException or
                // ClassCastException.
                EmojiPackage pkg = (EmojiPackage)msg.obj;
                adapter.broadcastPackageRemoved(pkg.getGuid(), pkg);
                // List.remove(Object) matches by equals, removing at most the first equal entry.
                adapter.packages.remove(pkg);
                adapter.notifyDataSetChanged();
                adapter.deleteProgressDialog.dismiss();
            }
            break;
        default:
            break;
        }
    }
    
}

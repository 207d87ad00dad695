/*
 * Handles a tap on a package's delete control in PackageListController. It looks up the package at
 * the position captured when the listener was created, shows the owner's progress dialog, runs
 * PackageDeleteTask on a new thread and reports a removal event. Taps are ignored when the owner's
 * list is empty or ClickUtils reports a fast click.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ClickUtils;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class EmojiPackageDeleteListener implements View.OnClickListener {
    final int position;
    final PackageListController owner;

    EmojiPackageDeleteListener(PackageListController owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(View v) {
        if (this.owner.packages.size() != 0) {
            EmojiPackage packageItem = this.owner.packages.get(this.position);
            if (!ClickUtils.isFastClick()) {
                this.owner.deleteProgressDialog.show();
                new Thread(new PackageDeleteTask(this, packageItem)).start();
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(packageItem.getGuid());
                EventTracker.report(EventType.removePackageOnMyEmojisPage.toString(), param);
            }
        }
    }
}

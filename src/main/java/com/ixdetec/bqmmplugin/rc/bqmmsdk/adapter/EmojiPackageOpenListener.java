/*
 * Opens EmojiPackageDetail for the package bound to a row when that row is tapped. The package
 * goes into a Bundle under "EmojiPackages", and a click event is reported before the activity
 * starts.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class EmojiPackageOpenListener implements View.OnClickListener {
    final EmojiPackage emojiPackage;
    final PackageListController owner;

    EmojiPackageOpenListener(PackageListController owner, EmojiPackage emojiPackage) {
        this.owner = owner;
        this.emojiPackage = emojiPackage;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.owner.context, EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        // The download state is set to "1" before the package goes into the bundle, so the detail
        // screen receives it with that value; the change also remains on this object afterwards.
        this.emojiPackage.setDownstate("1");
        bundle.putSerializable("EmojiPackages", this.emojiPackage);
        intent.putExtras(bundle);
        BQMMEventParam param = new BQMMEventParam();
        param.setPackageId(this.emojiPackage.getGuid());
        EventTracker.report(EventType.clickPackageItemOnEmojisPage.toString(), param);
        this.owner.context.startActivity(intent);
    }
}

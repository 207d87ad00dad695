/*
 * Click handler for the keyboard's store entry. It opens the EmojiPackageList activity from the
 * keyboard's context and marks any pending new-emoji tip as seen. It then reports a shop-tab click
 * carrying an isNew flag, plus a tab-at click with index 0.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.content.Intent;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class EmojiStoreClickListener implements View.OnClickListener{

    final BQMMKeyboard keyboard;

    EmojiStoreClickListener(BQMMKeyboard keyboard){
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(keyboard.getContext(), EmojiPackageList.class);
        keyboard.getContext().startActivity(intent);
        // Opening the store counts as having seen the new-emoji tip
        if (keyboard.newEmojiTip != null && keyboard.newEmojiTip.getNewEmojiCount()!=0){
            // Saving the tip's timestamp makes NewEmojiTipCallback hide the badge on later replies
            // that carry the same timestamp.
            DownloadStatusReporter.getInstance().setNewEmojiCountTimestamp(keyboard.newEmojiTip.getNewEmojiCountTimestamp());
            keyboard.newEmojiImage.setVisibility(View.GONE);
        }
        BQMMEventParam eventParam = new BQMMEventParam();
        BQMMEventParam indexParam = new BQMMEventParam();
        // This is read after the step above, so a badge just hidden there is reported as isNew
        // "0".
        if (keyboard.newEmojiImage.getVisibility()==View.VISIBLE){
            eventParam.setIsNew("1");
        }else{
            eventParam.setIsNew("0");
        }
        indexParam.setIndex(0);
        EventTracker.track(EventType.clickShopTab.toString(),eventParam);
        EventTracker.track(EventType.clickTabAt.toString(),indexParam);
    }
}

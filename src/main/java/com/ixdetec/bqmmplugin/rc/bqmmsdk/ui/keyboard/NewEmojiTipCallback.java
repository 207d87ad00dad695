/*
 * Handles the server's new-emoji tip reply. On success it stores the tip on the keyboard. When the
 * tip reports new emojis, it shows or hides the new-emoji badge by comparing the tip's timestamp
 * with the one saved in DownloadStatusReporter, which EmojiStoreClickListener saves when the store
 * is opened.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

class NewEmojiTipCallback implements TypedResponseCallback<NewEmojiTip> {

    final BQMMKeyboard keyboard;

    NewEmojiTipCallback(BQMMKeyboard keyboard){
        this.keyboard = keyboard;
    }

    @Override
    public void onSuccess(ApiResponse<NewEmojiTip> newEmojiTipApiResponse) {
        if (newEmojiTipApiResponse.getCode() == ResponseCode.SUCCESS) {
            keyboard.newEmojiTip = newEmojiTipApiResponse.getData();
            // A count of zero leaves the badge as it was, and so does a null server timestamp.
            if (keyboard.newEmojiTip.getNewEmojiCount()!=0){
                // Show the tip only when the server timestamp differs from the last one seen
                String lastTimestamp = DownloadStatusReporter.getInstance().getNewEmojiCountTimestamp();
                // Example: with "a" saved, a reply carrying "b" shows the badge; opening the store
                // then saves "b", so the next reply carrying "b" hides it.
                if (keyboard.newEmojiTip.getNewEmojiCountTimestamp()!=null
                        && !keyboard.newEmojiTip.getNewEmojiCountTimestamp().equals(lastTimestamp)){
                    keyboard.newEmojiImage.setVisibility(View.VISIBLE);
                }else if(keyboard.newEmojiTip.getNewEmojiCountTimestamp()!=null
                        && keyboard.newEmojiTip.getNewEmojiCountTimestamp().equals(lastTimestamp)){
                    keyboard.newEmojiImage.setVisibility(View.GONE);
                }
            }
        } else {
            KJLoger.debug("errorcode =" + newEmojiTipApiResponse.getCode() + " when getErrorCode");
        }
    }

    @Override
    public void onError(Throwable throwable) {
    }

}

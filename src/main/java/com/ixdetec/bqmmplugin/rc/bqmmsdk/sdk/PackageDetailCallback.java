/*
 * Receives the batch package-detail response and converts the packages. It saves them on a
 * PackageSaveThread and at the same time hands them to the waiting PackageListCallback.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class PackageDetailCallback implements TypedResponseCallback<EmoticonPackage> {
    final EmojiPackageManager manager;

    final Context context;

    final PackageListCallback callback;

    PackageDetailCallback(EmojiPackageManager manager, Context context, PackageListCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            List<EmoticonPackage> emoticonPackages = response.getDataList();
            List<EmojiPackage> emojiPackages = EmojiConverter.toEmojiPackagesFlagged(context,emoticonPackages, false);
            // The save thread and the callback get the same list and run concurrently, so the
            // merge does not wait for the database writes.
            new PackageSaveThread(manager, emojiPackages).start();
            callback.onPackagesLoaded(emojiPackages);

        } else
            KJLoger.debug("errorcode=" + response.getCode() + " when getPackageDetail");
    }

    @Override
    public void onError(Throwable t) {
        // On failure codes and errors only a debug line is logged and the PackageListCallback is
        // not called, so nothing is merged or staged.
        KJLoger.debug("onError when getPackageDetail");
    }
}

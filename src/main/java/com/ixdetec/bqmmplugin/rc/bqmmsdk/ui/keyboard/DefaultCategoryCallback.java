/*
 * Handles the result of a category request for a BQMMKeyboard and writes straight into the
 * keyboard's fields. A successful response becomes the keyboard's categoryBean and starts a data
 * request for that category's first package. An error code or a thrown failure clears
 * defaultLoaded and sends the keyboard_init_fail notification.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

class DefaultCategoryCallback implements TypedResponseCallback<PackageCategory> {

    final BQMMKeyboard keyboard;

    DefaultCategoryCallback(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onSuccess(ApiResponse<PackageCategory> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            PackageCategory packageCategory = response.getData();
            keyboard.categoryBean = EmojiConverter.toPackageCategoryBean(keyboard.context, packageCategory);
            if (keyboard.categoryBean != null) {
                // Only the first package of the category is requested. If the converter returns
                // null, the request is skipped and no failure notice is sent.
                String packageId = keyboard.categoryBean.getEmojiPackages().get(0).getGuid();
                keyboard.requestPackageData(packageId);
            }
        } else {
            KJLoger.debug("errorcode=" + response.getCode() + "when getCategoryDetailsByCode");
            keyboard.defaultLoaded = false;
            keyboard.refreshByNotify("keyboard_init_fail");
        }
    }

    @Override
    public void onError(Throwable t) {
        keyboard.defaultLoaded = false;
        KJLoger.debug("onError when getCategoryDetailsByCode");
        keyboard.refreshByNotify("keyboard_init_fail");
    }
}

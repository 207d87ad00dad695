/*
 * Receives the keyword package response for the request started by BQMM.checkAndFetchKeywords. A
 * successful response with data records the new expiry and the request's start time in
 * DownloadStatusReporter. When the update flag is "1", it hands the data to a KeywordImportThread.
 * Other responses are only logged, so the stored times stay unchanged.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;

class EmojiKeywordCallback implements TypedResponseCallback<KeywordPackage> {

    final BQMM bqmm;
    /**
     * The request's start time in milliseconds, as a string, stored as the last load time on
     * success.
     */
    final String loadTime;

    EmojiKeywordCallback(BQMM bqmm, String loadTime) {
        this.bqmm = bqmm;
        this.loadTime = loadTime;
    }

    @Override
    public void onSuccess(ApiResponse<KeywordPackage> result) {

        // Both times are stored before the update check, so even a response with no update pushes
        // the expiry forward.
        if (result.getCode() == ResponseCode.SUCCESS) {
            if (result.getData() != null) {

                KeywordPackage data = result.getData();

                /*
                update: 1需要重新下载，否则不需要更新
                 */
                DownloadStatusReporter.getInstance().setKeywordExpireTime(result.getExpireTime());
                DownloadStatusReporter.getInstance().setKeywordLastLoadTime(loadTime);

                // A null update value is treated as no update.
                if ("1".equals(data.getUpdate())) {

                    KeywordImportThread fileThread = new KeywordImportThread(bqmm, data);
                    fileThread.start();
                } else {
                    KJLoger.debug("NOT UPDATEwhen getEmojiKeywordList");
                }
            } else {
                KJLoger.debug("getData() is null" + result.getCode() + "when getEmojiKeywordList");
            }
        } else {
            KJLoger.debug("errorcode=" + result.getCode() + "when getEmojiKeywordList");
        }

    }

    @Override
    public void onError(Throwable error) {
        // Only logged. The expire and load times are unchanged, so the next load() retries.
        KJLoger.debug("onErrorwhen getEmojiKeywordList" + error.getMessage());
    }
}

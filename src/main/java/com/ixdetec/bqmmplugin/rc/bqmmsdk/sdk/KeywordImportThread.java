/*
 * Runs DownloadStatusReporter's keyword import on a thread of its own, with the package's data
 * list and base URL. A JSONException is printed and the thread ends without a retry.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;

import org.json.JSONException;

/**
 * 在后台线程中处理关键字数据
 */
class KeywordImportThread extends Thread {
    final BQMM bqmm;
    private KeywordPackage keywordPackage;

    public KeywordImportThread(BQMM bqmm, KeywordPackage keywordPackage) {
        super();
        this.bqmm = bqmm;
        this.keywordPackage = keywordPackage;
    }

    @Override
    public void run() {
        super.run();
        try {
            DownloadStatusReporter.getInstance()
                    .importKeywordJson(keywordPackage.getDataList(), keywordPackage.getBaseUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

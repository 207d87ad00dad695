package com.ixdetec.bqmmplugin.rc.bqmmsdk.image;

/**
 * Result of an image download: the local file path, or failure.
 */
public interface DownloadCallback {
    /**
     * Gets the absolute path of the local file.
     */
    void onSuccess(String path);

    /**
     * Gives no reason for the failure.
     */
    void onFailure();
}

package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

/**
 * What is kept about a package besides its rows, cleaned up when the user deletes it: the
 * decoded sticker frames it recorded, and the note that it was deleted (so the package is not
 * added back from the recommendations).
 */
public class PackageDataManager {

    private static PackageDataManager instance;

    /**
     * Created on first use; synchronized so two threads cannot make two instances.
     */
    public static synchronized PackageDataManager getInstance() {
        if (instance == null) {
            instance = new PackageDataManager();
        }
        return instance;
    }

    /**
     * Forgets the package's decoded sticker frames.
     */
    public void removePackageData(String packageGuid) {
        DownloadStatusReporter.getInstance().clearGifData(packageGuid);
    }

    /**
     * Records that the package was deleted.
     */
    public void removePackageRecord(String packageGuid) {
        // The id goes on the deleted list, so the recommendations do not add the package back.
        DownloadStatusReporter.getInstance().addDeletedPackageId(packageGuid);
    }
}

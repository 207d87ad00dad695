package com.ixdetec.bqmmplugin.emoji;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin's place in the chat input bar: which package tabs it shows (one face tab per
 * downloaded package) and whether the recommend tab is shown with the packages still to download.
 * The package manager keeps it in step with package changes.
 */
public class BQMMExtensionModule {

    private static BQMMExtensionModule instance;

    private final List<EmojiPackage> faceTabs = new ArrayList<EmojiPackage>();
    private List<EmojiPackage> recommendPackages = new ArrayList<EmojiPackage>();
    private boolean recommendTabShown;

    public static synchronized BQMMExtensionModule getInstance() {
        if (instance == null) {
            instance = new BQMMExtensionModule();
        }
        return instance;
    }

    /**
     * True when the recommend tab is not shown.
     */
    public synchronized boolean isHideRecommendTab() {
        return !recommendTabShown;
    }

    public synchronized void addRecommendTab() {
        recommendTabShown = true;
    }

    public synchronized void removeRecommendTab() {
        recommendTabShown = false;
        recommendPackages = new ArrayList<EmojiPackage>();
    }

    public synchronized void refreshRecommendTab(List<EmojiPackage> packages) {
        recommendPackages = new ArrayList<EmojiPackage>(packages);
    }

    /**
     * Shows the package's tab at the given place (after the recommend tab when it is shown);
     * a package already shown is moved there.
     */
    public synchronized void addFaceTab(int index, EmojiPackage emojiPackage) {
        if (emojiPackage == null) {
            return;
        }
        removeFaceTab(emojiPackage.getGuid());
        int offset = recommendTabShown ? 1 : 0;
        int at = Math.max(0, Math.min(faceTabs.size(), index - offset));
        faceTabs.add(at, emojiPackage);
    }

    public synchronized void removeFaceTab(String packageGuid) {
        for (int i = 0; i < faceTabs.size(); i++) {
            if (faceTabs.get(i).getGuid().equals(packageGuid)) {
                faceTabs.remove(i);
                return;
            }
        }
    }

    /**
     * Rebuilds the face tabs from the package manager's list.
     */
    public synchronized void refreshAllFaceTab() {
        faceTabs.clear();
        faceTabs.addAll(com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager.getInstance().getPackages());
    }

    public synchronized List<EmojiPackage> getFaceTabs() {
        return new ArrayList<EmojiPackage>(faceTabs);
    }

    public synchronized List<EmojiPackage> getRecommendPackages() {
        return new ArrayList<EmojiPackage>(recommendPackages);
    }
}

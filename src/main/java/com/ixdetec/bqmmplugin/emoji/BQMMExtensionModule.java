package com.ixdetec.bqmmplugin.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The plugin's place in the chat input bar: which package tabs it shows (one face tab per
 * downloaded package) and whether the recommend tab is shown with the packages still to download.
 * The package manager keeps it in step with package changes; the host's extension module hands
 * these tabs to the chat input, and a tapped sticker is sent into the conversation shown.
 */
public class BQMMExtensionModule implements IExtensionModule {

    private static BQMMExtensionModule instance;

    private final List<EmojiPackage> faceTabs = new ArrayList<EmojiPackage>();
    private List<EmojiPackage> recommendPackages = new ArrayList<EmojiPackage>();
    private boolean recommendTabShown = true;
    /**
     * Tab objects keyed by package guid. Removing a face tab leaves its entry here, so adding the
     * same package back reuses the tab and its page.
     */
    private final Map<String, EmojiTab> emojiTabs = new HashMap<String, EmojiTab>();
    private RecommendEmoticonTab recommendTab;
    private ConversationFragment extension;

    /**
     * Created on first use; the lock keeps two callers from making two instances.
     */
    public static synchronized BQMMExtensionModule getInstance() {
        if (instance == null) {
            instance = new BQMMExtensionModule();
        }
        return instance;
    }

    /**
     * Sets the plugin up with the app's id and secret (strings bqmm_app_id, bqmm_app_secret) and
     * shows a tab per stored package.
     */
    public void onInit(Context context) {
        BQMM.getInstance().initConfig(context, context.getString(com.ixdetec.bqmmplugin.R.string.bqmm_app_id),
                context.getString(com.ixdetec.bqmmplugin.R.string.bqmm_app_secret));
        refreshAllFaceTab();
    }

    @Override
    public synchronized void onAttachedToExtension(ConversationFragment extension) {
        this.extension = extension;
    }

    /**
     * The recommend tab while it is shown, then one tab per package; a package keeps its tab
     * object, so a tab's page is built once.
     */
    @Override
    public synchronized List<IEmoticonTab> getEmoticonTabs() {
        // A new list each call, so callers never hold the module's own lists.
        List<IEmoticonTab> tabs = new ArrayList<IEmoticonTab>();
        if (recommendTabShown) {
            if (recommendTab == null) {
                recommendTab = new RecommendEmoticonTab();
            }
            tabs.add(recommendTab);
        }
        for (EmojiPackage emojiPackage : faceTabs) {
            EmojiTab tab = emojiTabs.get(emojiPackage.getGuid());
            if (tab == null) {
                tab = new EmojiTab(emojiPackage);
                emojiTabs.put(emojiPackage.getGuid(), tab);
            }
            tabs.add(tab);
        }
        return tabs;
    }

    /**
     * Sends the sticker's text as a message into the conversation whose input shows the tabs.
     */
    public void sendFaceText(String text, JSONArray data, String type) {
        ConversationFragment shown;
        // The conversation is read under the lock, but the message is sent outside it. With no
        // conversation attached nothing is sent.
        synchronized (this) {
            shown = extension;
        }
        if (shown != null) {
            RongIM.getInstance().sendMessage(shown.getConversationType(), shown.getTargetId(), TextMessage.obtain(text));
        }
    }

    public void refreshTabIcon(EmojiTab tab, Drawable drawable) {
        ConversationFragment shown;
        synchronized (this) {
            shown = extension;
        }
        if (shown != null) {
            shown.refreshTabIcon(tab, drawable);
        }
    }

    /**
     * True when the recommend tab is not shown.
     */
    public synchronized boolean isHideRecommendTab() {
        return !recommendTabShown;
    }

    /**
     * The recommend tab object is kept while hidden, so showing it again reuses the same tab.
     */
    public synchronized void addRecommendTab() {
        recommendTabShown = true;
    }

    public synchronized void removeRecommendTab() {
        recommendTabShown = false;
        // Hiding the tab also drops the packages offered for download.
        recommendPackages = new ArrayList<EmojiPackage>();
    }

    public synchronized void refreshRecommendTab(List<EmojiPackage> packages) {
        // A copy, so later changes to the caller's list do not reach the tab. Before the tab
        // exists only the list is kept.
        recommendPackages = new ArrayList<EmojiPackage>(packages);
        if (recommendTab != null) {
            recommendTab.setPackages(recommendPackages);
        }
    }

    /**
     * Shows the package's tab at the given place (after the recommend tab when it is shown);
     * a package already shown is moved there.
     */
    public synchronized void addFaceTab(int index, EmojiPackage emojiPackage) {
        if (emojiPackage == null) {
            return;
        }
        // Removing first turns a second add of the same package into a move, and the clamp below
        // uses the size after removal.
        removeFaceTab(emojiPackage.getGuid());
        // The index counts the recommend tab. With it shown, index 1 is face position 0. Index 0
        // also clamps to 0, and an index past the end appends.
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
        // The tab cache in emojiTabs is kept, so packages still listed keep their tabs.
        faceTabs.addAll(com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager.getInstance().getPackages());
    }

    public synchronized List<EmojiPackage> getFaceTabs() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<EmojiPackage>(faceTabs);
    }

    public synchronized List<EmojiPackage> getRecommendPackages() {
        return new ArrayList<EmojiPackage>(recommendPackages);
    }
}

/*
 * Singleton cache of the stored packages and their emojis, loaded from EmojiDao. init loads the
 * data once, refresh reloads it, and the read methods return copies. Every method is synchronized
 * on the instance, so a read never sees a half-finished reload.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.manager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory copy of the stored packages and their emojis, read from the database by init (once)
 * and again by refresh after packages were saved.
 */
public class EmojiRepository {

    private static EmojiRepository instance;

    /**
     * Keyed by package guid. Each value is the list the DAO returned for that package.
     */
    private final Map<String, List<Emoji>> emojisByPackage = new HashMap<String, List<Emoji>>();
    private List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
    private boolean loaded;

    public static synchronized EmojiRepository getInstance() {
        if (instance == null) {
            instance = new EmojiRepository();
        }
        return instance;
    }

    /**
     * After the first load this does nothing, so packages saved later stay invisible until refresh
     * is called.
     */
    public synchronized void init() {
        if (!loaded) {
            refresh();
        }
    }

    public synchronized void refresh() {
        EmojiDao dao = EmojiDao.getInstance();
        // The whole list is replaced and the map cleared, so packages removed from the database
        // also disappear here.
        packages = dao.getAllEmojiPackages();
        emojisByPackage.clear();
        for (EmojiPackage pkg : packages) {
            // One DAO query per package. Packages that share a guid leave only the last one's
            // emojis.
            emojisByPackage.put(pkg.getGuid(), dao.findEmojisByPackageId(pkg.getGuid()));
        }
        loaded = true;
    }

    public synchronized List<EmojiPackage> getPackages() {
        // A copy of the list, so callers cannot reorder or remove cached entries. The package
        // objects themselves are shared.
        return new ArrayList<EmojiPackage>(packages);
    }

    public synchronized List<Emoji> getEmojis(String packageGuid) {
        List<Emoji> emojis = emojisByPackage.get(packageGuid);
        // An unknown or unloaded guid gives an empty list, not null.
        return emojis == null ? new ArrayList<Emoji>() : new ArrayList<Emoji>(emojis);
    }
}

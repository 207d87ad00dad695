/*
 * Keeps the user's ordered emoji packages and the recommended packages, loading both from the
 * local database and stored preferences and merging in server results. Server results are staged
 * in newPackages and updatedPackages. They become visible only when commitPendingChanges moves
 * them into pendingPackages and packages and notifies observers. Order changes are saved as the
 * showing package ids, which loadPackages reads first on the next start. A PackageChangeReceiver
 * on the local broadcast manager edits the same fields directly when packages are added or
 * removed.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

public class EmojiPackageManager extends Observable {

    /**
     * Packages shown to the user, in display order. PackageChangeReceiver reads and edits this
     * list in place.
     */
    List<EmojiPackage> packages;
    /**
     * Recommended packages from the last merge, waiting for commitPendingChanges to move them into
     * pendingPackages.
     */
    private List<EmojiPackage> newPackages;
    /**
     * Recommendations with their downstate flags: "1" when the package is already in the user's
     * list, "0" when it can still be downloaded. May be null when nothing is stored.
     */
    List<EmojiPackage> pendingPackages;
    /**
     * Merged list staged by mergeRecommendPackages. While it is non-null, setPackages and the
     * receiver edit it too, so a later commit does not lose their changes.
     */
    List<EmojiPackage> updatedPackages;
    private static EmojiPackageManager instance; 
    private PackageChangeReceiver packageReceiver;
    private IntentFilter intentFilter;
    private LocalBroadcastManager broadcastManager; 
    /**
     * Set while a recommend query is in flight. RecommendCategoryCallback clears it on success, on
     * failure codes and on errors.
     */
    Boolean loading = false;
     
    /**
     * Loading reads the database and stored preferences, and registering needs BQMM's application
     * context, so both must be ready before the first getInstance call.
     */
    private EmojiPackageManager() {
        loadPackages();
        registerReceiver();
    }

    /**
     * Overridden so that classes in this package, such as PackageChangeReceiver, can call this
     * protected Observable method. Without the changed flag, notifyObservers does nothing.
     */
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    public static synchronized EmojiPackageManager getInstance() {
        if (instance == null)
            instance = new EmojiPackageManager();
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver();
        super.finalize();
    }

    /**
     * Orders packages by the stored showing ids if present, else by a stored JSON array of guids,
     * else by the database order reversed. Ids with no matching database package are dropped. In
     * the first two cases, database packages the ids do not list are dropped too.
     */
    private void loadPackages() {
        final List<String> downloadedPackageIds = DownloadStatusReporter.getInstance().getShowingPackageIds();
        final EmojiDao emojiDao = EmojiDao.getInstance();
        List<EmojiPackage> allPackages = emojiDao.getAllEmojiPackages();

        if (allPackages == null)
            allPackages = new ArrayList<EmojiPackage>();

        if (downloadedPackageIds != null) {
            List<EmojiPackage> proPkgs = new ArrayList<EmojiPackage>();
            for (int i = 0; i < downloadedPackageIds.size(); i++) {
                String gId = downloadedPackageIds.get(i);
                for (int j = 0; j < allPackages.size(); j++) {
                    EmojiPackage emojiPackage = allPackages.get(j);
                    if (gId.equals(emojiPackage.getGuid())) {
                        emojiPackage.setEmojis(emojiDao.findEmojisByPackageId(emojiPackage.getGuid()));
                        proPkgs.add(emojiPackage);
                        break;
                    }
                }
            }
            packages = proPkgs;
        } else {
            String orderedGuids = DownloadStatusReporter.getInstance().getKeyOrder();

            if (!TextUtils.isEmpty(orderedGuids)) {
                try {
                    JSONArray orderedJsonArray = new JSONArray(orderedGuids);
                    List<String> orderedList = new ArrayList<String>();
                    for (int i = 0; i < orderedJsonArray.length(); i++) {
                        orderedList.add(orderedJsonArray.getString(i));
                    }
                    List<EmojiPackage> proPkgs = new ArrayList<EmojiPackage>();
                    for (int i = 0; i < orderedList.size(); i++) {
                        for (int j = 0; j < allPackages.size(); j++) {
                            if (orderedList.get(i).equals(allPackages.get(j).getGuid())) {
                                proPkgs.add(allPackages.get(j));
                                // Removing the match means a guid listed twice in the stored order
                                // cannot add the same package twice.
                                allPackages.remove(j);
                                break;
                            }
                        }
                    }
                    allPackages = proPkgs;
                } catch (JSONException e) {
                    // unreadable order: keep the packages as loaded
                }
            } else {
                Collections.reverse(allPackages);
            }
            packages = allPackages;
        }
        // Adds the preset package if needed and saves the resulting order as the showing ids.
        addPresetPackage();

        // Flags each stored recommendation "1" if its guid is in allPackages, else "0". In the
        // showing-ids branch allPackages is still the full database list. In the other branch it
        // is the same object as packages, so it also holds any preset just appended.
        List<EmojiPackage> downloadPackagesList = DownloadStatusReporter.getInstance().getRecommendPackages();
        if (downloadPackagesList != null) {
            for (EmojiPackage emojiPackage : downloadPackagesList) {
                emojiPackage.setDownstate("0");
                for (EmojiPackage pkg : allPackages) {
                    if (pkg.getGuid().equals(emojiPackage.getGuid())) {
                        emojiPackage.setDownstate("1");
                        break;
                    }
                }
            }
        }
        pendingPackages = downloadPackagesList;
    }

    /**
     * Picks the preset by resource version and reloads emojis for every shown package. The preset
     * is appended at the end unless its guid is already shown or is among the deleted ids. The
     * order is saved even when nothing is added.
     */
    final void addPresetPackage(){
        EmojiDao emojiDao = EmojiDao.getInstance();
        final EmojiPackage presetPkg;
        if("English".equals(SdkConfig.getResourceVersion())){
            presetPkg = EmojiPackageFactory.getGreatestHitsPackage();
        }
        else{
            presetPkg = EmojiPackageFactory.getFeaturedPackage();
        }
        boolean containsPresetPkg = false;
        for (int i = 0; i < packages.size(); i++) {
            EmojiPackage pack = packages.get(i);
            pack.setEmojis(emojiDao.findEmojisByPackageId(pack.getGuid()));
            if(TextUtils.equals(pack.getGuid(), presetPkg.getGuid())){
                containsPresetPkg = true;
            }
        }
        List<String> hiddenPackageIds = DownloadStatusReporter.getInstance().getDeletedPackageIds();
        boolean isPresetPkgHidden = false; 
        if(hiddenPackageIds != null && hiddenPackageIds.size() >0){
            for(int i = 0; i<hiddenPackageIds.size();i++){
                if(hiddenPackageIds.get(i).equals(presetPkg.getGuid())){
                    isPresetPkgHidden = true;
                }
            }
        }
        if(!containsPresetPkg && !isPresetPkgHidden){
            packages.add(presetPkg);
        }
        saveOrderedGuids(packages);
    }

    /**
     * Reloads the stored packages and recommendations.
     */
    public void init() {
        loadPackages();
    }

    /**
     * Sends at most one category request at a time, and only once the stored expiry is earlier
     * than the current time. The result flows through RecommendCategoryCallback and
     * CategoryLoadThread to mergeRecommendPackages.
     */
    public void queryRecommendPackages() {
        if(!loading && DownloadStatusReporter.getInstance().getRecommendExpireTime() <System.currentTimeMillis()){
             loading = true;
             CategoryRequest categoryRequest = new CategoryRequest();
             categoryRequest.fetchPreloads(new RecommendCategoryCallback(this));
        }
    }
    

    /**
     * packageFromOtherServer is the recommended list and pkgs the detailed preload packages.
     * Preloads go in front of a copy of packages, skipping deleted and already shown guids. The
     * copy is staged in updatedPackages and its order is saved at once. Walking pkgs backward and
     * inserting at index 0 keeps their order: pkgs [A, B] with packages [X] give [A, B, X].
     */
    final void mergeRecommendPackages(List<EmojiPackage> packageFromOtherServer, List<EmojiPackage> pkgs) {
        if (pkgs != null && pkgs.size() > 0) {
            List<EmojiPackage> pkgsFromRongsop = new ArrayList<EmojiPackage>();
            pkgsFromRongsop.addAll(packages);

            List<String> hiddenPackageIds = DownloadStatusReporter.getInstance().getDeletedPackageIds();
            for (int i = pkgs.size() - 1; i >= 0; i--) {
                EmojiPackage pkg = pkgs.get(i);
                boolean addPkg = true;
                if (hiddenPackageIds != null)
                    for (String hiddenPackageId : hiddenPackageIds) {
                        if (hiddenPackageId.equals(pkg.getGuid())) {
                            addPkg = false;
                            break;
                        }
                    }
                if (addPkg) {
                    for (EmojiPackage emojiPackage : packages) {
                        if (emojiPackage.getGuid().equals(pkg.getGuid())) {
                            addPkg = false;
                            break;
                        }
                    }
                    if (addPkg) {
                        pkgsFromRongsop.add(0, pkg);
                    }
                }
            }
            updatedPackages = pkgsFromRongsop;
            saveOrderedGuids(pkgsFromRongsop);

            // Each recommendation is flagged "1" if its guid is in the merged list, otherwise "0".
            // The else branch does the same against packages when no preloads came back.
            for (EmojiPackage emojiPackage : packageFromOtherServer) {
                emojiPackage.setDownstate("0");
                for (EmojiPackage emojiPackageFromSop : pkgsFromRongsop) {
                    if (emojiPackage.getGuid().equals(emojiPackageFromSop.getGuid())) {
                        emojiPackage.setDownstate("1");
                        break;
                    }
                }
            }
        } else {
            for (EmojiPackage emojiPackage : packageFromOtherServer) {
                emojiPackage.setDownstate("0");
                for (EmojiPackage emojiPackageFromSop : packages) {
                    if (emojiPackage.getGuid().equals(emojiPackageFromSop.getGuid())) {
                        emojiPackage.setDownstate("1");
                        break;
                    }
                }

            }
        }
        newPackages = packageFromOtherServer;
    }

    /**
     * Saves the guids in list order as the showing ids that loadPackages uses first.
     */
    public final void saveOrderedGuids(List<EmojiPackage> pkgsFromRongsop) {
        final List<String> packageIds = new ArrayList<String>(pkgsFromRongsop.size());
        for (EmojiPackage emojiPackage : pkgsFromRongsop) {
            packageIds.add(emojiPackage.getGuid());
        }
        DownloadStatusReporter.getInstance().setShowingPackageIds(packageIds);
    }

    /**
     * Applies whatever the last merge staged and clears the staged fields. A second call without a
     * new merge changes nothing and sends no notification.
     */
    public void commitPendingChanges() {
        boolean isChange = false;
        if (newPackages != null) {
            pendingPackages = newPackages;
            newPackages = null;
            isChange = true;
        }
        if (updatedPackages != null) {
            packages = updatedPackages;
            updatedPackages = null;
            isChange = true;
        }
        if (isChange) {
            this.setChanged();
            this.notifyObservers();
        }
    }

    /**
     * Returns a new list holding the same package objects, so adding or removing entries does not
     * change the manager's order.
     */
    public List<EmojiPackage> getPackages() {
        return new ArrayList<EmojiPackage>(packages);
    }

    public List<EmojiPackage> getDownloadablePackages() {
        return filterNotDownloaded(pendingPackages);
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a new, possibly empty list of
     * the packages whose downstate is "0". These are the same objects, so changing a flag on them
     * also changes the source list's entries.
     */
    final List<EmojiPackage> filterNotDownloaded(List<EmojiPackage> packages) {
        List<EmojiPackage> downloadablePackages = null;
        if (isNotEmpty(packages)) {
            downloadablePackages = new ArrayList<EmojiPackage>();
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).getDownstate().equals("0")) {
                    downloadablePackages.add(packages.get(i));
                }
            }
        }
        return downloadablePackages;
    }

    final <T> boolean isNotEmpty(List<T> packages) {
        return packages != null && packages.size() > 0;
    }

    /**
     * Uses the given list object as the new display order. If a merge is staged, the staged list
     * becomes its entries missing from the new list followed by the new list, and that order is
     * saved. For example, staged [P, A, B] and new [B, A] give [P, B, A]. Observers are notified
     * and every face tab is refreshed.
     */
    public void setPackages(List<EmojiPackage> packages) {
        if(updatedPackages!=null){
            List<EmojiPackage> pkgs = new ArrayList<EmojiPackage>();
            for(int i= 0; i<updatedPackages.size(); i++){
                EmojiPackage emojiPackage = updatedPackages.get(i);
                boolean isAddFlag = true;
                for(EmojiPackage pack : packages){
                    if(emojiPackage.getGuid().equals(pack.getGuid())){
                        isAddFlag = false;
                        break;
                    }
                }
                if(isAddFlag){
                    pkgs.add(emojiPackage);
                }
            }
            pkgs.addAll(packages);
            updatedPackages = pkgs;
            saveOrderedGuids(updatedPackages);
        }
        else{
            saveOrderedGuids(packages);
        }
        this.packages = packages;
        this.setChanged();
        this.notifyObservers();
        
        BQMMExtensionModule.getInstance().refreshAllFaceTab();
    }

    /**
     * Listens on the app-local broadcast manager for the notification_package action that
     * PackageChangeReceiver handles.
     */
    public void registerReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("notification_package");
        packageReceiver = new PackageChangeReceiver(this);
        broadcastManager = LocalBroadcastManager.getInstance(BQMM.getInstance().getApplicationContext());
        broadcastManager.registerReceiver(packageReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (broadcastManager == null || packageReceiver == null)
            return;

        broadcastManager.unregisterReceiver(packageReceiver);
    }

    /**
     * Writes packages from last to first, each followed by its emojis, then refreshes the emoji
     * repository. PackageSaveThread calls it on its own thread.
     */
    final void savePackages(List<EmojiPackage> packages) {
        EmojiDao dao = EmojiDao.getInstance();
        for (int i = packages.size() - 1; i >= 0; i--) {
            EmojiPackage pack = packages.get(i);
            dao.saveEmojiPackage(pack);
            for (int j = 0; j < pack.getEmojis().size(); j++) {
                dao.saveEmoji(pack.getEmojis().get(j));
            }
        }
        com.ixdetec.bqmmplugin.rc.bqmmsdk.manager.EmojiRepository.getInstance().refresh();
    }

    /**
     * packageGuids is the dollar-separated string built by CategoryLoadThread.
     * PackageDetailCallback saves the loaded packages in the background and also passes them to
     * packageListCallback.
     */
    final void fetchPackageDetails(String packageGuids, Context mcontext, PackageListCallback packageListCallback) {
        final com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageBatchRequest emoticonPackageBatchRequest = new com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageBatchRequest();
        emoticonPackageBatchRequest.loadEmoticonPackages(packageGuids, new PackageDetailCallback(this, mcontext, packageListCallback));
    }
}

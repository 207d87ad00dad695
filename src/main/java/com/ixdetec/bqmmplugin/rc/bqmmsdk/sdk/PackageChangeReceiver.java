/*
 * Applies package add and remove broadcasts to the manager's lists, the recommend tab and the face
 * tabs. It can also start a fresh recommend query or re-add the preset package. It edits packages,
 * pendingPackages and updatedPackages of the shared manager directly, saves the new order, and
 * notifies observers when a list changed.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

class PackageChangeReceiver extends BroadcastReceiver {
    final EmojiPackageManager manager;

    PackageChangeReceiver(EmojiPackageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the notification_package action is handled. Every branch also requires the
        // notification_package extra to equal "1", and packagechange_action then picks add,
        // remove, query or preset.
        if (action.equals("notification_package")) {

            String notification_ext = intent.getStringExtra("notification_package");
            String packageAction = intent.getStringExtra("packagechange_action");

            BQMMExtensionModule extensionModule = BQMMExtensionModule.getInstance();
            if (notification_ext.equals("1") && packageAction.equals("packagechange_action_add")) {
                // The serialized package wins over the packagechange_content guid when both are
                // present.
                EmojiPackage changePkg = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
                String changedGuid = intent.getStringExtra("packagechange_content");
                if (changePkg != null)
                    changedGuid = changePkg.getGuid();
                // With neither a package nor a content guid, the broadcast is ignored.
                if (changedGuid != null) {
                    boolean doesNotify = false;
                    boolean existInPackages = false;
                    for (EmojiPackage pkg : manager.packages) {
                        if (pkg.getGuid().equals(changedGuid)) {
                            existInPackages = true;
                            break;
                        }
                    }
                    // filterNotDownloaded returns the same objects, so setting "1" here updates
                    // pendingPackages. When no package came with the intent, the matched
                    // recommendation becomes the package to add.
                    if (manager.isNotEmpty(manager.pendingPackages)) {
                        List<EmojiPackage> packages = manager.filterNotDownloaded(manager.pendingPackages);
                        for (EmojiPackage pkg : packages) {
                            if (pkg.getGuid().equals(changedGuid)) {
                                pkg.setDownstate("1");
                                if (changePkg == null)
                                    changePkg = pkg;
                                doesNotify = true;
                                break;
                            }
                        }
                    }

                    // refresh the recommend tab
                    if (!extensionModule.isHideRecommendTab() && manager.isNotEmpty(manager.filterNotDownloaded(manager.pendingPackages))) {
                        // The tab is refreshed with the remaining downloadable recommendations and
                        // the new face tab goes at index 1. The else branch removes the recommend
                        // tab and uses index 0.
                        extensionModule.refreshRecommendTab(manager.filterNotDownloaded(manager.pendingPackages));
                        if (changePkg != null)
                            extensionModule.addFaceTab(1, changePkg);
                    } else {
                        extensionModule.removeRecommendTab();
                        if (changePkg != null)
                            extensionModule.addFaceTab(0, changePkg);
                    }
                    // A newly shown package goes to the front of packages. If a merge is staged,
                    // any older copy is dropped from updatedPackages and the package goes to its
                    // front too, so the commit keeps it. The saved order follows whichever list
                    // will be shown.
                    if (!existInPackages && changePkg != null) {
                        manager.packages.add(0, changePkg);
                        doesNotify = true;
                        if (manager.updatedPackages != null) {
                            for (int i = 0; i < manager.updatedPackages.size(); i++) {
                                if (manager.updatedPackages.get(i).getGuid().equals(changedGuid)) {
                                    manager.updatedPackages.remove(i);
                                    break;
                                }
                            }
                            manager.updatedPackages.add(0, changePkg);
                            manager.saveOrderedGuids(manager.updatedPackages);
                        } else {
                            manager.saveOrderedGuids(manager.packages);
                        }

                    }
                    // Observers hear only about a flag change or an added package. The tab updates
                    // above happen either way.
                    if (doesNotify) {
                        manager.setChanged();
                        manager.notifyObservers();
                    }
                }
            } else if (notification_ext.equals("1") && packageAction.equals("packagechange_action_remove")) {
                EmojiPackage changePkg = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
                String changedGuid = intent.getStringExtra("packagechange_content");

                if (changePkg != null)
                    changedGuid = changePkg.getGuid();
                if (changedGuid != null) {
                    boolean doesNotify = false;
                    // Removes the first shown package with the guid. Its recommendation is then
                    // flagged "0" again so it becomes downloadable.
                    for (int i = 0; i < manager.packages.size(); i++) {
                        EmojiPackage pkg = manager.packages.get(i);
                        if (pkg.getGuid().equals(changedGuid)) {
                            manager.packages.remove(i);
                            doesNotify = true;
                            break;
                        }
                    }
                    if (manager.isNotEmpty(manager.pendingPackages)) {
                        for (EmojiPackage pkg : manager.pendingPackages) {
                            if (pkg.getGuid().equals(changedGuid)) {
                                pkg.setDownstate("0");
                                doesNotify = true;
                                break;
                            }
                        }
                    }

                    // With no downloadable recommendations left, the recommend tab is removed.
                    // Exactly one calls addRecommendTab, and more refresh the tab with the list.
                    if (!manager.isNotEmpty(manager.filterNotDownloaded(manager.pendingPackages))) {
                        extensionModule.removeRecommendTab();
                    } else {
                        if (manager.filterNotDownloaded(manager.pendingPackages).size() == 1) {
                            extensionModule.addRecommendTab();
                        } else {
                            extensionModule.refreshRecommendTab(manager.filterNotDownloaded(manager.pendingPackages));
                        }
                    }
                    if (doesNotify) {
                        manager.setChanged();
                        manager.notifyObservers();
                    }

                    // The staged list drops the guid too, so a later commit does not bring the
                    // package back. The order saved is the staged one when present.
                    if (manager.updatedPackages != null) {
                        for (int i = 0; i < manager.updatedPackages.size(); i++) {
                            if (manager.updatedPackages.get(i).getGuid().equals(changedGuid)) {
                                manager.updatedPackages.remove(i);
                                break;
                            }
                        }
                        manager.saveOrderedGuids(manager.updatedPackages);

                    } else {
                        manager.saveOrderedGuids(manager.packages);
                    }
                    // The resolved guid is used here, so a remove broadcast may carry only the
                    // content guid.
                    extensionModule.removeFaceTab(changedGuid);
                }
            } else if (notification_ext.equals("1") && packageAction.equals("packagechange_action_queryrecommendandpreload")) {
                // Clears the recommendations in place before asking again. If the query is skipped
                // because one is running or the expiry has not passed, pendingPackages stays
                // empty.
                manager.pendingPackages.clear();
                manager.queryRecommendPackages();
            } else if(notification_ext.equals("1") && packageAction.equals("packagechange_action_add_presetemojipackage")){
                // Re-adds the preset when it is missing and not deleted. No observers are notified
                // here.
                manager.addPresetPackage();
            }
        }

    }
}

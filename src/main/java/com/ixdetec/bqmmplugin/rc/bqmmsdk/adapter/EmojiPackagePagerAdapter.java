/*
 * Supplies a ViewPager with one fragment per EmojiPackage and loads the icon for each package's
 * tab. In mode 1, getItem picks the fragment class from the package's tab_type, isDefaultPackage
 * and is_emoji. In any other mode, getCount reports a single page. destroyItem saves destroyed
 * FaceFragment, EmojiPageFragment and EmojiPanelFragment instances in a shared list. getItem then
 * reuses a saved instance whose cache id equals the class name followed by the package guid.
 * getItemPosition returns POSITION_NONE for the known fragment classes, so notifyDataSetChanged
 * rebuilds those pages. setPackages and the data setters must run before the pager asks for pages.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.EmojiKeyboardListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.EmojiPageFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.EmojiPanelFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.FacePageFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.InitState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardActionListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardEventListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PackageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardPageViewListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PreloadDataListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.RecommendPackageFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***********************************************************
 **
 ** FILE : 实现用于Keyboard表情键盘中的ViewPager中ItemView的adapter类
 **
 ** DESCRIPTION : 表情键盘表情面板部分的adapter
 **
 **********************************************************/
public class EmojiPackagePagerAdapter extends FragmentStatePagerAdapter implements KeyboardPageViewListener{

    /**
     * Holds a private copy made by setPackages. It is null until then, and in mode 1 getCount
     * reports 0 pages while it is null.
     */
    private List<EmojiPackage> packages;
    private EmojiKeyboardListener keyboardListener;
    private PackageListener packageListener;
    /**
     * Holds destroyed fragments awaiting reuse. All access is under this list's own lock, shared
     * by destroyItem and takeCachedFragment.
     */
    private ArrayList<Fragment> cachedFragments;

    private List<EmojiPackage> recommendPackages;

    private Context context;

    /**
     * Only the value 1 gives one page per package; every other value gives one page and no
     * fragments.
     */
    private final int mode;

    private KeyboardActionListener keyboardActionListener;

    /**
     * Maps a package guid to the emojis handed to that package's FaceFragment page.
     */
    private Map<String, List<Emoji>> emojisByGuid = new HashMap<String, List<Emoji>>();

    private PreloadDataListener preloadDataListener;

    private KeyboardEventListener clickListener;

    /**
     * Maps a package guid to the emojis handed to that package's FacePageFragment (tab_type "1")
     * page.
     */
    private Map<String, List<Emoji>> loadedEmojis = new HashMap<String, List<Emoji>>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public EmojiPackagePagerAdapter(FragmentManager fm,int mode,Context context) {
        super(fm);

        this.mode = mode;

        this.context = context;

        this.cachedFragments = new ArrayList<Fragment>();
    }

    //新添加的TabItem动态加载icon
    @SuppressLint("NewApi")
    @Override
    public void onPageViewAttached(int position, View chatIconView) {
        // The tab view's tag is a map whose "tabItemImageView" key gives the Integer id of the
        // icon view.
        Map<String, Object> tabViewHolder = (Map<String, Object>)chatIconView.getTag();
        ImageView ivIcon = (ImageView)chatIconView.findViewById((Integer)tabViewHolder.get("tabItemImageView"));

        // Chooses the icon in this order: tab_type "0" shows a bundled asset, and tab_type "1"
        // loads the preload image. A default package with no chat icon path shows another asset.
        // Everything else loads the chat icon over a placeholder.
        String tab_type = packages.get(position).getTab_type();
        // Because of the isEmpty check, only the exact string "0" takes this branch; null or ""
        // fall through.
        if (!TextUtils.isEmpty(tab_type) && tab_type.equals("0")) {

            ivIcon.setImageDrawable(StateDrawables.loadAssetDrawable("bqmm_recommand3x.png", context));

        }  else if("1".equals(tab_type)){
            ImageLoaderHandler.load(ivIcon).load(packages.get(position).getPreload());
        } else if(packages.get(position).getPathofchatIcon()==null&&"0".equals(packages.get(position).getIsDefaultPackage())){
            ivIcon.setImageDrawable(StateDrawables.loadAssetDrawable("bqmm_default_chaticon.png", chatIconView.getContext()));
        } else{
            // The placeholder asset shows until the remote chat icon has loaded, and stays if the
            // load fails.
            ImageLoaderHandler
                    .load(ivIcon)
                    .setPlaceholderDrawable(StateDrawables.loadAssetDrawable("bqmm_default_not_download_chaticon.png",
                            chatIconView.getContext()))
                    .load(packages.get(position).getChatIcon());
        }
    }

    @Override
    public int getCount() {
        // In mode 1 the page count follows the package list; in any other mode it is fixed at 1.
        if(mode==1) {
            int count = 0;
            if (packages == null) {
                count = 0;
            } else {
                count = packages.size();
            }
            return count;
        } else {
            return 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        EmojiPackage folderInfo = packages.get(position);
        // In any mode other than 1 no fragment is built, and the pager gets null.
        if(mode!=1) return null;

        Bundle args = null;

        Fragment fragment = null;
        // Recommendation pages are always created fresh and never taken from the cache.
        if (folderInfo.getTab_type() != null && folderInfo.getTab_type().equals("0")) {
            fragment = new RecommendPackageFragment(position);
            if (packageListener != null) {
                ((RecommendPackageFragment) fragment).setListener(packageListener);
            }
            // An empty recommendation list is not passed on; the fragment only receives a
            // non-empty one.
            if ((recommendPackages != null) && (recommendPackages.size() > 0)) {
                ((RecommendPackageFragment) fragment).setDownloadPackages(recommendPackages);
            }

            // 入参数
            args = new Bundle();
            // Every page type receives its package under the "face_folder_path" key.
            args.putSerializable("face_folder_path", packages.get(position));
            fragment.setArguments(args);
        }else if (folderInfo.getTab_type() != null && folderInfo.getTab_type().equals("1")) {
            // The cache id is the class name followed by the guid. For guid "abc" that is
            // FacePageFragment's full class name plus "abc".
            Fragment cachedFragment = takeCachedFragment(FacePageFragment.class.getName() + folderInfo.getGuid());
            if (cachedFragment != null)
                fragment = cachedFragment;
            else
                fragment = new FacePageFragment(position);
            ((FacePageFragment) fragment).setPageIndex(position);
            // The preload listener and the loaded emojis are set on every bind, including on
            // reused instances.
            if (preloadDataListener != null) {
                ((FacePageFragment) fragment).setPreloadListener(preloadDataListener);
            }
            if ((loadedEmojis != null) && (loadedEmojis.get(folderInfo.getGuid()) != null)) {
                ((FacePageFragment) fragment).setEmojis(loadedEmojis.get(folderInfo.getGuid()));
            }
            // 入参数

            Bundle facePageArgs = new Bundle();
            facePageArgs.putSerializable("face_folder_path", packages.get(position));
            // A reused fragment already carries a bundle, so the package is merged into it. A
            // fresh fragment gets the new bundle.
            if (fragment.getArguments() != null)
                fragment.getArguments().putAll(facePageArgs);
            else
                fragment.setArguments(facePageArgs);
        }else if("0".equals(folderInfo.getIsDefaultPackage())){

            // Default packages that are not tab_type "0" or "1" get an EmojiPageFragment, created
            // in the inited state when none is cached.
            Fragment cachedFragment = takeCachedFragment(EmojiPageFragment.class.getName() + folderInfo.getGuid());
            if (cachedFragment != null)
                fragment = cachedFragment;
            else
                fragment = new EmojiPageFragment(position, InitState.inited);
            ((EmojiPageFragment) fragment).setParentPageIndex(position);
            // 入参数

             args = new Bundle();
            args.putSerializable("face_folder_path", packages.get(position));
            if (fragment.getArguments() != null)
                fragment.getArguments().putAll(args);
            else
                fragment.setArguments(args);
        } else{
                        // The remaining packages split on is_emoji: emoji packages get an
                        // EmojiPanelFragment and all others get a FaceFragment.
                        if(folderInfo.is_emoji()){
                                                 args = new Bundle();
                                                 args.putSerializable("face_folder_path", packages.get(position));
                                                 Fragment cachedFragment = takeCachedFragment(EmojiPanelFragment.class.getName()+folderInfo.getGuid());
                                                 // A reused panel keeps the bundle it already had;
                                                 // args reaches only a freshly instantiated one.
                                                 if(cachedFragment!=null) fragment = cachedFragment;
                                                 else fragment = EmojiPanelFragment.instantiate(context, EmojiPanelFragment.class.getName(), args);

                                                 ((EmojiPanelFragment)fragment).setParentPageIndex(position);
                        } else {
                                                 args = new Bundle();
                                                 args.putSerializable("face_folder_path", packages.get(position));
                                                 Fragment cachedFragment = takeCachedFragment(FaceFragment.class.getName()+folderInfo.getGuid());
                                                 if(cachedFragment!=null) fragment = cachedFragment;
                                                 else fragment = FaceFragment.instantiate(context, FaceFragment.class.getName(), args);

                                                 ((FaceFragment)fragment).setParentIndex(position);
                                                 // The emoji list is set only when emojisByGuid has
                                                 // an entry for this package's guid.
                                                 if((emojisByGuid!=null)&&(emojisByGuid.get(folderInfo.getGuid())!=null)) ((FaceFragment)fragment).setEmojis(emojisByGuid.get(folderInfo.getGuid()));
                        }
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Takes the same lock as takeCachedFragment, so adding and taking from the cache do not
        // interleave.
        synchronized (cachedFragments) {
            // Only these three classes are saved for reuse; recommendation pages and
            // FacePageFragment instances are simply destroyed.
            if(object instanceof FaceFragment||object instanceof EmojiPageFragment||object instanceof EmojiPanelFragment) {
                // The instance is saved before super.destroyItem removes it from the fragment
                // manager, so the object survives for getItem to reuse.
                cachedFragments.add((Fragment) object);
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Returns the first cached BaseFragment whose cache id matches, removing it from the cache. It
     * returns null for a null or empty id, or when nothing matches. Entries that are not
     * BaseFragment are dropped while scanning.
     */
    public Fragment takeCachedFragment(final String cacheId) {
        if (cacheId == null || cacheId.equals(""))
            return null;

        synchronized (this.cachedFragments) {

            Iterator<Fragment> itor = cachedFragments.iterator();
            while (itor.hasNext()) {
                Fragment f = itor.next();
                if (BaseFragment.class.isInstance(f)) {
                    String fcacheId = ((BaseFragment) f).getCacheId();
                    if (fcacheId != null && fcacheId.equals(cacheId)) {
                        // A reused FacePageFragment gets its preload button enabled again before
                        // it is handed back.
                        if (fcacheId.startsWith(FacePageFragment.class.getName())) {
                            ((FacePageFragment) f).enablePreloadButton();
                        }
                        itor.remove();
                        return f;
                    }
                } else {
                    itor.remove();
                }
            }

            // The cache is trimmed only after a miss, dropping the oldest entries first. With 11
            // entries, the three at index 0 go, leaving 8.
            final int CACHE_SIZE = 8;
            while (cachedFragments.size() > CACHE_SIZE)
                cachedFragments.remove(0);
        }

        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Compares exact class names, so subclasses of these fragments fall through to the
        // superclass's default answer.
        if(		!object.getClass().getName().equals(RecommendPackageFragment.class.getName())&&
                !object.getClass().getName().equals(EmojiPanelFragment.class.getName())&&
                !object.getClass().getName().equals(FaceFragment.class.getName())&&
                !object.getClass().getName().equals(FacePageFragment.class.getName())&&
                !object.getClass().getName().equals(EmojiPageFragment.class.getName())){
            return super.getItemPosition(object);
        }
        // POSITION_NONE makes the pager destroy and re-create the page on notifyDataSetChanged,
        // which sends it through destroyItem into the cache.
        return POSITION_NONE;
    }
    public void setKeyboardListener(EmojiKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setPackages(List<EmojiPackage> packages) {
        // Copies the list, so later edits to the caller's list do not change the pages. A null
        // argument throws NullPointerException.
        this.packages = new ArrayList<EmojiPackage>(packages);
    }

    public List<EmojiPackage> getPackages(){
        // Returns the internal copy itself, not another copy.
        return packages;
    }
    public void setPackageListener(PackageListener packageListener) {
        this.packageListener = packageListener;
    }

    public void setRecommendPackages(List<EmojiPackage> recommendPackages) {
        this.recommendPackages = recommendPackages;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setEmojisByGuid(Map<String, List<Emoji>> emojisByGuid) {
        // Replaces the adapter's own empty map; getItem tolerates null here.
        this.emojisByGuid = emojisByGuid;
    }

    public void setPreloadDataListener(PreloadDataListener preloadDataListener) {
        this.preloadDataListener = preloadDataListener;
    }

    public void setLoadedEmojis(Map<String, List<Emoji>> loadedEmojis) {
        // Replaces the adapter's own empty map; getItem tolerates null here.
        this.loadedEmojis = loadedEmojis;
    }

    public void setClickListener(KeyboardEventListener clickListener) {
        this.clickListener = clickListener;
    }
}

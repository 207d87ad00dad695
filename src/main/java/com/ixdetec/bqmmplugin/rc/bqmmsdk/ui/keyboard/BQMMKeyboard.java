/*
 * A RelativeLayout that hosts the emoji keyboard: a tab strip over a ViewPager whose pages come
 * from EmojiPackagePagerAdapter. There is one page per installed package, plus a newly built
 * default package at the front and, when downloadable packages exist, a recommend placeholder
 * ahead of it. Construction inflates the root view, onFinishInflate binds child views and builds
 * the tabs, and initKeyboard registers for download events and package-manager updates. Package
 * updates and notifications lead to refreshTabs, which waits through needsRefresh while the window
 * lacks focus and reselects the earlier tab by a string key. Loaded emoji lists come back through
 * callbacks into maps keyed by package id, and visibility changes drive event tracking.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPackagePagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.manager.EmojiRepository;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.client.http.open.emojitip.NewEmojiTipRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 表情键盘
 * 
 */
public class BQMMKeyboard extends RelativeLayout implements Observer,PackageListener,KeyboardActionListener,PreloadDataListener,TopPageChangeListener{

	private KeyboardTabStrip tabStrip;

    RelativeLayout storeButton;

	private View rootView;
	
	/**
	 * Classes
	 */
	PackageCategoryBean categoryBean;
	Context context;
	private EmojiDao emojiDao;
	private EmojiPackagePagerAdapter adapter;
	NewEmojiTip newEmojiTip;
	EmojiKeyboardListener keyBoardListener;
	
	/**
	 * Widgets
	 */
	private ViewPager viewPager;
	ImageView newEmojiImage;
	
	/**
	 * Follows the window focus; while false, refreshes are put off by setting needsRefresh
	 * instead.
	 */
	private boolean hasWindowFocus = false;
	
	/**
	 * variables
	 */
	private boolean needsRefresh;
	/**
	 * Key of the tab selected before a refresh, made by tabTypeAt and mapped back to an index by
	 * indexOfTab.
	 */
	private String currentTabType;
	List<Emoji> quickEmojis = new ArrayList<Emoji>();
	/**
	 * Set once the default category request has been sent, so reloadDefaultPackage sends it at
	 * most once.
	 */
	boolean defaultLoaded = false; 
	private List<EmojiPackage> packages;
	private int currentPage;
	private EmojiKeyboardListener listener;
	private boolean attached;
	/**
	 * Emoji lists by package id, gathered across callbacks and handed whole to the adapter each
	 * time.
	 */
	private Map<String, List<Emoji>> faceDataMap = new HashMap<String, List<Emoji>>();
	private Map<String, List<Emoji>> preloadDataMap = new HashMap<String, List<Emoji>>();
	private List<EmojiPackage> recommendPackages;
	/**
	 * True from detach until initKeyboard runs again; refreshByNotify ignores notifications
	 * meanwhile.
	 */
	private boolean detached;
	private KeyboardDownloadListener emojiDataListener;
	/**
	 * 0 after attaching and 1 after the first focus gain, so that first gain does not run a
	 * postponed refresh.
	 */
	private int windowFocusCount;

	public BQMMKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews(context);
	}
	public BQMMKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	/**
	 * Registers for download events and package-data changes; onDetachedFromWindow unregisters
	 * both, so this must run again after a re-attach for updates to arrive.
	 */
	public void initKeyboard(){
        emojiDataListener = new KeyboardDownloadListener(this);
        
        // BQMM Emoji Download listener
        EmojiManager.getInstance().addDownloadListener(emojiDataListener);
        // Observe EmojiPackage data update 
        EmojiPackageManager.getInstance().addObserver(BQMMKeyboard.this);
        
        detached = false;
	}

	public BQMMKeyboard(Context context) {
		super(context);

		initViews(context);
	}
	
	@Override
	public void update(Observable observable, Object data) {
        // Saves the selected tab's key before rebuilding, so setupAdapter can reselect the same
        // package even if its index moved.
        currentPage = viewPager.getCurrentItem();
        currentTabType = tabTypeAt(packages, currentPage);
        if (hasWindowFocus) {
            refreshTabs();
        } else {
            needsRefresh = true;
        }
	}

	/**
	 * Puts each emoji into the shared quick-emoji map under its code; when a code is already there
	 * the first entry is kept.
	 */
	private void addQuickEmojis(List<Emoji> emojis){
    	for(Emoji emoji : emojis){
    		if(BQMM.getInstance().getmQuickEmojis().get(emoji.getEmoCode()) == null){
    			BQMM.getInstance().getmQuickEmojis().put(emoji.getEmoCode(), emoji);
    		}
    	}
    }

    /**
     * Adds the inflated layout as the only child; its widgets are looked up later in
     * onFinishInflate.
     */
    private void initViews(Context context) {

        this.context = context;

        rootView = ViewInflater.createKeyboardView(context);

        emojiDao = EmojiDao.getInstance();
        
        addView(rootView);
    }

    private void loadDefaultPackage() {
        
        requestDefaultPackage();

        defaultLoaded = true;
    }
    
	private void requestDefaultPackage() {
		// Asks for the category with code "default"; DefaultCategoryCallback gets the reply along
		// with this keyboard.
		new CategoryRequest().fetchByCode("default", new DefaultCategoryCallback(this));
	}
	
	void requestPackageData(String packageId){
		// The package details for this id go to EmojiPackageDetailCallback along with this
		// keyboard.
		new EmoticonPackageRequest().loadEmoticonPackage(packageId, new EmojiPackageDetailCallback(this));
	}
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        bindViews();
    }
    
    private void bindViews() {
    	// Both managers are initialised here, before refreshTabs reads their package lists.
    	EmojiPackageManager.getInstance().init();
    	EmojiRepository.getInstance().init();
        
        // The inflater stores child view ids in the root view's tag as a map from name to Integer,
        // and each lookup below depends on those keys.
        Map<?, ?> map = (Map<?, ?>) rootView.getTag();
        
        storeButton = (RelativeLayout) rootView.findViewById((Integer) map
                .get("keyboardButtonStore"));
        viewPager = (ViewPager) rootView.findViewById((Integer) map
                .get("keyboardParentViewPager"));
        newEmojiImage = (ImageView)rootView.findViewById((Integer)map.get("keyboardImageViewEmojiNew"));
        tabStrip = (KeyboardTabStrip) rootView
                .findViewById((Integer) map.get("pagerSlidingTabStrip"));
        tabStrip.setTopTopViewPageLinstener(this);
        
        loadNewEmojiTip();
        
        refreshTabs();
        
        storeButton.setOnClickListener(new EmojiStoreClickListener(BQMMKeyboard.this));
    }

	/**
	 * Rebuilds the tab list from sortPackages. A placeholder with tab type "0" goes in at index 0
	 * when downloadable packages exist; when there are none, a tab of type "0" at index 0 is
	 * removed. The adapter is then updated.
	 */
	private void refreshTabs() {
		needsRefresh = false;
		packages = sortPackages(EmojiPackageManager.getInstance().getPackages());
		recommendPackages = EmojiPackageManager.getInstance().getDownloadablePackages();
		if(isNotEmpty(recommendPackages)){
			// Inserts the placeholder only when index 0 is not one already.
			if(packages.get(0).getTab_type().equals("0"))
			{
				
			}else
			{
				EmojiPackage recommendPackage = new EmojiPackage();
				recommendPackage.setTab_type("0");
				packages.add(0, recommendPackage);
			}
		}
		else{
			if(packages==null)
			{
				KJLoger.debug("");
			}
			if(packages.get(0).getTab_type().equals("0"))
			{
				packages.remove(0);
			}
		}
		
		setupAdapter();
	}

	/**
	 * Changes and returns the given list. It removes the first package whose isDefaultPackage is
	 * "0" and sets every other package's tab type to "2". Emojis of packages flagged is_emoji go
	 * into the quick-emoji map, and a newly built default package goes in at index 0. Example: [A,
	 * D(default), B] becomes [newDefault, A, B].
	 */
	private List<EmojiPackage> sortPackages(List<EmojiPackage>emojiPackages){
    	EmojiPackage defaultPackage;
    	defaultPackage = findDefaultPackage(emojiPackages);
		if(defaultPackage != null)
			emojiPackages.remove(defaultPackage);

		defaultPackage = new EmojiPackage();
		defaultPackage.setGuid("defatul_unicode_emoji");
		defaultPackage.setIsDefaultPackage("0");
		defaultPackage.setIshaddown(true);
		defaultPackage.setTab_type("2");
		
		for(int i = 0; i < emojiPackages.size(); i++){
			emojiPackages.get(i).setTab_type("2");
			if(emojiPackages.get(i).getGuid() != null && emojiPackages.get(i).is_emoji()){
				addQuickEmojis(emojiDao.findEmojisByPackageId(emojiPackages.get(i).getGuid()));
			}
		}
		
		emojiPackages.add(0, defaultPackage);
		
		return emojiPackages;
	}
	
	@SuppressLint("NewApi")
	private void setupAdapter() {
		// The adapter is created once with the host activity's support fragment manager, so the
		// context must be a FragmentActivity; later calls reuse it and only replace its data and
		// listeners.
		if (adapter == null) {
			adapter = new EmojiPackagePagerAdapter(((FragmentActivity)this.getContext()).getSupportFragmentManager(),
					1, context);
		}
		
		setupPageListener();
		adapter.setPackages(packages);
		adapter.setPreloadDataListener(this);
		adapter.setPackageListener(this);
		adapter.setKeyboardActionListener(this);
		adapter.setPackageListener(this);
		adapter.setRecommendPackages(recommendPackages);
		int curIndex;
		// A pager that already has an adapter means a refresh. The saved tab key is mapped to its
		// new index, published in keyBoardParentViewpageIndex for FaceFragment to read, and
		// selected if found. On the first call the adapter is attached with one offscreen page.
		if (null != viewPager.getAdapter()) {
			curIndex = indexOfTab(packages, currentTabType);
			BQMMConstant.keyBoardParentViewpageIndex = curIndex;
		    adapter.notifyDataSetChanged();
		    if (curIndex != -1) {
		        viewPager.setCurrentItem(curIndex);
		    }
		} else {
	        viewPager.setAdapter(adapter);
	        viewPager.setOffscreenPageLimit(1);
		}
		
		// Rebinds the tab strip so its tabs match the new package list.
		tabStrip.setViewPager(viewPager);
		tabStrip.setVisibility(VISIBLE);
	}
	
	/**
	 * Reverse of tabTypeAt. "0" returns index 0 without a search, "1" finds the first tab type "1"
	 * and "3" finds the first package with isDefaultPackage "0". Any other key is matched against
	 * guids. The result is -1 for null or when nothing matches.
	 */
	private int indexOfTab(List<EmojiPackage> packages, String tab) {
		
		if (tab == null) {
			return -1;
		}
		switch (tab) {
		case "0":
			return 0;
		case "1":
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).getTab_type().equals("1")) {
					return i;
				}
			}
			break;
		case "3":
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).getIsDefaultPackage() != null 
						&& packages.get(i).getIsDefaultPackage().equals("0")) {
					return i;
				}
			}
			break;
		default:
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).getGuid() != null 
						&& packages.get(i).getGuid().equals(tab)) {
					return i;
				}
			}
			break;
		}
		
		return -1;
	}

	private <T> boolean isNotEmpty(List<T> data) {
		return data != null && data.size() > 0;
	}
    
    /**
     * Runs only while the default category is unrequested: it disables the store button, clears
     * the default package's downloaded flag through refreshByNotify, then sends the request.
     */
    private void reloadDefaultPackage() {
        if (!defaultLoaded) {
        	storeButton.setEnabled(false);
			refreshByNotify("keyboard_init");
			loadDefaultPackage();
		}
    }
    
    private void loadNewEmojiTip(){
    	new NewEmojiTipRequest().send(new NewEmojiTipCallback(this));
    }
    
	private EmojiPackage findDefaultPackage(List<EmojiPackage> packages) {
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).getIsDefaultPackage() != null 
					&& packages.get(i).getIsDefaultPackage().equals("0")) {
				return packages.get(i);
			}
		}
		return null;
	}
	
    private void setupPageListener(){
    	listener = new EmojiActionForwarder(this);
    	adapter.setKeyboardListener(listener);
    }

    /**
     * Does nothing after detach; otherwise it updates the default package's download flag for the
     * action, then refreshes now if focused or marks the refresh as pending.
     */
    public void refreshByNotify(String action) {
        if(!detached){
            updateDefaultPackage(action);
            if (hasWindowFocus) {
                refreshTabs();
            } else {
                needsRefresh = true;
            }
        }
    }

    /**
     * Makes a key for the tab at index, clamping the index to the last element. Tab type "0" or
     * "1" gives that string, a default package with a null guid gives "3", and anything else gives
     * its guid. An empty list gives "". Example: for [default, P(guid "x")] and index 5, index
     * becomes 1 and the key is "x".
     */
    private String tabTypeAt(List<EmojiPackage> packages, int index) {
        if (isNotEmpty(packages)) {
            index = index >= packages.size() ? (packages.size() - 1) : index;
            return packages.get(index).getTab_type().equals("0") ? "0" : packages.get(index).getTab_type().equals("1") ? "1" : ("0".equals(packages.get(index).getIsDefaultPackage()) && packages.get(index).getGuid() == null) ? "3" : packages.get(index).getGuid();
        } else {
            return "";
        }
    }

    /**
     * "keyboard_init" clears and "keyboard_init_fail" sets the default package's downloaded flag;
     * with no list loaded yet, the manager's list is taken instead. Other actions change nothing.
     */
    private void updateDefaultPackage(String action) {
        if (action.equals("keyboard_init")) {
            if (packages == null) {
                packages = EmojiPackageManager.getInstance().getPackages();
            } else {
                EmojiPackage defaultPackage = findDefaultPackage(packages);
                defaultPackage.setIshaddown(false);
            }
        } else if (action.equals("keyboard_init_fail")) {
            if (packages == null) {
                packages = EmojiPackageManager.getInstance().getPackages();
            } else {
                EmojiPackage defaultPackage = findDefaultPackage(packages);
                defaultPackage.setIshaddown(true);
            }
        }
    }
    
	public void setKeyBoardListener(EmojiKeyboardListener listener){
		this.keyBoardListener = listener;
	}
	
	public EmojiKeyboardListener getKeyBoardListener(){
		return keyBoardListener;
	}
    
    public void showKeyboard(){
    	if(getVisibility() != VISIBLE){
    		setVisibility(VISIBLE);
    	}
    }
    
    public void hideKeyboard(){
    	if(getVisibility() != GONE){
    		setVisibility(GONE);
    	}
    }
    
    public boolean isKeyboardVisible(){
    	return getVisibility() == VISIBLE?true:false;
    }
    
    /**
     * Removes only the download listener; the package observer stays registered until detach.
     */
    public void destory(){
    	if(emojiDataListener != null){
    		EmojiManager.getInstance().removeDownloadListener(emojiDataListener);
    	}
    }
    
	@Override
	public void onPackageAllDownload() {
		
	}

	@Override
	public void onInitDataFinish(List<EmojiPackage> packages) {
		recommendPackages = packages;
	}

	/**
	 * Before setupAdapter the adapter is null; the list is still kept in the map and reaches the
	 * adapter with the next callback.
	 */
	public void onInitFaceData(String packageId,
			List<Emoji> emojis) {
		faceDataMap.put(packageId, emojis);
		if(adapter != null){
			adapter.setEmojisByGuid(faceDataMap);
		}
	}

	/**
	 * Resets the pages beside the current one so that swiping into them starts at the edge nearest
	 * the user: the page before scrolls to its end, the page after to its start. Example: with
	 * count 5, index 2 pauses 1 and resumes 3, index 0 only resumes 1, and index 4 only pauses 3.
	 */
	@Override
	public void onTopPageChanged(int curIndex, int count) {
		if (adapter == null) {
			return;
		}
		if (curIndex > 0 && curIndex < count - 1) {
			pauseFragment((Fragment)adapter.instantiateItem(viewPager, curIndex-1));
			resumeFragment((Fragment)adapter.instantiateItem(viewPager, curIndex+1));
		} else if (curIndex == 0 && count > curIndex+1) {
			resumeFragment((Fragment)adapter.instantiateItem(viewPager, curIndex+1));
		} else if (curIndex == count - 1 && count > 1) {
			pauseFragment((Fragment)adapter.instantiateItem(viewPager, curIndex-1));
		}
	}

	/**
	 * Chooses the call by fragment type; fragments of other types are left alone.
	 */
	private void pauseFragment(Fragment f)
	{	
		
		if (f instanceof RecommendPackageFragment)
		{
			((RecommendPackageFragment)f).scrollToLast();
		}
		else if (f instanceof EmojiPanelFragment)
		{
			((EmojiPanelFragment)f).scrollToLastPage();
		} else if (f instanceof FaceFragment)
		{
			((FaceFragment)f).selectLastPage();
		} else if (f instanceof FacePageFragment) {
			((FacePageFragment)f).selectLastPage();
		}
	}
	
	private void resumeFragment(Fragment f)
	{
		if (f instanceof RecommendPackageFragment)
		{
			((RecommendPackageFragment)f).scrollToFirst();
		} else if (f instanceof EmojiPanelFragment) {
			((EmojiPanelFragment)f).scrollToFirstPage();
		}  else if (f instanceof FaceFragment) {
            ((FaceFragment)f).selectFirstPage();
        } else if (f instanceof FacePageFragment) {
			((FacePageFragment)f).selectFirstPage();
		}
	}
	
	@Override
	public void onInitPreloadData(String packageId,
			List<Emoji> emojis) {
		preloadDataMap.put(packageId, emojis);
		if(adapter != null){
			adapter.setLoadedEmojis(preloadDataMap);
		}
	}
	
	public void onReloadDefaultPackage() {
		reloadDefaultPackage();
	}
	
	/**
	 * Resets the focus counter so the first focus gain after attaching does not run the postponed
	 * refresh.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		windowFocusCount = 0;
	}

	/**
	 * Unregisters both listeners and sets detached, so refreshByNotify is ignored until
	 * initKeyboard runs again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		//取消下载监听
		if(emojiDataListener != null){
			EmojiManager.getInstance().removeDownloadListener(emojiDataListener);
		}
		//取消观察者
		EmojiPackageManager.getInstance().deleteObserver(this);
		detached = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		this.hasWindowFocus = hasWindowFocus;
		if (hasWindowFocus) {
			// A refresh put off while unfocused runs here, on any focus gain after the first one
			// since attaching.
			if (windowFocusCount > 0) {
				if (needsRefresh) {
					refreshTabs();
				}
			}
			windowFocusCount = 1;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Ends the visit-time event when the window goes away, as onVisibilityChanged does for the
		// view itself.
		if (visibility == View.GONE) {
			EventTracker.endEvent(EventType.visitTimeOnKeyboard.toString());
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(@NonNull View changedView,
			int visibility) {
		// Showing while attached requests recommended packages and starts the visit timer; only
		// GONE, not INVISIBLE, ends it and logs the close.
		if (visibility == View.VISIBLE) {
			if (attached) {
				
				//更新表情包
				EmojiPackageManager.getInstance().queryRecommendPackages();
				
				EventTracker.beginEvent(EventType.visitTimeOnKeyboard.toString());
				EventTracker.logEvent(EventType.openKeyboard.toString());
			}
		} else if (visibility == View.GONE) {
			EventTracker.endEvent(EventType.visitTimeOnKeyboard.toString());
			EventTracker.logEvent(EventType.closeKeyboard.toString());
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public EmojiKeyboardListener getListener() {
		return listener;
	}
}

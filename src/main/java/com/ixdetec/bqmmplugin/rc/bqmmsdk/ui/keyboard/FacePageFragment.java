/*
 * Shows a preview of one emoji package with a download button inside the keyboard. loadData reads
 * the package from the fragment arguments. It then uses emojis supplied through setEmojis, or
 * fetches the package detail, whose callback fills emojis and calls limitPreviewEmojis and
 * showEmojis. The preview is split into GridView pages in a ViewPager, with one RadioButton
 * indicator per page: seven columns for small emoji and four for stickers. Clicks go to
 * PreloadClickListener, and download progress reaches the button through PreloadProgressListener,
 * which is registered with EmojiManager only between onResume and onPause.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.CaptionedEmojiGridAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardEmojiAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FacePageFragment extends BaseFragment {

	/**
	 * One grid per preview page, in page order; after a build its length equals pageCount.
	 */
	private GridView[] pageViews;

	private int pageCount;

	private int pageIndex;

	private ViewPager viewPager;

	private LinearLayout indicatorGroup;

	private LinearLayout preloadLayout;

	private TextView preloadNameText;

	DownloadButton preloadButton;

	RadioButton[] indicators;

	PreloadDataListener preloadListener;

	EmojiPackage emojiPackage;

	/**
	 * Sublist views of the preview list, one per page, appended on each build; they share storage
	 * with the list passed to the builder.
	 */
	private List<List<Emoji>> pageEmojis = new ArrayList<List<Emoji>>();

	/**
	 * The package's full emoji list, set by the host before loading or filled by
	 * PackageDetailCallback. The preview uses only its first items, and a download click sends the
	 * whole list.
	 */
	List<Emoji> emojis;

	/**
	 * The same instance is added in onResume and removed in onPause, so the removal matches the
	 * registered object.
	 */
	private PreloadProgressListener downloadListener = new PreloadProgressListener(this);

	/**
	 * Captured in inflateView and used as the Context for every view built later and for the click
	 * listener's network check.
	 */
	Activity activity;

	public FacePageFragment() {
		// default constructor
	}

	@SuppressLint("ValidFragment")
	public FacePageFragment(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		View view = ViewInflater.inflate(activity);

		// ViewInflater returns a root whose tag holds a map from view names to ids; each child
		// below is found through that map.
		Map<String, Integer> ids = (Map<String, Integer>)view.getTag();

		viewPager = (ViewPager) view.findViewById(ids.get("fragmentChildViewPager"));
		indicatorGroup = (LinearLayout) view.findViewById(ids.get("fragmentRadioGroup"));
		preloadLayout = (LinearLayout) view.findViewById(ids.get("fragmentPreloadLinearLayout"));

		preloadNameText = (TextView) view.findViewById(ids.get("fragmentTextViewPreloadName"));

		preloadButton = (DownloadButton) view.findViewById(ids.get("fragmentButtonPreloadDownLoad"));
		// The preload panel is made visible as soon as the view exists, before any data arrives.
		preloadLayout.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		EmojiManager.getInstance().addTaskObserver(downloadListener);
	}

	@Override
	public void onPause(){
		super.onPause();
		EmojiManager.getInstance().removeTaskObserver(downloadListener);
	}

	@Override
	protected void loadData() {
		super.loadData();

		// 获取对应人脸图标的数据
		emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
		if (emojiPackage == null) {
			KJLoger.debug("emojiPackage is null in FacePageFragment");
			return;
		}
		preloadNameText.setText(emojiPackage.getName());

		// Emojis set beforehand skip the network request.
		if (this.emojis != null && this.emojis.size() > 0) {
			List<Emoji> previewEmojis = limitPreviewEmojis(emojis);
			showEmojis(previewEmojis);
		} else {
			loadPackageDetail();
		}

		// The button is reset to its normal state on every load. PreloadProgressListener changes
		// it again on the next task change for this package.
		preloadButton.setState(DownloadButton.STATE_NORMAL);
		preloadButton.setCurrentText("下载");

		preloadButton.setOnClickListener(new PreloadClickListener(this));
	}

	/**
	 * Runs asynchronously: PackageDetailCallback later fills emojis and builds the pages, or only
	 * logs on failure.
	 */
	private void loadPackageDetail() {
		EmoticonPackageRequest request = new EmoticonPackageRequest();
		TypedResponseCallback<EmoticonPackage> callback = new PackageDetailCallback(this);
		request.loadEmoticonPackage(emojiPackage.getGuid(), callback);
	}

	/**
	 * Returns a new list of at most 21 items when the first entry is a small emoji, or at most 8
	 * otherwise; for example, 30 stickers give the first 8. The list must not be empty, since its
	 * first element decides the limit.
	 */
	final List<Emoji> limitPreviewEmojis(List<Emoji> emojis) {
		List<Emoji> previewEmojis = new ArrayList<Emoji>();
		int length = 0;
		if (emojis.get(0).isEmoji()) {
			length = emojis.size() >= 21 ? 21 : emojis.size();
		} else {
			length = emojis.size() >= 8 ? 8 : emojis.size();
		}

		for (int i = 0; i < length; i++) {
			previewEmojis.add(emojis.get(i));
		}
		return previewEmojis;
	}

	protected void showEmojis(List<Emoji> emojis) {
		if (emojis == null || emojis.size() == 0)
			return;

		if (emojis.get(0).isEmoji()) {
			buildEmojiPages(emojis);
		} else {
			buildStickerPages(emojis);
		}
	}

	/**
	 * 预加载小表情.
	 */
	private void buildEmojiPages(List<Emoji> emojis) {
		//添加删除按钮
		Emoji deleteEmoji = new Emoji();
		deleteEmoji.setEmoCode("delete_flag");
		// The delete key is appended to the list passed in. In both callers that list is the fresh
		// copy from limitPreviewEmojis, so the package's own list is left unchanged.
		emojis.add(deleteEmoji);


		// 总的页数
		int listSize = emojis.size();
		// Pages hold 21 cells, three rows of seven. A full preview of 21 emojis plus the delete
		// key is 22 items: 22/21 gives 1, and the remainder adds one, so 2 pages, the second
		// holding only the delete key.
		int pageCount = listSize / 21;
		if (listSize % 21 != 0)
			pageCount++;
		this.pageCount = pageCount;
		pageViews = new GridView[pageCount];
		indicators = new RadioButton[pageCount];

		// 处理页码情况
		for (int i = 0; i < pageCount; i++) {
			int toIndex = (i + 1) * 21;
			if (toIndex > listSize)
				toIndex = listSize;
			// Each page is a view onto the list from i*21 up to toIndex, clipped at the list's
			// end.
			List<Emoji> subEmoji = emojis.subList(i * 21, toIndex);

			CheckableGridView gridView = new CheckableGridView(activity);

			KeyboardEmojiAdapter adapter = new KeyboardEmojiAdapter(activity,
					subEmoji);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(7);
			gridView.setBackgroundColor(0);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(2, 0, 2, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			gridView.setVerticalScrollBarEnabled(false);

			pageViews[i] = gridView;

			pageEmojis.add(subEmoji);
			RadioButton button = new RadioButton(activity);
			if (pageCount > 1){
				button.setBackgroundDrawable(StateDrawables.createPointIndicator());
			}
			button.setButtonDrawable(StateDrawables.createPointIndicator());
			RadioGroup.LayoutParams params= new RadioGroup.LayoutParams(
					BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
			params.leftMargin = 10;
			indicatorGroup.addView(button, params);
			if (i == 0){
				button.setChecked(true);
			}
			indicators[i] = button;

		}
		EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new EmojiPageChangeListener(this));
	}

	/**
	 * 预加载表情
	 */
	private void buildStickerPages(List<Emoji> stickers) {

		int listSize = stickers.size();
		// Sticker pages hold 8 cells in four columns. With previews from limitPreviewEmojis this
		// gives one page; for example, 5 stickers give 5/8=0, and the remainder 5 adds one.
		int pageCount = listSize / 8;
		if (listSize % 8 != 0)
			pageCount++;
		this.pageCount = pageCount;
		pageViews = new GridView[pageCount];

		indicators = new RadioButton[pageCount];

		// 处理页码情况
		for (int i = 0; i < pageCount; i++) {
			int toIndex = (i + 1) * 8;
			if (toIndex > listSize)
				toIndex = listSize;
			List<Emoji> subEmoji = stickers.subList(i * 8, toIndex);

			CheckableGridView gridView = new CheckableGridView(activity);

			CaptionedEmojiGridAdapter adapter = new CaptionedEmojiGridAdapter(activity,
					subEmoji);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(4);
			gridView.setBackgroundColor(0);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			gridView.setVerticalScrollBarEnabled(false);

			pageViews[i] = gridView;

			pageEmojis.add(subEmoji);
			RadioButton button = new RadioButton(activity);
			if (pageCount > 1){
				button.setBackgroundDrawable(StateDrawables.createPointIndicator());
			}
			button.setButtonDrawable(StateDrawables.createPointIndicator());
			RadioGroup.LayoutParams params= new RadioGroup.LayoutParams(
					BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
			params.leftMargin = 10;
			indicatorGroup.addView(button, params);
			if (i == 0){
				button.setChecked(true);
			}
			indicators[i] = button;

		}
		EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new StickerPageChangeListener(this));
	}


	public void setPreloadListener(PreloadDataListener preloadListener) {
		this.preloadListener = preloadListener;
	}

	public void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
	}

	@Override
	public String getCacheKey() {
		// Depends on emojiPackage, which is only set once loadData has read the arguments.
		return FacePageFragment.class.getName() + this.emojiPackage.getGuid();
	}

	public void selectLastPage() {
		if (viewPager != null && viewPager.getAdapter() != null) {
			// Jumps without animation to the last page, using the pager adapter's count.
			viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, false);
		}
	}

	public void selectFirstPage() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0, false);
		}
	}

	public void enablePreloadButton(){
		// The button is null until inflateView has run.
		if (preloadButton != null){
			preloadButton.setEnabled(true);
		}
	}
}

/*
 * Shows the installed emoji packages in a list under a title bar that has back and sort buttons.
 * setRootView builds the layout in code, initData reads the packages from EmojiPackageManager, and
 * initWidget wires the buttons and registers this activity as an observer of the manager. Each
 * onResume and each manager update reloads the list through refreshList, which creates the
 * PackageListController once and afterwards only hands it the new list.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.PackageListController;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ItemViewFactory;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EmojiPackageSetting extends KJActivity implements Observer {

	private List<EmojiPackage> packages;
	private PackageListController adapter;
	private LinearLayout backButton;
	private TextView titleText;
	private ListView listView;
	private TextView sortButton;

	@Override
	public void setRootView() {
		LinearLayout rootView = new LinearLayout(this);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		View titleView = ItemViewFactory.createTitleView(this);
		// The title view's tag maps child view names to their IDs.
		@SuppressWarnings("unchecked")
		Map<String, Integer> viewIDs = (Map<String, Integer>) titleView
				.getTag();

		backButton = (LinearLayout) titleView.findViewById(viewIDs
				.get("titleViewButtonBack"));
		backButton.setClickable(true);
		sortButton = (TextView) titleView.findViewById(viewIDs
				.get("titleViewTextViewSort"));
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setText(ResourceKeys.DownloadStrings.sortText);
		titleText = (TextView) titleView.findViewById(viewIDs
				.get("titleViewTextViewText"));
		rootView.addView(titleView);

		listView = new ListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// 14 dp of side padding, converted to pixels for setPadding.
		int pad = DensityUtils.dip2px(14);
		listView.setPadding(pad, 0, pad, 0);
		rootView.addView(listView);
		setContentView(rootView);
	}

	@Override
	public void initData() {
		super.initData();
		packages = EmojiPackageManager.getInstance().getPackages();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		backButton.setOnClickListener(new SettingBackClickListener(this));
		titleText.setText(ResourceKeys.DownloadStrings.packageSettingTitle);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundDrawable(null);
		listView.setBackgroundColor(Color.TRANSPARENT);
		sortButton.setOnClickListener(new SettingSortClickListener(this));
		// Matched by deleteObserver in onDestroy, so updates stop once the activity is gone.
		EmojiPackageManager.getInstance().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * 刷新表情包列表
	 */
	private void refreshList() {
		packages = EmojiPackageManager.getInstance().getPackages();
		// An empty list still gets an adapter and a visible list; only a null result leaves both
		// untouched.
		if (packages != null && packages.size() >= 0) {
			if (adapter == null) {
				adapter = new PackageListController(packages,
						EmojiPackageSetting.this);
				listView.setAdapter(adapter);
			} else {
				adapter.setPackages(packages);
			}
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		EmojiPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		this.refreshList();
	}

}

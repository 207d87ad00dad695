/*
 * Activity that shows the SDK terms page in a web view. setRootView builds the content from a
 * factory view. initWidget looks up the children through the name-to-id maps held in the view
 * tags, sets the title, wires the back and retry handlers, and then loads the page. The empty
 * layout is shown while loading, and the web view client hides it when the page finishes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ServiceDeclarationView;

import java.util.Map;

public class ServiceDeclaration extends KJActivity {
	private Map<String, Integer> layoutTags;
	ErrorLayout emptyLayout;
	FailedLayout failedLayout;
	private WebView webView;
	private TextView titleView;
	private LinearLayout backButton;
	private View rootView;

	@Override
	public void setRootView() {
		rootView = ServiceDeclarationView.createServiceDeclarationView(this);
		setContentView(rootView);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override()
	public void initWidget() {
		super.initWidget();
		// initWidget reads rootView, so it must run after setRootView has built it.
		layoutTags = (Map<String, Integer>) rootView.getTag();
		View titleView = (View) findViewById(layoutTags.get("declarationTitleView"));
		// The title bar has its own tag map; the title text and the back button are looked up
		// through that map rather than through layoutTags.
		Map<String, Integer> titleTags = (Map<String, Integer>) titleView.getTag();
		this.titleView = (TextView) rootView.findViewById(titleTags.get("titleViewTextViewText"));
		this.titleView.setText(DownloadStrings.declarationTitle);
		backButton = (LinearLayout) rootView.findViewById(titleTags.get("titleViewButtonBack"));
		backButton.setClickable(true);
		backButton.setOnClickListener(new DeclarationBackClickListener(this));
		failedLayout = (FailedLayout) rootView.findViewById(layoutTags.get("declarationFailedlLoadLayout"));
		webView = (WebView) rootView.findViewById(layoutTags.get("declarationWebView"));
		emptyLayout = (ErrorLayout) rootView.findViewById(layoutTags.get("declarationEmptyLayout"));
		failedLayout.failedButton.setOnClickListener(new DeclarationRetryClickListener(this));
		loadTermsPage();
	}

	final void loadTermsPage() {
		if (webView != null) {
			webView.setWebViewClient(new DeclarationWebViewClient(this));
			// Shown before loading so the loading state stays visible until onPageFinished hides
			// it.
			emptyLayout.setVisibility(View.VISIBLE);
			// The English page is used only when the resource version equals English exactly; any
			// other value, including null, loads the default page.
			if ("English".equals(SdkConfig.getResourceVersion())) {
				webView.loadUrl("http://www.emoji-sdk.example/pages/sdk/term_en.html");
			} else {
				webView.loadUrl("http://www.emoji-sdk.example/pages/sdk/term.html");
			}
		}
	}
}

/*
 * Shows a heading and an HTML body in a WebView. Both are filled only when the parent calls
 * setWebData after the views exist. The headings 个人简介 and 导师简介 get the body nearly as given; any
 * other heading gets the fit-to-width rewrite and fixed grey 13px styling. Each finished load
 * passes script from imageload.js to the page, the "imagelistener" bridge opens the image viewer,
 * and links go to external apps.
 */
package cn.galvorix.activity.server.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WebFragment extends BaseFragment{

	private TextView mTvTitle;

	private ImageView mIvState;


	private WebView m_webView;

	private boolean mIsOpen;

	private Context mContext;


	@Override
	public int getMainLayout() {
		return R.layout.fragment_web;
	}

	@Override
	protected void initVariables() {
		mContext = getActivity();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_webView = getViewById(R.id.web_view);
		mTvTitle = getViewById(R.id.tv_title);
		// Nothing is loaded here; the page stays blank until setWebData runs.
		initWebView();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * Must be called after initViews, since it uses mTvTitle and m_webView; title must not be null
	 * because equals is called on it.
	 */
	public void setWebData(String title, String data) {
		mTvTitle.setText(title);
		// The body starts with a tab and is followed by a paragraph of fifteen ideographic spaces
		// (U+3000), which adds blank room below the text in both branches.
		String szContentString = "<p>\t" +
				StringUtils.checkEmpty(data) + "</p><p>\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000</p>";
		// These two headings load the markup without the image, table, line-break or CSS
		// rewriting.
		if (title.equals("个人简介") || title.equals("导师简介")) {
			m_webView.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
		} else {
			// e.g. <table> becomes <table width="100%">, and images get max-width 100% with auto
			// height.
			szContentString = szContentString.replace("<img",
					"<img style=\"max-width:100%;height:auto;\"").replace(
					"<table",
					"<table width=\"100%\"");
			szContentString = "<span style=\"line-height:180%;word-break:break-all;\">"
					+ szContentString + "</span>";

			// Newlines turn into <br/>, so a\nb shows on two lines.
			szContentString = szContentString.replace("\n",
					"<br/>");
			String CSS_STYLE = "<style>* {font-size:13px;line-height:20px;}p {color:#999999;}</style>";
			szContentString = CSS_STYLE + "<p>" + szContentString + "</p>";
			m_webView.loadDataWithBaseURL(null, szContentString, "text/html",
					"utf-8", null);
		}
	}

	/**
	 * 初始化构造WebView
	 */
	private void initWebView() {
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistener");
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setVerticalScrollbarOverlay(false);
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.setHorizontalScrollbarOverlay(false);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {//页面加载完成
				super.onPageFinished(view, url);
				// Injects the image script again after every load, including each setWebData call.
				addImageClickListener();
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Returning true stops in-WebView navigation; the URL goes to an external
				// ACTION_VIEW handler, and if none is found the exception is only logged.
				return true;
			}
		});
	}

	// 注入js函数监听
	private void addImageClickListener() {
		// 读取assets中的imageload.js并在页面中执行
		String jsStr = getFromAssets("imageload.js");
		// Empty asset text, from a missing or unreadable file, skips the call.
		if (!TextUtils.isEmpty(jsStr))
			m_webView.loadUrl(jsStr);
	}

	//从assets 文件夹中获取文件并读取数据
	@SuppressWarnings("deprecation")
	private String getFromAssets(String fileName) {
		// Joins lines with no separator; any exception returns the empty string.
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Page script calls this through "imagelistener" with the image URL string and index; the
		 * transition is applied to whatever activity currently hosts the fragment.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String object, int position) {
			Intent intent = new Intent();
			intent.putExtra("image_urls", object);
			intent.putExtra("position", position);
			intent.setClass(context, ShowWebImageActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}
}

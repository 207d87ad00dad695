/*
 * Shows a remote document through an online preview service inside a WebView, taking the document
 * URL and title from the Intent. initVariables reads them, initViews finds the WebView, and
 * loadData configures the WebView before calling loadWeb. loadWeb checks in the background that
 * the preview URL answers with status 200, then either loads it or shows the error view.
 * action_LoadAgain repeats that check.
 */
package cn.galvorix.activity.homePage.meeting;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MeetinginfoWebActivity extends BaseActivity {
	
	private WebView m_webView;
	private String m_url;
	private String m_szWebUrl;
	private String m_szTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_we_chat_web;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void initViews(Bundle savedInstanceState) {		
		setTitle(m_szTitle);
		
		m_webView = (WebView) findViewById(R.id.webView);
		setShowRight1Image(false);
	}
	
	@Override
	protected void initVariables() {
		m_szWebUrl = getIntent().getStringExtra("weburl");
		m_szTitle = getIntent().getStringExtra("title");
		// A missing or empty title becomes an empty string, so setTitle in initViews always
		// receives a non-null value.
		if(null == m_szTitle || 0 == m_szTitle.length()){
			m_szTitle = "";
		}
		if(StringUtils.isEmpty(m_szWebUrl)){
			toast("系统异常，请稍候重试！");
			// finish() only schedules the close, so initViews and loadData may still run
			// afterwards; loadWeb skips the empty URL.
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void loadData() {
		String appCachePath = CMTool.WEB_DIR;
		m_webView.getSettings().setJavaScriptEnabled(true);
		 m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		m_webView.getSettings().setAppCachePath(appCachePath);
		m_webView.getSettings().setAllowFileAccess(true);
		m_webView.getSettings().setAppCacheEnabled(true);
		// 设置可以支持缩放
        m_webView.getSettings().setSupportZoom(true);// 设置出现缩放工具
        m_webView.getSettings().setBuiltInZoomControls(true);// 启用内置缩放装置//设置该属性后，会显示出缩放工具。
        m_webView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
        m_webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        m_webView.getSettings().setLoadWithOverviewMode(true);
        m_webView.getSettings().setDefaultZoom(
                WebSettings.ZoomDensity.FAR);
        m_webView.getSettings().setUseWideViewPort(true);
        // Links open inside this same WebView instead of an external browser, and each finished
        // page load switches the screen to its success view.
        m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateSuccessView();
			}
		});
        
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        // 设置setWebChromeClient对象
        m_webView.setWebChromeClient(wvcc);
        
		loadWeb();
	}

	@Override
	public void action_LoadAgain() {
		loadWeb();
	}

	@SuppressLint("StaticFieldLeak")
	private void loadWeb() {
		if (StringUtils.isEmpty(m_szWebUrl)) {
			return;
		}
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String szFileUrl;
				try {
					// The document URL is percent-encoded so it can travel as the furl query
					// parameter; if UTF-8 were unsupported, the empty result fails the status
					// check below.
					szFileUrl = URLEncoder.encode(m_szWebUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return "";
				}
				// m_url is written on the background thread and read in onPostExecute, which runs
				// after doInBackground has finished.
				m_url = "http://ow365.cn/?i="+Cmd.MeetingCode+"&furl=" + szFileUrl;
				String statusCode = CMTool.getRespStatus(m_url) + "";
				return statusCode;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Any result other than the text 200, including the empty string from an encoding
				// failure, hides the WebView and shows the error view.
				if (!"200".equals(result)) {
					m_webView.setVisibility(View.GONE);
					updateErrorView();
				} else {
					m_webView.setVisibility(View.VISIBLE);
					m_webView.loadUrl(m_url);
				}
			}
		};
		task.execute();
	}
	
	@Override
	public void back(View v) {
		// Unlike onBtnCancel, this closes the activity at once without stepping back through the
		// web history.
		finish();
	}
	
	@Override
	public void onBtnCancel() {
		// Steps back through the WebView's own history first; only when there is none does the
		// activity close, with a slide-out animation.
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
}

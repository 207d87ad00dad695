/*
 * Shows a meeting notice's HTML body, passed in the "content" extra, in a WebView. initVariables
 * rewrites the HTML, and loadData then renders it with zoom enabled and a single-column layout.
 */
package cn.galvorix.activity.homePage.meeting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class MeetingDetailWebActivity extends BaseActivity {
	private String m_szWebContent;

	private WebView m_webContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_detail_web;
	}

	@Override
	protected void initVariables() {
		m_szWebContent = getIntent().getStringExtra("content");

		// A missing extra shows an error toast and finishes the activity.
		if (m_szWebContent == null) {
			toast("系统异常，请重试！");
			finish();
		}

		// Adds a max-width style to every img tag so images shrink to the screen width; "<img
		// src=a>" becomes "<img style="max-width:100%;height:auto;" src=a>".
		m_szWebContent = m_szWebContent.replace("<img","<img style=\"max-width:100%;height:auto;\"");

		// Wraps the body in a span with 180% line height and break-all, so long unbroken text
		// wraps.
		m_szWebContent = "<span style=\"line-height:180%;word-break:break-all;\">" + m_szWebContent + "</span>";
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("会议通知");

		m_webContent = (WebView)findViewById(R.id.web_content);

	}

	@Override
	protected void loadData() {
		// Renders the prepared string as UTF-8 HTML with no base URL.
		m_webContent.loadDataWithBaseURL(null, m_szWebContent, "text/html", "UTF-8", null);
		m_webContent.getSettings().setDefaultFontSize(16);
		m_webContent.getSettings().setSupportZoom(true);
		m_webContent.getSettings().setBuiltInZoomControls(true);
		m_webContent.getSettings().setUseWideViewPort(true);
		m_webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		m_webContent.getSettings().setLoadWithOverviewMode(true);

		updateSuccessView();
	}
}

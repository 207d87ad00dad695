/*
 * Shows the release notes for the installed version in a WebView. The page address is built from a
 * base string resource and the version name. A background task first fetches the HTTP status of
 * that address, and only a "200" result loads the page; any other status shows the error layout
 * instead. The loading state ends through updateSuccessView, called from onPageFinished or from
 * the error branch, which is why loadData does nothing.
 */
package cn.galvorix.activity.mine;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.view.AppUpdate;

public class MyAboutVersionActivity extends BaseActivity
{
	private WebView m_webContent;
	private LinearLayout m_layoutError;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_my_about_version;
	}

	@Override
	protected void initVariables()
	{
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("版本说明");
		m_webContent = (WebView)this.findViewById(R.id.web_content);
		m_layoutError = (LinearLayout)this.findViewById(R.id.layout_error);

		m_webContent.setHorizontalScrollBarEnabled(false);//水平不显示 
		m_webContent.setVerticalScrollBarEnabled(false); //垂直不显示 
		m_webContent.getSettings().setJavaScriptEnabled(true);//可用JS 
		m_webContent.getSettings().setSupportZoom(false);  //不支持缩放 
		m_webContent.getSettings().setBuiltInZoomControls(false);
		m_webContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webContent.getSettings().setDefaultTextEncodingName("UTF -8");
		m_webContent.setWebViewClient(new WebViewClient()
		{	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links are loaded inside this WebView, and returning true stops the system from
				// handing them to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			updateSuccessView();
			}
		});
		
		// Example: a base string ending in "/notes/" with version name "1.2" gives
		// ".../notes/1.2.html".
		final String url = getString(R.string.app_version) + AppUpdate.GetVerName(this) + ".html";

		new AsyncTask<String, Integer, String>() {		
			@Override
			protected String doInBackground(String... arg0)
			{
				// Concatenating with an empty string turns the status into text, so the
				// main-thread check compares against "200".
				String result = "" + CMTool.getRespStatus(url);
				return result;
			}
			@Override
			protected void onPostExecute(String string)
			{
				super.onPostExecute(string);
				if("200".equals(string))
				{
					m_layoutError.setVisibility(View.GONE);
					m_webContent.setVisibility(View.VISIBLE);
					// The page is loaded only after the status check succeeds, and onPageFinished
					// then ends the loading state.
					m_webContent.loadUrl(url);
				}
				else
				{
					m_layoutError.setVisibility(View.VISIBLE);
					m_webContent.setVisibility(View.GONE);
					updateSuccessView();
				}
			}
		}.execute();
		
	}

	@Override
	protected void loadData()
	{
	}
}

/*
 * Shows the detail page of one news interpretation, fetched by the "newsid" intent extra, and lets
 * a logged-in user add or remove it as a favourite. initVariables seeds m_imsNews and the
 * favourite flag from the intent. initViews wires the title bar and WebView. loadData then fetches
 * the item, renders its HTML body in the WebView and stores it locally. m_bIsCollection is the
 * single favourite flag shared by the fetch, the toggle and UpdateCollection, and it drives the
 * collect icon. Images in the page call back into the activity through the "imagelistener" bridge
 * to open a full-screen viewer.
 */
package cn.galvorix.activity.homePage.policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

public class NewsInterpretationViewActivity extends BaseActivity {
	private TextView m_textNews;
	private TextView m_textTime;
	private TextView m_textViewCount;
	private TextView m_textContent;
	private WebView m_webContent;
	private LinearLayout m_layoutPolicyBack;

	private ImageView m_imageShare;
	private ImageView m_imageCollect;

	/**
	 * Comes from the "isNews" extra; when true, tapping the policy-back layout only closes this
	 * screen instead of opening NewsViewActivity.
	 */
	private boolean m_bIsNews;
	private boolean m_bIsCollection;
	private ImsNews m_imsNews;

	// 全局信息
	private MyApplication m_application;
	private ScrollView m_scrollView;

	@Override
	public int getMainLayout() {
		return R.layout.activity_news_interpretation_view;
	}

	@Override
	@SuppressLint({ "AddJavascriptInterface", "JavascriptInterface" })
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		m_textBack = (TextView) getViewById(R.id.text_back);
		m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});

		m_textTitle = (TextView) getViewById(R.id.text_title);
		m_textTitle.setVisibility(View.VISIBLE);
		m_textTitle.setText("解读详情");

		m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
		m_imageShare = (ImageView) getViewById(R.id.m_right1image);
		m_imageShare.setImageResource(R.mipmap.icon_share);

		m_imageCollect.setVisibility(View.VISIBLE);
		m_imageShare.setVisibility(View.GONE);

		UpdateCollection();

		m_imageCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rightImageClick(2);
			}
		});

		m_imageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rightImageClick(1);
			}
		});

		m_scrollView = (ScrollView) findViewById(R.id.scroll_view);
		m_layoutPolicyBack = (LinearLayout) getViewById(R.id.layout_policy_back);
		m_textNews = (TextView) findViewById(R.id.text_news);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
		m_webContent = (WebView) findViewById(R.id.web_content);
		m_textContent = (TextView) findViewById(R.id.text_content);

		WebSettings webSettings = m_webContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Pages can call window.imagelistener.openImage(url, position) because of this bridge
		// name.
		m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
		m_webContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Runs on every resource the page loads, so the asset script is injected
				// repeatedly while images and other resources arrive.
				addImageClickListener();
			}
		});

		m_layoutPolicyBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Otherwise opens NewsViewActivity for the same id, with empty filter extras and
				// isInterpretation set to true.
				if (m_bIsNews){
					finish();
				} else {
					Intent i = new Intent();
					i.setClass(NewsInterpretationViewActivity.this, NewsViewActivity.class);
					i.putExtra("newsid", m_imsNews.m_szNewsID);
					i.putExtra("type", "");
					i.putExtra("place", "");
					i.putExtra("department", "");
					i.putExtra("province", "");
					i.putExtra("city", "");
					i.putExtra("isInterpretation", true);

					jumpActivity(i);
				}
			}
		});
	}

	/**
	 * Tag 1 is the share icon, which is hidden in initViews, and tag 2 is the collect icon; any
	 * other tag is ignored.
	 */
	private void rightImageClick(int tag) {
		switch (tag) {
			case 1:
				InitMenuPopWindow();
				break;
			case 2:
				AddFavorite();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBtnCancel() {
		// RESULT_OK is set only when the item is not a favourite at close time, for example after
		// the user removed it here.
		if (m_imsNews.m_ulIsCollection == 0) {
			setResult(RESULT_OK);
		}
		finish();
	}

	//region 收藏 & 分享
	private void OnAddFavorite() {
		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		Call<Object> call = iNewsResources.AddReadFavorites(MyApplication.m_szSessionId, m_imsNews.m_szNewsID);
		PolicyViewModel.AddFavorite(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				// Local state changes only after the server confirms; a failure leaves the flag
				// and icon unchanged.
				m_imsNews.m_ulIsCollection = 1;
				m_bIsCollection = true;

				UpdateCollection();
			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	private void DeleteFavourite() {
		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		Call<Object> call = iNewsResources.DeleteMyFavouriteInterpretation("" + m_imsNews.m_szNewsID, MyApplication.m_szSessionId);
		PolicyViewModel.DeleteMyFavourite(this, call, new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				m_imsNews.m_ulIsCollection = 0;
				m_bIsCollection = false;

				UpdateCollection();
			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}
	//endregion

	private void UpdateCollection() {
		// Picks the filled or empty collect icon from m_bIsCollection; the intent built here is
		// not passed anywhere in this class.
		Intent intent = new Intent();
		intent.putExtra("newsid", m_imsNews.m_szNewsID);

		if (m_bIsCollection) {
			intent.putExtra("isCollection", true);
			m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
		} else {
			intent.putExtra("isCollection", false);
			m_imageCollect.setImageResource(R.mipmap.icon_news_save);
		}
	}

	private void AddFavorite() {
		// Flips the current state: not collected adds, collected deletes. Both requests are
		// asynchronous.
		if (m_application.IsLogin()) {
			if (!m_bIsCollection) {
				OnAddFavorite();
			} else {
				DeleteFavourite();
			}

			// Runs before either request answers, so the icon still shows the old state until the
			// success callback redraws it.
			UpdateCollection();
		} else {
			Intent intent = new Intent(this, LoginActvity.class);
			intent.putExtra("mark", "login");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	//region 分享
	private void InitMenuPopWindow() {
		// The link is built by inserting the news id into a fixed page URL, for example id 42
		// gives ...NewsView.aspx?newsid=42.
		String szNewsUri = String.format("http://m.newsportal.example/NewsView.aspx?newsid=%s", m_imsNews.m_szNewsID);
		CMTool.showShare(m_imsNews.m_strTitle, szNewsUri, m_imsNews.m_szContent, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteFavourite();
			}
		}, null, null, "");
	}
	//endregion

	@Override
	protected void initVariables() {
		m_imsNews = new ImsNews();
		m_imsNews.m_szNewsID = getIntent().getStringExtra("newsid");
		m_application = (MyApplication)getApplication();
		m_bIsNews = getIntent().getBooleanExtra("isNews", false);
		// The extra is read as a long, and only the value 1 counts as collected, so 0, 2 or a
		// missing extra all mean not collected.
		m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
	}

	@Override
	protected void loadData() {
		FetchNews();
	}

	private void FetchNews() {
		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		Call<ImsNews> call = iNewsResources.FetchNewsDetailsRead(m_imsNews.m_szNewsID, MyApplication.m_szSessionId);
		PolicyViewModel.FetchNewsInterpretationDateils(this, call, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object object) {
				ImsNews news = (ImsNews) object;
				// A successful response replaces the seeded object entirely, and the server's
				// m_ulIsCollection then overrides the flag taken from the intent.
				if (news != null){
					m_imsNews = news;
					OnFetchNews();

					m_bIsCollection = (m_imsNews.m_ulIsCollection == 1);
					UpdateCollection();
					updateSuccessView();
				}else {
					updateErrorView();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				updateErrorView();
			}
		});
	}

	private void OnFetchNews() {
		// The callback can arrive after the user has left, so nothing is drawn or stored for a
		// finishing activity.
		if (isFinishing()){ return; }

		m_textNews.setText(m_imsNews.m_szTitle);
		m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
		m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));

		m_textContent.setVisibility(View.GONE);
		m_webContent.setVisibility(View.VISIBLE);
		// 限制图片和表格宽度，适配屏幕
		String szContent = m_imsNews.m_szContent.trim()
				.replace("<img", "<img style=\"max-width:100%;height:auto;\"")
				.replace("<table", "<table width=\"100%\"");
		// Wraps the body in a span that sets line spacing and breaks long words, then turns plain
		// newlines into <br/> so text line breaks survive HTML rendering.
		szContent = ("<span style=\"line-height:180%;word-break:break-all;\">" + szContent + "</span>")
				.replace("\n", "<br/>");
		m_webContent.loadDataWithBaseURL(null, szContent, "text/html", "UTF-8", null);
		m_webContent.getSettings().setDefaultFontSize(16);

		// Keeps a local copy of the fetched item under the current local user id.
		DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);

		// Resets scrolling so a reloaded article starts at its top.
		m_scrollView.scrollTo(0, 0);
	}

	// 注入js函数监听
	private void addImageClickListener() {
		// An empty result, from a missing asset or a read error, means nothing is injected.
		String szData = getFromAssets("imageload.js");
		if (!TextUtils.isEmpty(szData)){
			m_webContent.loadUrl(szData);
		}
	}

	// 获取assets资源
	private String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine strips line terminators and the lines are joined with nothing between them,
			// so the asset text arrives as one line.
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing file, yields an empty string and never an
			// exception.
			result = "";
		}

		return result;
	}

	// js通信接口
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context ctx) {
			this.context = ctx;
		}

		/**
		 * Only methods with this annotation are callable from page JavaScript through the bridge.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img, int count) {
			Intent intent = new Intent();
			intent.putExtra("image_urls", img);//图片地址
			intent.putExtra("position", count);//图片位置
			intent.setClass(context, ShowWebImageActivity.class);
			// Starts the viewer through the enclosing activity with the same slide animation used
			// for the login screen.
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
}

/*
 * Shows one subscribed news item that is fetched over the application's packet channel. loadData
 * asks the application's IMC object for the news id in the "web_newsid" extra, and the reply
 * arrives in OnC2SReceivedPacket, which hands FETCH_WEB_NEWS packets to OnFetchWebNews. That
 * method fills a new ImsNews, binds it to the views, picks plain text or a WebView for the body,
 * and then requests the item's files. The activity must be registered as a packet listener, in
 * initVariables, before loadData runs, and it unregisters in onDestroy. Favorite state lives in
 * m_bIsCollection and is mirrored by the collect icon.
 */
package cn.galvorix.activity.toDo.mysubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

public class SubscibeViewActivity extends BaseActivity implements IPacketNotify {

	private ImageView m_imageDown;
	private ImageView m_imageShare;
	private ImageView m_imageCollect;

    private TextView m_textNews;
    private TextView m_textType;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textDepartment;
    private TextView m_textRegion;
    private TextView m_textIndustry;
    private TextView m_textField;
    private TextView m_textContent;
	private WebView m_webContent;
    private LinearLayout m_layoutType;
	private LinearLayout m_layoutDepartment;
	private LinearLayout m_layoutRegion;
	private LinearLayout m_layoutIndustry;
	private LinearLayout m_layoutField;
    private ScrollView m_viewScroll;
    private LinearLayout m_layoutFileList;

	/**
	 * Set in initVariables and used for the login check, packet listener registration and news
	 * requests.
	 */
	private MyApplication m_application;
	/**
	 * Replaced on every FETCH_WEB_NEWS packet; favorite, share and file requests read its ids,
	 * title and content.
	 */
	private ImsNews m_imsNews;
	/**
	 * Starts false and changes only in the success callbacks of the add and delete requests.
	 */
	private boolean m_bIsCollection = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_subscribe_view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setHiddenTitleView();

		//按返回，退出当前页面
		m_textBack = (TextView) getViewById(R.id.text_back);
		m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});
		m_textTitle = (TextView) getViewById(R.id.text_title);
		m_textTitle.setVisibility(View.VISIBLE);
		//下载图片
		m_imageDown = (ImageView) getViewById(R.id.m_right3image);
		m_imageDown.setImageResource(R.mipmap.icon_download);
		//收藏图片
		m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
		//分享图片
		m_imageShare = (ImageView) getViewById(R.id.m_right1image);
		m_imageShare.setImageResource(R.mipmap.icon_share);
		//隐藏标题栏三个功能图片
		m_imageDown.setVisibility(View.GONE);
		m_imageCollect.setVisibility(View.GONE);
		// The header icons start hidden; UpdateCollection must run after m_imageCollect is looked
		// up because it sets that view's image.
		m_imageShare.setVisibility(View.GONE);
		//更新收藏图标
		UpdateCollection();

		/*
		点击下载图片处理函数。首先跳转到附件列表前，然后拖动发现附件列表
		收藏图片处理函数
		分享图片处理函数
		 */
		m_imageDown.setOnClickListener(new View.OnClickListener() {
			// Tags 3, 2 and 1 select download, favorite and share in rightImageClick.
			@Override
			public void onClick(View v) {
				rightImageClick(3);
			}
		});
		m_imageCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightImageClick(2);
			}
		});
		m_imageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightImageClick(1);
			}
		});

		m_textNews = (TextView) findViewById(R.id.text_news);
		m_layoutType = (LinearLayout) findViewById(R.id.layout_type);
		m_textType = (TextView) findViewById(R.id.text_type);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
		m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
		m_textDepartment = (TextView) findViewById(R.id.text_department);
		m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
		m_textRegion = (TextView) findViewById(R.id.text_region);
		m_textContent = (TextView) findViewById(R.id.text_content);
		m_webContent = (WebView) findViewById(R.id.web_content);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
		m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
		m_viewScroll = (ScrollView) findViewById(R.id.scroll);
		m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);

		m_textTitle.setText("订阅详情");
		setShowRight1Image(false);

		// With JavaScript on, page scripts can call the public annotated methods of
		// JavascriptInterface through the global name "imagelistener".
		m_webContent.getSettings().setJavaScriptEnabled(true);
		m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
		m_webContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				addImageClickListener();
			}
		});
	}

	/**
	 * Tag 3 scrolls so the top of the file list sits at the top of the ScrollView, but only while
	 * the list has window focus, is VISIBLE and is shown. Otherwise it toasts that there is
	 * nothing to download. Any tag other than 1, 2 or 3 does nothing.
	 */
	private void rightImageClick(int tag) {
		switch (tag) {
			case 1:
				InitMenuPopWindow();
				break;
			case 2:
				AddFavorite();
				break;
			case 3:
				if(m_layoutFileList.hasWindowFocus()&&m_layoutFileList.getVisibility()==View.VISIBLE&&m_layoutFileList.isShown()){
					m_viewScroll.scrollTo(0,m_layoutFileList.getTop());
				}else {
					toast("没有附件可供下载");
				}
				break;
		}
	}

	/**
	 * Sends the numeric news id as a string, with the session id second. On success the flag is
	 * cleared and the icon redrawn, and on failure the flag and icon stay as they were.
	 */
	private void DeleteFavourite() {
		INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
		Call<Object> call = iNewsResource.DeleteMyFavourite(m_imsNews.m_ulNewsID+"",MyApplication.m_szSessionId);
		PolicyViewModel.DeleteMyFavourite(SubscibeViewActivity.this, call, new ResultMapCallBack() {

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onSuccess(Map<String, Object> data) {
				m_bIsCollection = false;
				UpdateCollection();
			}


		});
	}

	/**
	 * When logged in, this toggles between removing and adding based on the current flag. The
	 * UpdateCollection below runs before any reply, so it only redraws the present state, and the
	 * success callbacks redraw again. When not logged in, it opens the login screen with mark
	 * "login" and a slide-in animation.
	 */
	private void AddFavorite() {
    	if(m_application.IsLogin()) {
		if (m_bIsCollection) {
			DeleteFavourite();
		} else {
			OnAddFavorite();
		}
		UpdateCollection();
	}else {
			Intent intent = new Intent(SubscibeViewActivity.this, LoginActvity.class);
			intent.putExtra("mark", "login");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
	}

	private void UpdateCollection() {
		if (m_bIsCollection) {
			m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
		} else {
			m_imageCollect.setImageResource(R.mipmap.icon_news_save);
		}
	}

	/**
	 * Sends the session id first and the string news id second, unlike the delete call.
	 */
	private void OnAddFavorite() {
		INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
		Call<Object> call = iNewsResource.AddFavorite(MyApplication.m_szSessionId,m_imsNews.m_szNewsID);
		PolicyViewModel.AddFavorite(SubscibeViewActivity.this, call, new ResultStringCallBack() {

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onSuccess(Map<String, String> data) {
				m_bIsCollection=true;
				UpdateCollection();
			}

		});
	}

	@Override
	protected void initVariables() {
		// Registration here has to be matched by the removal in onDestroy so the application stops
		// delivering packets to a destroyed activity.
		m_application=(MyApplication) getApplication();
		m_application.AddPacketNotifyListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_application.RemovePacketNotifyListener(this);
	}


	@Override
	protected void loadData() {
		// The news id defaults to 0 when the intent carries no "web_newsid" extra.
		m_application.m_IMCImpl.FetchWebNews(getIntent().getLongExtra("web_newsid", 0));

	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		// Only packets whose namespace is XNS_IM and whose command is FETCH_WEB_NEWS are handled;
		// all others are ignored.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();


		if (szXNS.equals("XNS_IM")) {

			if (szCmd.equals("FETCH_WEB_NEWS")) {
				OnFetchWebNews(InCmdPacket);
			}
		}
	}


	/**
	 * Each optional row (type, department, industry, field) is hidden when its string is empty,
	 * while the region row is always shown.
	 */
	private void OnFetchWebNews(CmdPacket InCmdPacket)
	{
        m_viewScroll.setVisibility(View.VISIBLE);
		m_imsNews = new ImsNews();
		m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket,m_imsNews);

		updateSuccessView();
        m_layoutType.setVisibility(m_imsNews.m_szType.equals("")?View.GONE:View.VISIBLE);
		m_textType.setText(m_imsNews.m_szType);
		m_textNews.setText(m_imsNews.m_szTitle);
		m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        // %d needs an integral m_ulViewCount, or String.format throws.
        m_textViewCount.setText(String.format("浏览次数: %d", m_imsNews.m_ulViewCount));
		m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("")?View.GONE:View.VISIBLE);
		m_textDepartment.setText(m_imsNews.m_szDepartment);
		m_layoutRegion.setVisibility(View.VISIBLE);
		// A place of "中央" is shown as is. Otherwise province and city are joined by one space, so
		// province "A" and city "B" give "A B".
		if (m_imsNews.m_szPlace.equals("中央"))
			m_textRegion.setText("中央");
		else
			m_textRegion.setText(String.format("%s %s", m_imsNews.m_szProvince, m_imsNews.m_szCity));
        m_textIndustry.setText(m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry.equals("")?View.GONE:View.VISIBLE);
        m_textField.setText(m_imsNews.m_szField);
        m_layoutField.setVisibility(m_imsNews.m_szField.equals("")?View.GONE:View.VISIBLE);

		// The substring test matches "img" or "table" anywhere, in plain words too, and any match
		// sends the body to the WebView. There, images are capped at full width, tables stretched
		// to full width, the text wrapped in a span with 180% line height and break-all, and
		// newlines turned into br tags. For example, "x\n<img src=y>" becomes a span holding
		// "x<br/><img style=... src=y>".
		if(m_imsNews.m_szContent.contains("img") || m_imsNews.m_szContent.contains("table")){
			m_textContent.setVisibility(View.GONE);
			m_webContent.setVisibility(View.VISIBLE);
			String szContentString= m_imsNews.m_szContent.trim();
			szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
			szContentString = szContentString.replace("<table", "<table width=\"100%\"");
			szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" +
					szContentString +
					"</span>";
			szContentString = szContentString.replace("\n", "<br/>");

			m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
			m_webContent.getSettings().setDefaultFontSize(16);
		} else {
			m_textContent.setVisibility(View.VISIBLE);
			m_webContent.setVisibility(View.GONE);
			m_textContent.setText(m_imsNews.m_szContent.trim());
		}
		m_textContent.setText(m_imsNews.m_szContent.trim());
		// Scroll back to the top because a later packet can refill the same views while they are
		// scrolled down.
		m_viewScroll.scrollTo(0,0);
		// Requests the attachment list by numeric news id once the item is shown.
		m_application.m_IMCImpl.FetchNewsFile(m_imsNews.m_ulNewsID);
	}


	/**
	 * Loads the asset text as a URL; an empty result, from a missing or unreadable asset, skips
	 * the call.
	 */
	private void addImageClickListener() {
		String js = getFromAssets("imageload.js");
		if (!TextUtils.isEmpty(js)) {
			m_webContent.loadUrl(js);
		}
	}
	/**
	 * Lines are joined with no separator, so line breaks in the asset are dropped. Any exception
	 * is printed and "" is returned.
	 */
	private String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Page script reaches only the method marked with the JavascriptInterface annotation.
     * openImage passes the image URL string and the tapped position unchanged to
     * ShowWebImageActivity.
     */
    public class JavascriptInterface {
        private Context context;
        public JavascriptInterface(Context context) {
            this.context = context;
        }
        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @android.webkit.JavascriptInterface
        public void openImage(String object, int position) {
            Intent intent = new Intent();
			intent.putExtra("image_urls",object);
			intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
			jumpActivity(intent);
        }
    }
	/**
	 * Builds the share link from the numeric news id and passes title, link and raw content to the
	 * share panel. The panel's extra click listener calls AddFavorite, so favoriting from there
	 * follows the same toggle and login path.
	 */
	private void InitMenuPopWindow(){
		String szNewsUri = String.format("http://m.policyhub.example/NewsView.aspx?newsid=%d", m_imsNews.m_ulNewsID);
		CMTool.showShare(m_imsNews.m_szTitle, szNewsUri, m_imsNews.m_szContent, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddFavorite();
			}
		}, null, null,"");
	}

}

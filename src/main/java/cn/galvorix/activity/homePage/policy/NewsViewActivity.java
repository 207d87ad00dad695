/*
 * Shows one news article fetched from the server by id: its metadata fills text views, its HTML
 * body is loaded into a WebView built in code, and related news and attachment rows are inflated
 * below. The id comes from the launching intent in initVariables, loadData calls FetchNews, and
 * the success callback replaces m_imsNews with the server entity before OnFetchNews draws it.
 * Favourite state lives in both m_bIsCollection and m_imsNews.m_ulIsCollection; each change goes
 * through UpdateCollection, which redraws the icon and sets the result intent returned to the
 * caller. Page images open a full-screen viewer through a script bridge injected after the page
 * finishes loading.
 */
package cn.galvorix.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.homePage.cloud.NewsFileActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.model.NewsDetailsEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class NewsViewActivity extends BaseActivity 
{	
	/**
	 * Result code that, when a started screen returns it, clears the comment list and scrolls to
	 * the comment section.
	 */
	private final static int RESULT_NUMBER = 100;
	
	private ScrollView m_scrollView;
	private LinearLayout m_layoutComment;
	
	private TextView m_textBack;
	private ImageView m_imageShare;
	private ImageView m_imageDown;
	private ImageView m_imageCollect;
	
	private WebView m_webContent;
	private LinearLayout m_layoutRelatedContent;
	private FrameLayout m_frameContent;
	private LinearLayout m_layoutFileContent;
	private LinearLayout m_layoutField;
	private TextView m_textField;
	private LinearLayout m_layoutIndustry;
	private TextView m_textIndustry;
	private TextView m_textContent;
	private TextView m_textRegion;
	private LinearLayout m_layoutRegion;
	private TextView m_textDepartment;
	private LinearLayout m_layoutDepartment;
	private TextView m_textViewCount;
	private TextView m_textTime;
	private TextView m_textNews;
	private LinearLayout m_layoutFileList;
	private LinearLayout m_layoutRelatedNews;
	private LinearLayout m_layoutCommentContent;
	private LinearLayout m_layoutInterpretationEnter;
	private LinearLayout m_layoutDialog;
	private TextView m_textTitle;
	
	/**
	 * Starts as an empty object holding only the id from the intent; FetchNews swaps it for the
	 * server's entity once the details arrive.
	 */
	private ImsNews m_imsNews;
	private List<ImsNews> m_listNews;
	private MyApplication m_application;
	private String m_szPolicyID;
	
	private boolean m_bNoMoreComment = false;
	private boolean m_bIsInterpretation = false;
	/**
	 * Mirrors m_imsNews.m_ulIsCollection (1 means saved) and decides both the icon and the
	 * isCollection flag in the result intent.
	 */
	private boolean m_bIsCollection = false;
	/**
	 * Result code passed to setResult: 1 when a "type" extra exists and is not 申报快讯, otherwise 0,
	 * including when the extra is absent.
	 */
	private int m_nNum = 0;
	
	@Override
	public int getMainLayout() 
	{
		return R.layout.activity_news_view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_NUMBER triggers the reset; requestCode is ignored, so any screen returning
		// that code has this effect.
		if (resultCode == RESULT_NUMBER) 
		{
			m_layoutCommentContent.removeAllViews();
			// getTop is the comment layout's offset inside the scroll content, so this lands its
			// top edge at the top of the viewport.
			m_scrollView.scrollTo(0, m_layoutComment.getTop());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initVariables()
	{
		m_application = (MyApplication) getApplication();
		
		m_imsNews = new ImsNews();
		// Either of these two ids may be null; FetchNews uses "newsid" first and falls back to
		// "web_newsid".
		m_imsNews.m_szNewsID = getIntent().getStringExtra("newsid");
		m_szPolicyID = getIntent().getStringExtra("web_newsid");
		m_bIsInterpretation = getIntent().getBooleanExtra("isInterpretation", false);
		// Read as a long, so a caller passing isCollection as a boolean or int extra gets the
		// default 0 and the article starts unsaved.
		m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
		m_nNum = (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("申报快讯")) ? 1 : 0;
	}
	
	/**点击了右边图标
	 * */
	private void rightImageClick(int tag)
	{
		// Tags: 1 opens the share panel, 2 toggles the favourite, 3 jumps to the attachment list.
		switch(tag)
		{
			case 1://分享
				InitMenuPopWindow();
				break;
			case 2://收藏			
				AddFavorite();
				break;
			case 3://下载
				// The list counts as present only when visible and actually shown on screen;
				// otherwise a "no attachment" toast appears.
				if (m_layoutFileList.hasWindowFocus()
						&& m_layoutFileList.getVisibility() == View.VISIBLE
						&& m_layoutFileList.isShown()) 
				{
					m_scrollView.scrollTo(0, m_layoutFileList.getTop());
				}
				else
				{
					toast("没有附件可供下载");
				}
			
				break;
		}
	}
	
	/**
	 * The local flags change only in the success callback, so the icon flips after the server
	 * confirms.
	 */
	private void OnAddFavorite()
	{
		Call<Object> call = UtilHttpRequest.getINewsResources().AddFavorites(
				m_application.m_szSessionId, m_imsNews.m_szNewsID);
		PolicyViewModel.AddFavorite(this,call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				m_bIsCollection = true;
				m_imsNews.m_ulIsCollection = 1;
				UpdateCollection();
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}
	
	private void DeleteFavourite()
	{
		Call<Object> call = UtilHttpRequest.getINewsResources().DeleteMyFavouriteInterpretation(""+m_imsNews.m_szNewsID, m_application.m_szSessionId);
		// Same pattern as OnAddFavorite: flags reset to unsaved only once the server reports
		// success.
		PolicyViewModel.DeleteMyFavourite(this,call, new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				m_bIsCollection = false;
				m_imsNews.m_ulIsCollection = 0;
				UpdateCollection();
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}
	
	/**
	 * Toggles the favourite for a logged-in user; a guest is sent to the login screen with
	 * mark=login instead.
	 */
	private void AddFavorite()
	{
		if (m_application.IsLogin()) 
		{
			if (m_bIsCollection == true) 
			{
				DeleteFavourite();
			}
			else
			{
				OnAddFavorite();
			}
			
			// Runs before either request completes, so it redraws the icon with the state as it
			// was before the toggle.
			UpdateCollection();
		}
		else
		{
			Intent intent = new Intent(this, LoginActvity.class);
			intent.putExtra("mark", "login");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * Called after every state change so the result intent always carries the latest newsid and
	 * saved flag back to the caller.
	 */
	private void UpdateCollection()
	{
		Intent intent = new Intent();
		intent.putExtra("newsid", m_imsNews.m_szNewsID);
		if(m_bIsCollection){
			intent.putExtra("isCollection", true);
			m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
		}else{
			intent.putExtra("isCollection", false);
			m_imageCollect.setImageResource(R.mipmap.icon_news_save);
		}		
		setResult(m_nNum, intent);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setHiddenTitleView();
		
		m_textBack = (TextView) getViewById(R.id.text_back);
	    m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});
	    
	    m_layoutInterpretationEnter = (LinearLayout) getViewById(R.id.layout_interpretation_enter);
	    m_textTitle = (TextView) getViewById(R.id.text_title);
	    m_textTitle.setVisibility(View.VISIBLE);
	    m_textTitle.setText("新闻详情");
	    m_imageDown = (ImageView) getViewById(R.id.m_right3image);
	    m_imageDown.setImageResource(R.mipmap.icon_download);
	    m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
	    m_imageShare = (ImageView) getViewById(R.id.m_right1image);
	    m_imageShare.setImageResource(R.mipmap.icon_share);
	    m_imageCollect.setVisibility(View.VISIBLE);
	    m_imageShare.setVisibility(View.GONE);
	    // Must follow the assignment of m_imageCollect; at this point it reflects the isCollection
	    // extra, not yet the server's value.
	    UpdateCollection();
	    
	    m_imageDown.setOnClickListener(new View.OnClickListener() {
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
	    
		m_scrollView = (ScrollView) findViewById(R.id.scroll_view);
		m_textNews = (TextView) findViewById(R.id.text_news);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
		m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
		m_textDepartment = (TextView) findViewById(R.id.text_department);
		m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
		m_textRegion = (TextView) findViewById(R.id.text_region);
		
		m_frameContent = (FrameLayout) getViewById(R.id.frame_web);
		m_textContent = (TextView) findViewById(R.id.text_content);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		
	    m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
	    m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
		m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
		m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);
		m_layoutRelatedNews = (LinearLayout) findViewById(R.id.layout_related_news);
		m_layoutRelatedContent = (LinearLayout) findViewById(R.id.layout_related_content);
		m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
		m_layoutCommentContent = (LinearLayout) findViewById(R.id.layout_comment_content);
		
		// 初始化WebView
		m_webContent = new WebView(this);
		// 启用javascript
		WebSettings webSettings = m_webContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		// 添加js交互接口类，并起别名 imagelistener
		m_webContent.addJavascriptInterface(new JavascriptInterface(NewsViewActivity.this),"imagelistener");
		m_webContent.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url){
				// html加载完成之后，添加监听图片的点击js函数
				super.onPageFinished(view, url);
				// Injected only after the page finishes so the script sees every img element of
				// the loaded body.
				addImageClickListener();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				return true;
			}
		});
		
		m_layoutInterpretationEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from the interpretation screen, finishing returns there instead of
				// stacking another copy of it.
				if (m_bIsInterpretation) {
					finish();
				}
				else
				{
					// Filter extras are sent empty so the interpretation screen is scoped only by
					// newsid.
					Intent intent = new Intent();
					intent.setClass(NewsViewActivity.this, NewsInterpretationViewActivity.class);
					intent.putExtra("newsid", m_imsNews.m_szNewsID);
					intent.putExtra("type", "");
					intent.putExtra("place","");
					intent.putExtra("department", "");
					intent.putExtra("province","");
					intent.putExtra("city","");
					intent.putExtra("isNews", true);
					jumpActivity(intent);
				}
			}
		});
		
		// Returns false on every event so the ScrollView still handles scrolling normally.
		m_scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A tap anywhere hides the dialog layout and drops the reference, so a second
					// tap does nothing.
					if (m_layoutDialog != null) {
						m_layoutDialog.setVisibility(View.GONE);
						m_layoutDialog = null;
					}
				
					break;
				case MotionEvent.ACTION_MOVE:
					// Bottom test: content height within viewport height plus scroll offset, e.g.
					// content 2000, view 800, scrollY 1200 gives 2000 <= 2000.
					if (m_scrollView.getChildAt(0).getMeasuredHeight() <= 
							v.getHeight() + v.getScrollY()) {
						if (m_bNoMoreComment) {
						}
					}
				
					break;
				default:
					break;

				}
				return false;
			}
		});
	}

	@Override
	protected void loadData() 
	{
		FetchNews();
	}
	
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
	{
		// GetXns must be non-null here, since equals is called on it directly.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		if (szXNS.equals("XNS_IM")) 
		{
			if (szCmd.equals("FETCH_NEWS")) 
			{
			}
			else if(szCmd.equals("FETCH_RELATED_NEWS"))
			{
			}
			else if(szCmd.equals("FETCH_NEWS_FILE"))
			{
			}
		}
	}
	
	private void FetchNews()
	{
		Call<NewsDetailsEntity> call;
		// newsid takes priority; web_newsid is sent only when newsid was absent.
		if(m_imsNews.m_szNewsID!=null){
			call= UtilHttpRequest.getINewsResources().FetchNewsDetails(m_imsNews.m_szNewsID, m_application.m_szSessionId);
		}else{
			call= UtilHttpRequest.getINewsResources().FetchNewsDetails(m_szPolicyID, m_application.m_szSessionId);
		}
		PolicyViewModel.FetchNewsDateils(this,call, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object obj) {
				NewsDetailsEntity entity=(NewsDetailsEntity)obj;
				// Related items are stored and drawn even when the article itself is missing and
				// the error view is shown.
				m_listNews=entity.related;
				if(entity.news!=null){
					m_imsNews=entity.news;
					OnFetchNews();
					updateSuccessView();
				}else{
					updateErrorView();
				}

				if(m_listNews!=null){
					for(int i=0;i<m_listNews.size();i++){
						OnFetchRelatedNews(m_listNews.get(i));
					}
				}

			}

			@Override
			public void onFailure(String msg) {
				updateErrorView();
			}
		});
	}
	
	private void OnFetchNews()
	{
		// The server's saved flag overrides the one taken from the launching intent.
		m_bIsCollection = m_imsNews.m_ulIsCollection == 1;
		UpdateCollection();
		// Checked after UpdateCollection, so the result intent is still set when the screen is
		// already closing.
		if (isFinishing()) 
		{
			return;
		}
		// The entry to the interpretation screen appears only when both title and detail are
		// present.
		if(m_imsNews.m_strTitle != null && m_imsNews.m_szDetail != null){
			m_layoutInterpretationEnter.setVisibility(View.VISIBLE);
		}else{
			m_layoutInterpretationEnter.setVisibility(View.GONE);
		}
		m_textNews.setText(m_imsNews.m_strTitle);
		m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
		m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
		m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment == null ? View.GONE : View.VISIBLE);
		m_textDepartment.setText(m_imsNews.m_szDepartment);
		m_layoutRegion.setVisibility(View.VISIBLE);
		// Central-level items show 中央; any other place shows province, city and district separated
		// by spaces.
		if (m_imsNews.m_strPlace != null && m_imsNews.m_strPlace.equals("中央")) {
			m_textRegion.setText("中央");
		}
		else {
			m_textRegion.setText(String.format("%s %s %s", m_imsNews.m_strProvince, m_imsNews.m_strCity, m_imsNews.m_strDistrict));
		}
		m_textIndustry.setText(m_imsNews.m_strIndustry);
		m_layoutIndustry.setVisibility(m_imsNews.m_strIndustry == null ? View.GONE : View.VISIBLE);
		m_textField.setText(m_imsNews.m_strField);
		m_layoutField.setVisibility(m_imsNews.m_strField == null ? View.GONE : View.VISIBLE);
		
		m_textContent.setVisibility(View.GONE);
		m_frameContent.setVisibility(View.VISIBLE);
	
		// m_szContent must be non-null. Images are capped at the page width and tables stretched
		// to it, e.g. <img src=a> becomes <img style="max-width:100%;height:auto;" src=a>.
		String szContentString = m_imsNews.m_szContent.trim()
								 .replace("<img", "<img style=\"max-width:100%;height:auto;\"")
								 .replace("<table", "<table width=\"100%\"");
		// Wrapping first and converting newlines afterwards also turns line breaks inside the
		// inserted markup into <br/>, keeping plain-text bodies readable.
		szContentString = ("<span style=\"line-height:180%;word-break:break-all;"
								 +"\">"+szContentString+"</span>").replace("\n", "<br/>");
		// With a null base URL, relative links and image paths in the body have no server to
		// resolve against.
		m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
		m_webContent.getSettings().setDefaultFontSize(16);
		m_frameContent.addView(m_webContent);

		//添加到数据库中
		DBMgr.InsertImsNews(((MyApplication)getApplication()).GetLocalUserID(), m_imsNews);
		
		// Resets to the top because adding the body can leave the scroll position partway down.
		m_scrollView.scrollTo(0, 0);
	}

	/**
	 * 添加图片点击的js函数
	 */
	private void addImageClickListener() {
		// The asset's text is passed to loadUrl as is; an empty result, such as after a read
		// failure, skips injection.
		String js = this.getFromAssets("imageload.js");
		if(!TextUtils.isEmpty(js)) {
			m_webContent.loadUrl(js);
		}
	}
	/**
	 * 读取assets下的js文件
	 * @param fileName js文件名
	 * @return 读取到的内容
	 */
	private String getFromAssets(String fileName){
		// Lines are joined with no separator, so the script must still work as a single line. Any
		// read error is printed and whatever was read so far is returned.
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";

			while((line = bufReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 继承自Object类
	public class JavascriptInterface {

		private Context context;

		/** Instantiate the interface and set the context */
		public JavascriptInterface(Context c) {
			context = c;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String imageUrls,int position) {
			Intent intent = new Intent();
			intent.putExtra("image_urls",imageUrls);
			intent.putExtra("position", position);
			intent.setClass(context, ShowWebImageActivity.class);
			jumpActivity(intent);
		}
	}
	
	/**
	 * Adds a row only while the container holds two or fewer children; starting empty, the first
	 * three related items are shown and the rest skipped.
	 */
	private void OnFetchRelatedNews(ImsNews imsNews)
	{
		m_layoutRelatedNews.setVisibility(View.VISIBLE);
		if(m_layoutRelatedContent.getChildCount()<=2){
			View view = LayoutInflater.from(this).inflate(R.layout.view_relatednews_list, null);
			TextView textName = (TextView) view.findViewById(R.id.text_name);
			textName.setText(imsNews.m_strTitle);
			view.setTag(imsNews);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row's ImsNews comes back from the view tag, and the current
					// intent's filter extras are copied so the new screen keeps the same context.
					ImsNews imsNews = (ImsNews) v.getTag();
					Intent inte = getIntent();
					Intent intent = new Intent(NewsViewActivity.this, NewsViewActivity.class);
					intent.putExtra("newsid", imsNews.m_szNewsID);
					intent.putExtra("type", inte.getStringExtra("type"));
					intent.putExtra("place", inte.getStringExtra("place"));
					intent.putExtra("department", inte.getStringExtra("department"));
					intent.putExtra("province", inte.getStringExtra("province"));
					intent.putExtra("city", inte.getStringExtra("city"));
					intent.putExtra("industry", inte.getStringExtra("industry"));
					intent.putExtra("field",inte.getStringExtra("field"));
					intent.putExtra("scale", inte.getStringExtra("scale"));
					// This screen closes before the new one opens, so moving between related
					// articles never stacks copies.
					NewsViewActivity.this.finish();
					jumpActivity(intent);
				}
			});
			m_layoutRelatedContent.addView(view);
		}

	}
	/**
	 * 附件列表
	 * @param InCmdPacket
	 */
	private void OnFetchNewsFile(CmdPacket InCmdPacket)
	{
		m_layoutFileList.setVisibility(View.VISIBLE);
		m_imageDown.setVisibility(View.VISIBLE);
		// Builds the attachment model from the packet; the first call also reveals the list and
		// the download icon.
		ImsNewsFile imsNewsFile = new ImsNewsFile(InCmdPacket);

		View view = LayoutInflater.from(this).inflate(R.layout.view_news_filelist, null);
		TextView textName = (TextView) view.findViewById(R.id.text_filename);
		textName.setText(imsNewsFile.m_strFileName);
		view.setTag(imsNewsFile);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logged-in users may open an attachment; guests go to login with mark=login.
				if (m_application.IsLogin()) {
					ImsNewsFile imsFile = (ImsNewsFile) v.getTag();
					Intent intent = new Intent(NewsViewActivity.this, NewsFileActivity.class);
					intent.putExtra("fileid", imsFile.m_ulFileID);
					intent.putExtra("filename", imsFile.m_strFileName);
					intent.putExtra("filelength", imsFile.m_ulFileLength);
					intent.putExtra("newsid", imsFile.m_ulNewsID);
					intent.putExtra("filepath", imsFile.m_strFilePath);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else
				{
					Intent intent = new Intent(NewsViewActivity.this, LoginActvity.class);
					intent.putExtra("mark", "login");
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		m_layoutFileContent.addView(view);
	}

	private void InitMenuPopWindow()
	{
		//分享
		String szNewsUri=Cmd.HttpWebUrl + "ZCT/PolicyDetail/"+m_imsNews.m_szNewsID;
		CMTool.showShare(m_imsNews.m_strTitle, szNewsUri, m_imsNews.m_szContent,false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddFavorite();
					}
				},m_imsNews.m_szNewsID+"",
				NewsViewActivity.this,"");
	}
}

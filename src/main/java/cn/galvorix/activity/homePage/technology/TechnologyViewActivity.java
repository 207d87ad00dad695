/*
 * Shows one technology item, either a "supply" result or a demand, loaded by the ID in the
 * launching intent. It renders the item's HTML brief in a WebView, and injects a script so that
 * tapping an image opens a full-screen viewer. It also shows the publisher's contact details,
 * which are masked unless the publisher is a friend or the local user. initVariables reads the
 * intent extras, initViews wires the views and sets m_szType, and loadData then picks the fetch
 * endpoint from m_szType, so initViews must run before loadData. The favorite flag m_bIsCollection
 * is shared by the toolbar button, the share menu and the network callbacks, and UpdateCollection
 * copies it into the activity result each time it changes.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class TechnologyViewActivity extends BaseActivity {
	private LinearLayout m_layoutCall;
	private LinearLayout m_layoutSMS;
	private LinearLayout m_layoutIM;

	private ImageView m_ivContact;
	private TextView m_textName;
	private TextView m_textTime;
	private TextView m_textViewCount;
	private TextView m_textIndustry;
	private TextView m_textField;
	private TextView m_textKeyWord;
	private WebView m_webBrief;
	private LinearLayout m_layoutDivider;
	private TextView m_textContactName;
	private TextView m_textContactTelephone;
	private TextView m_textContactMobile;
	private TextView m_textContactEmail;
	private TextView m_textContactAddress;

	/**
	 * Holds only the technology ID until a fetch succeeds, when OnFetchTechnology replaces it with
	 * the fetched object.
	 */
	private ImsTechnologyInfo m_imsTechnologyInfo;
	/**
	 * Placeholder until OnFetchUserBaseInfo swaps in the fetched publisher; the call, SMS and chat
	 * handlers read whichever object is current at click time.
	 */
	private ImsUserInfo m_imsUserInfo;
	private MyApplication m_app;
	/**
	 * Favorite state; it flips only in the add and delete success callbacks, never optimistically
	 * on the click.
	 */
	private boolean m_bIsCollection = false;
	/**
	 * "cg" for supply items and "xq" for demand items, set in initViews; it chooses the fetch,
	 * favorite and share endpoints.
	 */
	private String m_szType;
	/**
	 * Result code handed to setResult: 1 for supply, 2 for anything else.
	 */
	private int m_nNum;
	private String m_szTypes;

	@Override
	public int getMainLayout() {
		return R.layout.activity_technology_view;
	}

	@Override
	protected void initVariables() {
		m_imsTechnologyInfo = new ImsTechnologyInfo();
		m_imsUserInfo = new ImsUserInfo();

		m_imsTechnologyInfo.m_szTechnologyID = getIntent().getStringExtra("technologyid");
		// The extra is read as a long; only the value 1 counts as favorited, and a missing extra
		// defaults to 0, meaning not favorited.
		m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
		// The technologytype extra must be present, because equals is called on it directly.
		m_nNum = getIntent().getStringExtra("technologytype").equals("supply") ? 1 : 2;
		m_app = (MyApplication) this.getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textBack.setVisibility(View.VISIBLE);
		setShowRight2Image(true);
		setResourceRight2Image(R.mipmap.icon_news_save_on);
		setShowRight1Image(true);
		setResourceRight1Image(0);
		// Overrides the icon set just above with the one that matches m_bIsCollection, and sets an
		// initial result so the caller gets the state even if the user never toggles it.
		UpdateCollection();

		m_ivContact = (ImageView) findViewById(R.id.iv_contact);
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		m_textKeyWord = (TextView) findViewById(R.id.text_keyword);
		m_layoutDivider = (LinearLayout) findViewById(R.id.layout_info_divider);
		m_textContactName = (TextView) findViewById(R.id.text_contactname);
		m_textContactTelephone = (TextView) findViewById(R.id.text_telephone);
		m_textContactMobile = (TextView) findViewById(R.id.text_mobile);
		m_textContactEmail = (TextView) findViewById(R.id.text_email);
		m_textContactAddress = (TextView) findViewById(R.id.text_address);
		m_webBrief = (WebView) findViewById(R.id.web_brief);
		final String szTechnologyType = getIntent().getStringExtra("technologytype");

		// 大图点击查看
		m_webBrief.getSettings().setJavaScriptEnabled(true);
		// JavaScript has to be enabled for the injected script to run and to reach openImage
		// through the bridge name "imagelistener".
		m_webBrief.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
		m_webBrief.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完毕
				super.onPageFinished(view, url);
				// The script is injected only after the page finishes, so the image elements it
				// hooks already exist.
				addImageClickListener(); // 待html文本加载完后注入js代码的监听
			}

			@Override
			public void onLoadResource(WebView view, String url) {// 页面在加载过程中
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接交给外部应用打开
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Every link tap is handed to an external ACTION_VIEW intent, and returning true
				// stops the WebView from navigating itself. If no app can handle the link, the
				// exception is logged and nothing else happens.
				return true;
			}
		});
		// 大图点击查看end

		if (szTechnologyType.equals("supply")) {
			setTitle("科技成果");
			// Any type other than "supply" falls through to the demand branch.
			m_szType = "cg";
		} else {
			setTitle("技术需求");
			m_szType = "xq";
		}

		m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
		m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
		m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);

		/* 点击拨打电话 */
		m_layoutCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long ulUserID = m_imsUserInfo.m_ulUserID;
				if (ulUserID == m_app.GetLocalUserID()) {
					toast("不能给自己打电话");
				} else {
					// Both numbers must be non-null; masking in OnFetchUserBaseInfo sets both to
					// the same placeholder string, so a non-friend fails the following check.
					if (m_imsUserInfo.m_szTelephone != null && m_imsUserInfo.m_szMobile != null) {
						if (!m_imsUserInfo.m_szTelephone.equals("仅好友可见") || !m_imsUserInfo.m_szMobile.equals("仅好友可见")
								|| ulUserID == m_app.GetLocalUserID()) {
							String szDialNum = "";
							// A landline made up only of dashes counts as empty, so "-" falls
							// through to the mobile number. If both are empty, the dialer opens
							// with a bare "tel:" and no number.
							if (!m_imsUserInfo.m_szTelephone.replace("-", "").equals("")) {
								szDialNum = m_imsUserInfo.m_szTelephone;
							} else if (!m_imsUserInfo.m_szMobile.equals("")) {
								szDialNum = m_imsUserInfo.m_szMobile;
							}
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szDialNum));
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						} else {
							toast("添加好友后才可以给对方打电话");
						}
					} else {
						toast("添加好友后才可以给对方打电话");
					}
				}
			}
		});

		/* 点击发送短信 */
		m_layoutSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long ulUserID = m_imsUserInfo.m_ulUserID;

				if (ulUserID == m_app.GetLocalUserID()) {
					toast("不能给自己发短信");
				} else {
					// Needs an unmasked mobile number; the SMS app is opened with that number and
					// an empty body.
					if (m_imsUserInfo.m_szMobile != null && !m_imsUserInfo.m_szMobile.equals("仅好友可见")) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.putExtra("sms_body", "");
						it.putExtra("address", m_imsUserInfo.m_szMobile);
						it.setType("vnd.android-dir/mms-sms");
						startActivity(it);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						toast("添加好友后才可以给对方发短信");
						return;
					}
				}
			}
		});

		/* 点击即时通讯 */
		m_layoutIM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chatting needs a login; otherwise the login screen is opened with mark "login".
				if (m_app.IsLogin()) {
					long ulUserID = m_imsUserInfo.m_ulUserID;

					if (ulUserID == m_app.GetLocalUserID()) {
						toast("不能和自己聊天");
					} else {
						CMTool.jumpContact(TechnologyViewActivity.this, ulUserID);
					}
				} else {

					Intent intent = new Intent(TechnologyViewActivity.this, LoginActvity.class);
					intent.putExtra("mark", "login");
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}

	/**
	 * Builds the result intent from the current ID and favorite flag and sets the matching icon.
	 * It runs at start, after every toggle click and in every favorite success callback, and the
	 * last call decides what the caller receives.
	 */
	private void UpdateCollection() {
		Intent m_intent = new Intent();
		m_intent.putExtra("TechnologyID", m_imsTechnologyInfo.m_szTechnologyID);
		if (m_bIsCollection) {
			m_intent.putExtra("isCollection", true);
			setResourceRight2Image(R.mipmap.icon_news_save_on);
		} else {
			m_intent.putExtra("isCollection", false);
			setResourceRight2Image(R.mipmap.icon_news_save);
		}
		setResult(m_nNum, m_intent);
	}
	
	
	// 大图点击查看部分
	public class JavascriptInterface {  
		  
	    private Context context;  
	  
	    public JavascriptInterface(Context context) {  
	        this.context = context;  
	    }  
	  
	    /** 
	     * 点击大图监听 函数功能：点击大图，查看显示在全屏 
	     */  
	    @android.webkit.JavascriptInterface  
	    public void openImage(String imageUrls, int position) {  
	        // The image URL string and tapped index are passed to ShowWebImageActivity exactly as
	        // the script supplied them.
	        Intent intent = new Intent();  
	        intent.putExtra("image_urls", imageUrls);  
	        intent.putExtra("position", position);  
	        intent.setClass(context, ShowWebImageActivity.class);  
	        startActivity(intent);  
	        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    }  
	}  
	  
	/** 
	 * 注入js函数监听 
	 */  
	private void addImageClickListener() {  
	    // 注入assets中imageload.js的脚本，为图片添加点击监听
	    String imageloadJS=getFromAssets("imageload.js");
	    // An empty script, from a missing asset or a read error, means no injection and so no
	    // image taps.
	    if(!TextUtils.isEmpty(imageloadJS)){
	    	 m_webBrief.loadUrl(imageloadJS);  
	    }
	}  
	  
	 /** 
     * 读取assets中的代码 
     * @param fileName 
     * @return 
     */    
    private String getFromAssets(String fileName){ 
        // Lines are concatenated with no separator, so "a\nb" becomes "ab". Any exception yields
        // "", which callers treat as no script.
        String result = "";    
        try {   
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );   
            BufferedReader bufReader = new BufferedReader(inputReader);   
            String line="";   
              
            while((line = bufReader.readLine()) != null)   
               result += line;   
        }   
        catch (Exception e) {   
            e.printStackTrace();    
            result = "";
        }   
        return result;   
    }  
	// 大图点击查看部分end
	
	@Override
	public void action_Right1Image(View view) {
		// Opens the share menu.
		if (m_imsTechnologyInfo != null) {
			InitMenuPopWindow();
		}
	}

	@Override
	public void action_Right2Image(View view) {
		if (m_app.IsLogin()) {
			if (m_bIsCollection) {
				// The request is asynchronous, so the UpdateCollection call just below still
				// writes the old state; the success callback calls it again with the new one.
				deleteFavorite(this, m_imsTechnologyInfo.m_szTechnologyID);
			} else {
				addFavorite(this, m_imsTechnologyInfo.m_szTechnologyID);
			}
			UpdateCollection();
		} else {
			Intent intent = new Intent(this, LoginActvity.class);
			intent.putExtra("mark", "login");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	private void addFavorite(BaseActivity context, String szTechnologyID) {
		// Anything other than "cg" goes to the demand endpoint. A failed request is silently
		// ignored, and the flag and icon stay unchanged.
		if (m_szType.equals("cg")) { // 科技成果
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			Call<Object> call = iTechnologyResources.AddFavoriteTechnologySupply(MyApplication.m_szSessionId, szTechnologyID,
					m_szType);
			TechnologyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> resultMap) {
					m_bIsCollection = true;
					UpdateCollection();
				}

				@Override
				public void onFailure(String message) {
				}
			});
		} else { // 技术需求
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			Call<Object> call = iTechnologyResources.AddFavoriteTechnology(MyApplication.m_szSessionId, szTechnologyID,
					m_szType);
			TechnologyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> resultMap) {
					m_bIsCollection = true;
					UpdateCollection();
				}

				@Override
				public void onFailure(String message) {
				}
			});
		}
	}

	private void deleteFavorite(BaseActivity context, String szTechnologyID) {
		if (m_szType != null && m_szType.equals("cg")) { // 科技成果
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			// The delete endpoints take the ID first and the session second, which is the reverse
			// of the add endpoints.
			Call<Object> call = iTechnologyResources.DeleteFavoriteTechnologySupply(szTechnologyID,
					MyApplication.m_szSessionId);
			TechnologyViewModel.DeleteFavorite(null, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> resultMap) {
					m_bIsCollection = false;
					UpdateCollection();
				}

				@Override
				public void onFailure(String message) {
				}
			});
		} else if (m_szType != null && m_szType.equals("xq")) {// 技术需求
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			Call<Object> call = iTechnologyResources.DeleteFavoriteTechnology(szTechnologyID, MyApplication.m_szSessionId);
			TechnologyViewModel.DeleteFavorite(context, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> resultMap) {
					m_bIsCollection = false;
					UpdateCollection();
				}

				@Override
				public void onFailure(String message) {

				}
			});
		} else {
			// Reached only when m_szType was never set to a known type.
			updateErrorView();
		}
	}

	@Override
	protected void loadData() {
		// Chooses the supply or demand endpoint from m_szType; an unknown type shows the error
		// view without any request.
		if (m_szType != null && m_szType.equals("cg")) { // 科技成果
			FetchTechnologySupply();
		} else if (m_szType != null && m_szType.equals("xq")) {// 技术需求
			FetchTechnology();
		} else {
			updateErrorView();
		}
	}

	private void FetchTechnologySupply() {
		// 调用Retrofit的api
		Call<ImsTechnologyInfo> call = UtilHttpRequest.getITechnologyResources()
				.FetchTechnologyInfoSupply(m_imsTechnologyInfo.m_szTechnologyID);
		TechnologyViewModel.FetchTechnologyInfo(this, call, new ResultObjectCallBack() {

			@Override
			public void onSuccess(Object resultMap) {
				// The success view is shown first and then replaced by the error view if the item
				// has no publisher, because OnFetchUserBaseInfo needs one.
				updateSuccessView();
				ImsTechnologyInfo imsTechnologyInfo = (ImsTechnologyInfo) resultMap;
				if (imsTechnologyInfo.imsUserInfo == null) {
					updateErrorView();
				} else {
					// The item's views are filled before the contact views.
					OnFetchTechnology(imsTechnologyInfo);
					OnFetchUserBaseInfo(imsTechnologyInfo);

				}
			}

			@Override
			public void onFailure(String message) {
				// The message "Empty" means the item no longer exists, so a deleted notice is
				// shown; every failure ends in the error view.
				if (message.equals("Empty")) {
					if (m_szType.equals("cg")) {
						toast("该成果已删除！");
					} else {
						toast("该需求已删除！");
					}
				}
				updateErrorView();
			}
		});
	}

	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("FETCH_TECHNOLOGY")) {

			} else if (szCmd.equals("FETCH_USER_BASEINFO")) {
			}
		}
	}

	/**
	 * Same flow as FetchTechnologySupply, but against the demand endpoint.
	 */
	private void FetchTechnology() {
		// 调用Retrofit的api
		Call<ImsTechnologyInfo> call = UtilHttpRequest.getITechnologyResources()
				.FetchTechnologyInfo(m_imsTechnologyInfo.m_szTechnologyID);
		TechnologyViewModel.FetchTechnologyInfo(this, call, new ResultObjectCallBack() {

			@Override
			public void onSuccess(Object resultMap) {
				updateSuccessView();
				ImsTechnologyInfo imsTechnologyInfo = (ImsTechnologyInfo) resultMap;
				if (imsTechnologyInfo.imsUserInfo == null) {
					updateErrorView();
				} else {
					OnFetchTechnology(imsTechnologyInfo);
					OnFetchUserBaseInfo(imsTechnologyInfo);
				}
			}

			@Override
			public void onFailure(String message) {
				if (message.equals("Empty")) {
					if (m_szType.equals("cg")) {
						toast("该成果已删除！");
					} else {
						toast("该需求已删除！");
					}
				}
				updateErrorView();
			}
		});
	}

	private void OnFetchTechnology(ImsTechnologyInfo imsTechnology) {
		m_imsTechnologyInfo = imsTechnology;
		// Posts the fetched item on the default EventBus so any subscribers receive it.
		EventBus.getDefault().post(m_imsTechnologyInfo);
		m_textName.setText(m_imsTechnologyInfo.m_szTitle.replace("\r", "").replace("\n", ""));
		m_textTime.setText(String.format("发布时间 : %s", CMTool.getFormatedTime(m_imsTechnologyInfo.m_ulCreateTime)));
		m_textViewCount.setText(String.format("浏览次数: %d", m_imsTechnologyInfo.m_ulViewCount));
		m_textIndustry.setText(m_imsTechnologyInfo.m_szIndustry);
		m_textField.setText(m_imsTechnologyInfo.m_szField);
		m_textKeyWord.setText(m_imsTechnologyInfo.m_szKeyword);
		// Images are capped at screen width and tables stretched to full width. The result is
		// wrapped in a span and newlines become <br/>, so "a\n<img src=x>" becomes "<span
		// …>a<br/><img style=\"max-width:100%;height:auto;\" src=x></span>".
		String szBrief = m_imsTechnologyInfo.m_szBrief.trim()
				.replace("<img", "<img style=\"max-width:100%;height:auto;\"")
				.replace("<table", "<table width=\"100%\"");
		szBrief = "<span style=\"line-height:180%;word-break:break-all;\">" + szBrief + "</span>";
		szBrief = szBrief.replace("\n", "<br/>");
		m_webBrief.loadDataWithBaseURL(null, szBrief, "text/html", "UTF-8", null);
		m_webBrief.getSettings().setDefaultFontSize(14);
		
		if (m_imsTechnologyInfo.m_szOther == null || m_imsTechnologyInfo.m_szOther.equals("")) {
			m_layoutDivider.setVisibility(View.GONE);
		} else {
			// m_szOther holds entries separated by '^', each written as "label:value".
			String[] m_otherArray = m_imsTechnologyInfo.m_szOther.split("\\^");

			for (String m_s : m_otherArray) {
				String[] m_split = m_s.replace("\r\n", "").trim().split(":");
				// Only entries with exactly one colon become rows. For example,
				// "Price:100^Note^Time:10:30" yields only the Price row, since "Note" splits into
				// 1 part and "Time:10:30" into 3.
				if (m_split.length == 2) {
					LinearLayout m_layoutFile = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.index_technology_info, null);
					TextView m_textLabel = (TextView) m_layoutFile.findViewById(R.id.text_label);
					m_textLabel.setText(m_split[0]);
					TextView m_textProduct = (TextView) m_layoutFile.findViewById(R.id.text_product);
					m_textProduct.setText(m_split[1]);
					LinearLayout m_layoutItem = ((LinearLayout) m_layoutFile.findViewById(R.id.layout_item));
					m_layoutItem.setTag("tag");
					m_layoutDivider.addView(m_layoutFile);
					m_layoutDivider.setVisibility(View.VISIBLE);
				}
			}
		}

		m_layoutDivider.invalidate();
	}

	private void OnFetchUserBaseInfo(ImsTechnologyInfo technologyInfo) {
		// The fetched publisher replaces the placeholder, so the click handlers now read this
		// object.
		m_imsUserInfo = technologyInfo.imsUserInfo;
		m_szTypes = technologyInfo.m_szType;
		long ulUserID = m_imsUserInfo.m_ulUserID;

		// 不是好友则显示"仅好友可见"
		if (m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID) || ulUserID == m_app.GetLocalUserID()) {
		} else {
			// The call and SMS handlers compare against this exact string, so any change to it
			// must be made in both places.
			m_imsUserInfo.m_szTelephone = "仅好友可见";
			m_imsUserInfo.m_szMobile = "仅好友可见";
			m_imsUserInfo.m_szEmail = "仅好友可见";
			m_imsUserInfo.m_szAddress = "仅好友可见";
		}

		m_textContactName.setText(m_imsUserInfo.m_szNickName);
		m_textContactTelephone.setText(m_imsUserInfo.m_szTelephone);
		m_textContactMobile.setText(m_imsUserInfo.m_szMobile);
		m_textContactEmail.setText(m_imsUserInfo.m_szEmail);
		String szAddress = m_imsUserInfo.m_szAddress;
		m_textContactAddress.setText(szAddress);
	}

	private void InitMenuPopWindow() {
		// The share link's path depends on the type, and an unknown type shows a network-error
		// toast and stops.
		String m_url = "";
		if (!StringUtils.isEmpty(m_szType) && m_szType.equals("xq")) {
			m_url = Cmd.HttpWebUrl + "App/JsDemandDetail/" + m_imsTechnologyInfo.m_szTechnologyID;
		} else if (!StringUtils.isEmpty(m_szType) && m_szType.equals("cg")) {
			m_url = Cmd.HttpWebUrl + "App/JsSupplyDetail/" + m_imsTechnologyInfo.m_szTechnologyID;
		} else {
			CMTool.toast("网络错误");
			return;
		}

		// The share text is taken from the brief through CMTool.HtmlText. The favorite button in
		// the menu reuses action_Right2Image, so it follows the same login and toggle path as the
		// toolbar button.
		CMTool.showShare(m_imsTechnologyInfo.m_szTitle, m_url, CMTool.HtmlText(m_imsTechnologyInfo.m_szBrief), false,
				new View.OnClickListener() {
					// 收藏按钮的监听器
					@Override
					public void onClick(View v) {
						action_Right2Image(null);
					}
				}, "technologyid:" + m_imsTechnologyInfo.m_szTechnologyID, TechnologyViewActivity.this, "");

	}

}

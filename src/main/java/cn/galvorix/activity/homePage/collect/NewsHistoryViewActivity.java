/*
 * Shows the details of one news item whose id comes in the "newsid" intent extra. loadData reads
 * the id, FetchNews requests the details with the application's session id, and on success
 * OnFetchNews fills the header fields and renders the HTML body in a WebView. After each page load
 * a script read from the assets is injected so that image taps reach the JavascriptInterface
 * bridge, which starts ShowWebImageActivity. The share, collection and download title-bar icons
 * all work on the fetched m_imsNews, whose m_ulIsCollection flag drives the collection icon and
 * the result set by onBtnCancel.
 */
package cn.galvorix.activity.homePage.collect;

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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.homePage.cloud.NewsFileActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.model.NewsDetailsEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

public class NewsHistoryViewActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;

    private TextView m_textNews;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private LinearLayout m_layoutDepartment;
    private TextView m_textDepartment;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private LinearLayout m_layoutField;
    private TextView m_textField;
    private TextView m_textContent;
    private ImageView m_imageCollect,m_imageShare,m_imageDown;
    private LinearLayout m_layoutFileList;
    private LinearLayout m_layoutFileContent;
    private WebView m_webContent;
    private ScrollView m_viewScroll;
    /**
     * Null until FetchNews's success callback stores the server's news object; its
     * m_ulIsCollection field is the collection state read by the icon, the toggle handlers and
     * onBtnCancel.
     */
    private ImsNews m_imsNews; //新闻

    private long m_ulNewsId;
    /**
     * Read from the "newsid" intent extra in loadData and sent together with the session id in the
     * details request.
     */
    public String m_szNewsID;
    @Override
    public int getMainLayout() {
        return R.layout.activity_news_history_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setHiddenTitleView();
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });

        //标题
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");

        // The right-hand icons are numbered from the edge inward: m_right1image shares,
        // m_right2image toggles collection, m_right3image jumps to attachments, and each click
        // passes its slot number to rightImageClick.
        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);
        // Only the collect and share icons are made visible here; OnFetchNewsFile is the code that
        // shows the download icon.
        m_imageCollect.setVisibility(View.VISIBLE);
        m_imageShare.setVisibility(View.VISIBLE);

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

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_layoutType = (LinearLayout) findViewById(R.id.layout_type);
        m_textType = (TextView) findViewById(R.id.text_type);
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
        m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);
        //获取WebView设置对象
        m_webContent.getSettings().setJavaScriptEnabled(true);
        // Script on the page reaches this object as window.imagelistener; only methods carrying
        // the @JavascriptInterface annotation, here openImage, can be called from JavaScript.
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // Injecting after the page has finished loading means the script runs against a
                // document whose img elements already exist.
                addImageClickListener();
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view,url);
            }

            //拦截超链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

        });
    }

    @Override
    public void onBtnCancel() {
        if (m_imsNews != null && m_imsNews.m_ulIsCollection == 0){
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void loadData() {
        m_szNewsID = getIntent().getStringExtra("newsid");

        FetchNews();
    }

    private  void FetchNews(){
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // The details request takes the news id first and the session id second.
        Call<NewsDetailsEntity> call = iNewsResources.FetchNewsDetails(m_szNewsID,m_application.m_szSessionId);
        PolicyViewModel.FetchNewsDateils(NewsHistoryViewActivity.this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object mapObject) {
                // A successful response whose news field is null is shown as the error view rather
                // than filling the fields.
                NewsDetailsEntity entity = (NewsDetailsEntity) mapObject;

                m_imsNews = entity.news;
                if(m_imsNews != null){
                    OnFetchNews();
                    updateSuccessView();
                }else{
                    updateErrorView();
                }

            }

            @Override
            public void onFailure(String mapObject) {
                updateSuccessView();
            }
        });
    }


    /**
     * Dispatches on the current flag: 1 sends a delete request, anything else an add request.
     */
    private void AddFavorite(){
        if(m_imsNews.m_ulIsCollection == 1){
            DeleteFavourite();
        }else{
            OnAddFavorite();
        }
        // Refreshes the icon at once from the current flag; the request callbacks call
        // UpdateCollection again after they change the flag.
        UpdateCollection();
    }
    /**
     * Flag 1 shows the filled collection icon; any other value shows the outline icon.
     */
    private void UpdateCollection() {
        if(m_imsNews.m_ulIsCollection == 1){
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        }else{
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
    }
    /**
     * The add request takes the session id first and the news id second, the reverse of the delete
     * request's order.
     */
    private void OnAddFavorite() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        Call<Object> call = iNewsResources.AddFavorites(m_application.m_szSessionId,m_imsNews.m_szNewsID);
        PolicyViewModel.AddFavorite(NewsHistoryViewActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapObject) {
                // The flag and icon change only on success; on failure both keep their previous
                // state.
                m_imsNews.m_ulIsCollection = 1;
                UpdateCollection();

            }

            @Override
            public void onFailure(String mapObject) {

            }
        });
    }

    /**
     * i is the icon slot number set in initViews: 1 share, 2 collection toggle, 3 attachments.
     */
    private void rightImageClick(int i) {
        switch (i) {
            case 1:
                InitMenuPopWindow();
                break;
            case 2:
                if(m_imsNews.m_ulIsCollection == 1){
                    DeleteFavourite();
                }else{
                    AddFavorite();
                }
                UpdateCollection();
                break;
            case 3:
                // Jumps only when the attachment list is shown and its window has focus; scrollTo
                // uses the list's top offset within its parent, so a top of 850 scrolls the
                // content to y 850. Otherwise a toast reports that there are no attachments to
                // download.
                if(m_layoutFileList.hasWindowFocus() && m_layoutFileList.getVisibility() == View.VISIBLE && m_layoutFileList.isShown()){
                    m_viewScroll.scrollTo(0,m_layoutFileList.getTop());
                }else{
                    toast("没有附件可供下载");
                }
                break;
            default:
                break;
        }
    }


    private void DeleteFavourite() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // Concatenating with "" passes the id as a String; this request takes the news id before
        // the session id.
        Call<Object> call = iNewsResources.DeleteMyFavouriteInterpretation(""+m_imsNews.m_szNewsID,m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(NewsHistoryViewActivity.this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> mapObject) {
                m_imageCollect.setImageResource(R.mipmap.icon_news_save);
                // Clearing the flag makes the following UpdateCollection select the same outline
                // icon set just above.
                m_imsNews.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String mapObject) {

            }
        });
    }
    private void InitMenuPopWindow()
    {
        // The share address is built by substituting the news id into the page query, so id 123
        // yields a URL ending in newsid=123.
        String szNewsUri = String.format("http://m.portal.example/NewsView.aspx?newsid=%s",m_imsNews.m_szNewsID);
        // The click listener handed to the share panel toggles the collection in the same way as
        // icon slot 2.
        CMTool.showShare(m_imsNews.m_szTitle,szNewsUri,m_imsNews.m_szContent,false,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_imsNews.m_ulIsCollection == 1){
                    DeleteFavourite();
                }else{
                    AddFavorite();
                }
                UpdateCollection();
            }
        },"newsid:"+m_imsNews.m_szNewsID,this,"");
    }



    private void OnFetchNews() {

        // The flag is forced to 1 for every loaded item, so this screen treats the news as
        // collected whatever the server returned.
        m_imsNews.m_ulIsCollection = 1;//收藏
        // Type and department rows are hidden when the text is empty, while industry and field
        // rows below are hidden only when the value is null, so an empty industry still shows its
        // row.
        m_layoutType.setVisibility(m_imsNews.m_szType.equals("")?View.GONE:View.VISIBLE);
        m_textType.setText(m_imsNews.m_szType);
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次",m_imsNews.m_ulViewCount));
        m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("")?View.GONE:View.VISIBLE);
        m_textDepartment.setText(m_imsNews.m_szDepartment);
        m_layoutRegion.setVisibility(View.VISIBLE);

        // A place of "中央" shows that word alone; any other place shows province and city joined by
        // one space, so province "A" and city "B" give "A B".
        if (m_imsNews.m_szPlace.equals("中央")){
            m_textRegion.setText("中央");
        }else {
            m_textRegion.setText(String.format("%s %s",m_imsNews.m_szProvince,m_imsNews.m_szCity));
        }
        m_textIndustry.setText(m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry==null?View.GONE:View.VISIBLE);
        m_textField.setText(m_imsNews.m_szField);
        m_layoutField.setVisibility(m_imsNews.m_szField==null?View.GONE:View.VISIBLE);

        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);


        // The trimmed body is rewritten so images scale to the view width and tables span it; for
        // example "<img src=x>" becomes "<img style=\"max-width:100%;height:auto;\" src=x>".
        String szContentString = m_imsNews.m_szContent.trim();
        szContentString = szContentString.replace("<img","<img style=\"max-width:100%;height:auto;\"");
        szContentString = szContentString.replace("<table","<table width=\"100%\"");

        // The wrapping span sets line spacing and lets long words break, and plain newlines are
        // turned into <br/> so line breaks in the text survive HTML rendering.
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">"+szContentString+"</span>";
        szContentString = szContentString.replace("\n","<br/>");

        //Html方式显示图片/文字
        m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        // The default font size is a WebView setting and applies to the content when it renders.
        m_webContent.getSettings().setDefaultFontSize(16);
        // Returns the outer scroll view to the top so the newly loaded news is shown from its
        // title.
        m_viewScroll.scrollTo(0,0);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if(szXNS.equals("XNS_IM")){
            if(szCmd.equals("FETCH_NEWS")){

            }else if(szCmd.equals("FETCH_NEWS_FILE")){

            }
        }
    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        // The asset text is passed straight to loadUrl, so the file has to be a javascript: URL;
        // because getFromAssets joins lines without separators, the script cannot rely on line
        // breaks. An empty result skips the injection.
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webContent.loadUrl(imageloadJS);
        }
    }

    /**
     * Reads the whole asset line by line and concatenates the lines with no separator; any
     * exception is printed and an empty string is returned.
     */
    private String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bridge object registered in initViews; context is the activity, used only as the class
     * source for the viewer intent.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        //点击图片回调方法
        //本地新建一个类继承自Object类，这里一定要加@android.webkit.JavascriptInterface，否则点击图片不会有反应
        @android.webkit.JavascriptInterface
        public void openImage(String imageUrls, int position) {
            // The image URL string is forwarded as received together with the tapped position, and
            // the outer activity starts the viewer with the slide-in animation.
            Intent intent = new Intent();
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        }
    }

    private void OnFetchNewsFile(CmdPacket InCmdPacket) {
        m_layoutFileList.setVisibility(View.VISIBLE);
        m_imageDown.setVisibility(View.VISIBLE);

        ImsNewsFile imsNewsFile = new ImsNewsFile(InCmdPacket);
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.view_news_filelist, null);
        TextView textName = (TextView)convertView.findViewById(R.id.text_filename);
        textName.setText(imsNewsFile.m_strFileName);

        convertView.setTag(imsNewsFile);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImsNewsFile imsFile = (ImsNewsFile)v.getTag();
                Intent intent = new Intent(NewsHistoryViewActivity.this,NewsFileActivity.class);
                intent.putExtra("fileid",imsFile.m_ulFileID);
                intent.putExtra("filename",imsFile.m_strFileName);
                intent.putExtra("filelength",imsFile.m_ulFileLength);
                intent.putExtra("newsid",imsFile.m_ulNewsID);
                intent.putExtra("filepath",imsFile.m_strFilePath);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        m_layoutFileContent.addView(convertView);
    }
}

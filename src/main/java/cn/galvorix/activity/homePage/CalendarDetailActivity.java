/*
 * Shows one calendar notice whose fields all arrive as intent extras from CalendarActivity, so no
 * request is made here. initVariables reads the extras and initViews binds the views. loadData
 * then fills them and wires two actions: the detail row opens NewsViewActivity with the policy id,
 * and the consult row calls CMTool.jumpContact with Cmd.OnlineUserId when logged in, or opens the
 * login screen otherwise.
 */
package cn.galvorix.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;

/**
 * 日历详情
 */

public class CalendarDetailActivity extends BaseActivity {
    private TextView m_textArea;      //地区
    private TextView m_textTime;      //时间
    private TextView m_textTitle;      //标题
    private TextView m_textRemark;    //描述
    private TextView m_textStatus;    //状态
    private ImageView m_imageStatus;
    private LinearLayout m_layoutDetail;
    private LinearLayout m_layoutConsult;
    private String m_strTilte;
    private String m_strArea;
    private String m_strTime;
    private String m_strUrl;
    /**
     * Status label set by CalendarActivity, normally 开始, 申报中 or 截止.
     */
    private String m_strType;
    private String m_strRemark;
    private String m_szPolicyID;
    private MyApplication m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_calendar_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化activity的变量
     */
    protected void initVariables(){
        // Kept so the consult action can check the login state when tapped.
        m_application = (MyApplication) getApplication();
        m_strTilte = getIntent().getStringExtra("title");
        m_strArea = getIntent().getStringExtra("area");
        m_strTime = getIntent().getStringExtra("time");
        m_strType = getIntent().getStringExtra("type");
        m_strRemark = getIntent().getStringExtra("remark");
        m_strUrl = getIntent().getStringExtra("url");
        m_szPolicyID = getIntent().getStringExtra("policyid");
    }

    /**
     * 初始化activity的控件
     */
    @Override
    protected void initViews(Bundle savedInstanceState){
        setTitle("项目详情");
        m_textArea = (TextView) findViewById(R.id.text_area);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textStatus = (TextView) findViewById(R.id.text_status);
        m_textRemark = (TextView) findViewById(R.id.text_remark);
        m_imageStatus = (ImageView) findViewById(R.id.image_status);
        m_layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        m_layoutConsult = (LinearLayout) findViewById(R.id.layout_consult);
    }

    /**
     * 加载成功后更新UI
     */
    @Override
    protected void loadData(){
        // A label other than the three known ones sets no icon.
        if(m_strType != null)
        {
            if(m_strType.equals("开始")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_start);
            } else if(m_strType.equals("申报中")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_going);
            } else if(m_strType.equals("截止")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_end);
            }
        }
        m_textStatus.setText(m_strType);
        m_textTitle.setText(m_strTilte);
        // area and time must not be null; CalendarActivity always supplies both, since
        // String.format never yields null. An empty value leaves the view's text unchanged.
        if(m_strArea.length() > 0) {
            m_textArea.setText("地区：" + m_strArea);
        }
        if(m_strTime.length() > 0) {
            m_textTime.setText("起止时间：" + m_strTime);
        }
        // The remark may be absent, so it is checked for null as well as for an empty string.
        if(m_strRemark != null && !m_strRemark.equals("")) {
            m_textRemark.setText(m_strRemark);
        }
        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newsid is taken from the text after the last "id=" and is only printed. If "id="
                // is absent, lastIndexOf returns -1, so the substring starts at index 2, or at the
                // end of a shorter id. The full policy id is what gets passed on.
                String newsid =m_szPolicyID.substring( Math.min(m_szPolicyID.lastIndexOf("id=")+3, m_szPolicyID.length()) );
                System.out.println("newsid:"+newsid);
                Intent intent = new Intent(CalendarDetailActivity.this, NewsViewActivity.class);
                intent.putExtra("web_newsid", ""+m_szPolicyID);
                jumpActivity(intent);
            }
        });
        m_layoutConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Logged-in users go to the contact flow; everyone else is sent to the login screen
            // with "mark" set to "login".
            if (m_application.IsLogin()) {
                CMTool.jumpContact(CalendarDetailActivity.this, Cmd.OnlineUserId);
            } else {
                Intent intent = new Intent(CalendarDetailActivity.this, LoginActvity.class);
                intent.putExtra("mark", "login");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            }
        });

        updateSuccessView();
    }

}

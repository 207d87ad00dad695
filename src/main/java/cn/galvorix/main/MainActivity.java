package cn.galvorix.main;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.ContactsActivity;
import cn.galvorix.activity.homePage.HomePageActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.mine.PersonalCenterNewActivity;
import cn.galvorix.activity.server.ServerNewActivity;
import cn.galvorix.activity.toDo.ToDoActivity;
import cn.galvorix.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 主界面：底部五个标签（首页、联系人、服务、待办、我的），各标签页作为子 Activity 运行（它们调用 getParent()）。
 * 打开时处理推送要求打开的内容：推送的会话（MyApplication 的 m_bIsPush 等）、通知的会话（"type"/"id"）
 * 和推送的政策（"pushnewid"）。
 */
public class MainActivity extends TabActivity {
    private TabHost m_tabHost;
    private MyApplication m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        m_app = (MyApplication) getApplication();
        m_tabHost = getTabHost();
        addTab("home", R.string.main_tab_home, HomePageActivity.class);
        addTab("contacts", R.string.main_tab_contacts, ContactsActivity.class);
        addTab("server", R.string.main_tab_server, ServerNewActivity.class);
        addTab("todo", R.string.main_tab_todo, ToDoActivity.class);
        addTab("mine", R.string.main_tab_mine, PersonalCenterNewActivity.class);
        m_tabHost.setCurrentTab(0);
        openPushed(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPushed(intent);
    }

    private void addTab(String szTag, int nLabel, Class<?> cls) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.view_main_tab, m_tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.text_tab)).setText(nLabel);
        m_tabHost.addTab(m_tabHost.newTabSpec(szTag).setIndicator(indicator).setContent(new Intent(this, cls)));
    }

    /** 打开推送或通知要求打开的会话和政策，各只打开一次。 */
    private void openPushed(Intent intent) {
        if (m_app.m_bIsPush) {
            m_app.m_bIsPush = false;
            openChat(m_app.m_bIsGroup, m_app.m_szTargetId, m_app.m_szTitle);
        }
        String szType = intent.getStringExtra("type");
        long ulID = intent.getLongExtra("id", 0);
        if (ulID != 0 && ("user".equals(szType) || "group".equals(szType))) {
            intent.removeExtra("id");
            openChat("group".equals(szType), "" + ulID, "");
        }
        // 欢迎页以字符串或长整数传来推送的政策 ID；0 表示没有。
        Object newID = intent.getExtras() == null ? null : intent.getExtras().get("pushnewid");
        if (newID != null && !StringUtils.isEmpty("" + newID) && !"0".equals("" + newID)) {
            intent.removeExtra("pushnewid");
            Intent newsIntent = new Intent(this, NewsViewActivity.class);
            newsIntent.putExtra("newsid", "" + newID);
            startActivity(newsIntent);
        }
    }

    private void openChat(boolean bIsGroup, String szTargetId, String szTitle) {
        if (StringUtils.isEmpty(szTargetId)) {
            return;
        }
        if (bIsGroup) {
            Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                    .appendQueryParameter("targetId", szTargetId)
                    .appendQueryParameter("title", szTitle)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("isGroup", true);
            startActivity(intent);
        } else {
            RongIM.getInstance().startPrivateChat(this, szTargetId, szTitle);
        }
    }
}

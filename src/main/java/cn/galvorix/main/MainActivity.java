/*
 * Hosts five tab screens as child activities of an ActivityGroup and swaps the content frame to
 * the chosen child's window when its tab is tapped. On create and on every new intent it opens
 * whatever a push or notification asked for: a chat flagged in the application object, a chat
 * named by the "type" and "id" extras, and a policy news page named by "pushnewid". Each request
 * is cleared once it has been acted on, so handling the same intent or flag again does not reopen
 * it.
 */
package cn.galvorix.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
 * 主界面：底部五个标签（首页、联系人、服务、待办、我的），各标签页作为子 Activity 运行（它们调用 getParent()），
 * 点标签切换，切走的标签页保留。
 * 打开时处理推送要求打开的内容：推送的会话（MyApplication 的 m_bIsPush 等）、通知的会话（"type"/"id"）
 * 和推送的政策（"pushnewid"）。
 */
public class MainActivity extends ActivityGroup {
    /**
     * TAGS, LABELS and SCREENS are parallel arrays: index i gives the child's id in the local
     * activity manager, its tab label and its class. All three must keep the same length and
     * order, because the loop counts by TAGS.length and setCurrentTab indexes all of them with the
     * same nTab.
     */
    private static final String[] TAGS = {"home", "contacts", "server", "todo", "mine"};
    private static final int[] LABELS = {R.string.main_tab_home, R.string.main_tab_contacts, R.string.main_tab_server,
            R.string.main_tab_todo, R.string.main_tab_mine};
    private static final Class<?>[] SCREENS = {HomePageActivity.class, ContactsActivity.class, ServerNewActivity.class,
            ToDoActivity.class, PersonalCenterNewActivity.class};

    private MyApplication m_app;
    private FrameLayout m_layoutContent;
    private LinearLayout m_layoutTabs;
    /**
     * Starts at -1 so the first setCurrentTab(0) is not skipped by the same-tab check.
     */
    private int m_nCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        m_app = (MyApplication) getApplication();
        m_layoutContent = (FrameLayout) findViewById(R.id.main_content);
        m_layoutTabs = (LinearLayout) findViewById(R.id.main_tabs);
        // Tabs are added in index order, so child i of m_layoutTabs is tab i; setCurrentTab relies
        // on this when it marks the selected tab.
        for (int i = 0; i < TAGS.length; i++) {
            final int nTab = i;
            // Not attached on inflation; the view takes its layout params from m_layoutTabs and is
            // added explicitly below.
            View tab = LayoutInflater.from(this).inflate(R.layout.view_main_tab, m_layoutTabs, false);
            ((TextView) tab.findViewById(R.id.text_tab)).setText(LABELS[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(nTab);
                }
            });
            m_layoutTabs.addView(tab);
        }
        setCurrentTab(0);
        openPushed(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent, and the extras openPushed
        // removes from it stay removed.
        setIntent(intent);
        openPushed(intent);
    }

    public int getCurrentTab() {
        return m_nCurrentTab;
    }

    /** 显示第 nTab 个标签页：第一次显示时启动它，之后显示已有的那个。 */
    public void setCurrentTab(int nTab) {
        // Tapping the current tab again does nothing, so its view is not removed and added back.
        if (nTab == m_nCurrentTab) {
            return;
        }
        m_nCurrentTab = nTab;
        for (int i = 0; i < m_layoutTabs.getChildCount(); i++) {
            m_layoutTabs.getChildAt(i).setSelected(i == nTab);
        }
        // A new but equal intent is built each time, so the manager keeps the running child under
        // that tag rather than restarting it. An intent that differed per call would make the
        // manager destroy and restart the child.
        Window window = getLocalActivityManager().startActivity(TAGS[nTab], new Intent(this, SCREENS[nTab]));
        // Only the chosen child's decor view stays in the frame; the others remain in the manager,
        // detached from the screen.
        m_layoutContent.removeAllViews();
        m_layoutContent.addView(window.getDecorView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** 打开推送或通知要求打开的会话和政策，各只打开一次。 */
    private void openPushed(Intent intent) {
        // The flag is cleared before the chat opens, and it is still cleared when openChat returns
        // early because the target id is empty.
        if (m_app.m_bIsPush) {
            m_app.m_bIsPush = false;
            openChat(m_app.m_bIsGroup, m_app.m_szTargetId, m_app.m_szTitle);
        }
        String szType = intent.getStringExtra("type");
        long ulID = intent.getLongExtra("id", 0);
        // A notification chat needs a nonzero "id" and a type of exactly "user" or "group".
        // Removing "id" makes the next call on this intent skip the chat.
        if (ulID != 0 && ("user".equals(szType) || "group".equals(szType))) {
            intent.removeExtra("id");
            // The id becomes its decimal string, with an empty title; for example type "group" and
            // id 77 open group 77.
            openChat("group".equals(szType), "" + ulID, "");
        }
        // 欢迎页以长整数传来推送的政策 ID；0 表示没有。
        Object newID = intent.getExtras() == null ? null : intent.getExtras().get("pushnewid");
        // The value is read as an Object and turned into a string, so a long 42 and a string "42"
        // both give "42". Null, empty and "0" are skipped.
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

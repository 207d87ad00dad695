/*
 * Robolectric tests drive the start path the launcher uses. Each test resolves the launch intent
 * from the package manager and builds the welcome screen. Robolectric only records the activities
 * a screen starts, so each test reads the next start from the application's shadow and builds that
 * activity itself. The tests cover the first run (welcome, then the guide after a three-second
 * delay, then main and its tabs), later runs, a logged-in run, a login kept in the older database,
 * the finish button, and pushed chats and policies.
 */
package cn.galvorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.main.MainActivity;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

/** The app's start from the manifest's launcher: welcome, the first-run guide, the main screen's tabs. */
@Config(shadows = ShadowSandboxAuthority.class)
public class WelcomeActivityTest extends AppTest {
    /**
     * Simple class names of the tab screens, in the same order as MainActivity's tabs.
     */
    private static final String[] TABS = {"HomePageActivity", "ContactsActivity", "ServerNewActivity", "ToDoActivity",
            "PersonalCenterNewActivity"};

    private Intent launch() {
        // Storage is marked mounted before every launch, so the welcome screen sees mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The test starts from the manifest's real launcher entry and fails if that entry is not
        // WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    private Intent next() {
        // Removes and returns the oldest recorded start, or null when none is left. Each call uses
        // one up, so the order of next() calls matters.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent;
    }

    @Test
    public void firstLaunchShowsWelcomeGuideThenMainWithFiveTabs() {
        Robolectric.buildActivity(WelcomeActivity.class, launch()).setup();
        // Nothing starts during setup itself; the move to the guide waits until the main looper
        // has run for three seconds.
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent guide = next();
        assertEquals(FirstWelcomeActivity.class.getName(), guide.getComponent().getClassName());

        FirstWelcomeActivity first = Robolectric.buildActivity(FirstWelcomeActivity.class, guide).setup().get();
        View start = first.findViewById(R.id.text_start);
        assertEquals(View.GONE, start.getVisibility());
        ViewPager pager = (ViewPager) first.findViewById(R.id.first_welcome_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The start button is hidden on the first page and shown only once the pager reaches its
        // last page.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // A default of true is passed, so the assertion also fails if the key was never written.
        assertFalse(SetMgr.GetBoolean("firstboot", true));
        Intent mainIntent = next();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        assertEquals(TABS.length, tabs.getChildCount());
        for (int i = 0; i < TABS.length; i++) {
            // Clicking tab 0 hits the same-tab check, and the test still passes because onCreate
            // already showed the home tab. idle() lets each new child finish starting before the
            // check.
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(i, main.getCurrentTab());
            assertEquals(TABS[i], main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
        }
    }

    @Test
    public void laterLaunchGoesToMainAndALoggedInOneAtOnce() {
        // With firstboot already false, the guide is skipped and main starts after the same
        // three-second delay.
        SetMgr.PutBoolean("firstboot", false);
        Robolectric.buildActivity(WelcomeActivity.class, launch()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        account("ann", "pw1234");
        login("ann", "pw1234");
        // Once logged in, main is started during setup; no idling happens before next().
        Robolectric.buildActivity(WelcomeActivity.class, launch()).setup();
        Intent mainIntent = next();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(app.IsLogin());
        assertEquals(0, main.getCurrentTab());
    }

    /** A login kept from the older message database still logs in at the start, and its password leaves that file. */
    @Test
    public void lastLoginFromTheOldDatabaseLogsInWithoutItsPasswordInTheFile() {
        account("ann", "pw1234");
        Intent launch = launch();
        DBMgr.InitDB(app.getResources(), false); // as the welcome screen does once storage is set up
        DBMgr.UpdateLastLoginUser("ann", "pw1234"); // as the move from the older database does
        // The file is opened directly to see what was actually stored in row 1. A missing row
        // leaves pwd null and fails the assertion.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(CMTool.MY_ROOT_DIR, "im_msg_version_2.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select pwd from im_login where id = 1", null);
        String pwd = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        assertEquals("", pwd);
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // Login finishes asynchronously, so the test waits until IsLogin() becomes true instead of
        // checking it once.
        waitUntil(() -> app.IsLogin());
    }

    @Test
    public void tappingFinishOpensMainOnce() {
        SetMgr.PutBoolean("firstboot", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
        welcome.findViewById(R.id.text_finish).performClick();
        // The finish tap starts main at once.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the three-second delay nothing else is started, so the timer does not open main a
        // second time.
        assertNull(next());
    }

    @Test
    public void pushedChatIsOpenedOnce() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        // These extras go to the welcome screen; main is expected to open the group chat they
        // describe.
        Intent launch = launch().putExtra("ispush", true).putExtra("isgroup", true).putExtra("targetId", "77")
                .putExtra("title", "项目群");
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // The user is logged in, so main is already started; building it runs the push handling
        // that starts the chat.
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        Intent chat = next();
        // The target is read back from the conversation URI's query, and the push flag must be
        // cleared afterwards.
        assertEquals("77", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getBooleanExtra("isGroup", false));
        assertFalse(app.m_bIsPush);
    }

    /** A pushed policy id (a long) is opened from the main screen, before and after logging in. */
    @Test
    public void pushedPolicyIsOpenedLoggedInOrNot() {
        SetMgr.PutBoolean("firstboot", false);
        // The policy id is put as a long, which MainActivity turns into the string "42".
        Robolectric.buildActivity(WelcomeActivity.class, launch().putExtra("pushnewid", 42L)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // When not logged in, main starts only after the delay, and building main opens the news
        // page.
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        Intent news = next();
        assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("42", news.getStringExtra("newsid"));

        account("ann", "pw1234");
        login("ann", "pw1234");
        Robolectric.buildActivity(WelcomeActivity.class, launch().putExtra("pushnewid", 42L)).setup();
        // When logged in, main is started without a delay, and the same news page follows.
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        news = next();
        assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("42", news.getStringExtra("newsid"));
    }
}

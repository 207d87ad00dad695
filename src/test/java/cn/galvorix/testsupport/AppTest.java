package cn.galvorix.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.ShadowSandboxAuthority;
import standin.server.BackendServer;

/**
 * Base of the app's Robolectric tests: MyApplication comes from the manifest; the backend stand-in runs
 * on localhost (one per test JVM, emptied before each test) and the app's URL settings point at it. The main
 * screen runs its tabs as child activities, which needs ShadowSandboxAuthority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public abstract class AppTest {

    protected static BackendServer server;
    protected MyApplication app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.reset();
        server.pointApp();
        System.setProperty("location.latitude", "39.9087");
        System.setProperty("location.longitude", "116.3975");
        System.setProperty("location.province", "北京市");
        System.setProperty("location.city", "北京市");
        System.setProperty("location.district", "东城区");
        System.setProperty("location.street", "东长安街");
        System.setProperty("location.address", "北京市东城区东长安街");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        notificationSound(app);
        // A later launch: the permissions the welcome screen asks for are granted, so the app sets up in full.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        app.onCreate();
        idle();
    }

    /** Gives the device (Robolectric has none) a default notification sound, which the app plays on a new message. */
    public static void notificationSound(Context context) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Adds an account to the backend stand-in; returns its user id. */
    protected long account(String name, String password, String... keyValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put(keyValues[i], keyValues[i + 1]);
        }
        return server.addAccount(name, password, fields);
    }

    /**
     * Alice (101) logged in; her friend Bob (102) is in her group 同事 (501) and has chatted with her; her group 旧组
     * (502) is empty. Waits until the app lists the friend groups: its own three, then 我的好友, 同事 and 旧组.
     */
    protected void aliceWithFriendBob() {
        account("alice", "pw", "userid", "101", "nickname", "Alice");
        account("bob", "pw", "userid", "102", "nickname", "Bob");
        collections("\"friendgroup\":[{\"owner\":\"101\",\"groupid\":\"501\",\"groupname\":\"同事\"},"
                + "{\"owner\":\"101\",\"groupid\":\"502\",\"groupname\":\"旧组\"}],"
                + "\"friend\":[{\"owner\":\"101\",\"friendid\":\"102\",\"groupid\":\"501\",\"chattime\":\"1700000000\"}]");
        login("alice", "pw");
        waitUntil(() -> app.GetUserItem(501) != null && app.GetUserItem(501).size() == 1 && app.GetUserGroupItem().size() == 6);
    }

    /** Logs in through the app's own login call and waits until the chat connection is up. */
    protected void login(String name, String password) {
        app.LoginHttp(name, password, false, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.IsLogin();
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on OkHttp's threads); at most 30 s, as the test JVMs share the machine's cores. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no thread of the screen's own thread classes, nor a thread started with one of its Runnables, is left running. */
    protected static void threadsEnd(Class<?> screen) {
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(th -> th.getKey().getClass().getName().startsWith(screen.getName() + "$") || th.getValue().length > 1
                        && th.getValue()[th.getValue().length - 2].getClassName().startsWith(screen.getName() + "$"))); // the frame above Thread.run
    }

    /** Loads JSON data (accounts, collections) into the backend stand-in. */
    protected static void load(String json) {
        server.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    protected static void collections(String collections) {
        load("{\"collections\":{" + collections + "}}");
    }

    protected void relogin(String name) {
        app.Logout();
        app.InitAppData();
        login(name, "pw");
    }

    protected static <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    protected <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(app, c));
    }

    /** The screen the activity started last; fails when there is none. */
    protected static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", i != null);
        return i;
    }

    /** Opens the screen the activity started last, which must be a c. */
    protected static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() == null) {
            // an implicit intent (the chat's rong:// address) goes where the manifest's filters send it
            intent.setComponent(intent.resolveActivity(from.getPackageManager()));
        }
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return open(c, intent);
    }

    protected static Intent opened(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void waitText(final Activity a, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id) != null && text.equals(text(a, id));
            }
        });
    }

    /** Whether the screen shows its content rather than its loading view. */
    protected static boolean shown(Activity a) {
        return a.findViewById(R.id.base_layout_loading).getVisibility() == View.GONE;
    }

    /** Rows of the list without its headers and footers (0 before it has an adapter). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the list shows n rows before its footers. */
    protected static void rows(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n;
            }
        });
    }

    protected static String cell(ListView list, int row, int id) {
        return text(list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list), id);
    }

    /** Shows page i of the screen's R.id.view_pager and returns its view. */
    protected static View page(Activity a, int i) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        pager.setCurrentItem(i);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}

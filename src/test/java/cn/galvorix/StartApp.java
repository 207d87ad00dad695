/*
 * Drives the app under Robolectric the way a user would start it. It starts a local backend server
 * with a JSON data file, points the app at that server, and then follows at most 20 screens,
 * beginning with the manifest's launcher intent. Each loop step builds the activity an intent
 * names, runs the main looper, acts on the screen by its activity's simple name, and prints the
 * texts that are visible. The next intent is the next activity the app started, or one the loop
 * sets itself. The login account comes from the start.user and start.password system properties,
 * falling back to the data file's first account.
 */
package cn.galvorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.activity.ShadowSandboxAuthority;
import cn.galvorix.testsupport.AppTest;
import standin.server.BackendServer;

/**
 * Runs the app under Robolectric as a user starts it (the README's start command; not a test CI runs):
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=.. -Dstart.password=..]
 * Starts the backend stand-in with its data file, points the app at it, launches the manifest's launcher
 * intent, allows the permissions asked for, follows each screen the app opens, logs in from the "mine" tab
 * with the given account (default: the data file's first account) and prints each screen reached (activity
 * class and visible texts); the main screen is saved as target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSandboxAuthority.class)
public class StartApp {
    /**
     * One classpath resource is read twice: the server loads its data from it, and the test reads
     * the default account from it.
     */
    private static final String DATA = "standin/server/data.json";

    private MyApplication app;
    private String user;
    private String password;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        server.loadResource(DATA);
        server.pointApp();
        // The data file must hold an accounts array with at least one entry even when both
        // properties are given, because the default account is read before the property lookup; an
        // empty array stops the run with an exception.
        JsonObject account = new Gson().fromJson(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream(DATA), "UTF-8"), JsonObject.class)
                .getAsJsonArray("accounts").get(0).getAsJsonObject();
        user = System.getProperty("start.user", account.get("username").getAsString());
        password = System.getProperty("start.password", account.get("password").getAsString());
        System.out.println("backend stand-in on " + server.baseUrl() + ", user " + user);
        // External storage is marked as mounted before any screen is created, so the app's storage
        // checks see a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        AppTest.notificationSound(app);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // loginTried limits login to one attempt: the second time MainActivity is reached, the
        // loop ends whether or not the login succeeded.
        boolean loginTried = false;
        // Twenty steps bound the walk, so screens that keep starting one another cannot loop
        // forever; a null intent or a screen that cannot be opened ends it sooner.
        for (int step = 0; step < 20 && intent != null; step++) {
            Activity screen = open(intent);
            if (screen == null) {
                break;
            }
            settle(1000);
            String name = screen.getClass().getSimpleName();
            if (name.equals("PermissionActivity")) {
                allow(screen);
            } else if (name.equals("WelcomeActivity")) {
                print(screen);
            } else if (name.equals("FirstWelcomeActivity")) {
                print(screen);
                // Jumps to the last page (item 2 for a pager of three pages) and prints again
                // before text_start is clicked.
                android.support.v4.view.ViewPager pager = find(screen, "first_welcome_viewpager");
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(200);
                print(screen);
                ((View) find(screen, "text_start")).performClick();
            } else if (name.equals("MainActivity")) {
                print(screen);
                screenshot(screen, new File("target", "start-main.png"));
                // Stops at the main screen once the app reports a login, or on the second visit
                // after one attempt.
                if (app.IsLogin() || loginTried) {
                    System.out.println("logged in: " + app.IsLogin());
                    break;
                }
                loginTried = true;
                ViewGroup tabs = find(screen, "main_tabs");
                try {
                    // The last child of main_tabs is taken as the mine tab. A missing view or a
                    // screen that is not an ActivityGroup throws a RuntimeException, which the
                    // catch below handles.
                    tabs.getChildAt(tabs.getChildCount() - 1).performClick();
                    settle(500);
                    Activity mine = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
                    print(mine);
                    ((View) find(mine, "layout_login_no")).performClick();
                } catch (RuntimeException e) {
                    // The "mine" tab could not be shown: open the login screen its header opens.
                    System.out.println("   the mine tab failed: " + e);
                    // continue skips the getNextStartedActivity lookup, so the next step opens
                    // this explicit login intent; the step still counts toward the limit of 20.
                    intent = new Intent().setClassName(app, "cn.galvorix.activity.login.LoginActvity");
                    continue;
                }
            } else if (name.equals("LoginActvity")) {
                ((EditText) find(screen, "edit_username")).setText(user);
                ((EditText) find(screen, "edit_password")).setText(password);
                print(screen);
                ((View) find(screen, "button_login")).performClick();
                // Polls for up to 10 seconds, running the looper about every 100 ms, until IsLogin
                // turns true. On a timeout the run goes on and prints the screen as it stands.
                long end = System.currentTimeMillis() + 10000;
                while (!app.IsLogin() && System.currentTimeMillis() < end) {
                    settle(100);
                }
                settle(500);
                print(screen);
            } else {
                print(screen);
            }
            // Robolectric records started activities instead of launching them; this takes the
            // next recorded one, in the order they were started.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                // The user waits a moment (the welcome screen moves on by itself).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                // idleFor moves the looper clock ahead 3 seconds, so work posted with a delay of
                // up to 3 seconds runs without real waiting and may start the next screen.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        server.stop();
    }

    /** Creates, starts and resumes the screen an intent names (explicit, or resolved from the manifest). */
    private Activity open(Intent intent) throws Exception {
        // An explicit component is used directly; otherwise the intent is resolved against the
        // manifest with MATCH_DEFAULT_ONLY, and no match ends the walk with null.
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                System.out.println("no screen for " + intent);
                return null;
            }
            cls = info.activityInfo.name;
        }
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned screen is fully shown.
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
    }

    /** The user taps "allow" on the permission request of the screen. */
    private void allow(Activity screen) {
        // Prefers the last permission request that the shadow recorded; when there is none, it
        // takes a String[] extra from the screen's intent, and the last such extra wins if there
        // are several.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String[] permissions = request != null ? request.requestedPermissions : null;
        if (permissions == null) {
            for (String key : screen.getIntent().getExtras().keySet()) {
                if (screen.getIntent().getExtras().get(key) instanceof String[]) {
                    permissions = screen.getIntent().getStringArrayExtra(key);
                }
            }
        }
        System.out.println("== permissions asked: " + java.util.Arrays.toString(permissions) + " -> allowed");
        shadowOf(app).grantPermissions(permissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every permission reads as
        // granted. Without a recorded request, request code 1 is used.
        screen.onRequestPermissionsResult(request != null ? request.requestCode : 1, permissions, new int[permissions.length]);
        settle(300);
    }

    /** Runs the main looper for a while so HTTP replies arriving on other threads reach the screens. */
    private static void settle(long millis) {
        // The do-while runs the looper at least once, even for 0 ms, then repeats about every 20
        // ms until the time is up; an interrupt ends it early.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Activity screen, String idName) {
        // The id is looked up by its resource name in the app's package. The unchecked cast to T
        // is not checked here, so a wrong view type fails only where the caller uses the result.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return (T) screen.findViewById(id);
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== screen " + screen.getClass().getName());
        System.out.println("   texts: " + texts);
        // The latest toast is not cleared between screens, so the same toast can be printed again
        // on later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all
        // its children. Texts are trimmed, blank ones are dropped, and the rest are collected
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // A decor view that has not been laid out yet reports 0, so 480 by 800 is used instead.
        // The view is then measured exactly and laid out at that size before it is drawn.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory when it does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closes the file even when compress throws.
            out.close();
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }
}

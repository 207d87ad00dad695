package cn.galvorix.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.galvorix.MyApplication;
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
        // A later launch: the permissions the welcome screen asks for are granted, so the app sets up in full.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        app.onCreate();
        idle();
    }

    /** Adds an account to the backend stand-in; returns its user id. */
    protected long account(String name, String password, String... keyValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put(keyValues[i], keyValues[i + 1]);
        }
        return server.addAccount(name, password, fields);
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

    /** Runs the main looper until the condition holds (HTTP replies arrive on OkHttp's threads); at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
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
}

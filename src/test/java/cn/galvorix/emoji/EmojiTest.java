package cn.galvorix.emoji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.BackendServer;
import standin.server.EmojiService;

/** Base of the emoji plugin's tests: the emoji stand-in on localhost, the plugin set up against it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class EmojiTest {
    static BackendServer server;
    static EmojiService service;
    protected Application app;

    @Before
    public void setUpPlugin() {
        if (server == null) {
            server = BackendServer.start(0);
            service = EmojiService.install(server, "/bqmm");
        }
        SdkConfig.setServiceUrl(service.baseUrl());
        app = RuntimeEnvironment.getApplication();
        BQMM.getInstance().initConfig(app, "demo-app", "demo-secret");
    }

    /** Runs the main looper until the condition holds; at most 10 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

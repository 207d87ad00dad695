/*
 * Base class for the emoji plugin tests. Before the first test it starts one BackendServer and
 * points the app at its emoji service; both are kept in static fields, so they are shared by every
 * later test and subclass. Before each test it takes the Robolectric application and initialises
 * the BQMM plugin against it. The helpers turn asynchronous work into blocking steps: waitUntil
 * runs the main looper until a condition holds, loadPackage waits for a callback, download taps a
 * package's download button and waits for the result, and all and first search a view tree.
 */
package cn.galvorix.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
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
            service = server.pointApp();
        }
        app = RuntimeEnvironment.getApplication();
        // Initialised again before each test, because every test gets a fresh application object.
        BQMM.getInstance().initConfig(app, "demo-app", "demo-secret");
    }

    /** Runs the main looper until the condition holds; at most 10 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each round sleeps 20 ms and then runs the main looper's queued work, such as a reply
            // handed to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static EmoticonPackage loadPackage(String guid) throws Exception {
        // The single slot holds either the package or the Throwable from onError. An error makes
        // the cast below throw, and a null result leaves the slot empty until the wait times out.
        final Object[] got = new Object[1];
        new EmoticonPackageRequest().loadEmoticonPackage(guid, new TypedResponseCallback<EmoticonPackage>() {
            public void onSuccess(ApiResponse<EmoticonPackage> response) { got[0] = response.getData(); }
            public void onError(Throwable e) { got[0] = e; }
        });
        waitUntil(() -> got[0] != null);
        return (EmoticonPackage) got[0];
    }

    /** Opens a package's detail screen as the store does and taps its download button. */
    static Activity download(Context app, String guid) throws Exception {
        // Builds the object the store passes to the detail screen, so the screen opens as it would
        // from the store.
        EmojiPackage pkg = EmojiConverter.toEmojiPackage(app, loadPackage(guid), false);
        Intent intent = new Intent(app, EmojiPackageDetail.class).putExtra("EmojiPackages", pkg);
        Activity detail = Robolectric.buildActivity(EmojiPackageDetail.class, intent).setup().get();
        DownloadButton button = first(detail, DownloadButton.class);
        waitUntil(() -> first(detail, GridView.class).getCount() > 0); // a tap before the stickers show does nothing
        button.performClick();
        // Both must hold: the button is disabled and the plugin lists the package among its face
        // tabs.
        waitUntil(() -> !button.isEnabled() && guids(BQMMExtensionModule.getInstance().getFaceTabs()).contains(guid));
        return detail;
    }

    static List<String> guids(List<EmojiPackage> packages) {
        List<String> guids = new ArrayList<String>();
        for (EmojiPackage p : packages) guids.add(p.getGuid());
        return guids;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View v, Class<T> type, List<T> into) {
        // A depth-first, pre-order search that includes v itself, so results come in view-tree
        // order.
        if (type.isInstance(v)) into.add((T) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    static <T extends View> T first(Activity a, Class<T> type) {
        // The first match in the activity's window; get(0) throws if there is none.
        return all(a.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }
}

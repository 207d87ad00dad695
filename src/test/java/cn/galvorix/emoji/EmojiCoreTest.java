/*
 * Tests the emoji SDK against the test service from EmojiTest, whose recorded requests are counted
 * to prove how many calls a flow makes. It covers token renewal and caching, package download into
 * files and database rows, batched fetching by code, zip-task failure reporting, guest
 * registration and keyword loading. Tests that change the SdkConfig service URL or guest key
 * restore them in finally blocks, because these settings are shared by every later test.
 */
package cn.galvorix.emoji;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.PackageZipTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.*;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.AccessTokenCache;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EmojiCoreTest extends EmojiTest {

    /**
     * Counts the recorded requests whose text starts with the prefix, such as "GET /token" or
     * "POST"; tests compare counts taken before and after a step.
     */
    private int requests(String start) {
        int n = 0;
        for (String r : service.requests()) if (r.startsWith(start)) n++;
        return n;
    }

    @Test
    public void tokenIsRenewedWhenRefusedAndCachedUntilItExpires() throws Exception {
        // The service ends its tokens: the refused request fetches a new token and is sent again.
        assertEquals("Sea", loadPackage("pkgsea0001").getName());
        int tokens = requests("GET /token");
        service.expireTokens();
        assertEquals("Sea", loadPackage("pkgsea0001").getName());
        assertTrue(requests("GET /token") > tokens);

        AccessTokenCache cache = new AccessTokenCache(null);
        long now = System.currentTimeMillis();
        cache.saveToken("kept", 7 * 24 * 3600); // a week or more counts as one day, less one minute
        assertEquals("kept", cache.getToken());
        // 86340000 ms is 86400000 for one day less 60000 for the minute held back, compared within
        // 5 s of the time read before the save.
        assertTrue(Math.abs(DownloadStatusReporter.getInstance().getTokenExpireTime() - (now + 86340000L)) < 5000);
        cache.saveToken("short", 30); // shorter than the minute held back: expired at once
        // 30 s less the 60 s held back is below zero, so no token comes back.
        assertNull(cache.getToken());
    }

    @Test
    public void downloadPutsImagesInThePackageFolderAndRowsInTheDatabase() throws Exception {
        EmojiManager.getInstance().downloadPackage(EmojiConverter.toEmojiPackage(app, loadPackage("pkgsea0001"), false));
        // Polls until all three rows exist and each has an image path, since the download runs in
        // the background.
        waitUntil(() -> {
            List<Emoji> rows = EmojiDao.getInstance().findEmojisByPackageId("pkgsea0001");
            for (Emoji e : rows) if (e.getPathofImage() == null) return false;
            return rows.size() == 3;
        });
        assertEquals(1, EmojiDao.getInstance().findEmojiPackagesByGuid("pkgsea0001").size());
        for (Emoji e : EmojiDao.getInstance().findEmojisByPackageId("pkgsea0001")) {
            // Each image sits under the cache folder named after the package guid and is a
            // non-empty file.
            assertTrue(e.getPathofImage(), e.getPathofImage().contains("mmemoji_cache/pkgsea0001"));
            assertTrue(new File(e.getPathofImage()).length() > 0);
        }
    }

    @Test
    public void emoticonsAreFetchedByCodeInOneBatch() throws Exception {
        int before = requests("POST");
        // A one-slot array carries the callback's outcome out: the list on success, the throwable
        // on error.
        final Object[] got = new Object[1];
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList("seawave", "seafish", "seawave"), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> list) { got[0] = list; }
            public void onError(Throwable t) { got[0] = t; }
        });
        waitUntil(() -> got[0] != null);
        // One request for the distinct codes; the answer follows the asked list, repeats included.
        assertEquals(before + 1, requests("POST"));
        List<?> emojis = (List<?>) got[0];
        assertEquals(3, emojis.size());
        assertEquals("seafish", ((Emoji) emojis.get(1)).getEmoCode());
        assertEquals("seawave", ((Emoji) emojis.get(2)).getEmoCode());
    }

    @Test
    public void zipDownloadIsTriedAndItsEndReported() throws Exception {
        PackageZipTask task = new PackageZipTask();
        task.setEmojiPackage(new EmojiPackage());
        task.getEmojiPackage().setGuid("pkgzip0001");
        final int[] got = new int[1];
        // A main-looper handler records the what of each message the task sends; the test waits
        // for the last one to be 14.
        task.start(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) { got[0] = m.what; }
        });
        // The zip's address can't be reached here: after the retries the task reports its failure (14).
        waitUntil(() -> got[0] == 14);
    }

    @Test
    public void guestPlatformIsRegisteredThenAskedOnceWithItsToken() throws Exception {
        BQMM.getInstance().setThirdPartyInitConfig(app, "guest-new", "guest-key");
        try {
            int asked = requests("GET /package/pkgsea0001");
            assertEquals("Sea", loadPackage("pkgsea0001").getName());
            // The guest platform is registered first, yet the package itself is asked for only
            // once.
            assertEquals(asked + 1, requests("GET /package/pkgsea0001"));
        } finally {
            // The guest key is cleared so later tests don't run as a guest.
            SdkConfig.setGuestKey(null);
        }
    }

    @Test
    public void guestRegistrationErrorReachesTheRequest() throws Exception {
        // A service that knows no platform and fails to register one.
        server.route("/noreg", ex -> {
            byte[] b = "{\"code\":404}".getBytes("UTF-8");
            // Every path gets the same body; only /platform/auth answers 500, so registration
            // fails while other calls look successful.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/platform/auth") ? 500 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        SdkConfig.setServiceUrl(server.baseUrl() + "/noreg");
        BQMM.getInstance().setThirdPartyInitConfig(app, "guest-refused", "guest-key");
        final Object[] got = new Object[1];
        try {
            new EmoticonPackageRequest().loadEmoticonPackage("pkgsea0001", new TypedResponseCallback<EmoticonPackage>() {
                public void onSuccess(ApiResponse<EmoticonPackage> response) { got[0] = response; }
                public void onError(Throwable e) { got[0] = e; }
            });
            waitUntil(() -> got[0] != null);
        } finally {
            SdkConfig.setGuestKey(null);
            SdkConfig.setServiceUrl(service.baseUrl());
        }
        // The request must end in onError with an IOException rather than a response.
        assertTrue(String.valueOf(got[0]), got[0] instanceof IOException);
    }

    @Test
    public void keywordsAreAskedSinceTheLastLoadAfterAFailedFetch() throws Exception {
        int asked = requests("GET /keyword/load/");
        BQMM.getInstance().load();
        waitUntil(() -> DownloadStatusReporter.getInstance().getKeywordExpireTime() > System.currentTimeMillis());
        // Setting the expiry to -1 makes the next load fetch keywords again.
        DownloadStatusReporter.getInstance().setKeywordExpireTime(-1L);
        long failedAt = System.currentTimeMillis();
        SdkConfig.setServiceUrl(service.baseUrl() + "/gone"); // answered "no such request"
        try {
            BQMM.getInstance().load();
            waitUntil(() -> requests("GET /gone/keyword/load/") > 0);
        } finally {
            SdkConfig.setServiceUrl(service.baseUrl());
        }
        BQMM.getInstance().load();
        // asked + 2 counts the first and last loads only; the failed one went under the /gone
        // prefix.
        waitUntil(() -> requests("GET /keyword/load/") == asked + 2);
        String since = "";
        // 18 is the length of "GET /keyword/load/", so the rest of the last matching request is
        // its since time. It must be earlier than failedAt, so the failed fetch did not move it
        // forward.
        for (String r : service.requests()) if (r.startsWith("GET /keyword/load/")) since = r.substring(18);
        assertTrue(since, Long.parseLong(since) < failedAt);
    }
}

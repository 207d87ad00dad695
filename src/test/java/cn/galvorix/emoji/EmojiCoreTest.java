package cn.galvorix.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.AccessTokenCache;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback2;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class EmojiCoreTest extends EmojiTest {

    private int tokenRequests() {
        int n = 0;
        for (String r : service.requests()) if (r.contains("/token")) n++;
        return n;
    }

    static EmoticonPackage loadPackage(String guid) throws Exception {
        final Object[] got = new Object[1];
        new EmoticonPackageRequest().loadEmoticonPackage(guid, new ResponseCallback2<EmoticonPackage>() {
            public void onSuccess(ApiResponse<EmoticonPackage> response) { got[0] = response.getData(); }
            public void onError(Throwable e) { got[0] = e; }
        });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return got[0] != null; } });
        return (EmoticonPackage) got[0];
    }

    @Test
    public void tokenIsRenewedWhenRefusedAndCachedUntilItExpires() throws Exception {
        // The service ends its tokens: the refused request fetches a new token and is sent again.
        assertEquals("Sea", loadPackage("pkgsea0001").getName());
        int before = tokenRequests();
        service.expireTokens();
        assertEquals("Sea", loadPackage("pkgsea0001").getName());
        assertEquals(before + 1, tokenRequests());

        AccessTokenCache cache = new AccessTokenCache(null);
        long now = System.currentTimeMillis();
        cache.saveToken("kept", 7 * 24 * 3600); // a week or more counts as one day, less one minute
        assertEquals("kept", cache.getToken());
        assertTrue(Math.abs(DownloadStatusReporter.getInstance().getTokenExpireTime() - (now + 86340000L)) < 5000);
        cache.saveToken("short", 30); // shorter than the minute held back: expired at once
        assertNull(cache.getToken());
    }

    @Test
    public void downloadPutsImagesInThePackageFolderAndRowsInTheDatabase() throws Exception {
        EmojiPackage sea = EmojiConverter.toEmojiPackage(app, loadPackage("pkgsea0001"), false);
        EmojiManager.getInstance().downloadPackage(sea);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<Emoji> rows = EmojiDao.getInstance().findEmojisByPackageId("pkgsea0001");
                for (Emoji e : rows) if (e.getPathofImage() == null) return false;
                return rows.size() == 3;
            }
        });
        boolean stored = false;
        for (EmojiPackage p : EmojiDao.getInstance().getAllEmojiPackages()) stored |= p.getGuid().equals("pkgsea0001");
        assertTrue(stored);
        for (Emoji e : EmojiDao.getInstance().findEmojisByPackageId("pkgsea0001")) {
            assertTrue(e.getPathofImage(), e.getPathofImage().contains("mmemoji_cache/pkgsea0001"));
            assertTrue(new File(e.getPathofImage()).length() > 0);
        }
    }

    @Test
    public void emoticonsAreFetchedByCodeInOneBatch() throws Exception {
        final Object[] got = new Object[1];
        int before = batches();
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList("seawave", "seafish", "seawave"), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> list) { got[0] = list; }
            public void onError(Throwable t) { got[0] = t; }
        });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return got[0] != null; } });
        // One request for the distinct codes; the answer follows the asked list, repeats included.
        assertEquals(before + 1, batches());
        List<?> emojis = (List<?>) got[0];
        assertEquals(3, emojis.size());
        assertEquals("seafish", ((Emoji) emojis.get(1)).getEmoCode());
        assertEquals("seawave", ((Emoji) emojis.get(2)).getEmoCode());
    }

    private int batches() {
        int n = 0;
        for (String r : service.requests()) if (r.startsWith("POST")) n++;
        return n;
    }
}

/*
 * Tests the emoji plugin's store screens against the emoji service set up in EmojiTest: the
 * package list, a package that has no creation time, downloading from the detail screen and
 * opening the terms, reordering and deleting packages, and the detail screen of a single sticker.
 * Screens are opened with plain intents. Their views are found by searching the window's view tree
 * with all and first, and asynchronous loads are waited out with waitUntil.
 */
package cn.galvorix.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.*;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.*;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmojiScreensTest extends EmojiTest {

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /**
     * Joins the text of every TextView under root, with "|" before and after each one, for example
     * "|Sun|Sea|". A check such as contains("|Sea|") therefore matches a whole text and not part
     * of a longer one.
     */
    static String texts(View root) {
        StringBuilder shown = new StringBuilder("|");
        for (TextView t : all(root, TextView.class, new ArrayList<TextView>())) shown.append(t.getText()).append('|');
        return shown.toString();
    }

    @Test
    public void storeListsThePackagesOfTheService() throws Exception {
        ExpandableListView list = first(open(EmojiPackageList.class), ExpandableListView.class);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        // Collects the name of every child in every group, so the test does not depend on which
        // group a package falls in.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) names.add(((EmojiPackage) adapter.getChild(g, c)).getName());
        }
        assertTrue(names.toString(), names.contains("Sun") && names.contains("Sea"));
    }

    @Test
    public void storeShowsAPackageThatHasNoCreationTime() throws Exception {
        // The %s slot either stays empty, so the package has no createtime field, or receives that
        // field.
        String sea = "{\"packages\":[{\"guid\":\"pkgsea0001\",\"name\":\"Sea\",\"intro\":\"Three placeholder stickers in cool colours\","
                + "\"copyright\":\"Stand-in\",\"author\":\"Stand-in\",%s\"updatetime\":1500000000000,\"display_order\":2,"
                + "\"type\":\"static\",\"promotion\":0,\"is_emoji\":false,\"md5_code\":\"\",\"preload\":\"1\",\"restrict_region\":\"\","
                + "\"emoticions\":[{\"guid\":\"emosea0001\",\"emo_text\":\"wave\",\"emo_code\":\"seawave\",\"is_emoji\":false},"
                + "{\"guid\":\"emosea0002\",\"emo_text\":\"fish\",\"emo_code\":\"seafish\",\"is_emoji\":false},"
                + "{\"guid\":\"emosea0003\",\"emo_text\":\"hello\",\"emo_code\":\"seahello\",\"is_emoji\":false}]}]}";
        // Replaces the service's catalogue with the Sea package without a creation time.
        service.load(new ByteArrayInputStream(String.format(sea, "").getBytes("UTF-8")));
        try {
            ExpandableListView list = first(open(EmojiPackageList.class), ExpandableListView.class);
            waitUntil(() -> list.getExpandableListAdapter() != null);
            // Measuring and laying the list out makes it create its row views; without this texts
            // would find no rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            assertTrue(texts(list), texts(list).contains("|Sea|"));
        } finally {
            // Runs even when the assertion fails, loading the package again with a creation time
            // so that later tests see it with one.
            service.load(new ByteArrayInputStream(String.format(sea, "\"createtime\":1500000000000,").getBytes("UTF-8")));
        }
    }

    @Test
    public void detailDownloadsThePackageIntoATabAndOpensTheServiceTerms() throws Exception {
        Activity detail = download(app, "pkgsun0001");
        // After the download, the local store holds the package's four stickers.
        assertEquals(4, EmojiDao.getInstance().findEmojisByPackageId("pkgsun0001").size());
        // A downloaded package's button is disabled.
        assertFalse(first(detail, DownloadButton.class).isEnabled());

        // Taps every clickable view except the download button, because which one opens the terms
        // is not looked up.
        for (View v : all(detail.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            if (v.hasOnClickListeners() && !(v instanceof DownloadButton)) v.performClick();
        }
        Intent terms = null;
        // Each call removes one started intent; the loop drains them all and keeps the last one
        // that opens the terms screen.
        for (Intent i; (i = shadowOf(detail).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ServiceDeclaration.class.getName())) terms = i;
        }
        assertNotNull(first(Robolectric.buildActivity(ServiceDeclaration.class, terms).setup().get(), WebView.class));
    }

    @Test
    public void sortReordersThePackagesAndSettingsDeleteOne() throws Exception {
        download(app, "pkgsun0001");
        download(app, "pkgsea0001");
        // The order before sorting is recorded so the swap can be checked.
        List<String> before = guids(EmojiPackageManager.getInstance().getPackages());

        // Drag the first row onto the second, then "done".
        Activity sort = open(EmojiPackageSort.class);
        ListView rows = first(sort, ListView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. Pressing 5
        // px inside row 0 and releasing 5 px inside row 1 drags the first row onto the second.
        rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, rows.getChildAt(0).getTop() + 5, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, rows.getChildAt(1).getTop() + 5, 0));
        for (TextView t : all(sort.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            // Taps any text showing the finish label, which commits the new order.
            if (ResourceKeys.DownloadStrings.finishText.equals(t.getText().toString())) t.performClick();
        }
        List<String> order = DownloadStatusReporter.getInstance().getShowingPackageIds();
        // After the drag the first two packages have swapped places.
        assertEquals(before.get(0), order.get(1));
        assertEquals(before.get(1), order.get(0));

        // Row 0 of the settings list is its header; taps closer than half a second apart are dropped.
        ListView list = first(open(EmojiPackageSetting.class), ListView.class);
        // The package's position gets 1 added because of the header row.
        View row = list.getAdapter().getView(guids(EmojiPackageManager.getInstance().getPackages()).indexOf("pkgsea0001") + 1, null, list);
        // Waiting 600 ms keeps this tap more than half a second after earlier taps, so it is not
        // dropped.
        Thread.sleep(600);
        // The first button in the row is the one that deletes the package.
        all(row, Button.class, new ArrayList<Button>()).get(0).performClick();
        waitUntil(() -> !guids(BQMMExtensionModule.getInstance().getFaceTabs()).contains("pkgsea0001"));
        // Deleting the package also removes its stickers from the local store.
        assertEquals(0, EmojiDao.getInstance().findEmojisByPackageId("pkgsea0001").size());
    }

    @Test
    public void emojiDetailShowsTheStickerAndItsPackage() throws Exception {
        download(app, "pkgsea0001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "seawave" is the code of a sticker in the Sea package downloaded above.
        BQMM.getInstance().startOpenEmojiDetail(host, "seawave");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EmojiDetail.class.getName(), opened.getComponent().getClassName());
        View root = Robolectric.buildActivity(EmojiDetail.class, opened).setup().get().getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("|Sea|") && texts(root).contains("|[seawave]|")); // package and sticker load apart
    }
}

/*
 * Robolectric tests of subscriptions as a logged-in user: choosing news subscriptions in a popup,
 * following a policy project, and the favourites pager. Subscriptions are made through the
 * screens, and the tests wait until the app's alert-mark lists reach the expected size. A fresh
 * MySubscribePolicyActivity is then built to show them. openAndDelete carries the shared check: a
 * row opens its news list, and a confirmed delete empties the subscription list. Some results are
 * checked by asking the server directly through the HTTP resource.
 */
package cn.galvorix.activity.mine.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.testsupport.AppTest;

/** Subscribing to policy news and following projects from my subscriptions; listing, opening and deleting them. */
public class SubscribeTest extends AppTest {

    /**
     * Two subscriptions with the same place and different departments must both be kept and
     * listed.
     */
    @Test
    public void twoCentralNewsSubscriptionsAreBothListed() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        // Each pass builds a new subscribe screen, picks place row 1 and department row 0 and then
        // 1 in the popup, and subscribes.
        for (int department = 0; department < 2; department++) {
            SubscribeNewsActivity screen = Robolectric.buildActivity(SubscribeNewsActivity.class,
                    new Intent(app, SubscribeNewsActivity.class)).setup().get();
            screen.findViewById(R.id.layout_place).performClick();
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            ((ListView) popup.findViewById(R.id.list_place)).performItemClick(null, 1, 1);
            ((ListView) popup.findViewById(R.id.list_department)).performItemClick(null, department, department);
            screen.findViewById(R.id.btn_subsrcibe).performClick();
            // The lambda needs an effectively final copy of the count; after the first pass one
            // mark is expected, after the second two.
            final int n = department + 1;
            waitUntil(() -> app.m_IMCImpl.GetNewsAlertMark().size() == n);
        }
        // A screen built after both subscriptions, so its list loads both of them.
        ListView subs = subscriptions(mine(), SubscribePolicyFragment.class);
        rows(subs, 2);
        // Place row 1 of the popup is the one the test expects to be stored as "中央".
        assertEquals("中央", app.m_IMCImpl.GetNewsAlertMark().get(1).m_imsNewsAlert.m_strPlace);
    }

    /**
     * Builds a new screen on each call, so its lists are loaded from the current server state.
     */
    private static MySubscribePolicyActivity mine() {
        return Robolectric.buildActivity(MySubscribePolicyActivity.class).setup().get();
    }

    /** The "my" list of the subscription page of the given kind. */
    private static ListView subscriptions(MySubscribePolicyActivity mine, Class<?> page) {
        // Returns the list of the first fragment of the given class, or null, which would make the
        // caller fail at once.
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.list_subscribe);
            }
        }
        return null;
    }

    /** A subscription row opens its news list; its delete button, confirmed, removes it. */
    private static void openAndDelete(MySubscribePolicyActivity mine, ListView subs, Class<? extends android.app.Activity> news,
                                      String title) {
        // The first row's click starts the news list, which is built from the intent recorded on
        // the subscriptions screen.
        subs.performItemClick(null, 0, 0);
        ListView rows = Robolectric.buildActivity(news, shadowOf(mine).getNextStartedActivity()).setup().get().findViewById(R.id.list_news);
        rows(rows, 1);
        assertEquals(title, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_name)).getText().toString());
        // The delete button is clicked on a row view built by the adapter; the positive button of
        // the dialog it shows confirms the deletion.
        subs.getAdapter().getView(0, null, subs).findViewById(R.id.layout_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(subs, 0);
    }

    @Test
    public void projectIsFollowedListedOpenedAndDeleted() throws Exception {
        // One policy type and one policy, 9001, under it. Only the first news item names that
        // policy, so the followed project's list must show just one row.
        collections("\"policyalert/type\":[{\"typename\":\"人才\",\"centralid\":\"1\",\"localid\":\"1\"}],\"policyalert/type/list\":["
                + "{\"policyid\":\"9001\",\"title\":\"人才计划\",\"centralid\":\"1\",\"localid\":\"1\"}],"
                + "\"news\":[{\"title\":\"人才计划申报\",\"policy\":\"9001\"},{\"title\":\"不属于项目的新闻\"}]"); // only its own news listed
        account("ann", "pw1234");
        login("ann", "pw1234");
        MySubscribePolicyActivity mine = mine();
        // Switches to the project tab; the right title image opens the list of projects to follow.
        mine.findViewById(R.id.text_menu_policy).performClick();
        mine.findViewById(R.id.base_image_right1).performClick();
        ListView policies = Robolectric.buildActivity(SubscribeProjectActivity.class, shadowOf(mine).getNextStartedActivity()).setup()
                .get().findViewById(R.id.list_policy);
        rows(policies, 1);
        policies.getAdapter().getView(0, null, policies).findViewById(R.id.btn_subscribe).performClick();
        // The follow is saved asynchronously; the count of policy marks shows when it is done.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.m_IMCImpl.GetPolicyAlertMark().size() == 1;
            }
        });
        // Rebuilt so the project tab loads the follow made above.
        mine = mine();
        ListView follows = subscriptions(mine, SubscribeProjectFragment.class);
        rows(follows, 1);
        openAndDelete(mine, follows, SubscribeProjectListActivity.class, "人才计划申报");
        // Asks the server directly for Ann's followed projects; after the delete its reply reports
        // "Empty" under "ret".
        Object left = UtilHttpRequest.getINewsResource().FetchProjectAlert(MyApplication.m_szSessionId).execute().body();
        assertEquals("Empty", ((Map<?, ?>) left).get("ret"));
    }

    @Test
    public void newsSubscriptionIsListedOpenedAndDeleted() throws Exception {
        long ann = account("ann", "pw1234");
        // The alert matches the first news item by type and place only, so its news list is
        // expected to show one row, not two.
        collections("\"newsalert\":[{\"owner\":\"" + ann + "\",\"type\":\"政策快讯\",\"place\":\"中央\"}],\"news\":[{\"title\":\"中央人才政策\","
                + "\"type\":\"政策快讯\",\"place\":\"中央\"},{\"title\":\"省级项目\",\"type\":\"申报快讯\",\"place\":\"省级\"}]");
        login("ann", "pw1234");
        MySubscribePolicyActivity mine = mine();
        ListView subs = subscriptions(mine, SubscribePolicyFragment.class);
        rows(subs, 1);
        openAndDelete(mine, subs, SubscribeNewsListActivity.class, "中央人才政策");
        // The server is asked directly, to check that the deletion reached it and not only the
        // list.
        assertEquals(0, UtilHttpRequest.getINewsResource().FetchNewsAlert(MyApplication.m_szSessionId).execute().body().size());
    }

    @Test
    public void favouritesListTheNewsAndTheReadingsOnTheirOwnTabs() {
        long ann = account("ann", "pw1234");
        // One news item and one reading, each favourited by Ann under its own kind, so each tab
        // should list exactly one.
        collections("\"news\":[{\"id\":\"5001\",\"m_szNewsID\":\"5001\",\"m_szTitle\":\"科技创新券申报通知\",\"m_szType\":\"政策快讯\"}],"
                + "\"news/read\":[{\"id\":\"6001\",\"m_szNewsID\":\"6001\",\"m_szTitle\":\"人才政策解读\",\"m_szType\":\"政策解读\"}],"
                + "\"fav\":[{\"kind\":\"news\",\"relId\":\"5001\",\"owner\":\"" + ann + "\"},"
                + "{\"kind\":\"news/read\",\"relId\":\"6001\",\"owner\":\"" + ann + "\"}]");
        login("ann", "pw1234");
        MyFavouritePolicyActivity favs = Robolectric.buildActivity(MyFavouritePolicyActivity.class).setup().get();
        // Lets pending work finish so the pager's fragments have views before the test reads them.
        idle();
        ViewPager pager = favs.findViewById(R.id.vPager);
        String[] titles = {"科技创新券申报通知", "人才政策解读"};
        for (int tab = 0; tab < 2; tab++) {
            // Tab 0 is expected to show the news and tab 1 the reading, in the order of titles.
            ListView list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list_news);
            rows(list, 1);
            assertEquals(titles[tab], cell(list, 0, R.id.text_name));
        }
    }
}

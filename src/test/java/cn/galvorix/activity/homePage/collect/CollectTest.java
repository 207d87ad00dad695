/*
 * Robolectric tests for the user's collected items: seeding, listing, opening, deleting and
 * paging. Collections are seeded through load, as JSON with single quotes: items under a
 * collection name, plus fav entries that link a kind and relId to the owner id that account
 * returns. reopen builds MyCollectActivity, clicks the tab's row, finds the tab's fragment and
 * hands back its list once rows reports the expected count. opened clicks a row and returns the
 * intent the screen started.
 */
package cn.galvorix.activity.homePage.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.mine.MyCollectNewActivity;
import cn.galvorix.testsupport.AppTest;

/** My collected policies and readings, opened from the policy screen's menu, and 我的收藏 from the mine tab: list, open, delete. */
public class CollectTest extends AppTest {

    /** Two items of the collection, both collected (kind) by a logged-in user, whose list opens on the given tab. */
    private ListView open(String coll, String type, String kind, Class<?> tab) {
        // account returns the new user's id, which each fav entry uses as its owner so that the
        // items count as this user's.
        long me = account("ann", "pw1234");
        // Two items, 5001 and 5002, of the given type; each fav entry links kind and relId to the
        // same owner.
        String json = "{'collections':{'" + coll + "':[{'id':'5001','m_szNewsID':'5001','m_szTitle':'科技创新券申报通知','m_szType':'" + type
                + "'},{'id':'5002','m_szNewsID':'5002','m_szTitle':'人才引进补贴办法','m_szType':'" + type + "'}],'fav':[{'kind':'" + kind
                + "','relId':'5001','owner':'" + me + "'},{'kind':'" + kind + "','relId':'5002','owner':'" + me + "'}]}}";
        load(json);
        login("ann", "pw1234");
        // Both seeded items must be listed.
        return reopen(tab, 2);
    }

    private ListView reopen(Class<?> tab, int rows) {
        MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class, new Intent(app, MyCollectActivity.class)).setup().get();
        // The news fragment's tab is layout_ordering; any other tab class clicks layout_need.
        screen.findViewById(tab == NewsFavoriteListFragment.class ? R.id.layout_ordering : R.id.layout_need).performClick();
        // The fragment is found by class among those the manager holds; null is returned if none
        // matches.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ListView list = (ListView) f.getView().findViewById(R.id.list_news);
                rows(list, rows);
                return list;
            }
        }
        return null;
    }

    private static Intent opened(ListView list, int row) {
        list.performItemClick(null, row, 0);
        // The list's context is the MyCollectActivity that holds the fragment, so its started
        // intent is read from there.
        return shadowOf((MyCollectActivity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void policyFavouritedFromItsDetailIsListedOpenedAndDeletedInMyFavourites() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        load("{'collections':{'news':[{'id':'5001','title':'科技创新券申报通知','content':'申报时间为三月'}]}}");
        // The detail opens news 5001 with type 政策快讯.
        final NewsViewActivity detail = open(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("newsid", "5001")
                .putExtra("type", "政策快讯"));
        waitText(detail, R.id.text_news, "科技创新券申报通知");
        // This image toggles the collection; the test waits until the result intent reports
        // isCollection as true.
        detail.findViewById(R.id.m_right2image).performClick();
        waitUntil(() -> shadowOf(detail).getResultIntent().getBooleanExtra("isCollection", false));
        final MyCollectNewActivity favs = open(MyCollectNewActivity.class);
        final ListView list = favs.findViewById(R.id.list_collect);
        waitUntil(() -> rows(list) == 1);
        // Row views are taken at the header count, which is the first data row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The category shows 双创政策 for this item, and the title matches the seeded news.
        assertEquals("双创政策", text(row, R.id.text_category));
        assertEquals("科技创新券申报通知", text(row, R.id.text_meeting_title));
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = next(favs);
        assertEquals(NewsViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5001", open.getStringExtra("newsid"));
        // Edit mode must be on for the row's delete checkbox to count.
        click(favs, R.id.base_text_right1); // 编辑
        ((CheckBox) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.cb_delete)).setChecked(true);
        click(favs, R.id.text_delete);
        confirm();
        // After the confirm, the toast and an empty list show the delete went through.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 0);
    }

    @Test
    public void collectedPolicyIsListedOpensAndIsDeletedFromItsRow() {
        // Policies open on the news tab, and row 0 is 5001.
        ListView list = open("news", "政策快讯", "news", NewsFavoriteListFragment.class);
        Intent open = opened(list, 0);
        // A policy opened from the collection goes to NewsHistoryViewActivity with its newsid.
        assertEquals(NewsHistoryViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5001", open.getStringExtra("newsid"));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.img_more).performClick();
        // The row's collect action in the more menu removes the item at once.
        row.findViewById(R.id.text_collect).performClick();
        rows(list, 1);
        // Opening the screen again still lists one item, so the removal was saved.
        reopen(NewsFavoriteListFragment.class, 1);
    }

    @Test
    public void readingsAreListedOpenAndAChosenOneIsDeleted() {
        ListView list = open("news/read", "政策解读", "news/read", NewsFavoriteInterpretListFragment.class);
        // Row 1 is the second reading, 5002, which opens in NewsInterpretationViewActivity.
        Intent open = opened(list, 1);
        assertEquals(NewsInterpretationViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5002", open.getStringExtra("newsid"));
        // The title's delete shows the check boxes; the chosen one goes, on the server too.
        ((MyCollectActivity) list.getContext()).action_Right1Image(null);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_delete)).setChecked(true);
        ((View) list.getParent()).findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One reading is left, both in this list and after reopening.
        rows(list, 1);
        reopen(NewsFavoriteInterpretListFragment.class, 1);
    }

    /** Ten collected policies: after one is deleted from its row, loading more still brings the tenth. */
    @Test
    public void deletingACollectedPolicySkipsNoneOnTheNextPage() {
        // Ten policies, 5001 to 5010, all collected by this user.
        long me = account("ann", "pw1234");
        StringBuilder news = new StringBuilder(), fav = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            String id = String.valueOf(5000 + i);
            news.append(i > 1 ? "," : "").append("{'id':'" + id + "','m_szNewsID':'" + id + "','m_szTitle':'政策" + i + "','m_szType':'政策快讯'}");
            fav.append(i > 1 ? "," : "").append("{'kind':'news','relId':'" + id + "','owner':'" + me + "'}");
        }
        load("{'collections':{'news':[" + news + "],'fav':[" + fav + "]}}");
        login("ann", "pw1234");
        // The first load lists nine of the ten.
        ListView list = reopen(NewsFavoriteListFragment.class, 9);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.img_more).performClick();
        row.findViewById(R.id.text_collect).performClick();
        // Deleting one leaves eight shown and two not yet loaded.
        rows(list, 8);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        rows(list, 9);
    }

    /** A collected policy that is gone from the server: back leaves its detail. */
    @Test
    public void goneCollectedPolicyIsLeftByBack() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        // 5999 was never seeded, so the detail opens on a policy the server does not have.
        final NewsHistoryViewActivity detail = open(NewsHistoryViewActivity.class, new Intent(app, NewsHistoryViewActivity.class)
                .putExtra("newsid", "5999").putExtra("typemark", "favorite"));
        // The screen must be shown before back is pressed.
        waitUntil(() -> shown(detail));
        click(detail, R.id.text_back);
        assertTrue(detail.isFinishing());
    }
}

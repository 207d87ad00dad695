/*
 * Robolectric tests of the "my services" screens, covering consultations, the sent-consultation
 * list, orders taken and need applications. Each test creates accounts, seeds server collections
 * as JSON when needed, and logs in before opening its first screen by Intent. It then clicks views
 * and checks the next started activity, list row counts, toasts or view text. waitRows, tab and
 * confirmed find the lists and wait for their asynchronous loads before any assertion reads them.
 * ServerOrderTest.rows and rowCount count data rows only, leaving out header and footer views.
 */
package cn.galvorix.activity.homePage.server;

import static cn.galvorix.activity.homePage.server.ServerOrderTest.rowCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** My services: consultations sent to my agency, and the applications to my need (accept one). */
public class MyServerTest extends AppTest {

    /**
     * Waits until the screen's list shows exactly n data rows. ServerOrderTest.rows returns -1
     * while the screen has no list view, so a wait for 0 is not met before the list exists.
     */
    private static void waitRows(Activity a, int n) {
        waitUntil(() -> ServerOrderTest.rows(a) == n);
    }

    @Test
    public void sixRowsShowAndOpenTheirScreens() {
        account("acme", "pw", "isAgency", "ok");
        login("acme", "pw");
        MyServerActivity my = open(MyServerActivity.class, new Intent(app, MyServerActivity.class));
        // These three arrays run in parallel. Index i pairs a row's view id, the label its first
        // child must show, and the activity a click on that row must start, so adding a row means
        // extending all three at the same index.
        int[] rows = {R.id.layout_msg, R.id.layout_server_no, R.id.layout_server_order, R.id.layout_server, R.id.layout_collect,
                R.id.layout_user_need};
        String[] words = {"消息", "服务定制单", "服务购买订单", "服务接单", "收藏", "个性需求"};
        Class<?>[] screens = {MyServerMessageListActivity.class, MyServerIssueListActivity.class, MyServerOrderBuyActivity.class,
                MyServerOrderReceiveActivity.class, MyServerCollectActivity.class, MyServerSendMsgListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = (ViewGroup) my.findViewById(rows[i]);
            // The row must be both shown and laid out with a non-zero height, so a row that is
            // present but collapsed fails with its label as the message.
            assertTrue(words[i], row.isShown() && row.getHeight() > 0);
            assertEquals(words[i], ((TextView) row.getChildAt(0)).getText().toString());
            row.performClick();
            assertEquals(screens[i].getName(), next(my).getComponent().getClassName());
        }
    }

    @Test
    public void consultationsOpenFromMyServer() {
        // Only one of the two seeded bulletins is expected as a row below. The first is a type-0
        // consultation sent by the other account to the agency. The second is type 1 and has no
        // sender or addressee.
        long acme = account("acme", "pw", "isAgency", "ok", "limit", "5000", "daylLimit", "20000");
        long bob = account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        // The time field is the current epoch in seconds (milliseconds divided by 1000), which is
        // why the listed date must be today's.
        load("{\"collections\":{\"bulletin\":[{\"owner\":\"" + acme + "\",\"touid\":\"" + acme
                + "\",\"fromuid\":\"" + bob + "\",\"type\":\"0\",\"title\":\"Price?\",\"msg\":\"How much?\",\"time\":\"" + System.currentTimeMillis() / 1000 + "\"},"
                + "{\"owner\":\"" + acme + "\",\"type\":\"1\",\"msg\":\"friend request\"}]}}");
        login("acme", "pw");
        MyServerActivity my = open(MyServerActivity.class, new Intent(app, MyServerActivity.class));
        my.findViewById(R.id.layout_msg).performClick();
        Intent i = next(my);
        assertEquals(MyServerMessageListActivity.class.getName(), i.getComponent().getClassName());
        MyServerMessageListActivity msgs = open(MyServerMessageListActivity.class, i);
        waitRows(msgs, 1);
        // sent today: shown with today's date
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Only the date prefix is compared, so the cell may carry a time of day after it. The date
        // is formatted in the JVM's default time zone.
        assertTrue(cell((ListView) msgs.findViewById(R.id.list_view), 0, R.id.text_time).startsWith(today));
    }

    /** Twelve consultations sent: the first page shows ten, loading more adds the last two once. */
    @Test
    public void sentConsultationsLoadTheNextPage() {
        long bob = account("bob", "pw");
        StringBuilder b = new StringBuilder();
        // A separator is prepended only when i > 1, so the twelve entries (titles Q1 to Q12) get
        // eleven commas and form a valid JSON array.
        for (int i = 1; i <= 12; i++) {
            b.append(i > 1 ? "," : "").append("{\"owner\":\"7\",\"fromuid\":\"" + bob + "\",\"type\":\"0\",\"title\":\"Q" + i + "\"}");
        }
        load("{\"collections\":{\"bulletin\":[" + b + "]}}");
        login("bob", "pw");
        MyServerSendMsgListActivity sent = open(MyServerSendMsgListActivity.class, new Intent(app, MyServerSendMsgListActivity.class));
        ListView l = (ListView) sent.findViewById(R.id.list_view);
        // The wait accepts a first page of at least ten rows, and its size is captured so that the
        // next wait can detect growth.
        waitUntil(() -> rowCount(l) >= 10);
        int first = rowCount(l);
        // The last adapter position is taken as the footer, which rowCount leaves out; its first
        // child is the control that loads the next page.
        View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        ((ViewGroup) footer).getChildAt(0).performClick();
        waitUntil(() -> rowCount(l) > first);
        // Exactly twelve rows means ten plus the remaining two, so a second page that repeated
        // rows would fail here.
        assertEquals(12, rowCount(l));
    }

    @Test
    public void needOwnerAcceptsAnApplication() {
        long bob = account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        // One application, id 401, to need 301, in status submit, whose demand user is the
        // logged-in account.
        load("{\"collections\":{\"fwtorderDemand\":[{\"id\":\"401\",\"demanduserid\":\"" + bob
                + "\",\"demandid\":\"301\",\"demandName\":\"Need a logo\",\"agencyname\":\"Acme\",\"status\":\"submit\"}]}}");
        login("bob", "pw");
        MyServerOrderActivity orders = open(MyServerOrderActivity.class,
                new Intent(app, MyServerOrderActivity.class).putExtra("type", "4"));
        waitRows(orders, 1);
        ListView l = (ListView) orders.findViewById(R.id.list_view);
        // getChildAt counts header views too, so the first data row sits right after them.
        View row = l.getChildAt(l.getHeaderViewsCount());
        // image_more is tapped first so that the row's actions are shown, then text_tip accepts
        // the application.
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(R.id.text_tip).performClick();
        waitRows(orders, 0);

        // the accepted application is now under "in progress"
        Intent again = new Intent(app, MyServerOrderActivity.class).putExtra("type", "4").putExtra("index", "2");
        MyServerOrderActivity deal = open(MyServerOrderActivity.class, again);
        assertEquals(1, ((android.support.v4.view.ViewPager) deal.findViewById(R.id.m_viewpager)).getCurrentItem());
    }

    /**
     * Returns the list of the first fragment whose arguments carry this level and whose view has
     * been created, or null when none matches. Fragments without a view are skipped, so a tab not
     * yet created is not returned.
     */
    private static ListView tab(FragmentActivity a, String level) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (level.equals(f.getArguments().getString("level")) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /**
     * Expects exactly one row, opens its action menu, taps the given action and confirms the
     * latest alert dialog with its positive button. idle() is called after the confirm, then the
     * list must become empty.
     */
    private static void confirmed(ListView l, int button) {
        waitUntil(() -> rowCount(l) == 1);
        View row = l.getChildAt(l.getHeaderViewsCount());
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> rowCount(l) == 0);
    }

    @Test
    public void agencyCompletesItsOrderAndRefusesAnApplication() {
        long bob = account("bob", "pw");
        long acme = account("acme", "pw", "isAgency", "ok");
        // Record 401 is owned by the agency and is in status deal. Record 402 is owned by the
        // other account, names the agency as its demand user and is in status submit.
        load("{\"collections\":{\"fwtorderDemand\":[{\"id\":\"401\",\"owner\":\"" + acme + "\",\"demanduserid\":\""
                + bob + "\",\"status\":\"deal\"},{\"id\":\"402\",\"owner\":\"" + bob + "\",\"demanduserid\":\"" + acme + "\",\"status\":\"submit\"}]}}");
        login("acme", "pw");
        Intent i = new Intent(app, MyServerOrderActivity.class).putExtra("type", "3");
        // Index "2" opens the level-2 tab; completing its single order with text_work empties that
        // tab.
        confirmed(tab(open(MyServerOrderActivity.class, new Intent(i).putExtra("index", "2")), "2"), R.id.text_work);
        // The completed order must then appear on the level-3 tab, opened from a fresh copy of the
        // same intent.
        ListView done = tab(open(MyServerOrderActivity.class, new Intent(i).putExtra("index", "3")), "3");
        waitUntil(() -> rowCount(done) == 1);

        // Overriding type to "4" on a copy of the intent switches to the application lists. Level
        // 1 there holds the submitted application 402, which the same text_work action removes.
        confirmed(tab(open(MyServerOrderActivity.class, new Intent(i).putExtra("type", "4")), "1"), R.id.text_work);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedOrderDetailFromOtherOrders() {
        long bob = account("bob", "pw");
        long acme = account("acme", "pw", "isAgency", "ok");
        // An order placed by the other account with the agency as agencyUserId. Its order status
        // and pay status are both "2" and its comment status is "0"; these fix the state text
        // checked below.
        load("{\"collections\":{\"sysOrder\":[{\"owner\":\"" + bob + "\",\"agencyUserId\":\"" + acme
                + "\",\"order_No\":\"N1\",\"orderStatus\":\"2\",\"payStatus\":\"2\",\"commentStatus\":\"0\"}]}}");
        login("acme", "pw");
        MyServerOrderOtherActivity other = open(MyServerOrderOtherActivity.class, new Intent(app, MyServerOrderOtherActivity.class));
        other.findViewById(R.id.layout_server).performClick();
        MyServerOrderReceiveActivity got = open(MyServerOrderReceiveActivity.class, next(other));
        ListView l = tab(got, "1");
        waitUntil(() -> rowCount(l) == 1);
        // Item positions include headers, so the header count is the position of the first data
        // row.
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        MyServerReceiveOrderDetailActivity d = open(MyServerReceiveOrderDetailActivity.class, next(got));
        assertEquals("订单号：N1", ((TextView) d.findViewById(R.id.text_number)).getText().toString());
        assertEquals("等待买家确认", ((TextView) d.findViewById(R.id.text_state)).getText().toString());
    }
}

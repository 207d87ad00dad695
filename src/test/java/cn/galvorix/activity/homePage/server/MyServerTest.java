package cn.galvorix.activity.homePage.server;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** My services: consultations sent to my agency, and the applications to my need (accept one). */
public class MyServerTest extends AppTest {

    private static void waitRows(Activity a, int n) {
        waitUntil(() -> ServerOrderTest.rows(a) == n);
    }

    @Test
    public void consultationsOpenFromMyServer() {
        long acme = account("acme", "pw", "isAgency", "ok", "limit", "5000", "daylLimit", "20000");
        long bob = account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        ServerOrderTest.data("{\"collections\":{\"bulletin\":[{\"owner\":\"" + acme + "\",\"touid\":\"" + acme
                + "\",\"fromuid\":\"" + bob + "\",\"type\":\"0\",\"title\":\"Price?\",\"msg\":\"How much?\",\"time\":\"0\"},"
                + "{\"owner\":\"" + acme + "\",\"type\":\"1\",\"msg\":\"friend request\"}]}}");
        login("acme", "pw");
        MyServerActivity my = ServerOrderTest.open(MyServerActivity.class, new Intent(app, MyServerActivity.class));
        my.findViewById(R.id.layout_msg).performClick();
        Intent i = ServerOrderTest.next(my);
        assertEquals(MyServerMessageListActivity.class.getName(), i.getComponent().getClassName());
        MyServerMessageListActivity msgs = ServerOrderTest.open(MyServerMessageListActivity.class, i);
        waitRows(msgs, 1);
    }

    @Test
    public void needOwnerAcceptsAnApplication() {
        long bob = account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        ServerOrderTest.data("{\"collections\":{\"fwtorderDemand\":[{\"id\":\"401\",\"demanduserid\":\"" + bob
                + "\",\"demandid\":\"301\",\"demandName\":\"Need a logo\",\"agencyname\":\"Acme\",\"status\":\"submit\"}]}}");
        login("bob", "pw");
        MyServerOrderActivity orders = ServerOrderTest.open(MyServerOrderActivity.class,
                new Intent(app, MyServerOrderActivity.class).putExtra("type", "4"));
        waitRows(orders, 1);
        ListView l = (ListView) orders.findViewById(R.id.list_view);
        View row = l.getChildAt(l.getHeaderViewsCount());
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(R.id.text_tip).performClick();
        waitRows(orders, 0);

        // the accepted application is now under "in progress"
        Intent again = new Intent(app, MyServerOrderActivity.class).putExtra("type", "4").putExtra("index", "2");
        MyServerOrderActivity deal = ServerOrderTest.open(MyServerOrderActivity.class, again);
        assertEquals(1, ((android.support.v4.view.ViewPager) deal.findViewById(R.id.m_viewpager)).getCurrentItem());
    }
}

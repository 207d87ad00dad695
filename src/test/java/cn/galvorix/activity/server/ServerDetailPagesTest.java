package cn.galvorix.activity.server;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.server.ServerOrderTest;
import cn.galvorix.activity.homePage.server.ServerOrgActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.testsupport.AppTest;

/** Organisation detail pages: guests are sent to login, a logged-in user favourites; the org's services. */
public class ServerDetailPagesTest extends AppTest {

    private long org() {
        long agency = account("acme", "pw", "isAgency", "ok", "limit", "5000", "daylLimit", "20000");
        account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        ServerOrderTest.data("{\"collections\":{\"fwagency\":[{\"id\":\"201\",\"uid\":\"201\",\"agencyname\":\"Acme Co\","
                + "\"industry\":\"Design\",\"userid\":\"" + agency + "\",\"brief\":\"We draw\"}],"
                + "\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\",\"price\":\"100\",\"agencyid\":\"201\","
                + "\"publishtype\":\"pass\"}]}}");
        return agency;
    }

    private static void waitText(android.app.Activity a, int id, String text) {
        waitUntil(() -> a.findViewById(id) != null && text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    @Test
    public void guestGoesToLoginThenFavourites() {
        org();
        QYDetailActivity qy = ServerOrderTest.open(QYDetailActivity.class,
                new Intent(app, QYDetailActivity.class).putExtra("uid", "201"));
        waitText(qy, R.id.tv_name, "Acme Co");
        waitText(qy, R.id.tv_1, "Design");
        qy.findViewById(R.id.ll_store).performClick();
        assertEquals(LoginActvity.class.getName(), ServerOrderTest.next(qy).getComponent().getClassName());

        login("bob", "pw");
        qy.findViewById(R.id.ll_store).performClick();
        waitText(qy, R.id.tv_store, "已收藏");
        qy.findViewById(R.id.ll_store).performClick();
        waitText(qy, R.id.tv_store, "收藏");
    }

    @Test
    public void orgDetailShowsNameAndServices() {
        org();
        ServerOrgActivity o = ServerOrderTest.open(ServerOrgActivity.class,
                new Intent(app, ServerOrgActivity.class).putExtra("uid", "201"));
        waitUntil(() -> ((TextView) o.findViewById(R.id.text_orgname)).getText().toString().equals("Acme Co") && ServerOrderTest.rows(o) == 1);
    }

    @Test
    public void tabOpensItsSections() {
        ServerNewActivity tab = ServerOrderTest.open(ServerNewActivity.class, new Intent(app, ServerNewActivity.class));
        android.widget.GridView g = (android.widget.GridView) tab.findViewById(R.id.gridview1);
        g.performItemClick(null, 0, 0);
        assertEquals(cn.galvorix.activity.homePage.policy.PolicyActivity.class.getName(),
                ServerOrderTest.next(tab).getComponent().getClassName());
    }
}

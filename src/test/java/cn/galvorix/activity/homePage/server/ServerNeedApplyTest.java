/*
 * Tests applying for a user's service need as an agency and as an ordinary account. need creates
 * an owner account and an agency account, loads one need owned by the owner, logs in the given
 * account, and opens the need's detail screen from an entity built from a packet that holds only
 * the uid. The agency path confirms two dialogs in order and follows the started intent to its
 * need orders, which must then show one row; the other path gets a toast.
 */
package cn.galvorix.activity.homePage.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.cmdpacket.CmdPacket;

/** An agency applies for a user's need; the application shows in its need orders (MyServerOrderActivity). */
public class ServerNeedApplyTest extends AppTest {

    private ServerNeedDetailActivity need(String who) {
        long owner = account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        // Only this account has the agency flag set, so only it may apply.
        account("acme", "pw", "isAgency", "ok", "limit", "5000", "daylLimit", "20000");
        load("{\"collections\":{\"fwtdemand\":[{\"id\":\"301\",\"uid\":\"301\",\"demandid\":\"301\","
                + "\"title\":\"Need a logo\",\"enterprisename\":\"Bob Ltd\",\"kind1\":\"Design\",\"userid\":\"" + owner + "\"}]}}");
        login(who, "pw");
        // The entity carries only the uid; the detail screen loads the rest, which is why it waits
        // for the requestor name.
        CmdPacket p = new CmdPacket();
        p.PutAttrib("uid", "301");
        ServerNeedListEntity item = new ServerNeedListEntity(p);
        ServerNeedDetailActivity d = open(ServerNeedDetailActivity.class,
                new Intent(app, ServerNeedDetailActivity.class).putExtra("item", item));
        waitUntil(() -> "Bob Ltd".equals(((TextView) d.findViewById(R.id.text_requestor)).getText().toString()));
        return d;
    }

    @Test
    public void agencyAppliesAndSeesItInItsNeedOrders() {
        ServerNeedDetailActivity d = need("acme");
        d.findViewById(R.id.layout_supply).performClick();
        // Keeps the confirm dialog so the test can tell when a new dialog replaces it.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm();
        // Waits for the success dialog that the application produces after the confirm.
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != ask);
        assertEquals("申请成功，请到我的服务通-我申请的需求订单中查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        Intent i = next(d);
        assertEquals(MyServerOrderActivity.class.getName(), i.getComponent().getClassName());
        // The orders screen is opened with type "3", and the new application must show there as
        // one row.
        assertEquals("3", i.getStringExtra("type"));

        MyServerOrderActivity orders = open(MyServerOrderActivity.class, i);
        waitUntil(() -> ServerOrderTest.rows(orders) == 1);
    }

    @Test
    public void onlyAgenciesMayApply() {
        // The need's owner is not an agency, so the tap only shows a toast.
        need("bob").findViewById(R.id.layout_supply).performClick();
        assertEquals("您不是服务机构，不能申请该需求", ShadowToast.getTextOfLatestToast());
    }
}

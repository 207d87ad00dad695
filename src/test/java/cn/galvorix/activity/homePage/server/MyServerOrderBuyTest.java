/*
 * Tests the bought-orders screens: cancelling, confirming and evaluating orders, the pay screen
 * after a refused charge and after an empty wallet reply, commenting only once, and the orders
 * adapter leaving EventBus when the screen is destroyed. orders seeds sysOrder records for a new
 * account, logs in and walks from MyServerActivity to MyServerOrderBuyActivity, keeping that
 * screen in buy for later steps. find and row locate an order's row by its displayed state text,
 * and press acts on it through a confirmed dialog.
 */
package cn.galvorix.activity.homePage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.Cmd;

/** My bought orders: cancel, confirm, evaluate. */
public class MyServerOrderBuyTest extends AppTest {
    /**
     * Set by orders and read afterwards by tests that need the screen, to destroy it or to take
     * the Intent it started.
     */
    private MyServerOrderBuyActivity buy;

    /**
     * Each status is two characters, the first becoming orderStatus and the second payStatus: "35"
     * gives 3 and 5, and commentStatus is always 0. Records are joined with a leading comma that
     * substring(1) strips, so an empty statuses list throws there, as does a status shorter than
     * two characters at charAt.
     */
    private ListView orders(String... statuses) {
        long bob = account("bob", "pw");
        String s = "";
        for (String st : statuses) {
            s += ",{\"owner\":\"" + bob + "\",\"orderStatus\":\"" + st.charAt(0) + "\",\"payStatus\":\"" + st.charAt(1) + "\",\"commentStatus\":\"0\"}";
        }
        load("{\"collections\":{\"sysOrder\":[" + s.substring(1) + "]}}");
        login("bob", "pw");
        MyServerActivity my = open(MyServerActivity.class, new Intent(app, MyServerActivity.class));
        my.findViewById(R.id.layout_server_order).performClick();
        buy = open(MyServerOrderBuyActivity.class, next(my));
        // The list of the first fragment in m_listFragment.
        return (ListView) buy.m_listFragment.get(0).getView().findViewById(R.id.list_view);
    }

    private static View row(ListView l, String state) {
        waitUntil(() -> find(l, state) != null);
        return find(l, state);
    }

    /**
     * Builds each position afresh from the list's adapter and returns the first view whose
     * text_state equals state, or null; views with no text_state are skipped.
     */
    static View find(ListView l, String state) {
        for (int i = 0; i < l.getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            TextView t = (TextView) v.findViewById(R.id.text_state);
            if (t != null && state.equals(t.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Taps the button on the row in that state, presses the positive button of the latest alert
     * dialog, then waits for the expected toast.
     */
    private static void press(ListView l, String state, int button, String toast) {
        row(l, state).findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelUnpaidAndConfirmPaidOrder() {
        // Status 11 is looked for as 待付款 and 22 as 待确认服务.
        ListView l = orders("11", "22");
        press(l, "待付款", R.id.text_cancle, "取消成功");
        press(l, "待确认服务", R.id.text_pay, "确认成功");
        row(l, "订单成功"); // confirmed and paid out: the order moves on to its evaluation
    }

    /** Closing the orders screen lets go of its list adapter. */
    @Test
    public void closedOrdersScreenLeavesTheEventBus() {
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is taken out
        // before its EventBus registration is checked.
        Object adapter = ((HeaderViewListAdapter) orders("11").getAdapter()).getWrappedAdapter();
        // Runs the screen's destroy callback directly through the instrumentation.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(buy);
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }

    /** The server refuses the charge (a "ret" reply, here for an order it no longer has): the pay button is usable again. */
    @Test
    public void refusedChargeLeavesPayButtonUsable() {
        ServerListEntity order = new ServerListEntity();
        order.order_No = "N404";
        account("bob", "pw");
        login("bob", "pw");
        MyServerPayTypeActivity pay = open(MyServerPayTypeActivity.class, new Intent(app, MyServerPayTypeActivity.class).putExtra("item", order));
        // Waiting for the 0.00 balance makes sure the wallet reply is in before paying; N404 has
        // no order on the server.
        waitText(pay, R.id.text_balance, "0.00");
        pay.findViewById(R.id.btn_pay).performClick();
        // The button counts as usable again once isClickable is true.
        waitUntil(() -> pay.findViewById(R.id.btn_pay).isClickable());
    }

    /** The wallet answers an empty list: the pay screen leaves its loading view all the same. */
    @Test
    public void emptyWalletShowsThePayScreen() throws Exception {
        // Routes the money endpoint, under the path of Cmd.HttpUrl, to a handler that answers 200
        // with the body [] and its byte length.
        server.route(new java.net.URL(Cmd.HttpUrl).getPath() + "v1/money", ex -> {
            byte[] reply = "[]".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        ServerListEntity order = new ServerListEntity();
        order.order_No = "N404";
        account("bob", "pw");
        login("bob", "pw");
        MyServerPayTypeActivity pay = open(MyServerPayTypeActivity.class, new Intent(app, MyServerPayTypeActivity.class).putExtra("item", order));
        waitUntil(() -> shown(pay));
    }

    @Test
    public void evaluateFinishedOrder() {
        ListView l = orders("35");
        // Status 35 is looked for as 订单成功, and that row's text_pay button starts the evaluation
        // screen.
        row(l, "订单成功").findViewById(R.id.text_pay).performClick();
        Intent i = next(buy);
        EvaluateServerActivity e = open(EvaluateServerActivity.class, i);
        // Submitting with both comments empty is refused first.
        e.findViewById(R.id.layout_submit).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.edit_server_comment)).setText("Quick");
        ((EditText) e.findViewById(R.id.edit_platform_comment)).setText("Easy");
        e.findViewById(R.id.layout_submit).performClick();
        waitUntil(() -> e.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A second screen opened from the same Intent submits again and is refused as already
        // commented.
        EvaluateServerActivity twice = open(EvaluateServerActivity.class, i);
        ((EditText) twice.findViewById(R.id.edit_server_comment)).setText("Again");
        ((EditText) twice.findViewById(R.id.edit_platform_comment)).setText("Again");
        twice.findViewById(R.id.layout_submit).performClick();
        waitUntil(() -> "您已评论，不能再次评论".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentAnOrderOnlyOnce() {
        ServerListEntity order = new ServerListEntity();
        order.base_Id = "501";
        order.product_Name = "Logo design";
        account("bob", "pw");
        login("bob", "pw");
        Intent i = new Intent(app, MyServerCommetActivity.class).putExtra("item", order);
        MyServerCommetActivity c = open(MyServerCommetActivity.class, i);
        // Submitting without a star level is refused; m_s1 then picks one.
        c.findViewById(R.id.text_submit).performClick();
        assertEquals("请选择评价等级", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.m_s1).performClick();
        ((EditText) c.findViewById(R.id.edit_content)).setText("Quick and neat");
        c.findViewById(R.id.text_submit).performClick();
        waitUntil(() -> c.isFinishing());
        // The same order reopened with another level and text is refused the second time.
        MyServerCommetActivity again = open(MyServerCommetActivity.class, i);
        again.findViewById(R.id.m_s2).performClick();
        ((EditText) again.findViewById(R.id.edit_content)).setText("Again");
        again.findViewById(R.id.text_submit).performClick();
        waitUntil(() -> "您已评论，不能再次评论".equals(ShadowToast.getTextOfLatestToast()));
    }
}

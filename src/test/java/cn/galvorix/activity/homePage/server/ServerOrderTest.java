package cn.galvorix.activity.homePage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.testsupport.AppTest;

/** Ordering a service from its detail page: SMS code through the SOAP stand-in, then paying (unpaid). */
public class ServerOrderTest extends AppTest {

    public static void data(String json) {
        server.load(new ByteArrayInputStream(json.getBytes(java.nio.charset.Charset.forName("UTF-8"))));
    }

    /** Agency "acme" offers service 101; buyer "bob" (certified) is logged in. */
    void market() {
        long agency = account("acme", "pw", "isAgency", "ok", "nickname", "Acme", "limit", "5000", "daylLimit", "20000");
        account("bob", "pw", "auth", "1", "mobile", "13800000001", "limit", "5000", "daylLimit", "20000");
        data("{\"collections\":{\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\",\"price\":\"100\","
                + "\"userid\":\"" + agency + "\",\"agencyname\":\"Acme\",\"publishtype\":\"pass\"}]}}");
        login("bob", "pw");
    }

    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /** Rows of the screen's list (R.id.list_view), -1 while it has none. */
    public static int rows(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.list_view);
        return l == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    public static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", i != null);
        return i;
    }

    private ServerDetailActivity detail() {
        ServerListEntity item = new ServerListEntity();
        item.base_Id = "101";
        ServerDetailActivity detail = open(ServerDetailActivity.class,
                new Intent(app, ServerDetailActivity.class).putExtra("item", item));
        waitUntil(() -> "Logo design".equals(((TextView) detail.findViewById(R.id.text_name)).getText().toString()));
        return detail;
    }

    @Test
    public void evaluationsOfAServiceAreListed() {
        market();
        data("{\"collections\":{\"sysOrder\":[{\"id\":\"501\",\"productId\":\"101\",\"amount\":\"10000\"}],"
                + "\"sysOrderComment\":[{\"orderId\":\"501\",\"note\":\"Great\",\"rank1\":\"5\"}]}}");
        ServerDetailActivity detail = detail();
        detail.findViewById(R.id.layout_comment).performClick();
        ServerEvaluationActivity ev = open(ServerEvaluationActivity.class, next(detail));
        waitUntil(() -> rows(ev) == 1);
    }

    @Test
    public void orderWithSmsCodeThenPayStaysUnpaid() {
        market();
        ServerDetailActivity detail = detail();
        detail.findViewById(R.id.layout_order).performClick();
        Intent orderIntent = next(detail);
        assertEquals(ServerOrderDetailActivity.class.getName(), orderIntent.getComponent().getClassName());

        ServerOrderDetailActivity order = open(ServerOrderDetailActivity.class, orderIntent);
        order.findViewById(R.id.text_get_code).performClick();
        waitUntil(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        Matcher m = Pattern.compile("(\\d{4})").matcher(server.smsMessages().get(0));
        assertTrue(m.find());
        ((EditText) order.findViewById(R.id.edit_code)).setText("0000".equals(m.group(1)) ? "1" : "0000");
        order.findViewById(R.id.layout_order).performClick();
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) order.findViewById(R.id.edit_code)).setText(m.group(1));
        order.findViewById(R.id.layout_order).performClick();
        waitUntil(() -> order.isFinishing());
        Intent payIntent = next(order);
        assertEquals(ServerPayTypeActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("100.0", payIntent.getStringExtra("money"));

        ServerPayTypeActivity pay = open(ServerPayTypeActivity.class, payIntent);
        pay.findViewById(R.id.layout_alipay).performClick();
        ((TextView) pay.findViewById(R.id.text_balance)).setText("0.00");
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> pay.findViewById(R.id.btn_pay).isClickable() || !ShadowToast.getTextOfLatestToast().equals(""));
        assertFalse(pay.isFinishing());
    }
}

/*
 * Checks the base screens and the finance tabs against data given to load: each list must show
 * exactly one row, and tapping it must start the expected detail activity with the item's id in
 * the intent. opens waits for that single row, clicks it, and returns the intent that Robolectric
 * recorded. shows waits until a text view holds the expected string. The detail helper takes the
 * finance tabs through the same steps, building AllTypeActivity on a given tab, and then builds
 * the opened detail screen from the recorded intent.
 */
package cn.galvorix.activity.homePage.jidi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.AllTypeActivity;
import cn.galvorix.activity.homePage.jr.JrProductDetailActivity;
import cn.galvorix.activity.homePage.jr.XMFinancingActivity;
import cn.galvorix.activity.server.detail.JDDTDetailActivity;
import cn.galvorix.activity.server.detail.JDKJDetailActivity;
import cn.galvorix.testsupport.AppTest;

/** The bases list from the home grid, a base's detail pages, and the finance products and needs. */
public class JiDiTest extends AppTest {

    /** The list holds one row, which opens the detail screen; its intent. */
    private static Intent opens(Activity screen, final ListView list, Class<?> detail) {
        // Footer views are excluded, so the count is data rows only. The click below needs this
        // row to be present.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(detail.getName(), open.getComponent().getClassName());
        return open;
    }

    /**
     * Waits rather than asserting once, because the text is filled in after the data arrives.
     */
    private static void shows(final TextView text, final String value) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text.getText().toString());
            }
        });
    }

    @Test
    public void basesAreListedAndOpen() {
        load("{'collections':{'base':[{'base_Id':'b1','baseName':'创业孵化基地','baseType':'孵化器'}]}}");
        // setup() runs the activity through create, start and resume, which starts its data load.
        JiDiActivity screen = Robolectric.buildActivity(JiDiActivity.class, new Intent(app, JiDiActivity.class)).setup().get();
        Intent open = opens(screen, (ListView) screen.findViewById(R.id.list_view), JiDiDetailActivity.class);
        assertEquals("b1", open.getStringExtra("base_Id"));
        assertEquals("创业孵化基地", open.getStringExtra("baseName"));
    }

    @Test
    public void baseDetailShowsItsIntroItsOwnNewsAndSpaces() {
        // Two articles are given, one for b1 and one for b2; the detail of b1 must list only a1,
        // which is why opens can require exactly one row.
        load("{'collections':{'base/Introduction':[{'baseId':'b1','baseName':'创业孵化基地','contents':'园区简介'}],"
                + "'base/article':[{'base_Id':'a1','title':'入驻通知','doubleGenBase':'b1'},{'base_Id':'a2','title':'他处通知','doubleGenBase':'b2'}],"
                + "'base/space':[{'base_Id':'s1','title':'A座201','chargeType':'月租','doubleGenBase':'b1'}]}}");
        Intent intent = new Intent(app, JiDiDetailActivity.class).putExtra("base_Id", "b1").putExtra("baseName", "创业孵化基地");
        JiDiDetailActivity screen = Robolectric.buildActivity(JiDiDetailActivity.class, intent).setup().get();
        // Page 0 is the intro page, page 1 the base's news and page 2 its spaces.
        shows((TextView) page(screen, 0).findViewById(R.id.text_name), "创业孵化基地");
        ListView news = (ListView) page(screen, 1).findViewById(R.id.list_view);
        assertEquals("a1", opens(screen, news, JDDTDetailActivity.class).getStringExtra("base_Id"));
        ListView spaces = (ListView) page(screen, 2).findViewById(R.id.list_view);
        assertEquals("s1", opens(screen, spaces, JDKJDetailActivity.class).getStringExtra("base_Id"));
    }

    @Test
    public void financeProductsAndFinancingNeedsAreListedAndShowTheirDetail() {
        load("{'collections':{'JrProduct':[{'base_Id':'j1','base_Name':'科技贷','loanLimit':'100万'}],"
                + "'XMFinancing':[{'base_Id':'x1','title':'光伏电站融资','financeStep':'A轮'}]}}");
        // Tab 1 lists the JrProduct items and tab 0 the XMFinancing items.
        detail(1, JrProductDetailActivity.class, "j1", R.id.jr_product_detail_name, "科技贷");
        detail(0, XMFinancingActivity.class, "x1", R.id.xm_financing_name, "光伏电站融资");
    }

    /** The finance page's tab, as the home grid opens it, lists one item, which opens and shows its name. */
    private void detail(int tab, Class<? extends Activity> type, String uid, int nameId, String name) {
        // The extras match the ones the home grid sends: a title plus "which", the index of the
        // tab to show first.
        Intent intent = new Intent(app, AllTypeActivity.class).putExtra("title", "金融服务").putExtra("which", tab);
        Activity all = Robolectric.buildActivity(AllTypeActivity.class, intent).setup().get();
        Intent open = opens(all, (ListView) page(all, tab).findViewById(R.id.list_view), type);
        // The detail screens take the item's base_Id under the key "uid".
        assertEquals(uid, open.getStringExtra("uid"));
        shows((TextView) Robolectric.buildActivity(type, open).setup().get().findViewById(nameId), name);
    }
}

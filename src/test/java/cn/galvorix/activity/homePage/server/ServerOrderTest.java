/*
 * Robolectric tests of the services marketplace: organisation, service and need lists, search,
 * service details, evaluations, and ordering with an SMS code. market() seeds an agency, a
 * certified buyer with a mobile number and one published service, then logs the buyer in. Tests
 * open screens by Intent, drive clicks, popups and item clicks, and wait for asynchronous loads
 * before asserting rows, text, toasts, dialogs or started intents. rows and rowCount count data
 * rows without header and footer views, and MyServerTest reuses both. Data is loaded before the
 * screen that reads it is opened.
 */
package cn.galvorix.activity.homePage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.view.citylist.CityModel;

/** The services marketplace: lists by region, type and sort, search, details; ordering (SMS code, paying stays unpaid). */
public class ServerOrderTest extends AppTest {

    /** Agency "acme" offers service 101; buyer "bob" (certified) is logged in. */
    void market() {
        // The agency's generated id is kept so the service below can point at it through userid.
        long agency = account("acme", "pw", "isAgency", "ok", "nickname", "Acme", "limit", "5000", "daylLimit", "20000");
        // The buyer is the account logged in at the end; its mobile number gives the SMS code in
        // the ordering test a recipient.
        account("bob", "pw", "auth", "1", "mobile", "13800000001", "limit", "5000", "daylLimit", "20000");
        // Service 101 is priced at "100" and marked publishtype pass. detail() and the ordering
        // test rely on its name and price.
        load("{\"collections\":{\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\",\"price\":\"100\","
                + "\"userid\":\"" + agency + "\",\"agencyname\":\"Acme\",\"publishtype\":\"pass\"}]}}");
        login("bob", "pw");
    }

    /** Rows of the screen's list (R.id.list_view), -1 while it has none. */
    public static int rows(Activity a) {
        // The -1 result tells "no list yet" apart from an empty list. For example, a list with one
        // header, ten items and one footer has getCount 12 and gives 10.
        ListView l = (ListView) a.findViewById(R.id.list_view);
        return l == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /**
     * The entity carries only base_Id, so the detail screen has to load the rest itself. The wait
     * on the seeded name makes sure that load has finished before the screen is returned.
     */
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
        // One order of product 101 and one comment on that order. The evaluation list must show
        // exactly that comment.
        load("{\"collections\":{\"sysOrder\":[{\"id\":\"501\",\"productId\":\"101\",\"amount\":\"10000\"}],"
                + "\"sysOrderComment\":[{\"orderId\":\"501\",\"note\":\"Great\",\"rank1\":\"5\"}]}}");
        ServerDetailActivity detail = detail();
        detail.findViewById(R.id.layout_comment).performClick();
        ServerEvaluationActivity ev = open(ServerEvaluationActivity.class, next(detail));
        waitUntil(() -> rows(ev) == 1);
    }

    /** A five-star and a one-star evaluation: the bad tab lists only the one-star one. */
    @Test
    public void ratingTabFiltersTheEvaluations() {
        // market() is not called here; the screen gets the service id directly through its "id"
        // extra. Of the two comments, only the one with rank1 "1" counts as bad.
        load("{\"collections\":{\"sysOrder\":[{\"id\":\"501\",\"productId\":\"101\"},{\"id\":\"502\",\"productId\":\"101\"}],"
                + "\"sysOrderComment\":[{\"orderId\":\"501\",\"note\":\"Great\",\"rank1\":\"5\"},{\"orderId\":\"502\",\"note\":\"Late\",\"rank1\":\"1\"}]}}");
        ServerEvaluationActivity ev = open(ServerEvaluationActivity.class, new Intent(app, ServerEvaluationActivity.class).putExtra("id", "101"));
        // Both evaluations must be listed before the bad tab is tapped, so the drop to one row
        // comes from the filter and not from a partial load.
        waitUntil(() -> rows(ev) == 2);
        ev.findViewById(R.id.text_bad).performClick();
        waitUntil(() -> rows(ev) == 1);
        assertEquals("Late", cell((ListView) ev.findViewById(R.id.list_view), 0, R.id.text_content));
    }

    @Test
    public void orderWithSmsCodeThenPayStaysUnpaid() {
        market();
        ServerDetailActivity detail = detail();
        detail.findViewById(R.id.layout_order).performClick();
        Intent orderIntent = next(detail);
        assertEquals(ServerOrderDetailActivity.class.getName(), orderIntent.getComponent().getClassName());

        ServerOrderDetailActivity order = open(ServerOrderDetailActivity.class, orderIntent);
        // Requesting a code must show the toast saying it was sent. The code itself is then read
        // from the server's recorded SMS messages.
        order.findViewById(R.id.text_get_code).performClick();
        waitUntil(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        threadsEnd(ServerOrderDetailActivity.class);
        // The code is the first run of four digits in the first recorded SMS.
        Matcher m = Pattern.compile("(\\d{4})").matcher(server.smsMessages().get(0));
        assertTrue(m.find());
        ((EditText) order.findViewById(R.id.edit_code)).setText("0000".equals(m.group(1)) ? "1" : "0000");
        order.findViewById(R.id.layout_order).performClick();
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) order.findViewById(R.id.edit_code)).setText(m.group(1));
        order.findViewById(R.id.layout_order).performClick();
        // A correct code closes the order screen and starts the payment screen. The amount "100.0"
        // is the service price "100" shown as a decimal.
        waitUntil(() -> order.isFinishing());
        Intent payIntent = next(order);
        assertEquals(ServerPayTypeActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("100.0", payIntent.getStringExtra("money"));

        ServerPayTypeActivity pay = open(ServerPayTypeActivity.class, payIntent);
        waitText(pay, R.id.text_balance, "0.00"); // a new account's wallet
        // Alipay is chosen. Paying must then show a dialog saying the payment plug-in is not
        // installed.
        pay.findViewById(R.id.layout_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "支付插件未安装".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After that failure the pay button stays clickable and the screen stays open, so the user
        // can try again.
        assertTrue(pay.findViewById(R.id.btn_pay).isClickable());
        assertFalse(pay.isFinishing());
        MyServerActivity my = open(MyServerActivity.class, new Intent(app, MyServerActivity.class));
        my.findViewById(R.id.layout_server_order).performClick();
        MyServerOrderBuyActivity buy = open(MyServerOrderBuyActivity.class, next(my));
        // The first page of the bought-orders pager must list the new order as still to be paid.
        ListView bought = (ListView) buy.m_listFragment.get(0).getView().findViewById(R.id.list_view);
        waitUntil(() -> MyServerOrderBuyTest.find(bought, "待付款") != null); // still to be paid
    }

    /** A closed order screen no longer watches the SMS inbox. */
    @Test
    public void closedOrderScreenStopsWatchingTheSmsInbox() {
        market();
        ServerDetailActivity detail = detail();
        detail.findViewById(R.id.layout_order).performClick();
        // The screen is taken through its whole lifecycle up to destroy, after which no content
        // observer may remain on the SMS URI.
        Robolectric.buildActivity(ServerOrderDetailActivity.class, next(detail)).setup().pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
    }

    /**
     * A JSON fragment: the syscode key and an array holding one top-level kind with an empty
     * parentid. The array is left open, so callers close it with "]" or append more entries first.
     */
    static final String KIND = "\"syscode\":[{\"id\":\"1\",\"name\":\"Design\",\"parentid\":\"\",\"codeId\":\"FWJGLX\"}";

    /**
     * Like rows but for a given list, without the null check.
     */
    static int rowCount(ListView l) {
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /**
     * One JSON object used both as an agency and as a service. kind and kind1 take the id's third
     * character ("202" gives "2", "211" gives "1"), and goodrate and exchange both take rate.
     */
    private static String org(String id, String name, String city, String rate) {
        return "{\"id\":\"" + id + "\",\"agencyname\":\"" + name + "\",\"name\":\"" + name + "\",\"city\":\"" + city + "\",\"kind\":\""
                + id.charAt(2) + "\",\"kind1\":\"" + id.charAt(2) + "\",\"goodrate\":\"" + rate + "\",\"exchange\":\"" + rate + "\",\"spaceCase\":\"Cases of " + name + "\"}";
    }

    /** Picks a row of the popup just opened by the view. */
    private static void pop(Activity a, int view, int row) {
        // Opens the popup from the given view, then clicks the given position of the list inside
        // the latest popup window.
        a.findViewById(view).performClick();
        ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view)).performItemClick(null, row, 0);
    }

    private static String first(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.list_view);
        // The first data row is built from the adapter after the headers, so the name reflects the
        // adapter's order rather than the laid-out children.
        return ((TextView) l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void organisationsAndServicesByRegionTypeAndSort() {
        // Beijing holds Beta (kind 2, rate 9) and Acme (kind 1, rate 5). Guangzhou holds Gamma
        // (kind 1, rate 3), Delta (kind 1, rate 7) and Eta (kind 2, rate 8).
        String beijing = org("202", "Beta", "北京市", "9") + "," + org("211", "Acme", "北京市", "5");
        String guangzhou = org("221", "Gamma", "广州市", "3") + "," + org("231", "Delta", "广州市", "7") + "," + org("242", "Eta", "广州市", "8");
        load("{\"collections\":{" + KIND + "],\"fwagency\":[" + beijing + "," + guangzhou + "],\"fwservice\":[" + beijing + "," + guangzhou + "]}}");
        ServerActivity s = open(ServerActivity.class, new Intent(app, ServerActivity.class));
        LinearLayout orgs = (LinearLayout) s.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_view);
        waitUntil(() -> orgs.getChildCount() == 4); // the located city's two, each with a divider
        GridView kinds = (GridView) s.findViewById(R.id.gridview);
        // Two kinds: an "all" entry plus Design, which is the kind with id 1.
        waitUntil(() -> kinds.getCount() == 2);
        // Picking Design leaves only Acme among the Beijing entries, so there is one organisation
        // and its divider.
        kinds.performItemClick(null, 1, 0);
        waitUntil(() -> orgs.getChildCount() == 2);
        s.findViewById(R.id.base_text_right2).performClick();
        Intent ci = next(s);
        CityListActivity c = open(CityListActivity.class, ci);
        ListView cities = (ListView) c.findViewById(R.id.city_list);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("广州市".equals(((CityModel) cities.getAdapter().getItem(i)).getCityName())) {
                cities.performItemClick(null, i, 0);
            }
        }
        // The city list's result is handed back to the marketplace screen by hand, with the result
        // code and intent that screen set.
        shadowOf(s).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The Design filter stays on after the city changes. Guangzhou's kind-1 entries are Gamma
        // and Delta, each with a divider, which gives four children.
        waitUntil(() -> orgs.getChildCount() == 4);

        s.findViewById(R.id.text_more).performClick();
        ServerSearchOrgListActivity more = open(ServerSearchOrgListActivity.class, next(s));
        // The full list keeps city and kind: Gamma and Delta.
        waitUntil(() -> rows(more) == 2);
        pop(more, R.id.layout_sort, 2); // good rate, high first
        // Sorted by good rate, Delta (7) comes before Gamma (3).
        waitUntil(() -> "Delta".equals(first(more)));

        s.findViewById(R.id.layout_server).performClick();
        s.findViewById(R.id.text_more).performClick();
        ServerSearchServerListActivity services = open(ServerSearchServerListActivity.class, next(s));
        waitUntil(() -> rows(services) == 2);
        pop(services, R.id.layout_type, 0); // all kinds
        // Clearing the kind adds Eta, so all three Guangzhou services are listed.
        waitUntil(() -> rows(services) == 3);
        pop(services, R.id.layout_sort, 4); // deals, most first
        // Sorted by deals, Eta (8) comes before Delta (7) and Gamma (3).
        waitUntil(() -> "Eta".equals(first(services)));
    }

    @Test
    public void startDataKindsAreListedAndOneFiltersTheOrganisations() {
        // The kinds come from the resource file; only the two organisations are loaded inline.
        server.loadResource("standin/server/data.json");
        load("{\"collections\":{\"fwagency\":[{\"id\":\"401\",\"agencyname\":\"IP Co\",\"city\":\"北京市\",\"kind\":\"3001\"},"
                + "{\"id\":\"402\",\"agencyname\":\"Law Co\",\"city\":\"北京市\",\"kind\":\"3002\"}]}}");
        ServerActivity s = open(ServerActivity.class, new Intent(app, ServerActivity.class));
        LinearLayout orgs = (LinearLayout) s.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_view);
        GridView kinds = (GridView) s.findViewById(R.id.gridview);
        waitUntil(() -> kinds.getCount() == 3 && orgs.getChildCount() == 4); // 全部 and the two kinds; two organisations
        kinds.performItemClick(null, 2, 0); // 法律服务
        waitUntil(() -> orgs.getChildCount() == 2);
    }

    @Test
    public void needsByTypeAndKey() {
        // Design (id 1) gets a child kind Logo (id 2). Need 301 is filed under Design/Logo and
        // need 302 under kind1 "3".
        load("{\"collections\":{" + KIND + ",{\"id\":\"2\",\"name\":\"Logo\",\"parentid\":\"1\",\"codeId\":\"FWJGLX\"}],\"fwtdemand\":["
                + "{\"id\":\"301\",\"title\":\"Need a logo\",\"kind1\":\"1\",\"kind2\":\"2\"},{\"id\":\"302\",\"title\":\"Need a site\",\"kind1\":\"3\"}]}}");
        Intent i = new Intent(app, ServerSearchNeedListActivity.class);
        ServerSearchNeedListActivity n = open(ServerSearchNeedListActivity.class, i);
        waitUntil(() -> rows(n) == 2);
        n.findViewById(R.id.layout_type).performClick();
        PopupWindow cold = shadowOf(app).getLatestPopupWindow(); // the kinds arrive after it opened
        waitUntil(() -> ((ListView) cold.getContentView().findViewById(R.id.list_view)).getCount() == 2); // 全部 and Design
        // The first popup is dismissed and the type view is tapped again, so the popup used below
        // is built after the kinds arrived.
        cold.dismiss();
        n.findViewById(R.id.layout_type).performClick();
        View types = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ListView) types.findViewById(R.id.list_view)).performItemClick(null, 1, 0);
        ((ListView) types.findViewById(R.id.list_view_sub)).performItemClick(null, 1, 0);
        waitUntil(() -> rows(n) == 1);
        // A new screen opened with the key "site" must find only "Need a site".
        ServerSearchNeedListActivity found = open(ServerSearchNeedListActivity.class, new Intent(i).putExtra("key", "site"));
        waitUntil(() -> rows(found) == 1);
    }

    /** The organisations' type popup opened before the types arrive: once they do, its first row is still 全部. */
    @Test
    public void coldTypePopupOfOrganisationsStillOffersAllKinds() {
        // Only the kinds are seeded; the popup is opened before they arrive.
        load("{\"collections\":{" + KIND + "]}}");
        ServerSearchOrgListActivity o = open(ServerSearchOrgListActivity.class, new Intent(app, ServerSearchOrgListActivity.class));
        o.findViewById(R.id.layout_type).performClick();
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // The wait is on the popup list's last row reading Design, which shows that the late kinds
        // reached the popup already open.
        waitUntil(() -> "Design".equals(text(types.getAdapter().getView(types.getCount() - 1, null, types), R.id.m_name)));
        types.performItemClick(null, 0, 0);
        assertEquals("全部分类", text(o, R.id.text_type));
    }

    @Test
    public void searchOpensServiceAndOrganisationWithItsCases() {
        market();
        // Agency 201 ("Studio", empty city) and service 102 linked to it through agencyid. The
        // agency's spaceCase text is "Cases of Studio".
        load("{\"collections\":{\"fwagency\":[" + org("201", "Studio", "", "9") + "],\"fwservice\":[{\"id\":\"102\",\"agencyid\":\"201\"}]}}");
        ServerSearchActivity s = open(ServerSearchActivity.class, new Intent(app, ServerSearchActivity.class).putExtra("key", "Logo"));
        ListView l = (ListView) s.findViewById(R.id.expert_search);
        waitUntil(() -> rowCount(l) == 1);
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        ServerDetailActivity d = open(ServerDetailActivity.class, next(s));
        waitUntil(() -> "Logo design".equals(((TextView) d.findViewById(R.id.text_name)).getText().toString()));

        ServerSearchListActivity o = open(ServerSearchListActivity.class, new Intent(app, ServerSearchListActivity.class).putExtra("key", "Stud"));
        ListView ol = (ListView) o.findViewById(R.id.expert_search);
        waitUntil(() -> rowCount(ol) == 1);
        ol.performItemClick(null, ol.getHeaderViewsCount(), 0);
        ServerOrgActivity org = open(ServerOrgActivity.class, next(o));
        // The organisation screen lists its one service, 102.
        waitUntil(() -> rows(org) == 1); // its services
        org.findViewById(R.id.layout_case).performClick();
        idle();
        // After the case tab is tapped, the third fragment's web view must be loaded with HTML
        // that contains the agency's spaceCase text.
        WebView cases = (WebView) org.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.web_brief);
        waitUntil(() -> shadowOf(cases).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(cases).getLastLoadDataWithBaseURL().data.contains("Cases of Studio"));
    }

    @Test
    public void mapDetailOverTheStandIn() {
        open(MapDetailActivity.class, new Intent(app, MapDetailActivity.class).putExtra("address", "东长安街").putExtra("city", "北京市"));
        assertEquals("抱歉，未能定位到位置", ShadowToast.getTextOfLatestToast()); // no place of location.places is at that address
    }
}

/*
 * Robolectric tests of the services tab and the detail pages it opens: organisations,
 * crowdsourcing, crowdfunding, finance organisations, base spaces and news, experts, and the map.
 * Each test loads server records, opens a page with the extras it reads, and waits for the loaded
 * text before it checks visibility, tags, web content or the next started intent. Small helpers
 * open a page with one extra, read the chat target a contact button starts, and read the HTML
 * handed to a WebView. One test routes a failing request on the test server to check the error
 * view.
 */
package cn.galvorix.activity.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.AllTypeActivity;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.InnovativeDetailActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.homePage.server.ServerOrderTest;
import cn.galvorix.activity.homePage.server.ServerOrgActivity;
import cn.galvorix.activity.homePage.server.ServerOrgCaseFragment;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.ExpertDetailActivity;
import cn.galvorix.activity.server.detail.JDDTDetailActivity;
import cn.galvorix.activity.server.detail.JDKJDetailActivity;
import cn.galvorix.activity.server.detail.JRJGDetailActivity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.activity.server.detail.ServerDetailMapActivity;
import cn.galvorix.activity.server.detail.ZBFWDetailActivity;
import cn.galvorix.activity.server.detail.ZCXMDetailActivity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.testsupport.AppTest;

/** The services tab: its sections list the server's items; the detail pages they open, their rules and actions; the map. */
public class ServerDetailPagesTest extends AppTest {

    /**
     * Makes an agency account and a plain user, Bob, then stores agency 201 owned by the agency's
     * account and one approved service, 101, that belongs to that agency.
     */
    private long org() {
        long agency = account("acme", "pw", "isAgency", "ok", "limit", "5000", "daylLimit", "20000");
        account("bob", "pw", "limit", "5000", "daylLimit", "20000");
        load("{\"collections\":{\"fwagency\":[{\"id\":\"201\",\"uid\":\"201\",\"agencyname\":\"Acme Co\","
                + "\"industry\":\"Design\",\"userid\":\"" + agency + "\",\"brief\":\"We draw\"}],"
                + "\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\",\"price\":\"100\",\"agencyid\":\"201\","
                + "\"publishtype\":\"pass\"}]}}");
        return agency;
    }

    @Test
    public void guestGoesToLoginThenFavourites() {
        org();
        QYDetailActivity qy = open(QYDetailActivity.class,
                new Intent(app, QYDetailActivity.class).putExtra("uid", "201"));
        waitText(qy, R.id.tv_name, "Acme Co");
        waitText(qy, R.id.tv_1, "Design");
        // With no one logged in, favouriting starts the login screen instead.
        qy.findViewById(R.id.ll_store).performClick();
        assertEquals(LoginActvity.class.getName(), next(qy).getComponent().getClassName());

        // Once logged in, each click toggles the favourite, and the label follows the server's
        // answer.
        login("bob", "pw");
        qy.findViewById(R.id.ll_store).performClick();
        waitText(qy, R.id.tv_store, "已收藏");
        qy.findViewById(R.id.ll_store).performClick();
        waitText(qy, R.id.tv_store, "收藏");
    }

    /** The organisation's detail request fails (a server error): the page shows the error view, not an empty page. */
    @Test
    public void orgDetailThatFailsToLoadShowsTheErrorView() {
        // Only this organisation's detail request fails. Length -1 sends the 500 status with no
        // body, and close() ends the exchange.
        server.route("/ZYREST/app/v1/fwagency/999", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        QYDetailActivity qy = open(QYDetailActivity.class, new Intent(app, QYDetailActivity.class).putExtra("uid", "999"));
        waitUntil(() -> shown(qy));
        assertEquals(View.VISIBLE, qy.findViewById(R.id.base_layout_error).getVisibility());
    }

    @Test
    public void orgDetailShowsNameAndServices() {
        org();
        ServerOrgActivity o = open(ServerOrgActivity.class, new Intent(app, ServerOrgActivity.class)
                .putExtra("orgname", "Acme Co").putExtra("uid", "201").putExtra("isCollect", false));
        // The name and the one service from org() must both arrive before the page can be judged
        // as shown.
        waitUntil(() -> ((TextView) o.findViewById(R.id.text_orgname)).getText().toString().equals("Acme Co") && ServerOrderTest.rows(o) == 1);
        assertTrue(shown(o));
    }

    /** Twelve work cases of an organisation: the case list shows ten, loading more adds the last two. */
    @Test
    public void orgCasesLoadTheNextPage() {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Builds twelve case records joined by commas, with no comma before the first.
            b.append(i > 1 ? "," : "").append("{'agencyid':'201','title':'Case " + i + "'}");
        }
        load("{'collections':{'fwcase':[" + b + "]}}");
        ServerOrgActivity o = open(ServerOrgActivity.class, new Intent(app, ServerOrgActivity.class).putExtra("uid", "201"));
        // The case fragment is added by hand with id 201 as its argument; commitNow attaches it at
        // once, so its view exists on the next line.
        ServerOrgCaseFragment cases = new ServerOrgCaseFragment();
        Bundle id = new Bundle();
        id.putString("id", "201");
        cases.setArguments(id);
        o.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cases).commitNow();
        ListView l = (ListView) cases.getView().findViewById(R.id.list_view);
        // The first page is expected to hold ten of the twelve cases; the count is recorded so
        // growth can be detected after the footer's first child is clicked.
        waitUntil(() -> rows(l) >= 10);
        int first = rows(l);
        ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0).performClick();
        waitUntil(() -> rows(l) > first);
        assertEquals(12, rows(l));
    }

    @Test
    public void tabOpensItsSections() {
        ServerNewActivity tab = open(ServerNewActivity.class, new Intent(app, ServerNewActivity.class));
        android.widget.GridView g = (android.widget.GridView) tab.findViewById(R.id.gridview1);
        // The first cell of the first grid opens the policy screen.
        g.performItemClick(null, 0, 0);
        assertEquals(cn.galvorix.activity.homePage.policy.PolicyActivity.class.getName(),
                next(tab).getComponent().getClassName());
    }

    /** Each section's grid cell lists the server's items; a row opens the item's detail page. */
    @Test
    public void tabSectionsListTheServersItems() {
        load("{'collections':{'crowd/sourcing':[{'base_Id':'s'}],'crowd/funding':[{'base_Id':'f'}],'investOrg':[{'baseId':'o'}],"
                + "'expert/mentor':[{'m_strExpertID':'e'}],'innovative':[{'base_Id':'i'}],'xmstartup':[{'base_Id':'p','title':'','financeIntroduction':''}],"
                + "'fwservice':[{'uid':'v','name':''}],'fwagency':[{'uid':'a'}]}}");
        ServerNewActivity tab = open(ServerNewActivity.class, new Intent());
        // The three arrays run in parallel: for entry i the test clicks cell cells[i] of grid
        // grids[i] and expects a row of its list to open pages[i]. For example, entry 2 is cell 2
        // of gridview4, which must open JRJGDetailActivity.
        int[] grids = {R.id.gridview2, R.id.gridview2, R.id.gridview4, R.id.gridview7, R.id.gridview3, R.id.gridview3, R.id.gridview5, R.id.gridview7};
        int[] cells = {0, 1, 2, 1, 1, 0, 0, 2};
        Class<?>[] pages = {ZBFWDetailActivity.class, ZCXMDetailActivity.class, JRJGDetailActivity.class, ExpertDetailActivity.class,
                InnovativeDetailActivity.class, EIProjectDetailActivity.class, ServerDetailActivity.class, QYDetailActivity.class};
        for (int i = 0; i < pages.length; i++) {
            ((GridView) tab.findViewById(grids[i])).performItemClick(null, cells[i], 0);
            AllTypeActivity all = open(AllTypeActivity.class, next(tab));
            // The page the pager currently shows is the section the cell chose; its list is read
            // from that page.
            ListView list = page(all, ((ViewPager) all.findViewById(R.id.view_pager)).getCurrentItem()).findViewById(R.id.list_view);
            // Header and footer rows are not counted, so exactly one loaded record is expected.
            waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
            // The position after the headers is the first record's row.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            assertEquals(pages[i].getName(), next(all).getComponent().getClassName());
        }
    }

    /**
     * Opens a detail page whose intent holds just one string extra.
     */
    private static <T extends Activity> T open(Class<T> c, String key, String id) {
        return open(c, new Intent().putExtra(key, id));
    }

    /** Contact: the user id of the chat it opens. */
    private static String chat(Activity a) {
        // The contact button starts an intent whose data URI carries the chat target as the
        // targetId query parameter.
        a.findViewById(R.id.ll_online_ask).performClick();
        return next(a).getData().getQueryParameter("targetId");
    }

    private static String web(View page) {
        // Reads the HTML last handed to the page's WebView through loadDataWithBaseURL.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    /** Crowdsourcing shows the days left only while open for entry; contact opens a chat with its creator. */
    @Test
    public void crowdsourcingShowsDaysLeftOnlyWhileOpen() {
        account("bob", "pw");
        // Ends three days and one hour from now, in milliseconds. The extra hour keeps the time
        // left between three and four days while the test runs, so the page shows "3天".
        long end = System.currentTimeMillis() + 3 * 86400000L + 3600000L;
        load("{'collections':{'crowd/sourcing':[{'base_Id':'s1','base_Name':'Logo','status':'可参与','endTime':'" + end
                + "','id_Creator':77,'brief':''},{'base_Id':'s2','base_Name':'Old','status':'已结束','brief':''}]}}");
        login("bob", "pw");
        ZBFWDetailActivity a = open(ZBFWDetailActivity.class, "base_Id", "s1");
        waitText(a, R.id.tv_title, "Logo");
        assertEquals("3天", text(a, R.id.tv_5));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_remaining_days).getVisibility());
        assertEquals("77", chat(a));
        // A record whose status is not open for entry hides the days-left row.
        ZBFWDetailActivity closed = open(ZBFWDetailActivity.class, "base_Id", "s2");
        waitText(closed, R.id.tv_title, "Old");
        assertEquals(View.GONE, closed.findViewById(R.id.ll_remaining_days).getVisibility());
    }

    /** The pages of a finance organisation (collected before) and of a crowdfunding project. */
    @Test
    public void financeOrganisationAndCrowdfundingPages() {
        // isCollection 1 marks the finance organisation as already favourited. Its three text
        // fields are expected on the first three pages, and the crowdfunding record has a list of
        // two entries.
        load("{'collections':{'investOrg':[{'baseId':'o1','baseName':'Pine VC','isCollection':1,'investType':'Equity',"
                + "'expBrief':'Since 2001','spaceCase':'Drip','invest':'Seed'}],"
                + "'crowd/funding':[{'base_Id':'f1','base_Name':'Farm','brief':'Grow tea','list':[{},{}]}]}}");
        JRJGDetailActivity a = open(JRJGDetailActivity.class, "id", "o1");
        waitText(a, R.id.tv_name, "Pine VC");
        assertEquals("已收藏", text(a, R.id.tv_store));
        assertEquals("Equity", ((TextView) page(a, 0).findViewById(R.id.tv_2)).getText().toString());
        assertTrue(web(page(a, 0)).contains("Since 2001"));
        assertTrue(web(page(a, 1)).contains("Drip"));
        assertTrue(web(page(a, 2)).contains("Seed"));
        ZCXMDetailActivity f = open(ZCXMDetailActivity.class, "base_Id", "f1");
        waitText(f, R.id.tv_title, "Farm");
        assertTrue(web(page(f, 0)).contains("Grow tea"));
        // The second crowdfunding page lists each entry of the record's list, two here.
        assertEquals(2, ((ListView) page(f, 1).findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /** A base space shows whether it is leased and contacts its publisher; a base news item its views. */
    @Test
    public void baseSpaceAndBaseNews() {
        account("bob", "pw");
        // Bob is logged in so the space's contact button starts a chat, here with user 88.
        load("{'collections':{'base/space':[{'base_Id':'k1','title':'Loft','isLease':true,'userId':88,'content':''}],"
                + "'base/article':[{'base_Id':'n1','title':'Open day','views':12,'contents':''}]}}");
        login("bob", "pw");
        JDKJDetailActivity a = open(JDKJDetailActivity.class, "base_Id", "k1");
        waitText(a, R.id.tv_title, "Loft");
        // isLease true makes the second tag read as leased.
        assertEquals("已出租", text(a, R.id.tv_tag_2));
        assertEquals("88", chat(a));
        JDDTDetailActivity news = open(JDDTDetailActivity.class, "base_Id", "n1");
        waitText(news, R.id.tv_title, "Open day");
        assertEquals("浏览次数: 12次", text(news, R.id.tv_viewcount));
    }

    /** A base space whose record has no content field still shows its (empty) introduction. */
    @Test
    public void baseSpaceWithoutContentStillShowsItsIntroduction() {
        // This record has no content field at all, unlike the one in the test above.
        load("{'collections':{'base/space':[{'base_Id':'k2','title':'Studio','isLease':false}]}}");
        JDKJDetailActivity a = open(JDKJDetailActivity.class, "base_Id", "k2");
        waitText(a, R.id.tv_title, "Studio");
        // The whole content view is passed as the page, so the WebView is found wherever the
        // layout places it.
        assertTrue(web(a.findViewById(android.R.id.content)).startsWith("<span"));
    }

    /** A mentor shows its mentor type, a talent its talent type; contacting oneself does nothing. */
    @Test
    public void expertPageFollowsItsTitleAndContactsOthersOnly() {
        long me = account("bob", "pw");
        // m_strField1 holds comma-separated tags; the second one, "IoT", is expected in the second
        // tag view.
        load("{'collections':{'expert':[{'m_strExpertID':'e1','m_strField1':'AI,IoT','m_strField2':'Tech','m_strExpertType':'Engineer'}]}}");
        login("bob", "pw");
        // The mentor title selects the mentor type, taken from m_strField2. The userid is Bob's
        // own id, so contacting the expert must start nothing.
        Intent intent = new Intent().putExtra("expertid", "e1").putExtra("userid", me).putExtra("title", "创业导师详情");
        ExpertDetailActivity mentor = open(ExpertDetailActivity.class, intent);
        waitText(mentor, R.id.tv_field, "导师类型：Tech");
        assertEquals("IoT", text(mentor, R.id.tv_tag_2));
        mentor.findViewById(R.id.ll_online_ask).performClick();
        assertEquals(null, shadowOf(mentor).getNextStartedActivity());
        // The same intent is reused: an empty title selects the talent type, taken from
        // m_strExpertType, and another userid lets contact open a chat with 99.
        ExpertDetailActivity talent = open(ExpertDetailActivity.class, intent.putExtra("title", "").putExtra("userid", 99L));
        waitText(talent, R.id.tv_field, "人才类型：Engineer");
        assertEquals("99", chat(talent));
    }

    /** The map marks a stored position; else it geocodes the address and hides the map when nothing is found. */
    @Test
    public void mapMarksTheStoredPositionElseHidesWhenTheAddressIsNotFound() {
        // A stored latitude and longitude are drawn straight away, giving the map one child.
        ServerListEntity at = new ServerListEntity();
        at.latitude = 39.9;
        at.longitude = 116.4;
        ViewGroup map = open(ServerDetailMapActivity.class, new Intent().putExtra("entity", at)).findViewById(R.id.m_mapview);
        assertEquals(1, map.getChildCount());
        // Latitude 0 counts as having no stored position, so the page falls back to geocoding the
        // address; here that finds nothing and the map is hidden.
        at.latitude = 0;
        at.address = "杭州市西湖区";
        map = open(ServerDetailMapActivity.class, new Intent().putExtra("entity", at)).findViewById(R.id.m_mapview);
        assertEquals(View.GONE, map.getVisibility());
    }
}

/*
 * Robolectric tests cover the home tab and the screens it leads to: the home and module pages, the
 * all-types lists, search and its results, the notice calendar, web report pages, and module
 * sorting. Most tests load server data with load as JSON keyed by collection. Each then builds the
 * screen with the intent the app itself would send and waits for asynchronous loading with
 * waitUntil or rowsAre. Assertions read drawn views and the next intent the screen started, and
 * that intent is often used to build the following screen.
 */
package cn.galvorix.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.homePage.policy.PolicyActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.main.MainActivity;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.testsupport.AppTest;

/** The home tab, its search, all-types page, project calendar and web pages, opened with the intents the app sends. */
public class HomeTabTest extends AppTest {

    /**
     * Removes and returns the oldest start recorded on this activity's shadow, or null if there is
     * none.
     */
    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void rowsAre(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts data rows only: the adapter's count includes any header and footer rows,
                // so they are subtracted. For example, 4 entries with 1 header and 1 footer count
                // as 2 rows.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
            }
        });
    }

    @Test
    public void homeTabShowsAdsModulesAndNewsAndAModuleOpens() {
        // Two ads and two news items, so the wait below expects two notice rows and an ad adapter
        // of two pages.
        load("{'collections':{'homead':[{'strType':'meeting','strImage':'http://127.0.0.1/a.png','mapParameters':{'meetingid':'7'}},"
                + "{'strType':'url','strImage':'http://127.0.0.1/b.png','mapParameters':{}}],"
                + "'news':[{'m_szNewsID':'5001','m_szTitle':'科技创新券申报通知','newstype':'政策快讯'},"
                + "{'m_szNewsID':'5002','m_szTitle':'人才引进补贴办法','newstype':'政策快讯'}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The home screen is the child MainActivity shows first, taken from its local activity
        // manager.
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.view_notice);
        final ViewPager ads = (ViewPager) home.findViewById(R.id.viewpager_ad);
        // Both the notices and the ads load asynchronously; the test waits until the notice rows
        // are drawn and the pager has an adapter.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getChildCount() == 2 && ads.getAdapter() != null;
            }
        });
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals("科技创新券申报通知", ((TextView) news.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_tools);
        // The module grid holds eight tiles, and the first one opens the policy list.
        assertEquals(8, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.ll_content).performClick();
        assertEquals(PolicyActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void homePageListsDrawTheirServiceListenAndMeetingRows() {
        // One row each for services, day-listen and meetings. The meeting's start time is a text
        // date, and its ticketPriceType is 1.
        load("{'collections':{'fwservice':[{'uid':'101','name':'商标设计','price':'100','publishtype':'1'}],"
                + "'everyDayListen':[{'id':'2401','title':'创业政策速览'}],"
                + "'meeting':[{'id':'501','name':'创新论坛','province':'甘肃省','city':'张掖市','starttime':'Jun 12, 2026 9:30:00 AM',"
                + "'banner':'','ticketPriceType':1}]}}");
        Activity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
        final ViewGroup services = (ViewGroup) home.findViewById(R.id.gridview_space);
        final ViewGroup listen = (ViewGroup) home.findViewById(R.id.list_server);
        final ViewGroup meetings = (ViewGroup) home.findViewById(R.id.list_meeting);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return services.getChildCount() == 1 && listen.getChildCount() == 1 && meetings.getChildCount() == 1;
            }
        });
        assertEquals("商标设计", text(services.getChildAt(0), R.id.text_name));
        // The price text "100" is shown as a decimal with the currency prefix and a suffix, giving
        // "￥ 100.0起".
        assertEquals("￥ 100.0起", text(services.getChildAt(0), R.id.text_price));
        assertEquals("创业政策速览", text(listen.getChildAt(0), R.id.textView_title));
        assertEquals("创新论坛", text(meetings.getChildAt(0), R.id.text_meeting_title));
        // The address line starts with province and city, then a "|"; only that prefix is checked.
        assertTrue(text(meetings.getChildAt(0), R.id.text_address_time).startsWith("甘肃省张掖市|"));
        // A meeting with ticketPriceType 1 shows the free label in the price field.
        assertEquals("免费", text(meetings.getChildAt(0), R.id.text_price));
    }

    @Test
    public void serversFinanceSwitchHidesTheServicesTabsFinanceSection() {
        // The server reports isShow 0 for android. m_isShow is preset to 1, so the wait below sees
        // the value change.
        load("{'collections':{'showFinancial':[{'type':'android','isShow':0}]}}");
        app.m_isShow = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.m_isShow == 0;
            }
        });
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        idle();
        assertEquals(View.GONE, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_jr).getVisibility());
    }

    @Test
    public void homeTabShowsAProjectThatHasNoIntroduction() {
        // The project has no financeIntroduction field, and it must still be drawn.
        load("{'collections':{'xmstartup':[{'base_Id':'p1','title':'滴灌项目','industry':'k1'}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        final RecyclerView projects = (RecyclerView) home.findViewById(R.id.recycler_1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return projects.getChildCount() == 1;
            }
        });
        assertEquals("滴灌项目", text(projects.getChildAt(0), R.id.tv_1));
    }

    @Test
    public void allTypesListsProjectsByCategoryAndOpensOne() {
        // One industry code k1 and two projects, one in k1 and one in k2; the list first shows
        // both.
        load("{'collections':{'syscode':[{'codeId':'XMIndustry','base_Id':'k1','base_Name':'农业'}],'xmstartup':["
                + "{'base_Id':'p1','title':'滴灌项目','industry':'k1','financeIntroduction':''},"
                + "{'base_Id':'p2','title':'光伏项目','industry':'k2','financeIntroduction':''}]}}");
        Intent intent = new Intent(app, AllTypeActivity.class).putExtra("title", "双创成果");
        AllTypeActivity screen = Robolectric.buildActivity(AllTypeActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        final RecyclerView types = (RecyclerView) page.findViewById(R.id.recycler_type);
        rowsAre(list, 2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One code yields two type chips, and the chip at index 1 is k1's, as the inline
                // comment names it. Choosing it leaves only p1.
                return types.getAdapter().getItemCount() == 2;
            }
        });
        types.getChildAt(1).findViewById(R.id.ll_conent).performClick(); // 农业
        rowsAre(list, 1);
        list.performItemClick(null, 1, 0);
        Intent open = started(screen);
        assertEquals(EIProjectDetailActivity.class.getName(), open.getComponent().getClassName());
        // The opened detail gets the project's base_Id as its "uid" extra.
        assertEquals("p1", open.getStringExtra("uid"));
    }

    @Test
    public void serviceMarketListsAServiceThatHasNoName() {
        // The service has no name, and its row must still render its price.
        load("{'collections':{'fwservice':[{'uid':'101','price':'100','publishtype':'1'}]}}");
        Intent intent = new Intent(app, AllTypeActivity.class).putExtra("title", "服务市场");
        AllTypeActivity screen = Robolectric.buildActivity(AllTypeActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        rowsAre(list, 1);
        // The first data row is built straight from the adapter, skipping the header rows, so no
        // layout pass is needed.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("￥ 100.0起", text(row, R.id.tv_3));
    }

    @Test
    public void hotWordListsNamedNewsRowsWithTheirDatesAndOpensOne() {
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
                new Intent(app, HomeSearchActivity.class)).setup().get();
        GridView grid = (GridView) search.findViewById(R.id.grid_keyword);
        // The hot word is read from the grid first; the data is loaded afterwards because the
        // result title has to contain that word.
        String word = (String) grid.getAdapter().getItem(0);
        load("{'collections':{'news':[{'id':'5101','title':'" + word + "专项资金申报','newstype':'申报快讯','date':'1765584000'}]}}");
        grid.performItemClick(null, 0, 0);
        Intent next = started(search);
        assertEquals(HomeSearchResultActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a hot word opens the result screen with the word as its "key" extra.
        assertEquals(word, next.getStringExtra("key"));
        HomeSearchResultActivity screen = Robolectric.buildActivity(HomeSearchResultActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_search_result);
        rowsAre(list, 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(word + "专项资金申报", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        // The date is given as a timestamp in seconds; only the start of the formatted date is
        // checked.
        assertTrue(((TextView) row.findViewById(R.id.text_time)).getText().toString().startsWith("2025-12-1"));
        list.performItemClick(null, 0, 0);
        Intent open = started(screen);
        assertEquals(NewsViewActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the news row opens it with the item's id as "newsid".
        assertEquals("5101", open.getStringExtra("newsid"));
    }

    @Test
    public void typedKeywordFindsResultsOfTheChosenTypeAndOpensOne() {
        // Two matches of different types; only the project matches the type chosen below.
        load("{'collections':{'news':[{'BaseId':'p1','Name':'智慧农业项目','Type':'shuangchuangxm','Field':'XmStartup'},"
                + "{'BaseId':'n1','Name':'智慧农业补贴','Type':'zhengce','Field':'Policy'}]}}");
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
                new Intent(app, HomeSearchActivity.class)).setup().get();
        search.findViewById(R.id.layout_search_type).performClick();
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // Item 4 of the popup list is the project type, which the result intent carries as "type".
        types.performItemClick(null, 4, 0); // 双创项目
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        // The edit is made the activity's current focus before the search action is sent.
        shadowOf(search).setCurrentFocus(edit);
        edit.setText("智慧");
        // The keyboard's search action starts the result screen with the typed key and the chosen
        // type.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = started(search);
        assertEquals("shuangchuangxm", intent.getStringExtra("type"));
        HomeSearchResultActivity screen = Robolectric.buildActivity(HomeSearchResultActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_search_result);
        rowsAre(list, 1);
        list.performItemClick(null, 0, 0);
        Intent open = started(screen);
        assertEquals(EIProjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("uid"));
    }

    @Test
    public void calendarListsTheNoticesOfTheChosenDayAndOpensOne() {
        LocalDate today = LocalDate.now();
        // The notice runs from yesterday's midnight to five days ahead, in seconds, so it covers
        // today.
        long start = today.minusDays(1).toDate().getTime() / 1000;
        long end = today.plusDays(5).toDate().getTime() / 1000;
        load("{'collections':{'policy':[{'notice':'科技项目申报','starttime':'" + start + "','endtime':'" + end
                + "','province':'甘肃省','city':'张掖市','m_szPolicyID':'p9'}]}}");
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(app, CalendarActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_calendar);
        rowsAre(list, 1);
        // A day of this month outside the notice: nothing; back to today: the notice, under way.
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() > 15 ? 1 : 28);
        // Day cells are found by a tag equal to the date's LocalDate.toString() text, in the form
        // yyyy-MM-dd.
        screen.findViewById(R.id.calendar).findViewWithTag(other.toString()).performClick();
        assertEquals(0, list.getAdapter().getCount());
        screen.findViewById(R.id.calendar).findViewWithTag(today.toString()).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // A notice whose span includes today shows the under-way status.
        assertEquals("申报中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_status)).getText().toString());
        // Its detail: status and area; the policy opens, consulting asks a guest to log in.
        list.performItemClick(null, 0, 0);
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, started(screen)).setup().get();
        assertEquals("申报中", text(detail, R.id.text_status));
        assertEquals("地区：甘肃省张掖市", text(detail, R.id.text_area));
        detail.findViewById(R.id.layout_detail).performClick();
        // Opening the detail starts the policy page with the notice's m_szPolicyID as
        // "web_newsid".
        assertEquals("p9", started(detail).getStringExtra("web_newsid"));
        detail.findViewById(R.id.layout_consult).performClick();
        // Consulting without a login opens the login screen.
        assertEquals(LoginActvity.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void oneDayNoticesFromNineToFiveAreMarkedAndListedOnTheirDay() {
        LocalDate today = LocalDate.now();
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() > 15 ? 1 : 28);
        // 9:00 and 17:00 as second offsets from local midnight; each notice starts and ends on a
        // single day.
        long nine = 9 * 3600, five = 17 * 3600;
        load("{'collections':{'policy':[{'notice':'今日申报','starttime':'" + (today.toDate().getTime() / 1000 + nine)
                + "','endtime':'" + (today.toDate().getTime() / 1000 + five) + "'},{'notice':'另一日申报','starttime':'"
                + (other.toDate().getTime() / 1000 + nine) + "','endtime':'" + (other.toDate().getTime() / 1000 + five) + "'}]}}");
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(app, CalendarActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_calendar);
        // Only today's notice is listed when the calendar opens.
        rowsAre(list, 1);
        // A notice that begins and ends on the same day shows the start status rather than the
        // under-way one.
        assertEquals("开始", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_status)).getText().toString());
        View otherDay = screen.findViewById(R.id.calendar).findViewWithTag(other.toString());
        // The other day's cell is marked with the notice-day colour as a plain ColorDrawable
        // background.
        assertEquals(app.getResources().getColor(R.color.calendar_notice_day),
                ((android.graphics.drawable.ColorDrawable) otherDay.getBackground()).getColor());
    }

    @Test
    public void calendarNoticeOpensItsPolicy() {
        // Data for the policy detail is loaded onto the test server. This notice names its policy
        // with "policyid" rather than m_szPolicyID.
        server.loadResource("standin/server/data.json");
        LocalDate today = LocalDate.now();
        load("{'collections':{'policy':[{'notice':'小微企业措施申报','starttime':'" + today.minusDays(1).toDate().getTime() / 1000
                + "','endtime':'" + today.plusDays(5).toDate().getTime() / 1000 + "','province':'甘肃省','city':'张掖市','policyid':'2001'}]}}");
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(app, CalendarActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_calendar);
        rowsAre(list, 1);
        list.performItemClick(null, 0, 0);
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, started(screen)).setup().get();
        detail.findViewById(R.id.layout_detail).performClick();
        NewsViewActivity policy = Robolectric.buildActivity(NewsViewActivity.class, started(detail)).setup().get();
        // The policy page loads asynchronously; the test waits for this text in its news view.
        waitText(policy, R.id.text_news, "关于支持小微企业创新发展的若干措施");
    }

    @Test
    public void industryDataPictureShowsTheReportPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        // The first picture opens the web report screen with the title the next line checks.
        home.findViewById(R.id.iv_pic_1).performClick(); // 产业数据
        WebUrlActivity screen = Robolectric.buildActivity(WebUrlActivity.class, started(home)).setup().get();
        assertEquals("产业数据", text(screen, R.id.base_text_title));
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole page as one token, which must
            // contain the report path.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("ZhangYe/zongtiapp.frm"));
        }
    }

    @Test
    public void webPageLoadsTheAddressItIsGiven() {
        Intent intent = new Intent(app, WebUrlActivity.class).putExtra("title", "产业数据").putExtra("url", "report/a.frm");
        WebUrlActivity screen = Robolectric.buildActivity(WebUrlActivity.class, intent).setup().get();
        // The "url" extra is appended to Cmd.HttpCYSJUrl, so "report/a.frm" loads Cmd.HttpCYSJUrl
        // + "report/a.frm".
        assertEquals(Cmd.HttpCYSJUrl + "report/a.frm", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A tapped image calls the injected script's window.imagelistener.openImage: the image viewer opens on that image. */
    @Test
    public void tappedPageImageOpensTheImageViewer() {
        WebUrlActivity screen = Robolectric.buildActivity(WebUrlActivity.class, new Intent(app, WebUrlActivity.class)
                .putExtra("title", "产业数据").putExtra("url", "report/a.frm")).setup().get();
        // The page's script reaches the object registered under the name "imagelistener".
        Object images = shadowOf((WebView) screen.findViewById(R.id.web_view)).getJavascriptInterface("imagelistener");
        assertTrue(images instanceof WebUrlActivity.JavascriptInterface);
        ((WebUrlActivity.JavascriptInterface) images).openImage("http://127.0.0.1/a.png,http://127.0.0.1/b.png", 1);
        Intent viewer = started(screen);
        assertEquals(ShowWebImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", 0));
    }

    @Test
    public void draggedModuleOrderIsKept() {
        // The sort screen is opened with "isUp" 1, and the same intent reopens it below.
        Intent intent = new Intent(app, MainPageSortActivity.class).putExtra("isUp", 1);
        MainPageSortActivity screen = Robolectric.buildActivity(MainPageSortActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        String first = name(list, 0);
        String second = name(list, 1);
        // Hold the first row and drop it below the list's end.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 5000}}) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 5, e[1], 0));
        }
        // The dragged row becomes the last row, and the former second row moves up to first.
        assertEquals(first, name(list, list.getCount() - 1));
        // The new order persists even after cancel: a fresh screen shows the same order.
        screen.onBtnCancel();
        screen = Robolectric.buildActivity(MainPageSortActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.list_view);
        assertEquals(second, name(list, 0));
        assertEquals(first, name(list, list.getCount() - 1));
    }

    private static String name(ListView list, int i) {
        // Each row's item is a GridItemTool, compared by its name.
        return ((GridItemTool) list.getAdapter().getItem(i)).getName();
    }

    /** A policy template found by search opens as news. */
    @Test
    public void templateFoundBySearchOpensAsNews() {
        // A search result in the Template field, of type zhengce.
        load("{'collections':{'news':[{'BaseId':'t1','Name':'项目申报书模板','Type':'zhengce','Field':'Template'}]}}");
        Intent intent = new Intent(app, HomeSearchResultActivity.class).putExtra("key", "模板").putExtra("type", "zhengce");
        HomeSearchResultActivity screen = Robolectric.buildActivity(HomeSearchResultActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_search_result);
        rowsAre(list, 1);
        list.performItemClick(null, 0, 0);
        Intent open = started(screen);
        assertEquals(NewsViewActivity.class.getName(), open.getComponent().getClassName());
        // The template opens the news page with its BaseId as "newsid".
        assertEquals("t1", open.getStringExtra("newsid"));
    }

    /** With no day-listen items, the home page's play button leaves the page as it is. */
    @Test
    public void homePagePlayButtonWithNoListenItemsIsHarmless() {
        // The day-listen list is empty when the page loads.
        load("{'collections':{'everyDayListen':[]}}");
        Activity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
        idle();
        home.findViewById(R.id.image_play).performClick();
        // The play tap must neither start an activity nor finish the page.
        assertTrue(started(home) == null && !home.isFinishing());
    }
}

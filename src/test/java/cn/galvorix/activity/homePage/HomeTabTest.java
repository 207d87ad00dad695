package cn.galvorix.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.testsupport.AppTest;

/** The home tab's search and project calendar, opened with the intents the home page sends. */
public class HomeTabTest extends AppTest {

    @Test
    public void hotWordOpensTheResultsForIt() {
        HomeSearchActivity screen = Robolectric.buildActivity(HomeSearchActivity.class,
                new Intent(app, HomeSearchActivity.class)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.grid_keyword);
        String word = (String) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word, next.getStringExtra("key"));
    }

    @Test
    public void calendarListsTheNoticesOfTheChosenDay() {
        LocalDate today = LocalDate.now();
        long start = today.minusDays(1).toDate().getTime() / 1000;
        long end = today.plusDays(5).toDate().getTime() / 1000;
        String json = "{\"collections\":{\"policy\":[{\"notice\":\"科技项目申报\",\"starttime\":\"" + start
                + "\",\"endtime\":\"" + end + "\",\"province\":\"甘肃省\",\"city\":\"张掖市\"}]}}";
        server.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        final CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(app, CalendarActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.list_calendar);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // A day of this month outside the notice: nothing; back to today: the notice, under way.
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() > 15 ? 1 : 28);
        screen.findViewById(R.id.calendar).findViewWithTag(other.toString()).performClick();
        assertEquals(0, list.getAdapter().getCount());
        screen.findViewById(R.id.calendar).findViewWithTag(today.toString()).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("申报中", statusOf(list));
    }

    @Test
    public void webPageLoadsTheAddressItIsGiven() {
        Intent intent = new Intent(app, WebUrlActivity.class).putExtra("title", "产业数据").putExtra("url", "report/a.frm");
        WebUrlActivity screen = Robolectric.buildActivity(WebUrlActivity.class, intent).setup().get();
        assertEquals(Cmd.HttpCYSJUrl + "report/a.frm", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void draggedModuleOrderIsKept() {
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
        assertEquals(first, name(list, list.getCount() - 1));
        screen.onBtnCancel();
        screen = Robolectric.buildActivity(MainPageSortActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.list_view);
        assertEquals(second, name(list, 0));
        assertEquals(first, name(list, list.getCount() - 1));
    }

    private static String name(ListView list, int i) {
        return ((GridItemTool) list.getAdapter().getItem(i)).getName();
    }

    private static String statusOf(ListView list) {
        android.view.View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.text_status)).getText().toString();
    }
}

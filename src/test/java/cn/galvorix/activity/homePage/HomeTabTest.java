package cn.galvorix.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    private static String statusOf(ListView list) {
        android.view.View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.text_status)).getText().toString();
    }
}

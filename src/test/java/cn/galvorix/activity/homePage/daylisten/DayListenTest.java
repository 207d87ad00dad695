package cn.galvorix.activity.homePage.daylisten;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** The day-listen list from the home page, and a search for a word. */
public class DayListenTest extends AppTest {

    private void rows(Class<? extends android.app.Activity> type, Intent intent, final int expected) {
        final ListView list = (ListView) Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == expected;
            }
        });
    }

    @Test
    public void listShowsAllAndASearchOnlyTheMatches() {
        String json = "{\"collections\":{\"everyDayListen\":[{\"title\":\"创新政策解读\",\"filePath\":\"a.mp3\"},"
                + "{\"title\":\"招商引资动态\",\"filePath\":\"b.mp3\"}]}}";
        server.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        // The player service the screens bind to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NatureService.class),
                Robolectric.buildService(NatureService.class).create().get().onBind(null));
        rows(DayListenActivity.class, new Intent(app, DayListenActivity.class), 2);
        rows(SeachDayListenActivity.class, new Intent(app, SeachDayListenActivity.class).putExtra("key", "创新"), 1);
    }
}

/*
 * Drives the daily-listen screens against data handed to load and checks row counts for the full
 * list and for a keyword search. Playback is checked through NatureService: bindService builds the
 * service once, captures the MediaPlayer shadow it creates, and registers the binder so later
 * bindService calls from the screens receive it. rows builds a screen and blocks until the list
 * holds the expected number of data rows. The play test must register media info and bind the
 * service before any screen is built, because the screens bind to it as they start.
 */
package cn.galvorix.activity.homePage.daylisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** The day-listen list from the home page, a search for a word, and playing an item. */
public class DayListenTest extends AppTest {
    /**
     * Shadow of the last MediaPlayer created after bindService set its create listener; it stays
     * null until the service makes a player.
     */
    private ShadowMediaPlayer player;

    /**
     * Builds and sets up the activity, then waits until the adapter count minus footer views
     * equals expected. Footer views are counted by the adapter but are not data rows.
     */
    private ListView rows(Class<? extends android.app.Activity> type, Intent intent, final int expected) {
        final ListView list = (ListView) Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == expected;
            }
        });
        return list;
    }

    /** The player service the screens bind to. */
    private NatureService.NatureBinder bindService(String json) {
        load(json);
        // The listener must be set before the service is created, or the player it makes would not
        // be captured into the field.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
            }
        });
        NatureService.NatureBinder binder = (NatureService.NatureBinder) Robolectric.buildService(NatureService.class).create().get().onBind(null);
        // Without this registration, a screen's bindService call would not receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NatureService.class), binder);
        return binder;
    }

    @Test
    public void listShowsAllAndASearchOnlyTheMatches() {
        bindService("{\"collections\":{\"everyDayListen\":[{\"title\":\"创新政策解读\",\"filePath\":\"a.mp3\"},"
                + "{\"title\":\"招商引资动态\",\"filePath\":\"b.mp3\"}]}}");
        rows(DayListenActivity.class, new Intent(app, DayListenActivity.class), 2);
        // The key "创新" appears in the first title only, so the search keeps one of the two rows.
        rows(SeachDayListenActivity.class, new Intent(app, SeachDayListenActivity.class).putExtra("key", "创新"), 1);
    }

    @Test
    public void tappedItemPlaysThroughTheServiceAndATapAgainPauses() {
        String url = server.baseUrl() + "/listen/a.mp3";
        // ShadowMediaPlayer needs media info registered for a data source before it can play it;
        // here the duration is 60000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NatureService.NatureBinder binder = bindService("{\"collections\":{\"everyDayListen\":[{\"base_Id\":\"d1\",\"title\":\"创新政策解读\",\"filePath\":\"" + url + "\"}]}}");
        ListView list = rows(DayListenActivity.class, new Intent(app, DayListenActivity.class), 1);
        list.performItemClick(null, 0, 0);
        // Lets queued main-looper work run so the service can set the source and start.
        idle();
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The tapped item's base_Id is recorded in the application-wide field.
        assertEquals("d1", cn.galvorix.MyApplication.m_szListen);
        // A second tap on the playing row leaves the player stopped and the binder no longer
        // playing.
        list.performItemClick(null, 0, 0);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertFalse(binder.isPlaying());
    }
}

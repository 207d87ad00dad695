/*
 * Exercises a live's page for a logged-in user and for a guest, with the live list row's extras
 * and a single live loaded into the data. live loads that record, with its start offset in the
 * "time" field, and returns the intent a list row would send. tabs then waits for the pager
 * adapter, which is set only once the live's details have arrived. The tests cover the tab count
 * for each kind of viewer, the countdown, the login prompt for a guest, passing the login result
 * back to the page, and which page a list row opens before and after login.
 */
package cn.galvorix.activity.homePage.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.MainPageNewActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.testsupport.AppTest;

/** A live's page, opened with the extras a live list row sends, for a logged-in user and for a guest. */
public class LiveTest extends AppTest {

    /** The intent a live list row sends for a live starting in the given milliseconds (0: on now). */
    private Intent live(Class<?> type, long startsIn) {
        // The live's time field holds the start offset in milliseconds; 0 means the live is on
        // now.
        String json = "{'collections':{'live':[{'id':'31','title':'项目路演','content':'路演介绍','time':'" + startsIn
                + "','isend':'0','isReservation':'0','chatroom':'room31','liveUrl':'rtmp://127.0.0.1/live/31'}]}}";
        load(json);
        // The extras mirror those a list row sends; the type only sets the intent's target.
        return new Intent(app, type).putExtra("playingstate", 1).putExtra("roomid", "room31")
                .putExtra("videoPath", "rtmp://127.0.0.1/live/31").putExtra("backpic", "").putExtra("id", Long.valueOf(31));
    }

    /** The page's tabs, once the live's details arrived. */
    private static ViewPager tabs(Activity screen) {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.chatviewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager has no adapter until the live's details have loaded, so a non-null
                // adapter means they have arrived.
                return pager.getAdapter() != null;
            }
        });
        return pager;
    }

    @Test
    public void loggedInUserWatchesTheLiveAndChatsInItsRoom() {
        account("ann", "pw1234");
        login("ann", "pw1234");
        Activity screen = Robolectric.buildActivity(LivePlayingPcActivity.class, live(LivePlayingPcActivity.class, 0)).setup().get();
        ViewPager pager = tabs(screen);
        // A logged-in viewer gets two tabs, and the second one is the chat list.
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the chat header switches the pager to tab 1.
        screen.findViewById(R.id.chatlist).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof LiveChatListFragment);
        // On a mobile network it asks first; watching on starts the stream: the video shows, its buffering prompt goes.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buffering_prompt).getVisibility());
    }

    @Test
    public void guestSeesTheCountdownAndIsAskedToLogInToBook() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, that is 1 day, 1 hour, 1 minute and 1
        // second, so the day field shows "01".
        Activity screen = Robolectric.buildActivity(LivePlayingPcNoLoginActivity.class,
                live(LivePlayingPcNoLoginActivity.class, 90061000)).setup().get();
        // A guest gets one tab only.
        assertEquals(1, tabs(screen).getAdapter().getCount());
        assertEquals("01", ((TextView) screen.findViewById(R.id.countdown_day)).getText().toString());
        // A guest who taps to book is sent to login.
        screen.findViewById(R.id.advance).performClick();
        assertEquals(LoginActvity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The live's details did not come (the server no longer has it); a guest taps the chat tab and logs in. */
    @Test
    public void guestWhoseLiveDetailsDidNotComeLogsInFromTheChatTabAndGetsThePlayer() {
        account("ann", "pw1234");
        // The same extras as live() sends, but nothing is loaded, so the page's request for the
        // details finds no live.
        Intent intent = new Intent(app, LivePlayingPcNoLoginActivity.class).putExtra("playingstate", 1).putExtra("roomid", "room31")
                .putExtra("videoPath", "rtmp://127.0.0.1/live/31").putExtra("backpic", "").putExtra("id", Long.valueOf(31));
        final Activity screen = Robolectric.buildActivity(LivePlayingPcNoLoginActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading-error prompt shows once the details request has failed.
                return screen.findViewById(R.id.prompt_loading_error).getVisibility() == View.VISIBLE;
            }
        });
        screen.findViewById(R.id.chatlist).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActvity.class.getName(), asked.getComponent().getClassName());
        final LoginActvity login = Robolectric.buildActivity(LoginActvity.class, asked).setup().get();
        ((TextView) login.findViewById(R.id.edit_username)).setText("ann");
        ((TextView) login.findViewById(R.id.edit_password)).setText("pw1234");
        // The login finishes asynchronously, so the test waits for the activity to finish before
        // reading its result.
        login.findViewById(R.id.button_login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Passes the login result back as if the page had received it, which makes the page open
        // the logged-in player.
        shadowOf(screen).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(LivePlayingPcActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("room31", player.getStringExtra("roomid"));
        // The player gets the same room and live id as the guest page, and the guest page closes
        // itself.
        assertEquals(31L, player.getLongExtra("id", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveListShowsTheServersLiveAndOpensItsPageForAGuestAndForAUser() {
        // Used only to load the live record; the returned intent is discarded.
        live(MainPageNewActivity.class, 0);
        Activity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.list_live);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the one row has been laid out, so getChildAt(0) is not null.
                return list.getChildCount() == 1;
            }
        });
        assertEquals("项目路演", ((TextView) list.getChildAt(0).findViewById(R.id.live_title)).getText().toString());
        // Before login, the row opens the guest page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayingPcNoLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("room31", next.getStringExtra("roomid"));
        assertEquals(31L, next.getLongExtra("id", 0));
        account("ann", "pw1234");
        login("ann", "pw1234");
        // The same row, tapped after logging in, opens the logged-in player.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(LivePlayingPcActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

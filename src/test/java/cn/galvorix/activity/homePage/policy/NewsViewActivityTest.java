/*
 * Opens policy and interpretation articles with the extras their lists send, and checks the shown
 * text, the related items, the region line, reloading after an error, and favouriting. open builds
 * the screen and waits until the title text is filled in. collected reads the favourite state from
 * the screen's result intent, and collect taps the star and waits for that state to change. The
 * interpretation screen is checked through the star's drawable resource instead. Most favourite
 * tests need a logged-in account, and a screen reopened afterwards has to reflect the favourite
 * state as it stands after the earlier taps.
 */
package cn.galvorix.activity.homePage.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** Opening a policy from the policy list, and favouriting it. */
public class NewsViewActivityTest extends AppTest {

    private void policies() {
        // Two policies of the same type, so one can appear as related content for the other.
        String json = "{\"collections\":{\"news\":["
                + "{\"id\":\"5001\",\"m_szNewsID\":\"5001\",\"m_strTitle\":\"科技创新券申报通知\",\"m_szContent\":\"申报时间为三月\",\"type\":\"政策快讯\"},"
                + "{\"id\":\"5002\",\"m_szNewsID\":\"5002\",\"m_strTitle\":\"人才引进补贴办法\",\"m_szContent\":\"补贴标准\",\"type\":\"政策快讯\"}]}}";
        load(json);
    }

    /** The intent the policy list (NewsPolicyFragment) sends for a row. */
    private NewsViewActivity open(String id) {
        return open(id, 0L);
    }

    private NewsViewActivity open(String id, long isCollection) {
        // isCollection is a long extra, and 1 marks a row that is already favourited.
        Intent intent = new Intent(app, NewsViewActivity.class).putExtra("newsid", id).putExtra("type", "政策快讯")
                .putExtra("isCollection", isCollection);
        final NewsViewActivity screen = Robolectric.buildActivity(NewsViewActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen is ready once the title text is non-empty.
                return ((TextView) screen.findViewById(R.id.text_news)).getText().length() > 0;
            }
        });
        return screen;
    }

    private static boolean collected(final NewsViewActivity screen) {
        Intent result = shadowOf(screen).getResultIntent();
        // With no result intent set, the policy counts as not favourited.
        return result != null && result.getBooleanExtra("isCollection", false);
    }

    private static void collect(final NewsViewActivity screen, final boolean expected) {
        screen.findViewById(R.id.m_right2image).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collected(screen) == expected;
            }
        });
    }

    @Test
    public void policyShowsTitleAndRelatedAndIsFavourited() {
        policies();
        account("ann", "pw1234");
        login("ann", "pw1234");
        NewsViewActivity screen = open("5001");
        assertEquals("科技创新券申报通知", ((TextView) screen.findViewById(R.id.text_news)).getText().toString());
        // One related row, while the data holds one other policy.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.layout_related_content)).getChildCount());
        assertFalse(collected(screen));
        collect(screen, true);
        // Reopened, the server reports it as favourited.
        assertTrue(collected(open("5001")));
    }

    @Test
    public void policyStoredWithPlainKeysShowsItsTitleAndPlace() {
        // This policy uses plain keys (title, content, province and so on) rather than the
        // m_-prefixed ones.
        load("{\"collections\":{\"news\":[{\"id\":\"5003\",\"title\":\"人才引进实施细则\",\"content\":\"细则全文\",\"place\":\"市级\","
                + "\"province\":\"甘肃省\",\"city\":\"张掖市\",\"district\":\"甘州区\",\"date\":\"1765584000\"}]}}");
        NewsViewActivity screen = open("5003");
        assertEquals("人才引进实施细则", ((TextView) screen.findViewById(R.id.text_news)).getText().toString());
        // The region line joins province, city and district with single spaces.
        assertEquals("甘肃省 张掖市 甘州区", ((TextView) screen.findViewById(R.id.text_region)).getText().toString());
    }

    /** The server did not have the policy yet (its answer is Empty): the error view shows, and a tap on it loads the policy. */
    @Test
    public void policyNotFoundShowsTheErrorViewAndATapLoadsItAgain() {
        // Nothing is loaded yet, so the first request finds no policy.
        Intent intent = new Intent(app, NewsViewActivity.class).putExtra("newsid", "5001").putExtra("type", "政策快讯")
                .putExtra("isCollection", 0L);
        final NewsViewActivity screen = Robolectric.buildActivity(NewsViewActivity.class, intent).setup().get();
        final View error = screen.findViewById(R.id.base_layout_error);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        // Loads the data only after the error view shows, so the tap's reload is the request that
        // finds it.
        policies();
        error.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.text_news)).getText().length() > 0;
            }
        });
        assertEquals("科技创新券申报通知", ((TextView) screen.findViewById(R.id.text_news)).getText().toString());
        assertTrue(shown(screen));
    }

    @Test
    public void favouritingTwiceFromStaleScreensAnswersExistAndStaysFavourited() {
        policies();
        account("ann", "pw1234");
        login("ann", "pw1234");
        NewsViewActivity first = open("5002");
        // Both screens are opened before either favourite, so the second click acts on a screen
        // that still shows the policy as not favourited.
        NewsViewActivity second = open("5002");
        collect(first, true);
        collect(second, true);
        // After two favourite requests, the policy still reads as favourited.
        assertTrue(collected(open("5002")));
    }

    @Test
    public void unfavouritingRemovesTheFavourite() {
        policies();
        account("ann", "pw1234");
        login("ann", "pw1234");
        collect(open("5001"), true);
        // The list sends isCollection 1 for a favourited row; the star's click removes it.
        collect(open("5001", 1L), false);
        assertFalse(collected(open("5001")));
    }

    /** An interpretation opened from the interpretation list (NewsInterpretationFragment's intent); favourited and unfavourited. */
    @Test
    public void interpretationShowsAndIsFavouritedThenUnfavourited() {
        load("{\"collections\":{\"news/read\":[{\"id\":\"6001\",\"m_szNewsID\":\"6001\","
                + "\"m_szTitle\":\"人才政策解读\",\"m_szContent\":\"解读内容\"}]}}");
        account("ann", "pw1234");
        login("ann", "pw1234");
        NewsInterpretationViewActivity screen = interpretation();
        assertEquals("人才政策解读", ((TextView) screen.findViewById(R.id.text_news)).getText().toString());
        assertFalse(starred(screen));
        screen.findViewById(R.id.m_right2image).performClick();
        // Waits on the star's drawable, because the tap's effect arrives after the click returns.
        waitUntil(starred(screen, true));
        // Reopened, the server reports it as favourited; the star's click removes it.
        final NewsInterpretationViewActivity again = interpretation();
        assertTrue(starred(again));
        again.findViewById(R.id.m_right2image).performClick();
        waitUntil(starred(again, false));
        assertFalse(starred(interpretation()));
    }

    /**
     * Uses the extras the interpretation list sends, with isCollection 0 so the star state comes
     * from the server.
     */
    private NewsInterpretationViewActivity interpretation() {
        Intent intent = new Intent(app, NewsInterpretationViewActivity.class).putExtra("newsid", "6001").putExtra("type", "政策解读")
                .putExtra("isCollection", 0L);
        final NewsInterpretationViewActivity screen = Robolectric.buildActivity(NewsInterpretationViewActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.text_news)).getText().length() > 0;
            }
        });
        return screen;
    }

    private static boolean starred(android.app.Activity screen) {
        android.widget.ImageView star = screen.findViewById(R.id.m_right2image);
        // Starred means the image was created from the "on" save icon resource.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.icon_news_save_on;
    }

    /**
     * Wraps the check in a Callable so waitUntil can poll it until it matches expected.
     */
    private static Callable<Boolean> starred(final android.app.Activity screen, final boolean expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return starred(screen) == expected;
            }
        };
    }
}

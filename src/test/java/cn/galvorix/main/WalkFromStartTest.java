/*
 * Walks the app from first launch on a 360x740 dp screen with native graphics, moving only by
 * touch events dispatched to each window's decor view. usable runs check over the whole view tree
 * and collects a fault for each visible control or text that has zero size, lies outside the
 * window when no scroller contains it, or whose centre touch would go to a view outside the
 * control, as found with hit and reaches. All faults are reported at once. tap asserts that its
 * view is shown before touching the centre of its visible rectangle.
 */
package cn.galvorix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.galvorix.R;
import cn.galvorix.activity.FirstWelcomeActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.testsupport.AppTest;

/**
 * The walk from the start on a 360x740 dp phone, by touch: the first-run guide, the five tabs, the login screen and
 * the tabs again logged in. On each screen every control with a click action and every text must have a size, lie on
 * the screen (or in something that scrolls) and get a touch at its centre; the walk's own taps go through touches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromStartTest extends AppTest {

    @Test
    public void everyControlOnTheWayInHasRoomAndTakesATouch() {
        // Loads the data file the server side of the walk answers from.
        server.loadResource("standin/server/data.json");
        FirstWelcomeActivity guide = open(FirstWelcomeActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.first_welcome_viewpager);
        // Moves to the guide's last page before checking, since the start control tapped next is
        // reached from there.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        idle();
        usable(guide);
        tap(guide, guide.findViewById(R.id.text_start));
        MainActivity main = (MainActivity) open(MainActivity.class, next(guide));
        Activity mine = walkTabs(main);

        tap(main, mine.findViewById(R.id.layout_login_no));
        LoginActvity login = next(mine, LoginActvity.class);
        usable(login);
        ((EditText) login.findViewById(R.id.edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.edit_password)).setText("demo1234");
        tap(login, login.findViewById(R.id.button_login));
        // Waits until the app reports a login and the login screen is finishing, then opens a new
        // MainActivity to walk the tabs again while logged in.
        waitUntil(() -> app.IsLogin() && login.isFinishing());
        walkTabs(open(MainActivity.class));
    }

    /** Taps each tab in the bottom bar and checks the screen it shows; returns the last, the "mine" tab. */
    private static Activity walkTabs(MainActivity main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        Activity tab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tap(main, tabs.getChildAt(i));
            tab = main.getLocalActivityManager().getCurrentActivity();
            // The tapped tab's decor view must be the first child of main_content, which shows
            // that the tab's screen is the one being displayed.
            assertEquals(tab.getWindow().getDecorView(), ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0));
            // Robolectric leaves a child activity's getParent() unset; the platform sets it to the host.
            shadowOf(tab).setParent(main);
            // Checks the host activity, since each tab's view is placed inside the host's window.
            usable(main);
        }
        return tab;
    }

    /** A touch down and up at the centre of the view, as a finger gives it, through the screen's window. */
    private static void tap(Activity screen, View view) {
        idle();
        Rect visible = new Rect();
        assertTrue(name(view) + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(visible));
        View root = screen.getWindow().getDecorView();
        // Down and up share one timestamp, and each event is recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, visible.exactCenterX(), visible.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Fails on a control or text that has no size, lies off the screen, or that a touch at its centre misses. */
    private static void usable(Activity screen) {
        idle();
        View root = screen.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        check(root, root, false, faults);
        if (!faults.isEmpty()) {
            fail(screen.getClass().getSimpleName() + ": " + faults);
        }
    }

    private static void check(View root, View view, boolean scrolls, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views that are clickable and also have a listener count as controls, so clickable
        // containers without a listener are not required to take touches.
        boolean control = view.isClickable() && view.hasOnClickListeners();
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        // A view with zero width or height returns here without its children being checked.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            if (control || text) {
                faults.add(name(view) + " is 0 px");
            }
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right edge may run 1 px past the root width, and vertically a partial overlap is
        // enough: a view at y -10 with height 20 still counts as inside.
        boolean inside = at[0] >= 0 && at[0] + view.getWidth() <= root.getWidth() + 1
                && at[1] < root.getHeight() && at[1] + view.getHeight() > 0;
        if ((control || text) && !inside && !scrolls) {
            faults.add(name(view) + " is off the screen at " + at[0] + "," + at[1]);
        }
        Rect visible = new Rect();
        if (control && view.getGlobalVisibleRect(visible) && !reaches(hit(root, visible.centerX(), visible.centerY()), view)) {
            faults.add(name(view) + " is covered by " + name(hit(root, visible.centerX(), visible.centerY())));
        }
        if (view instanceof ViewGroup) {
            // Once any ancestor scrolls, every descendant is excused from the off-screen check but
            // still gets the size and touch checks.
            boolean inScroller = scrolls || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view instanceof ViewPager
                    || view instanceof android.support.v7.widget.RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), inScroller, faults);
            }
        }
    }

    /** The view a touch at (x, y) goes to: the topmost clickable view there, last-drawn child first. */
    private static View hit(View view, int x, int y) {
        // Coordinates are relative to this view. For a child they add the group's scroll and
        // subtract the child's left edge and translation: x 100 with a child at left 40 and no
        // scroll becomes 60. Children are tried from the last, which draws on top. If no child
        // claims the point, the view itself is the target when it is clickable or long-clickable.
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View target = hit(child, x + group.getScrollX() - child.getLeft() - (int) child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - (int) child.getTranslationY());
                if (target != null) {
                    return target;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /**
     * Climbs the parents from the touch target, so a touch landing on a clickable child of the
     * control still counts. A null target returns false.
     */
    private static boolean reaches(View target, View control) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the id's resource entry name when the view has an id and its class name when it does
     * not, and adds the text for TextViews.
     */
    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() + text
                : view.getResources().getResourceEntryName(view.getId()) + text;
    }
}

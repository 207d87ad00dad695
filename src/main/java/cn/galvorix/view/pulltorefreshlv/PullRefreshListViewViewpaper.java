/*
 * Pull-to-refresh list that stops intercepting a gesture once it turns sideways, so a pager in a
 * list header receives horizontal swipes. The choice is made per gesture: reset at DOWN, then
 * latched on the first MOVE whose horizontal distance passes the touch slop and exceeds the
 * vertical distance.
 */
package cn.galvorix.view.pulltorefreshlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 头部带ViewPager（轮播图）的下拉刷新ListView
 * <br>横向滑动时不拦截触摸事件，交给头部的ViewPager翻页
 */
public class PullRefreshListViewViewpaper extends PullRefreshListView {

    private float m_fDownX;
    private float m_fDownY;
    private boolean m_bHorizontal;
    /**
     * The system's scaled touch slop; horizontal travel below it never marks the gesture as
     * horizontal.
     */
    private final int m_nTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public PullRefreshListViewViewpaper(Context context) {
        super(context);
    }

    public PullRefreshListViewViewpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshListViewViewpaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 内部的ListView（即本身）
     */
    public ListView getListView() {
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fDownX = ev.getX();
                m_fDownY = ev.getY();
                m_bHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - m_fDownX);
                float dy = Math.abs(ev.getY() - m_fDownY);
                // E.g. with a 16 px slop, 20 px sideways and 5 px down marks the gesture
                // horizontal, and it stays so even if it later turns vertical.
                if (!m_bHorizontal && dx > m_nTouchSlop && dx > dy) {
                    m_bHorizontal = true;
                }
                if (m_bHorizontal) {
                    // Returning false leaves the events with the child; gestures not marked
                    // horizontal go through ListView's own interception.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

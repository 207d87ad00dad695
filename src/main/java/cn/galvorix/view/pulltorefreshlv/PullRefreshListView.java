/*
 * ListView that fakes a pull-to-refresh header by growing its own top padding and painting a
 * status line into the gap, and adds a tappable footer for loading more. onTouchEvent enters the
 * pulling state on a downward drag while the list is at the top, turns half the finger travel into
 * header height, and on release at or past full height starts a refresh; otherwise the header
 * collapses. Load-more starts from a footer tap or when scrolling stops at the last row, and is
 * blocked while disabled, out of data, already loading or while the header is not idle. The view
 * is always its own scroll listener and forwards events to the caller's.
 */
package cn.galvorix.view.pulltorefreshlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * <br>下拉：列表在顶部时向下拖动，松开超过头部高度即进入刷新状态并回调OnPullListener.onRefresh()
 * <br>加载更多：滚动停在最后一行或点击底部的"加载更多"时回调OnPullListener.onLoad()
 * <br>刷新提示不作为ListView的头部加入，所以调用者自己加入的头部仍是第0行
 * <br>数据返回后调用onComplete()（或onRefreshComplete()/onLoadComplete()）结束刷新/加载状态
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新/加载回调
     */
    public interface OnPullListener {
        /** 下拉刷新 */
        void onRefresh();

        /** 加载更多 */
        void onLoad();
    }

    /**
     * The header moves from IDLE to PULLING to REFRESHING and back to IDLE; PULLING returns
     * straight to IDLE when released short of full height or cancelled.
     */
    private static final int STATE_IDLE = 0;       // 普通状态
    private static final int STATE_PULLING = 1;    // 正在下拉
    private static final int STATE_REFRESHING = 2; // 正在刷新

    /**
     * Half the drag becomes header height, e.g. a 200 px drag opens a 100 px header.
     */
    private static final float PULL_RATIO = 0.5f;  // 手指移动距离与头部下拉距离的比例

    private OnPullListener m_listener;
    private OnScrollListener m_scrollListener;     // 调用者设置的滚动监听

    private boolean m_bPullRefreshEnabled = true;  // 是否可以下拉刷新
    private boolean m_bPullLoadEnabled = true;     // 是否可以加载更多
    private boolean m_bHasMoreData = true;         // 是否还有更多数据
    /**
     * True from startLoad until onLoadComplete; while set, it blocks a new pull and a repeated
     * onLoad.
     */
    private boolean m_bLoading = false;            // 是否正在加载更多

    private int m_nState = STATE_IDLE;
    /**
     * Full header height: the release threshold, the height shown while refreshing, and the
     * footer's minimum height.
     */
    private int m_nHeaderHeight;                   // 刷新时头部的高度
    /**
     * Captured once in init; header height is always measured as current paddingTop minus this
     * value.
     */
    private int m_nBasePaddingTop;                 // 布局里设置的paddingTop
    /**
     * Y of the previous touch event; a pull counts as downward only when the new Y is larger.
     */
    private float m_fLastY;
    /**
     * Y where the current pull began; header height is measured from here.
     */
    private float m_fPullStartY;

    private Paint m_paint;
    private LinearLayout m_footer;
    private TextView m_textFooter;

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        m_nHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        // Read before any header padding is added, so it is the padding from the layout.
        m_nBasePaddingTop = getPaddingTop();

        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paint.setColor(getResources().getColor(R.color.pull_refresh_text));
        m_paint.setTextSize(getResources().getDimension(R.dimen.pull_refresh_text_size));
        m_paint.setTextAlign(Paint.Align.CENTER);

        // 底部"加载更多"
        m_footer = new LinearLayout(context);
        m_footer.setGravity(Gravity.CENTER);
        m_textFooter = new TextView(context);
        m_textFooter.setGravity(Gravity.CENTER);
        m_textFooter.setMinHeight(m_nHeaderHeight);
        m_textFooter.setTextColor(getResources().getColor(R.color.pull_refresh_text));
        m_textFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
        m_footer.addView(m_textFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as a footer that cannot be selected, so a row tap cannot select it; only the
        // text's own click listener starts a load.
        addFooterView(m_footer, null, false);
        updateFooter();

        // Registered through super because the overridden setOnScrollListener below only stores
        // the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setOnPullListener(OnPullListener listener) {
        m_listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Not registered with ListView; onScrollStateChanged and onScroll forward to it.
        m_scrollListener = l;
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        m_bPullRefreshEnabled = enable;
        // Turning refresh off mid-drag collapses the header; a refresh already running stays until
        // it is completed.
        if (!enable && m_nState == STATE_PULLING) {
            resetHeader();
        }
    }

    /**
     * 是否可以加载更多，不可以时隐藏底部
     */
    public void setPullLoadEnabled(boolean enable) {
        m_bPullLoadEnabled = enable;
        updateFooter();
    }

    public boolean getPullLoadEnabled() {
        return m_bPullLoadEnabled;
    }

    /**
     * 是否还有更多数据，没有时底部显示"没有更多数据了"且不再回调onLoad
     */
    public void setHasMoreData(boolean hasMoreData) {
        m_bHasMoreData = hasMoreData;
        updateFooter();
    }

    /**
     * 显示或结束刷新状态（不回调onRefresh）
     */
    public void setRefreshing(boolean refreshing) {
        // Opens the full header without calling onRefresh; setting the state first makes startLoad
        // refuse while it is shown.
        if (refreshing) {
            m_nState = STATE_REFRESHING;
            setHeaderHeight(m_nHeaderHeight);
        } else {
            onRefreshComplete();
        }
    }

    /**
     * 首次加载时显示刷新状态，数据由调用者自己请求
     */
    public void startFirst() {
        setRefreshing(true);
    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // Does nothing when already idle, so it can be called after a plain load without touching
        // padding.
        if (m_nState != STATE_IDLE) {
            resetHeader();
        }
    }

    /**
     * 加载更多完成
     */
    public void onLoadComplete() {
        // Clears the flag even when no load was running, then updates the footer text.
        m_bLoading = false;
        updateFooter();
    }

    /**
     * 刷新和加载更多都结束
     */
    public void onComplete() {
        onRefreshComplete();
        onLoadComplete();
    }

    private void startRefresh() {
        // The state changes before the callback, so during onRefresh a scroll to the bottom will
        // not also start a load.
        setRefreshing(true);
        if (m_listener != null) {
            m_listener.onRefresh();
        }
    }

    private void startLoad() {
        // Any one guard cancels the load, e.g. with the header refreshing, reaching the last row
        // does nothing.
        if (m_listener == null || !m_bPullLoadEnabled || !m_bHasMoreData || m_bLoading
                || m_nState != STATE_IDLE) {
            return;
        }
        // Set before calling the listener, so a footer tap or scroll stop during the callback is
        // ignored.
        m_bLoading = true;
        updateFooter();
        m_listener.onLoad();
    }

    private void resetHeader() {
        m_nState = STATE_IDLE;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // The header is extra top padding that pushes the rows down; invalidate makes dispatchDraw
        // repaint the status text.
        setPadding(getPaddingLeft(), m_nBasePaddingTop + height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    private int getHeaderHeight() {
        // Derived from padding, so it is 0 whenever the padding is back at its layout value.
        return getPaddingTop() - m_nBasePaddingTop;
    }

    private void updateFooter() {
        // Covers calls made before init has created the footer text.
        if (m_textFooter == null) {
            return;
        }
        // Only the text is hidden; the footer container stays in the list.
        if (!m_bPullLoadEnabled) {
            m_textFooter.setVisibility(View.GONE);
            return;
        }
        m_textFooter.setVisibility(View.VISIBLE);
        // "No more data" wins over "loading" when both flags are set.
        if (!m_bHasMoreData) {
            m_textFooter.setText(R.string.pull_load_no_more);
        } else if (m_bLoading) {
            m_textFooter.setText(R.string.pull_load_loading);
        } else {
            m_textFooter.setText(R.string.pull_load_more);
        }
    }

    /**
     * 列表是否已在顶部
     */
    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // At top when position 0, which includes any caller header, is first and its top has not
        // moved above the padding edge; an empty list also counts as at top.
        return first == null || first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only on a downward move while idle, enabled, not loading and at
                // the top, and it is measured from the previous event's Y.
                if (m_nState == STATE_IDLE && m_bPullRefreshEnabled && !m_bLoading
                        && y > m_fLastY && isAtTop()) {
                    m_nState = STATE_PULLING;
                    m_fPullStartY = m_fLastY;
                }
                m_fLastY = y;
                if (m_nState == STATE_PULLING) {
                    // E.g. a pull that began at y=300 and is now at y=500 gives (500 - 300) * 0.5
                    // = 100 px.
                    int height = (int) ((y - m_fPullStartY) * PULL_RATIO);
                    // Dragging back to or above the start collapses the header and passes the
                    // event on, so normal scrolling takes over.
                    if (height <= 0) {
                        resetHeader();
                        break;
                    }
                    setHeaderHeight(height);
                    // Consumed so the list does not also scroll while the header is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_nState == STATE_PULLING) {
                    // Only a real UP at or past full height refreshes, e.g. 100 px pulled against
                    // an 80 px header; CANCEL always collapses.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderHeight() >= m_nHeaderHeight) {
                        startRefresh();
                    } else {
                        resetHeader();
                    }
                    // 取消列表自己的按下状态，避免松手时触发点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // The copy goes to the list as CANCEL so its pressed row is dropped, and is
                    // recycled once handled.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the text sits in the gap above the first row.
        int height = getHeaderHeight();
        if (m_nState == STATE_IDLE || height <= 0) {
            return;
        }
        int textId;
        if (m_nState == STATE_REFRESHING) {
            textId = R.string.pull_refresh_refreshing;
        } else if (height >= m_nHeaderHeight) {
            textId = R.string.pull_refresh_release;
        } else {
            textId = R.string.pull_refresh_pull;
        }
        // Centres the text in the gap: the gap's top plus half its height, shifted down by half of
        // ascent plus descent, since ascent is negative.
        float baseline = m_nBasePaddingTop + height / 2f - (m_paint.descent() + m_paint.ascent()) / 2f;
        canvas.drawText(getResources().getString(textId), getWidth() / 2f, baseline, m_paint);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (m_scrollListener != null) {
            m_scrollListener.onScrollStateChanged(view, scrollState);
        }
        // 滚动停在最后一行时加载更多
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1) {
            // Because the footer is in the wrapped adapter, getCount includes it, so this fires
            // once the footer row is visible; startLoad's guards decide whether anything happens.
            startLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (m_scrollListener != null) {
            m_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

/*
 * Draws one extra header view over the top of an ExpandableListView for the group in the top row.
 * Every scroll and layout calls configureHeaderView. When the adapter implements HeaderAdapter,
 * that method asks it for the header state, fills the header, sets the header's offset and alpha,
 * and records whether it is shown. dispatchDraw then paints the header after the list, and
 * dispatchTouchEvent takes touches that start on it and turns a tap into a group click. The list
 * is its own scroll listener and passes the events on to the listener set from outside.
 */
package cn.galvorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.galvorix.interfaces.ICustomListener;

/**
 * 分组标题固定在顶部的ExpandableListView
 * <br>setHeaderView设置固定标题的视图，adapter实现HeaderAdapter决定标题的状态和内容；
 * 点击固定标题等同于点击该分组；顶部的分组变化时回调setSelectPosition设置的监听（参数为分组位置）
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * 固定标题的adapter
     */
    public interface HeaderAdapter {
        int PINNED_HEADER_GONE = 0;      // 不显示
        int PINNED_HEADER_VISIBLE = 1;   // 固定在顶部
        int PINNED_HEADER_PUSHED_UP = 2; // 被下一个分组顶上去

        /**
         * @param childPosition 顶部是分组行时为-1
         * @return PINNED_HEADER_GONE / PINNED_HEADER_VISIBLE / PINNED_HEADER_PUSHED_UP
         */
        int getHeaderState(int groupPosition, int childPosition);

        /** 按分组设置固定标题的内容 */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        /** 记录分组的展开(1)/收起(0)状态 */
        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private View m_headerView;
    private boolean m_bHeaderVisible;
    private int m_nHeaderWidth;
    private int m_nHeaderHeight;
    private HeaderAdapter m_adapter;
    private ICustomListener m_selectListener;
    private OnScrollListener m_scrollListener;
    /**
     * The group last reported to the select listener; -1 means none yet, so the first group seen
     * gets reported.
     */
    private int m_nLastGroup = -1;
    /**
     * True while a gesture that started inside the visible header is in progress; it makes the
     * list skip the MOVE, UP and CANCEL events of that gesture.
     */
    private boolean m_bHeaderTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls the base method directly because this class's own setOnScrollListener only stores
        // the outside listener; without this call, onScroll would never reach configureHeaderView.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not replace the list's own scroll listener; the listener given here is called from
        // onScrollStateChanged and from onScroll after the header update.
        m_scrollListener = l;
    }

    public void setHeaderView(View view) {
        m_headerView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * 顶部分组变化时的回调，onCustomListener(分组位置, null, 子项位置)
     */
    public void setSelectPosition(ICustomListener listener) {
        m_selectListener = listener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement HeaderAdapter still works as a plain list, and
        // configureHeaderView then hides the header.
        m_adapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
        // Reset so that the top group of the new data is reported again, even if its position
        // matches the old one.
        m_nLastGroup = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_headerView != null) {
            // 标题按内容高度测量（布局里的match_parent不按整个列表的高度算）
            ViewGroup.LayoutParams lp = m_headerView.getLayoutParams();
            // A positive fixed height in the header's layout params is used exactly; wrap_content,
            // match_parent (negative values) or missing params fall back to UNSPECIFIED, the
            // natural content height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The width is the list width minus the horizontal padding, applied exactly.
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            m_headerView.measure(widthSpec, heightSpec);
            m_nHeaderWidth = m_headerView.getMeasuredWidth();
            m_nHeaderHeight = m_headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (m_headerView != null) {
            // The header is not a child of the list, so it is laid out here by hand at the top and
            // then configured for the current first visible row.
            m_headerView.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按顶部的行设置固定标题
     */
    private void configureHeaderView(int position) {
        if (m_adapter == null || getExpandableListAdapter() == null) {
            m_bHeaderVisible = false;
            return;
        }
        // Turns the flat row index into a packed group and child position; child is -1 when the
        // top row is a group row.
        long packed = getExpandableListPosition(position);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        // Rows that map to neither a group nor a child, such as list header or footer rows, hide
        // the pinned header.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
            m_bHeaderVisible = false;
            return;
        }

        // The select listener runs before the header-view check, so it fires on group changes even
        // when no header view is set.
        if (group != m_nLastGroup) {
            m_nLastGroup = group;
            if (m_selectListener != null) {
                m_selectListener.onCustomListener(group, null, child);
            }
        }

        if (m_headerView == null) {
            return;
        }
        int state = m_adapter.getHeaderState(group, child);
        switch (state) {
            case HeaderAdapter.PINNED_HEADER_GONE:
                m_bHeaderVisible = false;
                break;
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                m_adapter.configureHeader(m_headerView, group, child, 255);
                // The header is laid out again only when it has been moved, e.g. after being
                // pushed up, which avoids a layout on every scroll frame.
                if (m_headerView.getTop() != 0) {
                    m_headerView.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
                }
                m_bHeaderVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    m_bHeaderVisible = false;
                    break;
                }
                // The bottom of the first visible row is where the pushed header must end while
                // the next group's row rises.
                int bottom = firstView.getBottom();
                int y;
                int alpha;
                if (bottom < m_nHeaderHeight) {
                    // Example: header height 100 and first row bottom 40 give y = -60 and alpha =
                    // 255 * 40 / 100 = 102, so the header slides up 60 pixels and fades to 40
                    // percent.
                    y = bottom - m_nHeaderHeight;
                    alpha = 255 * (m_nHeaderHeight + y) / m_nHeaderHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                m_adapter.configureHeader(m_headerView, group, child, alpha);
                if (m_headerView.getTop() != y) {
                    m_headerView.layout(0, y, m_nHeaderWidth, m_nHeaderHeight + y);
                }
                m_bHeaderVisible = true;
                break;
            // Any other state value leaves the header's visibility as it was.
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (m_bHeaderVisible && m_headerView != null) {
            // Drawn after the children so it covers the top rows, at its own layout position,
            // which is above 0 while pushed up.
            drawChild(canvas, m_headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (m_bHeaderVisible && m_headerView != null) {
            // The bounds come from the header's laid-out position, so a pushed-up header takes
            // touches only on the part still on screen.
            boolean inHeader = ev.getX() >= m_headerView.getLeft() && ev.getX() <= m_headerView.getRight()
                    && ev.getY() >= m_headerView.getTop() && ev.getY() <= m_headerView.getBottom();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembered at DOWN so that later events of the same gesture go to the header
                    // even if the finger leaves it.
                    m_bHeaderTouched = inHeader;
                    if (inHeader) {
                        // Returning true without calling super keeps the list from scrolling or
                        // pressing the rows under the header.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_bHeaderTouched) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (m_bHeaderTouched) {
                        m_bHeaderTouched = false;
                        // A tap counts only if the finger lifts inside the header; lifting outside
                        // just ends the gesture.
                        if (inHeader) {
                            onHeaderClick();
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (m_bHeaderTouched) {
                        m_bHeaderTouched = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击固定标题：和点击该分组行一样（分组点击监听未消费时展开/收起），收起后把该分组移到顶部
     */
    private void onHeaderClick() {
        // Uses the group of the first visible row, the same group that configureHeaderView gave to
        // the header.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0) {
            return;
        }
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(group));
        // The click is sent through performItemClick with the group row's flat position, so it
        // takes the same path as a tap on that row.
        performItemClick(m_headerView, flatPosition, getExpandableListAdapter().getGroupId(group));
        boolean expanded = isGroupExpanded(group);
        // Read after the click, so 1 or 0 reflects the state the group has just switched to.
        m_adapter.setGroupClickStatus(group, expanded ? 1 : 0);
        if (!expanded) {
            // After a collapse, the group row is moved to the top so the collapsed group stays in
            // view.
            setSelectedGroup(group);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (m_scrollListener != null) {
            m_scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is updated on every scroll callback, before the outside listener hears about
        // it.
        configureHeaderView(firstVisibleItem);
        if (m_scrollListener != null) {
            m_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

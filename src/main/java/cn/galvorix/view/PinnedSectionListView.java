/*
 * Paints a copy of the current section's header row over the top of a ListView once the real row
 * has scrolled up. dispatchDraw finds the header at or above the first visible row by walking back
 * through item view types. It gets a view for that header from the adapter, cached by position and
 * reused by type, measures and lays it out by hand, and draws it shifted up when the next header
 * row comes close. The cache is cleared whenever the adapter is replaced or its data changes.
 */
package cn.galvorix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题固定在顶部的ListView
 * <br>adapter实现PinnedSectionListAdapter，isItemViewTypePinned为true的类型是分组标题；
 * 当前分组的标题滚出顶部后画在列表顶部，下一个分组标题上来时把它顶上去
 */
public class PinnedSectionListView extends ListView {

    /**
     * 分组列表的adapter
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /** 该类型的行是否是分组标题 */
        boolean isItemViewTypePinned(int viewType);
    }

    private View m_pinnedView;        // 固定在顶部的标题
    /**
     * Position and view type of the cached header view; -1 means nothing is cached.
     */
    private int m_nPinnedPosition = -1;
    private int m_nPinnedType = -1;

    /**
     * Any change to the data may move headers, so the cached view is dropped and rebuilt on the
     * next draw.
     */
    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetPinned();
        }

        @Override
        public void onInvalidated() {
            resetPinned();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            // The observer moves from the old adapter to the new one, so only changes in the
            // current adapter clear the cache.
            old.unregisterDataSetObserver(m_observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(m_observer);
        }
        resetPinned();
    }

    private void resetPinned() {
        m_nPinnedPosition = -1;
        m_pinnedView = null;
        m_nPinnedType = -1;
        invalidate();
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // When header or footer views are added, ListView wraps the adapter, so the inner adapter
        // is checked for the pinned interface.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        ListAdapter adapter = getAdapter();
        if (pinnedAdapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // Negative types, such as ignored rows or the list's header and footer rows, are never
        // pinned.
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    /**
     * position所在分组的标题位置，没有时返回-1
     */
    private int findSection(int position) {
        // Walks back from position towards 0, so the cost grows with the distance to the section
        // header; e.g. first visible row 57 with a header at 50 checks 8 rows.
        for (int i = position; i >= 0; i--) {
            if (isPinned(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        if (firstChild == null || getPinnedAdapter() == null) {
            return;
        }
        int section = findSection(first);
        // 标题本身还完整地在顶部时不需要画
        if (section < 0 || (section == first && firstChild.getTop() >= getPaddingTop())) {
            return;
        }
        View pinned = getPinnedView(section);
        if (pinned == null) {
            return;
        }

        // 下一个分组标题顶上来时，固定标题跟着向上移
        int offset = 0;
        int top = getPaddingTop();
        // Scans the visible rows after the first for the next header; only the first one found
        // matters.
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + pinned.getHeight()) {
                    // Example: top padding 0, pinned height 60 and next header top 45 give offset
                    // -15, so the pinned header is drawn 15 pixels higher.
                    offset = nextTop - top - pinned.getHeight();
                }
                break;
            }
        }

        int save = canvas.save();
        // Clipping starts at the top padding, so a pushed-up header does not draw into the padding
        // area.
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), top + offset);
        pinned.draw(canvas);
        canvas.restoreToCount(save);
    }

    private View getPinnedView(int position) {
        ListAdapter adapter = getAdapter();
        if (position != m_nPinnedPosition || m_pinnedView == null) {
            int type = adapter.getItemViewType(position);
            // The old view is passed as convertView only when its type matches, as the getView
            // contract of ListAdapter expects.
            View convert = type == m_nPinnedType ? m_pinnedView : null;
            m_pinnedView = adapter.getView(position, convert, this);
            m_nPinnedPosition = position;
            m_nPinnedType = type;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        LayoutParams lp = (LayoutParams) m_pinnedView.getLayoutParams();
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        // Measured and laid out on every draw because the view is not a child of the list and is
        // drawn straight onto the canvas.
        m_pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        m_pinnedView.layout(0, 0, m_pinnedView.getMeasuredWidth(), m_pinnedView.getMeasuredHeight());
        return m_pinnedView;
    }
}

/*
 * Lets the user move a row: a touch that starts on a row and moves vertically past the touch slop
 * becomes a drag, and the row under the finger on release is the target. The list only reports
 * (from, to) through DropListener; reordering the adapter data is left to the listener.
 */
package cn.galvorix.view.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的列表：按住一行上下拖动，松手处即新位置，由 DropListener 收到 (from, to) 后调整数据。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener m_dropListener;
    private final int m_nTouchSlop;
    private int m_nFrom = INVALID_POSITION;
    private float m_fDownY;
    private boolean m_bDragging;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        m_dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start row and y are recorded on every press, even one that becomes a plain tap
            // or scroll.
            m_nFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            m_fDownY = ev.getY();
            m_bDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && m_nFrom != INVALID_POSITION
                && Math.abs(ev.getY() - m_fDownY) > m_nTouchSlop) {
            m_bDragging = true;
            // Returning true takes the rest of the gesture from the row, so later moves and the
            // release arrive at onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a row that takes no touches leaves the moves to the list itself, past onInterceptTouchEvent
        if (!m_bDragging && ev.getAction() == MotionEvent.ACTION_MOVE && m_nFrom != INVALID_POSITION
                && Math.abs(ev.getY() - m_fDownY) > m_nTouchSlop) {
            m_bDragging = true;
        }
        if (!m_bDragging) {
            // Until a drag starts the list behaves normally, including scrolling and row clicks.
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int nTo = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (nTo == INVALID_POSITION) {
                // A release on no row maps to the first row when above the list and to the last
                // row otherwise, so dragging below the last row moves the item to the end.
                nTo = ev.getY() < 0 ? 0 : getCount() - 1;
            }
            // Dropping on the starting row sends nothing.
            if (m_dropListener != null && nTo != m_nFrom) {
                m_dropListener.drop(m_nFrom, nTo);
            }
            m_bDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            m_bDragging = false;
        }
        return true;
    }
}

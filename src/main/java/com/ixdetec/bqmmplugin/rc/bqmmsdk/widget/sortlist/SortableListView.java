/*
 * Reorders rows by comparing the row under the finger at press with the row under it at release.
 * No dragged copy is drawn. Positions are converted to indexes without header rows before the drop
 * listener is called. Other touches go to the normal ListView handling.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging: a row pressed and moved is dropped at the row
 * under the finger when it is lifted, and the drop listener is told from and to positions.
 */
public class SortableListView extends ListView {

    private boolean dragEnabled = true;
    private ItemDropListener dropListener;
    /**
     * INVALID_POSITION means no press is being tracked.
     */
    private int dragFrom = INVALID_POSITION;

    public SortableListView(Context context) {
        super(context);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setDropListener(ItemDropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With dragging off or no listener, touches behave as in a plain ListView.
        if (dragEnabled && dropListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragFrom = position;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release on the same row or outside any row is not a move, so it falls
                    // through to the normal handling, for example as a click.
                    if (dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom) {
                        // For example, with one header, press on position 3 and release on 5 gives
                        // onItemMove(2, 4). A header row gives a negative index and is ignored.
                        int from = dragFrom - getHeaderViewsCount();
                        int to = position - getHeaderViewsCount();
                        dragFrom = INVALID_POSITION;
                        if (from >= 0 && to >= 0) {
                            dropListener.onItemMove(from, to);
                            invalidateViews();
                            // Consuming the release keeps ListView from also treating it as a row
                            // click.
                            return true;
                        }
                    }
                    dragFrom = INVALID_POSITION;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragFrom = INVALID_POSITION;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * A grid that measures all its rows at full height and, once startCheckChange arms it, reports
 * each new cell a finger drags over. A touch down records the starting cell, and moves report
 * changes to the CheckChangeListener only while checking is set. Up or cancel clears the flag and
 * reports -1. Every handled event then goes on to GridView's own touch handling.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class CheckableGridView extends GridView {

    private CheckChangeListener checkChangeListener;

    private int position;

    private int downX = -1;
    private int downY = -1;

    /**
     * Set by startCheckChange and cleared by resetCheck; moves are reported only while it is true.
     */
    private boolean checking = false;

    private int pointerId = -1;

    /**
     * When false, startCheckChange does nothing, so drags never report cells.
     */
    private boolean editModeEnabled = true;

    public CheckableGridView(Context context) {
        super(context);
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        checkChangeListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height of Integer.MAX_VALUE >> 2 lets the grid measure every row instead of
        // scrolling; the shift keeps the size within the bits MeasureSpec reserves for it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                pointerId = ev.getPointerId(0);

                if (isEnabled()) {
                    layoutChildren();
                    position = pointToPosition(downX, downY);
                } else if (!isEnabled()) {
                    // Returning false on a down refuses the gesture, so its later events do not
                    // come to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId != -1) {
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    int position = pointToPosition(downX, downY);

                    // Only a changed cell is reported, so dragging within one cell sends nothing;
                    // a point between cells gives -1, which is reported like any other change.
                    if (checking && position != this.position) {
                        this.position = position;
                        if (checkChangeListener != null) {
                            checkChangeListener.onPositionChanged(position);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                resetCheck();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetCheck();
                break;

        }
        return super.onTouchEvent(ev);
    }

    public void startCheckChange(int position) {
        if (isEditModeEnabled()) {
            // Stops parents from intercepting the drag, so later moves keep arriving here.
            requestDisallowInterceptTouchEvent(true);
            checking = true;
        }
    }

    private void resetCheck() {
        checking = false;
        if (checkChangeListener != null) {
            checkChangeListener.onPositionChanged(-1);
        }
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setmIsEditModeEnabled(boolean mIsEditModeEnabled) {
        this.editModeEnabled = mIsEditModeEnabled;
    }

}

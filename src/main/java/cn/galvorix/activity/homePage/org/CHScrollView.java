/*
 * Horizontal scroller for the header and rows of AnalysisResultActivity that keeps their offsets
 * in step. A touch marks it as the activity's mTouchView. Only that scroller forwards its scroll
 * changes to the activity, which scrolls the others; the others use the normal handler. Each
 * constructor casts its context, so it must be an AnalysisResultActivity.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CHScrollView extends HorizontalScrollView {
    AnalysisResultActivity m_activity;

    public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_activity=(AnalysisResultActivity)context;
    }

    public CHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_activity=(AnalysisResultActivity)context;
    }

    public CHScrollView(Context context) {
        super(context);

        m_activity=(AnalysisResultActivity)context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //当手指触摸本scrollview时，让其作为mTouchView
        m_activity.mTouchView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (m_activity.mTouchView == this) {
            m_activity.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}

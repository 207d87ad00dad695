/*
 * A ViewFlipper notice bar. setAdapter rebuilds one child view per adapter item, and start() then
 * flips to the next child every three seconds, sliding it in from the bottom and out to the top.
 * Call setAdapter before start(), because start() checks the child count at the moment it is
 * called.
 */
package cn.galvorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import cn.galvorix.R;
import cn.galvorix.adapter.NoticeAdapter;

/**
 * 上下滚动的公告栏：每条公告由NoticeAdapter生成，start()后每隔几秒向上滚到下一条
 */
public class NoticeView extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000; // 每条停留的时间(ms)

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(context, R.anim.in_from_bottom);
        setOutAnimation(context, R.anim.out_to_top);
    }

    /**
     * 按adapter重新生成所有公告
     */
    public void setAdapter(NoticeAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item gets a fresh view that setItem then fills, so nothing is reused across
            // items.
            View view = adapter.getView(this);
            adapter.setItem(view, adapter.getItem(i));
            addView(view);
        }
    }

    /**
     * 开始滚动，只有一条时不滚动
     */
    public void start() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public void stop() {
        stopFlipping();
    }
}

// Stand-in for the RongCloud IM SDK: a ListView that asks its listener for more rows when it is
// scrolled to its start (or end), one request at a time until onRefreshComplete.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            private int scrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (refreshing || onRefreshListener == null || scrollState == SCROLL_STATE_IDLE || totalItemCount == 0) {
                    return;
                }
                if (mode == Mode.START && firstVisibleItem == 0) {
                    refreshing = true;
                    onRefreshListener.onRefreshFromStart();
                } else if (mode == Mode.END && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    refreshing = true;
                    onRefreshListener.onRefreshFromEnd();
                }
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshStart(Mode mode) {
        refreshing = true;
    }

    public void onRefreshComplete(int count, int pageCount, boolean noMore) {
        refreshing = false;
    }
}

/*
 * Rebuilds its children from the adapter on every layout, at most four views, adding item 0 last
 * so it draws on top and becomes the active card. Touches move only that card; on release it
 * springs back, counts as a click, or goes to TopCardListener, which reports the exit and asks the
 * fling listener to remove item 0 before relaying out. The deck therefore advances only when the
 * listener removes the first item, and the data-set observer turns each adapter change into a new
 * layout.
 */
package cn.galvorix.view.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A deck of cards from an adapter: item 0 lies on top (the selected view), a few more lie under
 * it. The top card follows a horizontal drag; let go past a quarter of the width it leaves to that
 * side (onLeftCardExit / onRightCardExit, then removeFirstObjectInAdapter), otherwise it comes
 * back; a tap without a drag is an item click. When the adapter runs low, onAdapterAboutToEmpty
 * asks for more.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    private static final int MAX_VISIBLE = 4;
    /**
     * When the adapter holds this many items or fewer after a layout, onAdapterAboutToEmpty is
     * called with the count.
     */
    private static final int MIN_ADAPTER_STACK = 6;

    private Adapter mAdapter;
    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;
    private View mActiveCard;
    /**
     * One instance per view, so the object from getTopCardListener can drive the same exits from
     * buttons.
     */
    private final TopCardListener mTopCardListener = new TopCardListener();
    private float mDownX;
    private boolean mDragging;
    private final int mTouchSlop;

    /**
     * Any data change or invalidation schedules a layout, and onLayout rebuilds the whole stack
     * from the adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlingListener(onFlingListener listener) {
        mFlingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public TopCardListener getTopCardListener() {
        return mTopCardListener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering stops the old adapter's changes from relaying out this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        // There is no position to choose: the selected view is always item 0.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        // Views are fetched fresh each time with no convertView, so the old top card's drag offset
        // does not carry over.
        removeAllViewsInLayout();
        int count = Math.min(mAdapter.getCount(), MAX_VISIBLE);
        // the bottom card is added first, so item 0 ends up on top
        for (int position = count - 1; position >= 0; position--) {
            View child = mAdapter.getView(position, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, lp, true);
            // Children get the padded width exactly and at most the padded height, and all share
            // the same top-left, so the cards lie directly on one another.
            child.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        mActiveCard = count > 0 ? getChildAt(getChildCount() - 1) : null;
        // This runs on every layout, so while the count stays at six or fewer the listener is
        // asked again after each swipe or data change.
        if (mFlingListener != null && mAdapter.getCount() <= MIN_ADAPTER_STACK) {
            mFlingListener.onAdapterAboutToEmpty(mAdapter.getCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mActiveCard == null) {
            return super.onTouchEvent(event);
        }
        // dx is measured from the press of the current gesture; on ACTION_DOWN it still uses the
        // previous press and goes unused.
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the gesture stays a drag even if the finger comes back, so
                // the release will not count as a click.
                if (Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                mActiveCard.setTranslationX(dx);
                if (mFlingListener != null && getWidth() > 0) {
                    // Progress is the offset over half the width, clamped to -1..1: on a 1000 px
                    // view dx = 250 gives 0.5 and dx = 600 gives 1.
                    mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 2f))));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mActiveCard.setTranslationX(0);
                    if (mOnItemClickListener != null) {
                        // The click always names position 0 and the adapter's first item.
                        mOnItemClickListener.onItemClicked(0, mAdapter.getItem(0));
                    }
                } else if (dx < -getWidth() / 4f) {
                    // Exit thresholds are a quarter of the width each way, 250 px on a 1000 px
                    // view; between them the card returns to 0.
                    mTopCardListener.selectLeft();
                } else if (dx > getWidth() / 4f) {
                    mTopCardListener.selectRight();
                } else {
                    mActiveCard.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mActiveCard.setTranslationX(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Sends the top card off to one side, as a swipe or the left/right buttons do. */
    public class TopCardListener {
        public void selectLeft() {
            exit(true);
        }

        public void selectRight() {
            exit(false);
        }

        private void exit(boolean left) {
            // With no adapter or an empty one there is no top card, and nothing is reported.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                return;
            }
            // The item is read before the listener is asked to remove it, so the exit callback
            // receives the card that left.
            Object item = mAdapter.getItem(0);
            if (mFlingListener != null) {
                if (left) {
                    mFlingListener.onLeftCardExit(item);
                } else {
                    mFlingListener.onRightCardExit(item);
                }
                mFlingListener.removeFirstObjectInAdapter();
            }
            // Without a fling listener nothing is removed, so this layout rebuilds the same top
            // card at rest.
            requestLayout();
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }
}

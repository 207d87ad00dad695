// Stand-in for LockTableView (com.rmondjone.locktableview): builds a table from rows of strings
// (ArrayList<ArrayList<String>>, the first row the column heads) into the given LinearLayout. The first
// row and/or first column can stay in place ("locked") while the other cells scroll; the rows sit in
// an XRecyclerView and all rows scroll sideways together. Column widths and row heights follow the
// text, kept within the set minimum and maximum (dp); empty cells show the nullable string. Row taps
// and long taps, scrolling, and the XRecyclerView's refresh/load-more requests go to the listeners.
package com.rmondjone.locktableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class LockTableView {
    public interface OnTableViewListener {
        void onTableViewScrollChange(int x, int y);
    }

    public interface OnTableViewRangeListener {
        void onLeft(HorizontalScrollView view);

        void onRight(HorizontalScrollView view);
    }

    public interface OnLoadingListener {
        void onRefresh(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas);

        void onLoadMore(XRecyclerView mXRecyclerView, ArrayList<ArrayList<String>> mTableDatas);
    }

    public interface OnItemClickListenter {
        void onItemClick(View item, int position);
    }

    public interface OnItemLongClickListenter {
        void onItemLongClick(View item, int position);
    }

    private static final int CELL_PADDING_DP = 4;

    private final Context context;
    private final LinearLayout container;
    private ArrayList<ArrayList<String>> tableDatas;
    private boolean lockFirstColumn = true;
    private boolean lockFirstRow = true;
    private int maxColumnWidth = 100;
    private int minColumnWidth = 70;
    private int minRowHeight = 20;
    private int maxRowHeight = 60;
    private int textViewSize = 16;
    private int firstRowBackgroundColorRes;
    private int headTextColorRes;
    private int contentTextColorRes;
    private int itemSelectorRes;
    private String nullableString = "N/A";
    private OnTableViewListener tableViewListener;
    private OnTableViewRangeListener tableViewRangeListener;
    private OnLoadingListener onLoadingListener;
    private OnItemClickListenter onItemClickListenter;
    private OnItemLongClickListenter onItemLongClickListenter;

    private final XRecyclerView tableScrollView;
    private final LinearLayout lockHeadView;
    private final LinearLayout unLockHeadView;
    private final ArrayList<Integer> columnMaxWidths = new ArrayList<Integer>();
    private final ArrayList<Integer> rowMaxHeights = new ArrayList<Integer>();
    private final ArrayList<HorizontalScrollView> scrollViews = new ArrayList<HorizontalScrollView>();
    private final ArrayList<ArrayList<String>> cells = new ArrayList<ArrayList<String>>();
    private int scrollX;
    private int scrollY;

    public LockTableView(Context context, LinearLayout container, ArrayList<ArrayList<String>> tableDatas) {
        this.context = context;
        this.container = container;
        this.tableDatas = tableDatas;
        tableScrollView = new XRecyclerView(context);
        lockHeadView = new LinearLayout(context);
        unLockHeadView = new LinearLayout(context);
    }

    public LockTableView setLockFristColumn(boolean lock) { lockFirstColumn = lock; return this; }
    public LockTableView setLockFristRow(boolean lock) { lockFirstRow = lock; return this; }
    public LockTableView setMaxColumnWidth(int dp) { maxColumnWidth = dp; return this; }
    public LockTableView setMinColumnWidth(int dp) { minColumnWidth = dp; return this; }
    public LockTableView setMinRowHeight(int dp) { minRowHeight = dp; return this; }
    public LockTableView setMaxRowHeight(int dp) { maxRowHeight = dp; return this; }
    public LockTableView setTextViewSize(int sp) { textViewSize = sp; return this; }
    public LockTableView setFristRowBackGroudColor(int colorRes) { firstRowBackgroundColorRes = colorRes; return this; }
    public LockTableView setTableHeadTextColor(int colorRes) { headTextColorRes = colorRes; return this; }
    public LockTableView setTableContentTextColor(int colorRes) { contentTextColorRes = colorRes; return this; }
    public LockTableView setNullableString(String text) { nullableString = text; return this; }
    public LockTableView setTableViewListener(OnTableViewListener l) { tableViewListener = l; return this; }
    public LockTableView setTableViewRangeListener(OnTableViewRangeListener l) { tableViewRangeListener = l; return this; }
    public LockTableView setOnLoadingListener(OnLoadingListener l) { onLoadingListener = l; return this; }
    public LockTableView setOnItemClickListenter(OnItemClickListenter l) { onItemClickListenter = l; return this; }
    public LockTableView setOnItemLongClickListenter(OnItemLongClickListenter l) { onItemLongClickListenter = l; return this; }
    public LockTableView setOnItemSeletor(int colorRes) { itemSelectorRes = colorRes; return this; }

    public XRecyclerView getTableScrollView() { return tableScrollView; }
    public ArrayList<Integer> getColumnMaxWidths() { return columnMaxWidths; }
    public ArrayList<Integer> getRowMaxHeights() { return rowMaxHeights; }
    public ArrayList<HorizontalScrollView> getScrollViews() { return scrollViews; }
    public LinearLayout getLockHeadView() { return lockHeadView; }
    public LinearLayout getUnLockHeadView() { return unLockHeadView; }

    /** Shows new rows (the first row the column heads again). */
    public void setTableDatas(ArrayList<ArrayList<String>> tableDatas) {
        this.tableDatas = tableDatas;
        show();
    }

    /** Builds the table into the container. */
    public void show() {
        prepareCells();
        measure();
        scrollViews.clear();
        container.removeAllViews();

        LinearLayout headRow = new LinearLayout(context);
        headRow.setOrientation(LinearLayout.HORIZONTAL);
        lockHeadView.removeAllViews();
        unLockHeadView.removeAllViews();
        if (lockFirstRow && !cells.isEmpty()) {
            fillRow(lockHeadView, unLockHeadView, cells.get(0), 0, true);
            detach(lockHeadView);
            detach(unLockHeadView);
            headRow.addView(lockHeadView);
            HorizontalScrollView headScroll = newScrollView();
            headScroll.addView(unLockHeadView);
            headRow.addView(headScroll);
            container.addView(headRow);
        }

        detach(tableScrollView);
        tableScrollView.setAdapter(new RowAdapter());
        tableScrollView.clearOnScrollListeners();
        tableScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                if (tableViewListener != null) {
                    tableViewListener.onTableViewScrollChange(scrollX, scrollY);
                }
            }
        });
        tableScrollView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (onLoadingListener != null) {
                    onLoadingListener.onRefresh(tableScrollView, tableDatas);
                }
            }

            @Override
            public void onLoadMore() {
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadMore(tableScrollView, tableDatas);
                }
            }
        });
        container.addView(tableScrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Copies the rows, filling short rows and empty cells with the nullable string. */
    private void prepareCells() {
        cells.clear();
        int columns = 0;
        if (tableDatas != null) {
            for (ArrayList<String> row : tableDatas) {
                columns = Math.max(columns, row == null ? 0 : row.size());
            }
            for (ArrayList<String> row : tableDatas) {
                ArrayList<String> copy = new ArrayList<String>();
                for (int i = 0; i < columns; i++) {
                    String cell = row != null && i < row.size() ? row.get(i) : null;
                    copy.add(cell == null || cell.length() == 0 ? nullableString : cell);
                }
                cells.add(copy);
            }
        }
    }

    /** Column widths from the widest cell, row heights from the lines the cells wrap to (dp). */
    private void measure() {
        columnMaxWidths.clear();
        rowMaxHeights.clear();
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textViewSize,
                context.getResources().getDisplayMetrics()));
        float density = context.getResources().getDisplayMetrics().density;
        int columns = cells.isEmpty() ? 0 : cells.get(0).size();
        for (int c = 0; c < columns; c++) {
            float widest = 0;
            for (ArrayList<String> row : cells) {
                widest = Math.max(widest, paint.measureText(row.get(c)));
            }
            int dp = (int) Math.ceil(widest / density) + 2 * CELL_PADDING_DP;
            columnMaxWidths.add(Math.max(minColumnWidth, Math.min(maxColumnWidth, dp)));
        }
        float lineDp = (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / density;
        for (ArrayList<String> row : cells) {
            int lines = 1;
            for (int c = 0; c < columns; c++) {
                float textDp = paint.measureText(row.get(c)) / density;
                float room = Math.max(1, columnMaxWidths.get(c) - 2 * CELL_PADDING_DP);
                lines = Math.max(lines, (int) Math.ceil(textDp / room));
            }
            int dp = (int) Math.ceil(lines * lineDp) + 2 * CELL_PADDING_DP;
            rowMaxHeights.add(Math.max(minRowHeight, Math.min(maxRowHeight, dp)));
        }
    }

    private int color(int res, int fallback) {
        return res == 0 ? fallback : context.getResources().getColor(res);
    }

    private TextView newCell(String text, int column, int row, boolean head) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textViewSize);
        cell.setTextColor(head ? color(headTextColorRes, Color.BLACK) : color(contentTextColorRes, Color.DKGRAY));
        int pad = DisplayUtil.dip2px(context, CELL_PADDING_DP);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, columnMaxWidths.get(column)),
                DisplayUtil.dip2px(context, rowMaxHeights.get(row))));
        return cell;
    }

    /** Puts a row's cells into the locked part (first column, if locked) and the scrolling part. */
    private void fillRow(LinearLayout locked, LinearLayout scrolling, ArrayList<String> row, int rowIndex, boolean head) {
        locked.removeAllViews();
        scrolling.removeAllViews();
        for (int c = 0; c < row.size(); c++) {
            TextView cell = newCell(row.get(c), c, rowIndex, head);
            if (c == 0 && lockFirstColumn) {
                locked.addView(cell);
            } else {
                scrolling.addView(cell);
            }
        }
        if (head) {
            int bg = color(firstRowBackgroundColorRes, Color.LTGRAY);
            locked.setBackgroundColor(bg);
            scrolling.setBackgroundColor(bg);
        }
    }

    /** A sideways scroller that moves all the others with it and reports the edges. */
    private HorizontalScrollView newScrollView() {
        HorizontalScrollView view = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (l == scrollX) {
                    return;
                }
                scrollX = l;
                for (HorizontalScrollView other : scrollViews) {
                    if (other != this) {
                        other.scrollTo(l, 0);
                    }
                }
                if (tableViewListener != null) {
                    tableViewListener.onTableViewScrollChange(scrollX, scrollY);
                }
                if (tableViewRangeListener != null) {
                    if (l == 0) {
                        tableViewRangeListener.onLeft(this);
                    } else if (getChildCount() > 0 && l + getWidth() >= getChildAt(0).getWidth()) {
                        tableViewRangeListener.onRight(this);
                    }
                }
            }
        };
        view.setHorizontalScrollBarEnabled(false);
        scrollViews.add(view);
        return view;
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        final LinearLayout locked;
        final LinearLayout scrolling;
        final HorizontalScrollView scroll;

        RowHolder(LinearLayout rowView, LinearLayout locked, LinearLayout scrolling, HorizontalScrollView scroll) {
            super(rowView);
            this.locked = locked;
            this.scrolling = scrolling;
            this.scroll = scroll;
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        private int firstRow() {
            return lockFirstRow ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return Math.max(0, cells.size() - firstRow());
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (itemSelectorRes != 0) {
                StateListDrawable selector = new StateListDrawable();
                selector.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(context.getResources().getColor(itemSelectorRes)));
                rowView.setBackground(selector);
            }
            LinearLayout locked = new LinearLayout(context);
            LinearLayout scrolling = new LinearLayout(context);
            HorizontalScrollView scroll = newScrollView();
            scroll.addView(scrolling);
            rowView.addView(locked);
            rowView.addView(scroll);
            return new RowHolder(rowView, locked, scrolling, scroll);
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            int rowIndex = position + firstRow();
            fillRow(holder.locked, holder.scrolling, cells.get(rowIndex), rowIndex, !lockFirstRow && rowIndex == 0);
            holder.scroll.scrollTo(scrollX, 0);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListenter != null) {
                        onItemClickListenter.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                }
            };
            View.OnLongClickListener longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListenter != null) {
                        onItemLongClickListenter.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            };
            // The cells take the taps too, since the sideways scroller keeps touches from the row.
            holder.itemView.setOnClickListener(click);
            holder.itemView.setOnLongClickListener(longClick);
            for (LinearLayout part : new LinearLayout[]{holder.locked, holder.scrolling}) {
                for (int i = 0; i < part.getChildCount(); i++) {
                    part.getChildAt(i).setOnClickListener(click);
                    part.getChildAt(i).setOnLongClickListener(longClick);
                }
            }
        }
    }
}

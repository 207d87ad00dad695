package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist;

/**
 * Told when the user drops a dragged row at another position.
 */
public interface ItemDropListener {
    /**
     * Positions exclude header rows, and fromIndex is never equal to toIndex.
     */
    void onItemMove(int fromIndex, int toIndex);
}

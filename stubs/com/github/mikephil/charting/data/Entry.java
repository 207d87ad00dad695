// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    /**
     * This stub keeps only y; MPAndroidChart's Entry also keeps an x value.
     */
    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting.highlight): which value is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    /**
     * This stub keeps only x; MPAndroidChart's Highlight also keeps y and the data-set index.
     */
    public Highlight(float x) {
        this.x = x;
    }

    /** Index of the selected slice. */
    public float getX() { return x; }
}

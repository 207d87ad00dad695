// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): where and how the chart lists
// its slices (a colour box and label per slice).
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset;

    public void setVerticalAlignment(LegendVerticalAlignment value) { verticalAlignment = value; }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { horizontalAlignment = value; }
    public void setOrientation(LegendOrientation value) { orientation = value; }
    /**
     * Ignored here, unlike MPAndroidChart, which keeps the flag and draws the legend inside the
     * chart when true.
     */
    public void setDrawInside(boolean value) { }
    public void setXEntrySpace(float value) { xEntrySpace = value; }
    public void setYEntrySpace(float value) { yEntrySpace = value; }
    public void setYOffset(float value) { yOffset = value; }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public LegendOrientation getOrientation() { return orientation; }
    public float getXEntrySpace() { return xEntrySpace; }
    public float getYEntrySpace() { return yEntrySpace; }
    public float getYOffset() { return yOffset; }
}

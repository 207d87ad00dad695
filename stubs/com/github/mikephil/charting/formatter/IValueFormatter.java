// Stand-in for MPAndroidChart (com.github.mikephil.charting.formatter): turns a value into its label.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
    /**
     * This stub takes only the value; MPAndroidChart's also takes the entry, data-set index and
     * view-port handler.
     */
    String getFormattedValue(float value);
}

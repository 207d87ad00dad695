// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the chart's description text.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    /**
     * Empty here; MPAndroidChart defaults to "Description Label".
     */
    private String text = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}

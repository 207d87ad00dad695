// Stand-in for MPAndroidChart (com.github.mikephil.charting.utils): ready-made colour palettes.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These palettes hold other colours than MPAndroidChart's, though each likewise has five.
     */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 80, 110), Color.rgb(250, 160, 60), Color.rgb(250, 215, 80),
            Color.rgb(110, 190, 100), Color.rgb(60, 160, 220)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 50), Color.rgb(240, 120, 20), Color.rgb(240, 190, 0),
            Color.rgb(30, 140, 70), Color.rgb(40, 90, 170)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 225), Color.rgb(150, 205, 195), Color.rgb(110, 170, 175),
            Color.rgb(75, 125, 145), Color.rgb(50, 85, 110)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 110, 170), Color.rgb(200, 150, 190), Color.rgb(240, 190, 175),
            Color.rgb(180, 215, 170), Color.rgb(150, 190, 225)
    };
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 255, 170), Color.rgb(255, 245, 150), Color.rgb(255, 205, 150),
            Color.rgb(150, 230, 255), Color.rgb(255, 165, 165)
    };

    /** Android's holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

/**
 * Colours used when the app does not define the named colour (DEFAULT_COLOR_&lt;NAME&gt;).
 */
public class DefaultResValues {
    /**
     * The values are ARGB with alpha FF, so both greys are fully opaque.
     */
    public static int DEFAULT_COLOR_BQMM_UI_IMAGE_BG = 0xFFEEEEEE;
    public static int DEFAULT_COLOR_BQMM_EMOJI_LOADING = 0xFFDDDDDD;
}

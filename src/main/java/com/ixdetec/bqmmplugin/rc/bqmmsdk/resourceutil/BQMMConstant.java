package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

/**
 * Plugin-wide settings and keyboard state.
 */
public class BQMMConstant {
    /**
     * "bqmm_im" (chat, all features) or "bqmm_cm" (live and chat rooms).
     */
    public static String BQMM_EDITTYPE = "bqmm_im";
    /**
     * Size in pixels of a page indicator dot, set at init.
     */
    public static int FacePagePointSize = 0;
    /**
     * Selected tab of the keyboard and selected page inside it.
     */
    public static int keyBoardParentViewpageIndex = 0;
    /**
     * Both indexes are plain statics shared by every keyboard and start at 0.
     */
    public static int keyBoardChildViewpageIndex = 0;
}

package com.ixdetec.bqmmplugin.rc.baseframe.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, e.g. "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Doubles each single quote so the text can stand inside a quoted SQL literal; null stays null.
     */
    public static String replaceSinglemark(String s) {
        return s == null ? null : s.replace("'", "''");
    }
}

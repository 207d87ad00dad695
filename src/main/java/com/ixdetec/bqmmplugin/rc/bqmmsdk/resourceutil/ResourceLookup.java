/*
 * Maps a resource type and name to the value of the matching static field of a nested R class by
 * reflection; for example, type "drawable" and name "x" read com.ixdetec.bqmmplugin.R$drawable.x.
 * getId expects an int field and getIds an int array. A missing field, an inaccessible field or a
 * value of the other kind all surface as Resources.NotFoundException, while an unknown type gives
 * ClassNotFoundException.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds resource ids by type and name in the plugin's R class.
 */
public final class ResourceLookup {

    private static final String R_CLASS = "com.ixdetec.bqmmplugin.R";

    private ResourceLookup() {
    }

    /**
     * The id of R.&lt;type&gt;.&lt;name&gt;; Resources.NotFoundException when there is none.
     */
    public static int getId(Context context, String type, String name) throws ClassNotFoundException {
        Object value = field(type, name);
        if (!(value instanceof Integer)) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return (Integer) value;
    }

    /**
     * The int array R.&lt;type&gt;.&lt;name&gt; (a styleable).
     */
    public static int[] getIds(Context context, String type, String name) throws ClassNotFoundException {
        Object value = field(type, name);
        if (!(value instanceof int[])) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return (int[]) value;
    }

    private static Object field(String type, String name) throws ClassNotFoundException {
        Class<?> c = Class.forName(R_CLASS + "$" + type);
        try {
            // get(null) reads a static field, which every generated R field is; a non-static field
            // would throw NullPointerException instead.
            return c.getField(name).get(null);
        } catch (NoSuchFieldException e) {
            throw new Resources.NotFoundException(type + "/" + name);
        } catch (IllegalAccessException e) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
    }
}

package com.ixdetec.bqmmplugin.rc.baseframe.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How an entity class maps to a table: the table is named after the class, each field of a simple
 * type (number, boolean, text, date) is a column of the same name, and "id" is the key.
 */
public final class TableUtils {

    private TableUtils() {
    }

    public static String getTableName(Class<?> clazz) {
        // Example: class a.b.Pkg maps to table a_b_Pkg.
        return clazz.getName().replace('.', '_');
    }

    /**
     * The fields stored as columns, superclass fields included.
     */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Subclass fields come first, then each superclass up to Object.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static, transient and synthetic fields are never stored.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                // Fields of other types, such as lists, are skipped rather than rejected.
                if (getColumnType(f.getType()) != null) {
                    // Made accessible so private fields can be read and written.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * SQLite type of a field type, or null when the type is not stored.
     */
    public static String getColumnType(Class<?> type) {
        // Booleans, shorts and dates are kept as integers.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // A char is stored as one-character text.
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }
}

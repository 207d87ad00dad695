/*
 * Turns a request form into JSON text by reflection. serialize hands the form to toJson, which
 * returns strings, numbers, booleans and null unchanged, maps collections to arrays and maps to
 * objects, and writes any other object as a JSON object of its fields, recursing into each value.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client.support.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a request form as JSON: one member per non-static field, null fields left out.
 */
public final class JsonSerializer {

    private JsonSerializer() {
    }

    public static String serialize(Object form) throws JSONException, IllegalAccessException {
        return toJson(form).toString();
    }

    /**
     * For a BatchQueryRequest with codes set to the list [a, b], the result is
     * {"codes":["a","b"]}; with codes null it is {}.
     */
    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Map keys of any type become member names through String.valueOf, so the Integer
                // key 1 is written as "1".
                object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        JSONObject object = new JSONObject();
        // Walks the class and then each superclass up to Object, so inherited fields are written
        // too. Because put replaces an earlier value, a superclass field with the same name as a
        // subclass field is visited later and wins when both are non-null.
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                // setAccessible lets private fields be read. Static and synthetic fields were
                // skipped just above, so constants and compiler-added fields never appear in the
                // JSON.
                f.setAccessible(true);
                Object v = f.get(value);
                if (v != null) {
                    object.put(f.getName(), toJson(v));
                }
            }
        }
        return object;
    }
}

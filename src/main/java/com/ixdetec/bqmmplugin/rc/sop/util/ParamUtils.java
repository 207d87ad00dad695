package com.ixdetec.bqmmplugin.rc.sop.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request parameter helpers: the sorted string that is signed and the query string that is sent.
 */
public final class ParamUtils {

    private ParamUtils() {
    }

    /**
     * True for null as well as for "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * name=value pairs joined with '&amp;', in name order when sorted; values as they are.
     */
    public static String buildParamString(Map<String, String> params, boolean sorted) {
        // Sorting happens on a copy of the keys, so the caller's map is left as it is.
        List<String> keys = new ArrayList<String>(params.keySet());
        if (sorted) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            // A null value is written as an empty value, so sorted {b=null, a=1} gives "a=1&b=".
            // Nothing is url-encoded here; this is the string that is signed.
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /**
     * The url-encoded query string of the parameters, in name order.
     */
    public static String buildQueryString(Map params) {
        // Keys may be of any type. String.valueOf gives the names that are sorted and sent.
        List<String> keys = new ArrayList<String>();
        for (Object key : params.keySet()) {
            keys.add(String.valueOf(key));
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are encoded as form data, so a space becomes "+": {q="a b"} gives
            // "q=a+b".
            sb.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw text is not expected
            // to run.
            return s;
        }
    }
}

package cn.galvorix.utils;

import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collection;

/**
 * String helpers shared by the screens.
 */
public class StringUtils {

    /** True for null and "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for a field whose text (trimmed) is empty. */
    public static boolean isEmpty(TextView view) {
        // Text made only of whitespace counts as empty, and so does a null view.
        return view == null || view.getText().toString().trim().length() == 0;
    }

    /** True for null or an empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** The string, or "" when it is empty. */
    public static String checkEmpty(String str) {
        // Null becomes "", so callers can use the result without a null check.
        return isEmpty(str) ? "" : str;
    }

    /** The trimmed text of an input field. */
    public static String getEditText(TextView view) {
        // Unlike isEmpty(TextView), a null view throws here.
        return view.getText().toString().trim();
    }

    /** A price or rate with two decimals. */
    public static String getFormatDouble(double value) {
        // Always two decimals, e.g. 3.5 gives "3.50"; the separator follows the default locale.
        return new DecimalFormat("0.00").format(value);
    }

    /** A percentage with at most two decimals (98.5, 100). */
    public static String getFormatDouble100(double value) {
        // Trailing zeros are dropped: 98.50 gives "98.5" and 100.0 gives "100".
        return new DecimalFormat("0.##").format(value);
    }

    /** A time in milliseconds as a date, yyyy-MM-dd. */
    public static String toDateMill(long lTime) {
        return CMTool.getAllTimesDate(lTime);
    }

    /** The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits. */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null string throws here; the checked exceptions below are rethrown unchecked, so
            // callers need no handling.
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and every byte
                // gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

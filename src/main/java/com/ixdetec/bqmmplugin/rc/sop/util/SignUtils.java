package com.ixdetec.bqmmplugin.rc.sop.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest used to sign requests to the emoji service.
 */
public final class SignUtils {

    private SignUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes, as lower-case hex.
     */
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The UTF-8 bytes are used so the digest does not depend on the platform's default
            // charset.
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps each byte in 0..255, and %02x pads it to two digits. The
                // result is always 32 hex characters.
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

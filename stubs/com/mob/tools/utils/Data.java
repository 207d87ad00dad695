// Stand-in for MobTools' data helper (com.mob.tools.utils.Data): AES-128 encryption with javax.crypto.
package com.mob.tools.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Data {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts data (UTF-8) with AES-128 in ECB mode with PKCS#5 padding. The key is the UTF-8 bytes of
     * key, cut or zero-padded to 16 bytes.
     */
    public static byte[] AES128Encode(String key, String data) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] given = key.getBytes(UTF_8);
        System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(data.getBytes(UTF_8));
    }
}

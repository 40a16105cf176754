/*
 * Decrypts a Base64 text with AES in CBC mode. The 16-character seed is the key and ivParameter is
 * the IV, both taken as UTF-8 bytes, and the result is decoded as UTF-8. Every rejected input or
 * failure gives an empty string instead of an exception.
 */
package com.mitebex.playerpro.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String decrypt(String src, String seed, String ivParameter) {
        try {
            String cSrcKey = seed;
            if (cSrcKey == null) {
                Logger.info("Key is null");
                return "";
            }
            if (cSrcKey.length() != 16) {
                Logger.info("Key lenth on 16");
                return "";
            }
            if (src == null || TextUtils.isEmpty(src)) {
                Logger.info("src is empty");
                return "";
            }
            byte[] raw = seed.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // With NoPadding the decoded input must be a multiple of 16 bytes or doFinal throws,
            // and no fill bytes are stripped from the result.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivParameter.getBytes("utf-8")));

            byte[] decodedSrc = Base64.decode(src, Base64.DEFAULT);

            byte[] original = cipher.doFinal(decodedSrc);

            return new String(original, "utf-8");
        } catch (Exception ex) {

            System.out.println(ex.toString());
            return "";
        }
    }
}

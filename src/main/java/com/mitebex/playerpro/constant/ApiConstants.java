package com.mitebex.playerpro.constant;

/**
 * The key of the server's encrypted fields, the screens' preference keys and the price digits.
 */
public class ApiConstants {

    /** AES key and IV (16 characters) of the encrypted stream and logo fields. */
    public static final String aesKey = "m1t3b3xPl4y3rPr0";

    /**
     * Preference key of the renewal state: "0" unchecked, "1" renewal needed, "2" new code
     * confirmed.
     */
    public static final String newCodeMessage = "new_code_message";

    /** Preference key of the login host type. */
    public static final String loginHostTypes = "login_host_type";

    /** Digits of the prices the renewal products are asked for. */
    public static final String digits = "2";
}

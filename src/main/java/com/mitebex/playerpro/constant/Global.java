package com.mitebex.playerpro.constant;

/**
 * Preference keys written by the login screen.
 */
public class Global {

    /** Which authentication endpoint the stored code went through: 0 the first, 1 or 2 the second. */
    public static final String LOGIN_HOST_TYPE = ApiConstants.loginHostTypes;

    /** 1 once the user has checked the statement box. */
    public static final String STATEMENT_CHECKBOX_LABEL = "statement_checkbox";
}

package com.mitebex.playerpro.model;

import java.util.Calendar;

/**
 * The entries of the card expiry spinners: the months "01" to "12" and twenty years from this one.
 */
public class MonthOne {

    public static final String[] month = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    public static final String[] years = new String[20];

    static {
        // Read once at class load, so a process still running into the next year keeps the old
        // start year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year + i);
        }
    }
}

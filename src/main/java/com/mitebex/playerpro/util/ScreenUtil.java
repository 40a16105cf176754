/*
 * Gives the screen size in pixels and converts dp to pixels, using the application context's
 * display metrics.
 */
package com.mitebex.playerpro.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.mitebex.playerpro.app.AppContext;

public class ScreenUtil {

    public static int getScreenHeight() {
        Resources res = AppContext.context.getResources();
        return res.getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        Resources res = AppContext.context.getResources();
        return res.getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dp * displayMetrics.density + 0.5f);
    }
}

/*
 * Tells whether the configuration's layout direction is left-to-right, treating every value other
 * than RTL as left-to-right.
 */
package com.mitebex.playerpro.util;

import android.content.Context;
import android.view.View;

public class RtlUtil {

    public static boolean isLtr(Context context) {
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        switch (layoutDirection) {
            case View.LAYOUT_DIRECTION_LTR : return true;
            case View.LAYOUT_DIRECTION_RTL : return false;
            default: return true;
        }
    }
}

/*
 * Hides the soft keyboard from the window the given view belongs to, skipping the call when the
 * input method manager reports no active input.
 */
package com.mitebex.playerpro.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm.isActive()){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}

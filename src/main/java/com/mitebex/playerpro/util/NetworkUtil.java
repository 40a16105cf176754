/*
 * Reports whether the system has an active network marked available, using the application
 * context; a missing connectivity service or no active network both give false.
 */
package com.mitebex.playerpro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitebex.playerpro.app.AppContext;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        Context context = AppContext.context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}

package com.mitebex.playerpro.app;

import android.content.Context;

/**
 * The application context that the utils read; MApplication sets it when the app starts.
 */
public class AppContext {

    /**
     * Null until setContext is called.
     */
    public static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}

/*
 * Runs at most one delayed task at a time on the main thread: posting a new task first cancels the
 * one still pending, so only the latest request fires.
 */
package com.mitebex.playerpro.util;

import android.os.Handler;
import android.os.Looper;

public class DelayedRunner {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable pendingTask;

    public DelayedRunner() {

    }

    public void cancel() {
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
    }

    public void postDelayed(Runnable action, long millis) {
        cancel();
        pendingTask = action;
        mainHandler.postDelayed(action, millis);
    }
}

/*
 * Tells whether a call comes within a timeout of the previous call, tracked either per instance or
 * through one shared static timestamp.
 */
package com.mitebex.playerpro.util;

public class RateLimiter {

    private long lastCallTime;
    private static long lastGlobalCallTime;

    public RateLimiter() {
        this.lastCallTime = 0;
    }

    public static boolean throttleGlobal(long timeout) {
        long previous = lastGlobalCallTime;
        long now = System.currentTimeMillis();
        lastGlobalCallTime = System.currentTimeMillis();
        return (now - previous) < timeout;
    }

    public void reset() {
        this.lastCallTime = 0;
    }

    public boolean throttle(long timeout) {
        long previous = this.lastCallTime;
        long now = System.currentTimeMillis();
        boolean throttled = (now - previous) < timeout;
        // The time is recorded even when a call is throttled, so with a timeout of 500, calls made
        // every 300 ms stay throttled indefinitely.
        this.lastCallTime = System.currentTimeMillis();
        return throttled;
    }
}

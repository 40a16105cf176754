package com.mitebex.playerpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.server.ApiServer;

import io.reactivex.Observable;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the server stand-in for a test, points the app at it, and runs the main looper until the
 * app has its answers.
 */
public class Loopback {

    public interface Condition {
        boolean holds();
    }

    /** Starts the stand-in for a fresh app: an empty database and a remote that was not pressed. */
    public static ApiServer startServer() throws IOException {
        DatabaseManager.resetDatabase();
        // The remote's press timing is app-wide and on the real clock.
        ReflectionHelpers.setStaticField(RateLimiter.class, "lastGlobalCallTime", 0L);
        ApiServer server = new ApiServer();
        System.setProperty(ApiClient.SERVER, server.start());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a moment, to show that nothing more happens. */
    public static void settle() {
        final long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    public static <T> T await(Observable<T> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        call.subscribe(result::set, error::set);
        idleUntil(() -> result.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }
}

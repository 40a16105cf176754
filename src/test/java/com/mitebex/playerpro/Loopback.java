package com.mitebex.playerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.server.ApiServer;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the server stand-in for a test, points the app at it, and runs the main looper until the
 * app has its answers.
 */
public class Loopback {

    /**
     * Checked between passes of the main looper, so it must return at once rather than wait
     * itself.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Starts the stand-in for a fresh app: an empty database, a remote that was not pressed and
     * FileProvider's static roots forgotten (each test has files folders of its own).
     */
    public static ApiServer startServer() throws IOException {
        DatabaseManager.resetDatabase();
        // The remote's press timing is app-wide and on the real clock.
        ReflectionHelpers.setStaticField(RateLimiter.class, "lastGlobalCallTime", 0L);
        // FileProvider keeps its roots in a static cache, so a root left from an earlier test
        // would point at that test's files folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ApiServer server = new ApiServer();
        // The app's client reads its base address from this system property, so it is set before
        // any screen makes a call.
        System.setProperty(ApiClient.SERVER, server.start());
        return server;
    }

    /** Starts the stand-in with an active code and its message stored, as a login leaves them. */
    public static ApiServer signIn() throws IOException {
        ApiServer server = startServer();
        PrefsUtil.putString2("active_code", "retail77");
        PrefsUtil.putString2("active_msg", "Valid until 2030-01-01");
        return server;
    }

    /**
     * Loads the code's lists through the app's own download screen, and takes the player's start
     * that it asks for off the list of started screens.
     */
    public static void download() {
        final Activity download = Robolectric.buildActivity(RequestNewChannelActivity.class).setup().get();
        // Done once the screen has asked to start the next screen; Robolectric only records that
        // start and does not launch it.
        idleUntil(() -> shadowOf(download).getNextStartedActivity() != null);
    }

    /**
     * Runs the main looper until the condition holds; fails after thirty seconds, room for a cold
     * JVM on a slow machine.
     */
    public static void idleUntil(Condition condition) {
        // This is wall-clock time. idle() runs only what is due on the looper's clock, so waiting
        // in real time is what lets answers from the server's threads arrive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives threads off the main looper time to post their results.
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

    /**
     * Subscribes and runs the looper until an item or an error comes. It returns the item held
     * when the wait ends, or throws the error wrapped in an AssertionError. A call that completes
     * with no item never ends the wait and times out.
     */
    public static <T> T await(Observable<T> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        call.subscribe(result::set, error::set);
        idleUntil(() -> result.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }
}

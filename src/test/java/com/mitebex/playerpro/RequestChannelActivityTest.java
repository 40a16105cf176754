/*
 * Tests the two channel download screens against a local ApiServer, which Loopback.signIn starts
 * with a sign-in already done. Each test builds a screen and then waits for one of two outcomes:
 * the screen starts MainActivity, or its load ends. It then checks the rows DatabaseManager holds
 * or the paths the server recorded. The server's requests list shows which paths were asked for
 * and how often. Paths a test adds to its down set are the ones it makes fail. RxAndroidPlugins is
 * replaced in only one test, which puts it back in a finally block so later tests see the normal
 * main thread.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.PackageFilm;
import com.mitebex.playerpro.model.PackageSeries;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.TestScheduler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The two channel download screens, behind the code check: the tests store an active code. */
@RunWith(RobolectricTestRunner.class)
public class RequestChannelActivityTest {

    /**
     * A fresh server is started before each test and stopped after it, so one test's request log
     * and failing paths never carry into another.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Peeks rather than takes the next started activity, so it can be called repeatedly while
     * waiting. Returns the class name of the screen asked for, or null while the screen has
     * started nothing.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void awaitMain(final Activity activity) {
        // Waits for any started screen and then requires it to be MainActivity, so starting some
        // other screen first fails the test instead of hanging it.
        Loopback.idleUntil(() -> nextScreen(activity) != null);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    /** Waits until the request has been made and the screen's load has ended, here with its error. */
    private static void awaitEnd(ApiServer server, String request, Activity activity) {
        // The load's end is read from the activity's private "disposable" field by reflection, so
        // renaming that field breaks every error test through this helper.
        Loopback.idleUntil(() -> server.requests.contains(request)
                && ReflectionHelpers.<Disposable>getField(activity, "disposable").isDisposed());
    }

    /**
     * Counts the VOD channels stored under one pack id, for the film and series packs the tree
     * walk reaches.
     */
    private static int vods(long pack) {
        return DatabaseManager.getVodChannelsByPack(pack).size();
    }

    @Test
    public void newChannelRequestLoadsTheFiveDataSetsAndOpensMain() {
        awaitMain(Robolectric.buildActivity(RequestNewChannelActivity.class).setup().get());
        assertEquals("News 24", DatabaseManager.getChannelsByPack(20).get(0).name);
        assertEquals(5, DatabaseManager.getDaoSession().getPackageDao().count());
        assertEquals(3, DatabaseManager.getAllPackageFilms().size());
        // The series query takes four parent ids, so three rows means every loaded series hangs
        // under one of those parents.
        assertEquals(3, DatabaseManager.getPackageSeriesByParents("101", "103", "104", "105").size());
        assertEquals(5, DatabaseManager.getDaoSession().getVodChannelDao().count());
    }

    /** Resumed again while its load runs: the load goes on once and opens the player once. */
    @Test
    public void aSecondResumeDuringTheLoadStartsNoSecondLoad() {
        // The answers wait for the test on their way to the main thread, so each load is still
        // running when its screen is resumed again.
        final TestScheduler main = new TestScheduler();
        // Every observeOn(main) now lands on the TestScheduler, and its work runs only when
        // triggerActions is called, so each load stays open across the pause and resume.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> main);
        try {
            final ActivityController<RequestNewChannelActivity> news = Robolectric.buildActivity(RequestNewChannelActivity.class).setup();
            news.pause().resume();
            final ActivityController<RequestAllChannelActivity> all = Robolectric.buildActivity(RequestAllChannelActivity.class).setup();
            all.pause().resume();
            // Each pass releases the queued main-thread work until both screens have asked for
            // their next screen.
            Loopback.idleUntil(() -> {
                main.triggerActions();
                return nextScreen(news.get()) != null && nextScreen(all.get()) != null;
            });
            // A further 300 ms of released work gives a second load, had one started, time to
            // reach the server or start a second screen.
            final long end = System.currentTimeMillis() + 300;
            Loopback.idleUntil(() -> {
                main.triggerActions();
                return System.currentTimeMillis() > end;
            });
            // One films request from the new-channel screen shows that its second resume did not
            // load again.
            assertEquals(1, Collections.frequency(server.requests, "/api/all/films"));
            // The walk asks for the live tree's top level and bouquet 30's children.
            assertEquals(2, Collections.frequency(server.requests, "/api/tree/live"));
            for (Activity screen : new Activity[]{news.get(), all.get()}) {
                // getNextStartedActivity removes the first started screen, so a null from the next
                // call proves each screen started exactly one.
                shadowOf(screen).getNextStartedActivity();
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    @Test
    public void newChannelRequestErrorKeepsTheScreen() {
        // Only the films path fails, so the load gets as far as that request and ends with its
        // error.
        server.down.add("/api/all/films");
        Activity activity = Robolectric.buildActivity(RequestNewChannelActivity.class).setup().get();
        awaitEnd(server, "/api/all/films", activity);
        assertNull(nextScreen(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void allChannelRequestWalksTheTreesStoresThemAndOpensMain() {
        awaitMain(Robolectric.buildActivity(RequestAllChannelActivity.class).setup().get());
        // Live: the bouquet's children by the walk, the top-level packs from the database.
        assertEquals(5, DatabaseManager.getDaoSession().getPackageDao().count());
        for (long pack : new long[]{20, 21, 31, 32}) {
            // Bouquet 20 gets two channels from the walk, and packs 21, 31 and 32 one each.
            assertEquals(pack == 20 ? 2 : 1, DatabaseManager.getChannelsByPack(pack).size());
        }
        // Films and series: the leaves of the walk and the stored leaves it skipped.
        assertEquals(3, DatabaseManager.getAllPackageFilms().size());
        // Films packs 111 and 112 hold two VOD channels between them, as series packs 122 and 123
        // do below.
        assertEquals(2, vods(111) + vods(112));
        assertEquals(4, DatabaseManager.getDaoSession().getPackageSeriesDao().count());
        assertEquals(2, vods(122) + vods(123));
        // The stored value is today's date in yyyy-MM-dd with the default locale, written only
        // when the whole download succeeds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                PrefsUtil.getString2("update all channel data"));
    }

    @Test
    public void allChannelRequestErrorKeepsTheScreen() {
        server.down.add("/api/tree/films");
        Activity activity = Robolectric.buildActivity(RequestAllChannelActivity.class).setup().get();
        awaitEnd(server, "/api/tree/films", activity);
        assertNull(nextScreen(activity));
        // With the films tree failing, no date is written, so the key still reads back empty.
        assertEquals("", PrefsUtil.getString2("update all channel data"));
    }
}

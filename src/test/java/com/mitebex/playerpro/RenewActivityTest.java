/*
 * Checks the renewal notice screen: it loads the seller's message for the signed-in code, and it
 * closes with RESULT_CANCELED on a key or a touch. Each test signs in against a fresh local server
 * and stops it afterwards.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenewActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheSellersRenewalMessage() {
        final RenewActivity activity = Robolectric.buildActivity(RenewActivity.class).setup().get();
        // The text stays empty until the server answers, so the test polls on the real clock.
        Loopback.idleUntil(() -> activity.renewText.getText().length() > 0);
        // The text joins the account's seller, the message and the local server's /renew address,
        // read back from the playerpro.server property.
        assertEquals("From your seller corner-shop, Your subscription ends soon, renew here: "
                + System.getProperty("playerpro.server") + "/renew", activity.renewText.getText().toString());
    }

    @Test
    public void anyKeyOrTouchClosesItCanceled() {
        RenewActivity byKey = Robolectric.buildActivity(RenewActivity.class).setup().get();
        // onKeyDown and onTouchEvent are called directly; a centre key or a single down touch is
        // each enough to finish the screen.
        byKey.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        RenewActivity byTouch = Robolectric.buildActivity(RenewActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        byTouch.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (RenewActivity a : new RenewActivity[]{byKey, byTouch}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }
}

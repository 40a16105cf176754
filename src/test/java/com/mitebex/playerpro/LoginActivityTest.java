/*
 * Robolectric tests of LoginActivity's login and reset buttons against a local ApiServer started
 * for each test. Each test fills the fields, clicks a button and lets the work finish. It then
 * checks the latest toast, the request paths the server recorded and the stored "active_code"
 * preference. Each code reaches a different branch, as the test names describe, and the fallback
 * test adds a path to server.down to make that path unreachable.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer();
        // A fresh activity for each test; on setup it shows the stored active_code, which the
        // reset test relies on.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test's server can take its place.
        server.stop();
    }

    /** Checks the statement box, types the code and presses login; returns the toast it ends with. */
    private String login(String code) {
        activity.statementCheck.setChecked(true);
        activity.etCode.setText(code);
        activity.btnLogin.performClick();
        // The login result comes after network calls, so the helper waits until some toast exists
        // and returns that text.
        Loopback.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void statementMustBeCheckedFirst() {
        activity.etCode.setText("retail77");
        activity.btnLogin.performClick();
        // Without the statement checked, the refusal is immediate, so one idle of the main looper
        // is enough and no request reaches the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.statent_alter), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void emptyCodeDoesNothing() {
        activity.statementCheck.setChecked(true);
        activity.btnLogin.performClick();
        // settle runs before the asserts, so any work started by the click has had its chance to
        // run.
        Loopback.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverTypeOtherThan004IsRefused() {
        // Expects this literal English text rather than a string resource, and expects the flow to
        // stop before /api/auth.
        assertEquals("Your code is wrong. Please check it.", login("oldbox1"));
        assertFalse(server.requests.contains("/api/auth"));
    }

    @Test
    public void refusedCodeShowsTheCodeError() {
        assertEquals(activity.getString(R.string.code_error), login("retail77"));
        assertFalse(server.requests.contains("/api/newcode"));
        // A refused code is not stored.
        assertEquals("", PrefsUtil.getString2("active_code"));
    }

    @Test
    public void expiredCodeShowsTheCodeErrorAfterItsNewCodeIsRefused() {
        // For this code, the activity also asks /api/newcode and shows the code error only once
        // that request is refused too.
        assertEquals(activity.getString(R.string.code_error), login("expired01"));
        assertTrue(server.requests.contains("/api/newcode"));
    }

    @Test
    public void unreachableFirstAuthenticationFallsBackToTheSecond() {
        // Makes /api/auth unreachable so the activity has to try /api/auth2; the code is still
        // refused there.
        server.down.add("/api/auth");
        assertEquals(activity.getString(R.string.code_error), login("retail77"));
        assertTrue(server.requests.contains("/api/auth2"));
    }

    @Test
    public void resetClearsTheFieldAndTheStoredCode() {
        PrefsUtil.putString2("active_code", "retail77");
        // Rebuilt after storing the code so setup puts it into the field.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("retail77", activity.etCode.getText().toString());
        activity.btnReset.performClick();
        // One idle of the main looper is enough for reset to clear both the field and the stored
        // code.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.etCode.getText().toString());
        assertEquals("", PrefsUtil.getString2("active_code"));
    }
}

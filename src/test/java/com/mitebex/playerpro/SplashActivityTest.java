/*
 * Drives SplashActivity against a local ApiServer from Loopback.startServer, with no active code
 * stored unless a test writes one through PrefsUtil. Most tests launch the screen and wait for it
 * to ask for the next one, which must also finish the splash. The others wait for a dialog: the
 * unsupported-country alert, the network alert or the update offer. Before launch, a test may edit
 * the server's data JSON to change the lookup country or the offered version, or add to its down
 * set to make a download fail. Its requests list then shows which endpoints the splash called.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Peeks rather than takes, so the install test can consume the install intent first and then
     * see that nothing follows it.
     */
    private static String nextScreen(SplashActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Launches the splash screen and waits for the screen it goes on to. */
    private String launch() {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until a screen has been asked for, then requires that the splash is finishing so
        // it does not stay in the back stack.
        Loopback.idleUntil(() -> nextScreen(activity) != null);
        assertTrue(activity.isFinishing());
        return nextScreen(activity);
    }

    @Test
    public void withoutStoredCodeGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), launch());
        // With no stored code the splash goes straight to login without any auth call.
        assertFalse(server.requests.contains("/api/auth"));
    }

    @Test
    public void expiredCodeGoesToLoginAfterItsNewCodeIsRefused() {
        // This code leads to an auth call and then a new-code request. The new code is refused, so
        // the splash ends on login.
        PrefsUtil.putString2("active_code", "expired01");
        assertEquals(LoginActivity.class.getName(), launch());
        assertTrue(server.requests.contains("/api/auth"));
        assertTrue(server.requests.contains("/api/newcode"));
    }

    @Test
    public void hostTypeOneUsesTheSecondEndpoint() {
        PrefsUtil.putString2("active_code", "retail77");
        // A host type of 1 routes the auth call to /api/auth2 and never to /api/auth.
        PrefsUtil.putInt2(ApiConstants.loginHostTypes, 1);
        assertEquals(LoginActivity.class.getName(), launch());
        assertTrue(server.requests.contains("/api/auth2"));
        assertFalse(server.requests.contains("/api/auth"));
    }

    @Test
    public void unreachableServerGoesOnToTheChannelDownload() {
        PrefsUtil.putString2("active_code", "retail77");
        // The server is stopped after the code is stored. Every request then fails, yet the splash
        // still goes on to the channel download.
        server.stop();
        assertEquals(RequestNewChannelActivity.class.getName(), launch());
    }

    @Test
    public void chinaIsNotSupported() {
        // The lookup's country is set to CN, which makes the splash show the not-supported alert.
        server.data.getAsJsonObject("lookups").getAsJsonObject("default").addProperty("countryCode", "CN");
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Loopback.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_support), shadowOf(dialog).getMessage().toString());
        // Lets pending work run after the alert, to show that the splash never moves on behind it.
        Loopback.settle();
        assertNull(nextScreen(activity));
    }

    @Test
    public void aLookupWithoutCountryGoesOn() {
        // An empty country code does not block the start. With no code stored, the splash ends on
        // login.
        server.data.getAsJsonObject("lookups").getAsJsonObject("default").addProperty("countryCode", "");
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void withoutNetworkAsksToCheckIt() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Without an active network, the alert is already showing when setup returns, and no IP
        // lookup is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.check_network), shadowOf(dialog).getMessage().toString());
        assertFalse(server.requests.contains("/api/ip"));
    }

    /** Starts the splash screen with a newer version on the server and waits for its update offer. */
    private SplashActivity offered() {
        server.data.getAsJsonObject("version").addProperty("versionCode", 2);
        // Only created, so the prepared callback can be fired before the screen starts and runs
        // its checks.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // The splash video has started, so the app waits for it before it moves on.
        shadowOf(controller.get().splash).getOnPreparedListener().onPrepared(null);
        controller.start().resume().visible();
        // The first dialog to appear is the update offer, since the server's version is now 2.
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return controller.get();
    }

    @Test
    public void aFailedUpdateDownloadClosesItsDialogAndGoesOn() {
        // The apk download fails, so the download dialog closes with no install intent.
        server.down.add("/files/1.0.apk");
        SplashActivity activity = offered();
        // Confirming the offer opens the download dialog, which becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        final Dialog download = ShadowDialog.getLatestDialog();
        Loopback.idleUntil(() -> !download.isShowing());
        // It goes on as a cancelled update does, once the splash video has had its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        // Allowing package installs lets the splash start the install intent once the file is
        // down.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        final SplashActivity activity = offered();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer shows the release notes from the server's version data.
        assertEquals("Faster channel switching.", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());

        offer.findViewById(R.id.btn_confirm).performClick();
        final Dialog download = ShadowDialog.getLatestDialog();
        Loopback.idleUntil(() -> !download.isShowing());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.pb)).getProgress());
        // The whole 65536-byte file is written to the app's files directory under the apk's name.
        assertEquals(65536, new File(activity.getFilesDir(), "1.0.apk").length());
        // Taking the install intent removes it, so the null that follows shows the splash asked
        // for no further screen.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(nextScreen(activity));
    }
}

/*
 * Drives the player screen end to end in Robolectric against the local ApiServer. Each test signs
 * in through Loopback, loads the channel lists via the download screen, opens MainActivity, and
 * then feeds it keys, touches, broadcasts or EventBus messages. It checks views, stored prefs, the
 * server's request log and player fields read by reflection. open() destroys any previous
 * controller before building a new one, so a test can change prefs and reopen the screen; tearDown
 * closes the last one and stops the server.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.model.DecodeMessage;
import com.mitebex.playerpro.model.FontSizeMessage;
import com.mitebex.playerpro.model.ScreenMessage;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.widget.video.IjkVideoView;
import com.mitebex.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.time.Duration;
import java.util.Collections;

/** The player screen, behind the code check: the tests store an active code and its message. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Local server from Loopback.signIn; tests edit its data, down list and paid flag before the
     * screen loads, so the app sees the changed lists and failures.
     */
    private ApiServer server;
    /**
     * Kept so that open() and tearDown can pause, stop and destroy the previous screen; it stays
     * null when a test never opens the player.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // signIn also resets the database, the remote's press timing and FileProvider's cached
        // roots, so no test sees another's state.
        server = Loopback.signIn();
    }

    @After
    public void tearDown() {
        // controller is null when a test fails before its first open(); the server is still
        // stopped so its port is released.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Loads the code's lists through the app's own download screen, then opens the player. */
    private void start() {
        Loopback.download();
        open();
    }

    private void open() {
        // Destroying first means only one player screen is alive at a time, so a reopen acts like
        // a fresh start that reads the prefs changed since.
        if (controller != null) controller.pause().stop().destroy();
        // setup() runs create, start, resume and visible, so the screen has already chosen and
        // started its channel by the time get() returns it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Adds channels 3, 4... to pack 20 on the server, one for each stream path. */
    private void addChannels(String... streams) {
        // Numbering starts at 3 after the seeded channels: 99 added paths give Channel 3 through
        // Channel 101, the three-digit number the remote test types.
        for (int i = 0; i < streams.length; i++) {
            String stream = streams[i];
            JsonObject channel = new JsonObject();
            channel.addProperty("name", "Channel " + (i + 3));
            channel.addProperty("pack", 20);
            // Each path gets a trailing question mark, the same form streamTypeIsChosenByTheUri
            // gives the second seeded channel by hand.
            channel.addProperty("stream", stream + "?");
            server.data.getAsJsonArray("channels").add(channel);
        }
    }

    private SimpleExoPlayer player() {
        // Read by reflection; it stays null when the live stream plays through Ijk, as
        // decodeTypeOneOrTwoPlaysLiveThroughIjk asserts.
        return ReflectionHelpers.getField(activity, "player");
    }

    private void awaitReady() {
        // Polls on the real clock through Loopback.idleUntil, so it also waits for network
        // answers, which idleFor's virtual time cannot bring.
        Loopback.idleUntil(() -> player() != null && activity.loadingView.getVisibility() == View.GONE);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's virtual clock by ms and runs what falls due without any real
        // waiting; the tests use it for the screen's own timers, such as the digit timeout and the
        // seek delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int code) {
        // A down followed by an up makes one remote press, so the screen gets both halves
        // whichever one it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private void touch(int action, float x, float y, long at) {
        // Each event takes its own down time from the current uptime, and at only sets its event
        // time past it: a swipe's moves sit 10 to 50 ms and its up 60 ms after their own down
        // times.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
    }

    private void tap() {
        // Down and up at the same point, 50 ms apart and with no move between them, so the screen
        // reads a tap and not a swipe.
        touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 100, 50);
    }

    private void swipe(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0, 0);
        // Five moves split the path evenly: from y 400 to y 100 they land at 340, 280, 220, 160
        // and 100, with event times 10 to 50 ms.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, i * 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, 60);
    }

    private int requests(String path) {
        // Read under the list's lock, since the server may add to it while the app runs; frequency
        // counts repeats of one path, such as a replay.
        synchronized (server.requests) {
            return Collections.frequency(server.requests, path);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void resumePlaysFirstChannelOfPackTwentyOrTheLastStoredAndVodThroughExoPlayer() {
        // With no last channel stored, the screen picks the first channel of pack 20 and stores
        // its name as the last channel.
        start();
        assertEquals("News 24", activity.currentChannel.name);
        assertEquals("News 24", PrefsUtil.getString2("last_channel"));
        awaitReady();
        assertTrue(activity.mVideoView.getChildAt(0) instanceof PlayerView);
        assertTrue(server.requests.contains("/live/news24.m3u8"));

        // A stored last channel takes precedence over pack 20's first channel.
        PrefsUtil.putString2("last_channel", "World Report");
        open();
        assertEquals("World Report", activity.currentChannel.name);
        Loopback.idleUntil(() -> server.requests.contains("/live/world.m3u8"));

        // The film is not a channel, so currentChannel stays null; with decode_type 1 it still
        // plays through ExoPlayer, while the Ijk test shows that the same setting moves live
        // channels to Ijk.
        PrefsUtil.putString2("last_channel", "Night Chase");
        PrefsUtil.putInt2("decode_type", 1);
        open();
        assertNull(activity.currentChannel);
        awaitReady();
        assertTrue(activity.mVideoView.getChildAt(0) instanceof PlayerView);
        // 5940000 ms is the film's 99 minutes, read from the stream once the player is ready.
        assertEquals(5940000, player().getDuration());
    }

    @Test
    public void decodeTypeOneOrTwoPlaysLiveThroughIjk() {
        // Stored before the screen opens, so the very first channel already starts on Ijk.
        PrefsUtil.putInt2("decode_type", 2);
        start();
        View view = activity.mVideoView.getChildAt(0);
        assertTrue(view instanceof IjkVideoView);
        assertNull(player());
        // The Ijk view's player is read by reflection; isPlaying turns true only once the local
        // stream has been opened and started.
        Loopback.idleUntil(() -> ((IjkMediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).isPlaying());
    }

    @Test
    public void streamTypeIsChosenByTheUri() {
        // Channel two becomes DASH and two channels are added, so the four channels in list order
        // end in .m3u8, .mpd, .ism/Manifest and .mp4.
        server.data.getAsJsonArray("channels").get(1).getAsJsonObject().addProperty("stream", "/live/world.mpd?");
        addChannels("/live/three.ism/Manifest", "/live/four.mp4");
        start();
        Class<?>[] sources = {HlsMediaSource.class, DashMediaSource.class, SsMediaSource.class, ExtractorMediaSource.class};
        // Each pass checks the current source type and then steps down one channel, so the
        // expected classes follow the channel order HLS, DASH, SmoothStreaming, then the plain
        // extractor.
        for (Class<?> source : sources) {
            assertEquals(source, ReflectionHelpers.getField(activity, "mediaSource").getClass());
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }

    @Test
    public void remoteSwitchesChoosesByNumberAndOpensTheMenu() {
        String[] extra = new String[99];
        for (int i = 0; i < extra.length; i++) extra[i] = "/live/x" + i + ".m3u8";
        addChannels(extra);
        start();
        // D-pad down moves to the next channel and shows the info panel with its name; up returns
        // to the first channel.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World Report", activity.currentChannel.name);
        assertTrue(shown(R.id.info));
        assertEquals("World Report", text(R.id.tv_name));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("News 24", text(R.id.tv_name));

        // The third digit jumps at once.
        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_1);
        // tv_num shows the typed digits, and a third digit switches at once without the timeout
        // that a shorter entry waits for.
        assertEquals("101", text(R.id.tv_num));
        assertEquals("Channel 101", activity.currentChannel.name);

        // A fresh screen starts with no digits typed, so 2 begins a new entry.
        open();
        key(KeyEvent.KEYCODE_2);
        assertEquals("2", text(R.id.tv_num));
        // A single digit waits: 2001 ms of looper time, just past two seconds, is what makes
        // channel 2 play.
        idleFor(2001);
        assertEquals("World Report", activity.currentChannel.name);

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(shown(R.id.menu));
        // The centre key shows the menu only after a delay; nothing shows at once, while 550 ms of
        // looper time is past it.
        idleFor(550);
        assertTrue(shown(R.id.menu));
    }

    /** Plays the film Night Chase (99 min) and lets the controller learn its length. */
    private void startFilm() {
        PrefsUtil.putString2("last_channel", "Night Chase");
        start();
        awaitReady();
        idleFor(1000);
    }

    @Test
    public void leftRightAndPlayPauseDriveTheFilmController() {
        startFilm();
        assertFalse(shown(R.id.media_controller));
        // Right on a film brings up the controller; its total reads 01:39:00, which is 5940000 ms.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(shown(R.id.media_controller));
        assertEquals("01:39:00", text(R.id.tv_total));
        // D-pad navigation reaches the bar, whose left and right keys seek 5 s from the position.
        idleFor(500);
        // After 500 ms the focus is put on the seek bar by hand; each right key on the bar adds 5
        // s.
        activity.findViewById(R.id.sb).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // From about 1 s in, one step shows 00:06 at once, but the player is only at 6 s after a
        // further 550 ms, so the seek itself is delayed.
        assertEquals("00:06", text(R.id.tv_current));
        idleFor(550);
        assertEquals(6, player().getCurrentPosition() / 1000);

        // Play/pause toggles playWhenReady; five seconds while paused leave the label at 00:06, so
        // the position is held.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player().getPlayWhenReady());
        idleFor(5000);
        assertEquals("00:06", text(R.id.tv_current));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void touchTapOpensTheMenuAndSwipesSetVolumeBrightnessAndPosition() {
        startFilm();
        tap();
        assertTrue(shown(R.id.menu));
        activity.onBackPressed();

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 3; a 300 px upward swipe at 80% of the width raises it all the way to
        // the stream's maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        swipe(width * 0.8f, 400, width * 0.8f, 100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The popup is gone after the up event; its icon shows that it was the volume popup and
        // not the brightness one.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.voice_control, shadowOf(((ImageView) popup.findViewById(R.id.progress_icon)).getDrawable()).getCreatedFromResId());

        // A 200 px downward swipe at 20% of the width lowers the brightness; the bar runs 0 to 255
        // and the window brightness equals progress / 255.
        swipe(width * 0.2f, 100, width * 0.2f, 300);
        Dialog light = ShadowDialog.getLatestDialog();
        ProgressBar bar = light.findViewById(R.id.progress_bar);
        assertEquals(255, bar.getMax());
        assertEquals(bar.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The result is below 125, about half of 255, so this swipe lowered the level.
        assertTrue(bar.getProgress() < 125);
        // Raised, then nudged in one step: the new popup shows a level above its first maximum.
        swipe(width * 0.2f, 400, width * 0.2f, 0);
        touch(MotionEvent.ACTION_DOWN, width * 0.2f, 300, 0);
        touch(MotionEvent.ACTION_MOVE, width * 0.2f, 250, 10);
        bar = ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar);
        assertTrue(bar.getProgress() > 100);
        assertEquals(bar.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        touch(MotionEvent.ACTION_UP, width * 0.2f, 250, 20);

        // A quarter of the width seeks by half the length, at most 200 s: half the width, 400 s.
        swipe(width * 0.25f, 200, width * 0.75f, 200);
        // Worked through: half the width is two quarters, each capped at 200 s of the 5940 s film,
        // so 400 s from about 1 s makes 401 s, which the label shows as 06:41.
        assertTrue(shown(R.id.media_controller));
        assertEquals("06:41", text(R.id.tv_current));
        idleFor(550);
        assertEquals(401, player().getCurrentPosition() / 1000);
    }

    @Test
    public void backClosesMenuInfoAndControllerInTurnThenAsksToExit() {
        start();
        // Down shows the info panel and the tap adds the menu, so both are open when back is first
        // pressed.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        tap();
        assertTrue(shown(R.id.menu) && shown(R.id.info));
        // Each back closes only the topmost item: first the menu, then the info panel, and the
        // third back asks to exit.
        activity.onBackPressed();
        assertFalse(shown(R.id.menu));
        assertTrue(shown(R.id.info));
        activity.onBackPressed();
        assertFalse(shown(R.id.info));
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Declining closes the exit dialog and leaves the screen running.
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        PrefsUtil.putString2("last_channel", "Night Chase");
        open();
        awaitReady();
        idleFor(1000);
        // Left on a film also brings up the controller, and back closes it before any exit prompt.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(shown(R.id.media_controller));
        activity.onBackPressed();
        assertFalse(shown(R.id.media_controller));
        activity.onBackPressed();
        // Confirming the exit finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiryWithinThirtyDaysChecksTheCodeAndOffersRenewal() {
        // 45 days lies outside the thirty-day window, so after a settle no /api/newcode request
        // has gone out.
        PrefsUtil.putString2("active_msg", "Your code expires after 45 days");
        start();
        Loopback.settle();
        assertFalse(server.requests.contains("/api/newcode"));

        // The account now has a seller, and 12 days lies inside the window, so reopening asks the
        // server to renew and fills the offer dialog.
        server.data.getAsJsonObject("accounts").getAsJsonObject("retail77").addProperty("seller", "acmetv");
        PrefsUtil.putString2("active_msg", "Your code expires after 12 days");
        open();
        Loopback.idleUntil(() -> server.requests.contains("/api/renew") && ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.renew_text_dialog)).length() > 0);
        // newCodeMessage is "1" while the offer shows, and pressing renew sets it back to "0".
        assertEquals("1", PrefsUtil.getString2(ApiConstants.newCodeMessage));
        Dialog renew = ShadowDialog.getLatestDialog();
        // The dialog text is the server's message, a tab, then the server's own /renew address.
        assertEquals("Your subscription ends soon\t" + System.getProperty("playerpro.server") + "/renew",
                ((TextView) renew.findViewById(R.id.renew_text_dialog)).getText().toString());
        assertTrue(renew.findViewById(R.id.renew_button).isShown());
        renew.findViewById(R.id.renew_button).performClick();
        assertFalse(renew.isShowing());
        assertEquals("0", PrefsUtil.getString2(ApiConstants.newCodeMessage));
        // Renewing starts the product screen, where the new period is bought.
        assertEquals(RenewProductActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsReplayChangeDecoderRecreateAndResize() {
        start();
        awaitReady();
        // A connectivity broadcast replays the current channel, which brings the stream request
        // count to 2.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Loopback.idleUntil(() -> requests("/live/news24.m3u8") == 2);

        PlayerView view = (PlayerView) activity.mVideoView.getChildAt(0);
        // ScreenMessage(0) sets the player's frame to fit mode.
        EventBus.getDefault().post(new ScreenMessage(0));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, ((AspectRatioFrameLayout) view.getChildAt(0)).getResizeMode());

        // The pref is stored before the DecodeMessage is posted; idleFor(0) then runs the posted
        // switch, which puts an Ijk view in place.
        PrefsUtil.putInt2("decode_type", 1);
        EventBus.getDefault().post(new DecodeMessage(1));
        idleFor(0);
        assertTrue(activity.mVideoView.getChildAt(0) instanceof IjkVideoView);

        EventBus.getDefault().post(new FontSizeMessage());
        idleFor(0);
        // FontSizeMessage recreates the activity, so the controller now holds a new instance.
        assertTrue("recreated", controller.get() != activity);
    }

    @Test
    public void playerErrorShowsPlaybackErrorOrWithoutNetworkTheNetworkError() {
        // The server fails this path, so the first channel errors on every request.
        server.down.add("/live/news24.m3u8");
        start();
        // A source error replays the channel once; then the player is dropped.
        Loopback.idleUntil(() -> requests("/live/news24.m3u8") == 2 && shown(R.id.problem_video));
        // The settle shows that no third request follows: one replay only, then the player view is
        // removed without the state text.
        Loopback.settle();
        assertEquals(2, requests("/live/news24.m3u8"));
        assertEquals(0, activity.mVideoView.getChildCount());
        assertFalse(shown(R.id.video_state));
        // The problem clip loops while it shows, and no longer once another channel plays.
        VideoView clip = activity.findViewById(R.id.problem_v);
        // The shadow VideoView is given a length and its prepared listener is fired by hand, which
        // starts the loop the test then expects to stop.
        shadowOf(clip).setDuration(4030);
        shadowOf(clip).getOnPreparedListener().onPrepared(null);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitReady();
        idleFor(5000);
        // No message 0 is pending on the loop handler after five seconds, so the loop stopped once
        // the next channel was ready.
        assertFalse(ReflectionHelpers.<Handler>getField(activity.findViewById(R.id.problem_video), "loopHandler").hasMessages(0));

        // Offline, the first channel of pack 20 still plays; its error keeps the player.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and an empty last channel, the screen falls back to the first
        // channel of pack 20.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrefsUtil.putString2("last_channel", "");
        open();
        Loopback.idleUntil(() -> shown(R.id.video_state));
        // The third request shows that the stream is still tried offline; the error keeps one
        // player view and shows the state text, not the problem clip.
        assertEquals(3, requests("/live/news24.m3u8"));
        assertEquals(1, activity.mVideoView.getChildCount());
        assertFalse(shown(R.id.problem_video));
    }
}

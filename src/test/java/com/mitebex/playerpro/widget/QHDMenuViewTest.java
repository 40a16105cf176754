/*
 * Drives MainActivity's menu with simulated taps and D-pad keys under Robolectric, checking live
 * channels, series, films, favourites, search, locks, settings panels and the idle hide against
 * data downloaded from a local ApiServer. setUp signs in and downloads through Loopback before the
 * activity is built, so the database and prefs already hold the lists; tearDown destroys the
 * activity and then stops the server. The helpers share the fields activity, menu and server: open
 * shows the menu, column waits for a column, list finds the AdapterView inside any column type,
 * and key, focus, moveTo and ok move the selection the way a remote does. Each of these idles the
 * main looper, so posted work runs before the next assertion.
 */
package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.mitebex.playerpro.LoginActivity;
import com.mitebex.playerpro.Loopback;
import com.mitebex.playerpro.MainActivity;
import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.ChannelContainer;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.widget.video.IjkVideoView;
import com.mitebex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The menu of MainActivity, behind the code check, on the lists downloaded from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QHDMenuViewTest {
    /**
     * ApiServer from Loopback.signIn; tests read its requests log, change its data, and add paths
     * to its down set before a download meant to fail.
     */
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The R.id.menu container whose children are the columns, with the main menu at index 0; it
     * must be fetched again after the activity is recreated.
     */
    private QHDMenuView menu;

    @Before
    public void setUp() throws Exception {
        // Sign-in and download come before the activity is built, so MainActivity starts with
        // stored lists and a channel already playing.
        server = Loopback.signIn();
        Loopback.download();
        // setup() runs create, start, resume and visible, so the menu view exists when it is
        // looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        menu = activity.findViewById(R.id.menu);
    }

    @After
    public void tearDown() {
        // Ends the screen, so that it no longer hears the settings' events.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that time; this is how
     * posted delays and the menu's timers fire here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on the screen opens the menu; opening it on live channels lists the packages. */
    private void open() {
        // A down at 0 ms and an up at 10 ms on the same point form a tap; idle(60) lets the menu
        // show before its visibility is checked.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(60);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    private View column(final int i) {
        // Columns are added after asynchronous loads, so this waits until more than i children
        // exist; the extra 60 ms lets the new column's list fill.
        Loopback.idleUntil(() -> menu.getChildCount() > i);
        idle(60);
        return menu.getChildAt(i);
    }

    private static AdapterView<?> list(View column) {
        // MenuViewNew wraps a MenuView, so its list is reached through menuView; other columns are
        // searched for a direct AdapterView child, and a column without one fails the test at
        // once.
        if (column instanceof MenuViewNew) return ((MenuViewNew) column).menuView.listView;
        if (column instanceof MenuView) return ((MenuView) column).listView;
        for (int i = 0; i < ((ViewGroup) column).getChildCount(); i++) {
            if (((ViewGroup) column).getChildAt(i) instanceof AdapterView) return (AdapterView<?>) ((ViewGroup) column).getChildAt(i);
        }
        throw new AssertionError("no list in " + column);
    }

    private static String names(View column) {
        AdapterView<?> list = list(column);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Reads the adapter's items rather than the visible rows, and List.toString gives the
            // "[a, b]" form the tests compare; an item that is neither Package nor Channel is cast
            // to ChannelContainer and throws if it is anything else.
            names.add(item instanceof Package ? ((Package) item).name : item instanceof Channel ? ((Channel) item).name
                    : ((ChannelContainer) item).getTitle());
        }
        return names.toString();
    }

    /** A tap on a row. */
    private static void click(View column, int position) {
        AdapterView<?> list = list(column);
        // getChildAt counts only visible rows, so the first visible position is subtracted:
        // position 3 with row 1 first visible gives child 2. The position is also passed as the
        // id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle(60);
    }

    private static void longPress(View column, int position) {
        AdapterView<?> list = list(column);
        // Calls the listener directly and does not idle, so callers read the dialog it opens
        // straight away.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Opens the menu, chooses an entry of the main menu and moves into the column it opens. */
    private View entry(int index) {
        // column(1) is taken before DPAD_RIGHT so that the returned view is the column the chosen
        // entry opened; the tests use 1 for series, 2 films, 3 regular channels, 4 favourites and
        // 5 settings.
        open();
        focus(column(0));
        moveTo(column(0), index);
        View column = column(1);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        return column;
    }

    private static Dialog dialog() {
        // Takes the latest dialog shown by any code; the isShowing check fails a test whose
        // expected dialog closed, and a test where no dialog appeared fails with a null pointer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Settings panels sit at varying column indexes, so panels are found by class; the first
     * matching child is returned.
     */
    private <T extends View> T panel(Class<T> type) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (type.isInstance(menu.getChildAt(i))) return type.cast(menu.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types into the password dialog and presses its enter button. */
    private static void password(Dialog dialog, String pwd) {
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        // The text is set before the click so the dialog reads it; the idle lets the toast or the
        // dismissal happen before checks.
        dialog.findViewById(R.id.btn_enter).performClick();
        idle(60);
    }

    private static void key(Object target, int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        // A dialog has its own window, so keys for it go to the dialog itself; keys for the
        // activity reach its focused view. Any other target throws ClassCastException.
        if (target instanceof Dialog) {
            ((Dialog) target).dispatchKeyEvent(down);
            ((Dialog) target).dispatchKeyEvent(up);
        } else {
            ((Activity) target).dispatchKeyEvent(down);
            ((Activity) target).dispatchKeyEvent(up);
        }
        idle(60);
    }

    private void key(int code) {
        key(activity, code);
    }

    /** OK on a list row; the lists take it after a short wait for a repeat. */
    private void ok() {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The 600 ms wait outlasts the lists' wait for a repeat, so the centre press is acted on
        // before the next step.
        idle(600);
    }

    /** Moves the focus left or right to the column. */
    private void focus(View column) {
        // At most three presses; each compares the focused column's index with the target's. With
        // no focused child indexOfChild gives -1, so the press is RIGHT.
        for (int i = 0; i < 3 && !column.hasFocus(); i++) {
            boolean left = menu.indexOfChild(menu.getFocusedChild()) > menu.indexOfChild(column);
            key(left ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertTrue(column.hasFocus());
    }

    /** Moves the selection of a focused column to the row. */
    private void moveTo(View column, int row) {
        // UP when the selection is below the row, DOWN otherwise; ten presses at most, so a list
        // that ignores keys fails at the assertion instead of looping forever.
        for (int i = 0; i < 10 && list(column).getSelectedItemPosition() != row; i++) {
            key(list(column).getSelectedItemPosition() > row ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(row, list(column).getSelectedItemPosition());
    }

    private String playing() {
        // The name in the info overlay is what the tests treat as the channel now playing.
        return text(activity.findViewById(R.id.info), R.id.tv_name);
    }

    @Test
    public void liveChannelsPlayAndKeepTheLastChannelsPackage() {
        open();
        // The app plays the first news channel at start, so its package is preselected.
        assertEquals("[News, Sport, France, Spain]", names(column(1)));
        assertEquals("[News 24, World Report]", names(column(2)));
        // LEFT moves the focus from the channels column to the packages; selecting package 3
        // replaces the channels list with Spain's.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        moveTo(column(1), 3);
        assertEquals("[Spain 1]", names(column(2)));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        moveTo(column(2), 0);
        ok();
        // Playing a channel raises openTimes from 0 to 1, stamps lastTime and stores the name
        // under last_channel, then hides the menu.
        Channel spain = DatabaseManager.getChannel("Spain 1");
        assertEquals(1, spain.openTimes);
        assertTrue(spain.lastTime > 0);
        assertEquals("Spain 1", PrefsUtil.getString2("last_channel"));
        assertEquals("Spain 1", playing());
        assertEquals(View.GONE, menu.getVisibility());

        open();
        // On reopening, the last channel's package and row come back selected.
        assertEquals(3, ((PackageListView) column(1)).getSelection());
        assertEquals("[Spain 1]", names(column(2)));
        assertEquals(0, ((ChannelListView) column(2)).getSelection());
        // The long press hides the menu and opens the flags dialog, whose favourite box writes
        // straight to the database.
        longPress(column(2), 0);
        assertEquals(View.GONE, menu.getVisibility());
        dialog().findViewById(R.id.cb_favorite).performClick();
        assertTrue(DatabaseManager.getChannel("Spain 1").isFavorite);
    }

    @Test
    public void seriesOpenTheirChildSeriesThenSeasonsAndPlayAnEpisode() {
        View packages = entry(1);
        assertEquals("[Drama, Short Stories, Cartoon Time]", names(packages));
        // Drama, the first entry, holds series: they open as a grid.
        View grid = column(2);
        assertEquals("[Harbour Lights]", names(grid));
        // RIGHT moves into the grid and OK opens the series dialog, which is built asynchronously,
        // hence the wait for a dialog.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog series = dialog();
        assertEquals("Harbour Lights", text(series, R.id.tv_title));
        assertEquals("Starring: L. Costa", text(series, R.id.tv_lead));
        assertEquals("Introduction: Episode 1.", text(series, R.id.tv_info));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) series.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        assertEquals(1, ((AdapterView<?>) series.findViewById(R.id.gv_item)).getCount());
        // Waits until the server has seen the episode's logo request, whose file name carries the
        // String hashCode of "Harbour Lights 1".
        Loopback.idleUntil(() -> server.requests.contains("/files/logo-" + "Harbour Lights 1".hashCode() + ".png"));
        // Centre on the dialog plays its single episode, closes the dialog and stores the episode
        // name as the last channel.
        key(series, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(series.isShowing());
        assertEquals("Harbour Lights 1", PrefsUtil.getString2("last_channel"));
    }

    @Test
    public void filmsListTheirItemsWhichOpenTheirInfoAndPlay() {
        View packages = entry(2);
        assertEquals("[Action, New films]", names(packages));
        // Row 1 of the packages is New films, which holds one item.
        moveTo(packages, 1);
        View items = column(2);
        assertEquals("[First Light]", names(items));
        click(items, 0);
        Dialog info = dialog();
        assertEquals("First Light", text(info, R.id.tv_title));
        assertEquals("2021", text(info, R.id.tv_date));
        assertEquals("J. Berg", text(info, R.id.tv_actors));
        key(info, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(info.isShowing());
        assertEquals("First Light", PrefsUtil.getString2("last_channel"));

        open();
        // LEFT moves the focus back to the packages column, where row 0 lists Night Chase.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        moveTo(column(1), 0);
        click(column(2), 0);
        info = dialog();
        assertEquals("Night Chase", text(info, R.id.tv_title));
        // A click on the logo also plays the film and closes the dialog.
        info.findViewById(R.id.iv_logo).performClick();
        assertFalse(info.isShowing());
        assertEquals("Night Chase", PrefsUtil.getString2("last_channel"));
    }

    @Test
    public void anOkStillPendingWhenItsColumnGoesIsDropped() {
        View packages = entry(2);
        // Centre, LEFT and UP all fall inside the 600 ms wait: LEFT leaves the packages column and
        // UP moves the main menu from films to series, which removes the column. The checks show
        // the pending OK did nothing, and the series packages are listed instead.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        idle(600);
        assertFalse(packages.isAttachedToWindow());
        assertTrue(menu.getChildAt(0) instanceof MenuViewNew);
        assertEquals("[Drama, Short Stories, Cartoon Time]", names(column(1)));
    }

    @Test
    public void regularChannelsAreTheMostOpened() {
        open();
        // Row 1 of the live channels is World Report, which this play opens once; the click in the
        // regular column makes two opens.
        moveTo(column(2), 1);
        ok();
        assertEquals("World Report", playing());

        View regular = entry(3);
        assertEquals("[World Report]", names(regular));
        click(regular, 0);
        assertEquals(2, DatabaseManager.getChannel("World Report").openTimes);
        assertEquals(View.GONE, menu.getVisibility());

        // A resync through the download screen keeps the open counts.
        Loopback.download();
        entry(2);
        assertEquals("[World Report]", names(entry(3)));
    }

    /** Long press on a row, then ticks favourite in the dialog it opens. */
    private void favourite(View column, int row) {
        longPress(column, row);
        dialog().findViewById(R.id.cb_favorite).performClick();
    }

    @Test
    public void favouritesGatherChannelsSeriesAndFilmsAndOpenThem() {
        open();
        // Marks World Report in the live column, Night Chase in films and Harbour Lights in
        // series; the favourites list them as channels, then series, then films, not in the order
        // they were marked.
        favourite(column(2), 1);
        entry(2);
        favourite(column(2), 0);
        entry(1);
        favourite(column(2), 0);
        View favourites = entry(4);
        assertEquals("[World Report, Harbour Lights, Night Chase]", names(favourites));

        click(favourites, 0);
        assertEquals("World Report", playing());
        open();
        click(favourites, 1);
        // The series dialog adds its episode grid later, so the test waits for gv_item before
        // reading the title.
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_item) != null);
        assertEquals("Harbour Lights", text(dialog(), R.id.tv_title));
        dialog().dismiss();
        click(favourites, 2);
        assertEquals("Night Chase", text(dialog(), R.id.tv_title));
    }

    @Test
    public void searchTakesTwoCharactersAndShowsChannelsFilmsAndSeriesInOneColumn() {
        open();
        // The live channels column arrives after the packages; the focus moves from there.
        column(2);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        moveTo(column(0), 5);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        MenuViewNew main = (MenuViewNew) column(0);
        assertTrue(main.searchEdit.isFocused());
        // One character starts no search, so the menu keeps a single column; the second one adds
        // the results column.
        key(KeyEvent.KEYCODE_H);
        Loopback.settle();
        assertEquals(1, menu.getChildCount());
        key(KeyEvent.KEYCODE_T);
        assertEquals("[Night Chase, First Light, Harbour Lights]", names(column(1)));
        assertEquals(2, menu.getChildCount());

        // Setting the text directly also searches: "sp" gives one column with the two channels
        // that contain it.
        main.searchEdit.setText("sp");
        assertEquals("[Sport 1, Spain 1]", names(column(1)));
        click(column(1), 1);
        assertEquals("Spain 1", playing());
    }

    @Test
    public void lockedChannelAsksForThePasswordAndUnlockingNeedsIt() {
        open();
        longPress(column(2), 1);
        Dialog flags = dialog();
        // Locking a channel takes no password, so the flags dialog is still the latest one.
        flags.findViewById(R.id.cb_lock).performClick();
        // Locking asks for nothing.
        assertTrue(DatabaseManager.getChannel("World Report").isLock);
        assertTrue(flags == ShadowDialog.getLatestDialog());
        flags.dismiss();

        open();
        moveTo(column(2), 1);
        // Playing a locked channel hides the menu and asks for the password; a wrong one shows a
        // toast, keeps the dialog open and leaves the last channel unchanged.
        ok();
        Dialog pwd = dialog();
        assertEquals(View.GONE, menu.getVisibility());
        password(pwd, "123456");
        assertEquals("password error", ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isShowing());
        assertEquals("News 24", PrefsUtil.getString2("last_channel"));
        password(pwd, "888888");
        assertFalse(pwd.isShowing());
        assertEquals("World Report", playing());

        open();
        longPress(column(2), 1);
        // Unticking the lock opens a password dialog, and the channel stays locked until the
        // password is given.
        dialog().findViewById(R.id.cb_lock).performClick();
        pwd = dialog();
        assertTrue(DatabaseManager.getChannel("World Report").isLock);
        // A new password needs the old one.
        pwd.findViewById(R.id.btn_change_pwd).performClick();
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("111111");
        password(pwd, "4321");
        // A new password is refused while the old-password field holds the wrong one.
        assertEquals("old password error", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("888888");
        password(pwd, "4321");
        assertEquals("4321", PrefsUtil.getString2("lock_pwd"));
        // Once changed, the old password no longer unlocks; only "4321" closes the dialog and
        // clears isLock.
        password(pwd, "888888");
        assertTrue(DatabaseManager.getChannel("World Report").isLock);
        password(pwd, "4321");
        assertFalse(pwd.isShowing());
        assertFalse(DatabaseManager.getChannel("World Report").isLock);
    }

    @Test
    public void lockedFilmAndSeriesAskForThePassword() {
        entry(2);
        longPress(column(2), 0);
        dialog().findViewById(R.id.cb_lock).performClick();
        assertTrue(DatabaseManager.getVodChannelByName("Night Chase").isLock);
        open();
        click(column(2), 0);
        // Centre on a locked film's info dialog asks for the password, and last_channel changes
        // only after it is given.
        key(dialog(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("News 24", PrefsUtil.getString2("last_channel"));
        password(dialog(), "888888");
        assertEquals("Night Chase", PrefsUtil.getString2("last_channel"));

        entry(1);
        longPress(column(2), 0);
        dialog().findViewById(R.id.cb_lock).performClick();
        // The lock is stored on the first series of package 120.
        assertTrue(DatabaseManager.getPackageSeriesByPack(120).get(0).isLock);
        open();
        ((MenuViewNew) column(0)).searchEdit.setText("ht");
        View found = column(1);
        assertEquals("[Night Chase, First Light, Harbour Lights]", names(found));
        click(found, 2);
        Dialog pwd = dialog();
        // A locked series asks for the password before its dialog is built, so no episode grid
        // exists yet.
        assertTrue(pwd.findViewById(R.id.gv_item) == null);
        password(pwd, "888888");
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_item) != null);
        assertEquals("Harbour Lights", text(dialog(), R.id.tv_title));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void softwareUpdateChecksTheServerAndDownloadsANewerVersion() {
        View settings = entry(5);
        // The panel's root becomes visible once the version check has answered.
        Loopback.idleUntil(() -> panel(SoftwareUpdateView.class).findViewById(R.id.fl_root).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.newest_version), text(panel(SoftwareUpdateView.class), R.id.tv_new));
        assertEquals("1.0", text(panel(SoftwareUpdateView.class), R.id.tv_version_name));

        // The server's version is raised to code 2, and moving the selection away and back makes
        // the panel check again.
        server.data.getAsJsonObject("version").addProperty("versionCode", 2);
        server.data.getAsJsonObject("version").addProperty("versionName", "1.1");
        moveTo(settings, 1);
        moveTo(settings, 0);
        Loopback.idleUntil(() -> panel(SoftwareUpdateView.class).findViewById(R.id.fl_root).getVisibility() == View.VISIBLE);
        SoftwareUpdateView update = panel(SoftwareUpdateView.class);
        assertEquals(activity.getString(R.string.found_new_version), text(update, R.id.tv_new));
        assertEquals("1.1", text(update, R.id.tv_version_name));
        assertEquals("Faster channel switching.", text(update, R.id.tv_release_note));
        // LEFT and UP on the button go back to the settings column.
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP}) {
            // The focus is put back on the button before each key, so both LEFT and UP are tested
            // from the same start.
            update.getBtn().requestFocus();
            key(code);
            assertTrue(list(settings).hasFocus());
        }
        // A failed download closes its dialog, and the button tries again.
        server.down.add("/files/1.1.apk");
        update.getBtn().performClick();
        final Dialog failed = dialog();
        Loopback.idleUntil(() -> !failed.isShowing());
        // After the failed download no install screen is started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        server.down.clear();
        update.getBtn().performClick();
        final Dialog download = dialog();
        Loopback.idleUntil(() -> !download.isShowing());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.pb)).getProgress());
        // The file is saved in the app's files directory under the version's name, and an
        // ACTION_VIEW intent with the APK MIME type opens it.
        assertEquals(65536, new File(activity.getFilesDir(), "1.1.apk").length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void settingsPanelsShowAndApplyTheirChoices() {
        View settings = entry(5);
        moveTo(settings, 1);
        // Row 1 asks the server at /api/auth; settle lets its answer be handled before the panel
        // is read.
        Loopback.idleUntil(() -> server.requests.contains("/api/auth"));
        Loopback.settle();
        // The licence stand-in refuses the refresh, so the stored code and message stay.
        assertEquals("retail77", text(panel(DaysRemainingView.class), R.id.tv_code));
        assertEquals("Valid until 2030-01-01", text(panel(DaysRemainingView.class), R.id.tv_msg));
        assertEquals("Valid until 2030-01-01", PrefsUtil.getString2("active_msg"));
        moveTo(settings, 2);
        // Row 2 must show a TutorialView; panel throws if it is absent.
        panel(TutorialView.class);
        moveTo(settings, 4);
        // Row 4's box sets auto_start to 1, which SettingViewsTest shows gates the start on boot.
        panel(AutoStartView.class).getBox().performClick();
        assertEquals(1, PrefsUtil.getInt2("auto_start", 0));

        moveTo(settings, 7);
        ViewGroup video = activity.findViewById(R.id.fl_video_view);
        // The resize mode is read on the first child of the video container's first child.
        AspectRatioFrameLayout frame = (AspectRatioFrameLayout) ((ViewGroup) video.getChildAt(0)).getChildAt(0);
        panel(com.mitebex.playerpro.model.ScreenSettingView.class).findViewById(R.id.screen_fixed_height).performClick();
        // Fixed height is stored as 3 in screen_size_type and applied to the frame at once.
        assertEquals(3, PrefsUtil.getInt2("screen_size_type", 0));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, frame.getResizeMode());

        WeakReference<View> screen = new WeakReference<>(panel(com.mitebex.playerpro.model.ScreenSettingView.class));
        moveTo(settings, 5);
        // The panel that the choice replaced is let go.
        for (int i = 0; i < 5 && screen.get() != null; i++) System.gc();
        assertTrue(screen.get() == null);
        // Hard decoding stores 1 in decode_type, swaps the video view for an IjkVideoView and
        // hides the menu.
        panel(DecodeSettingView.class).findViewById(R.id.decode_hard).performClick();
        idle(60);
        assertEquals(1, PrefsUtil.getInt2("decode_type", 0));
        assertTrue(video.getChildAt(0) instanceof IjkVideoView);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** The text size of the main menu's plain rows (the chosen row's text is larger). */
    private float menuTextSize() {
        AdapterView<?> list = list(column(0));
        // Takes the smallest size of the visible rows, since the chosen row's text is larger; with
        // no rows it gives Float.MAX_VALUE.
        float size = Float.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            size = Math.min(size, ((TextView) list.getChildAt(i).findViewById(R.id.tv_menu)).getTextSize());
        }
        return size;
    }

    @Test
    public void eachFontSizeRecreatesTheScreenWithItsScale() {
        open();
        float normal = menuTextSize();
        int[] choices = {R.id.font_extra_large, R.id.font_small, R.id.font_large, R.id.font_normal};
        float[] scales = {1.6f, 0.9f, 1.3f, 1.0f};
        for (int i = 0; i < choices.length; i++) {
            View settings = entry(5);
            moveTo(settings, 6);
            panel(FontSettingView.class).findViewById(choices[i]).performClick();
            idle(60);
            // Each font choice recreates the activity, so the activity and menu fields are fetched
            // again before use.
            assertTrue(controller.get() != activity);
            activity = controller.get();
            menu = activity.findViewById(R.id.menu);
            assertEquals(scales[i], activity.getResources().getConfiguration().fontScale, 0.001f);
            open();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // normal / density turns pixels into sp at scale 1.0, and applyDimension multiplies by
            // density times the new fontScale: 30 px at density 1.5 is 20 sp, which gives 48 px at
            // scale 1.6.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, normal / metrics.density, metrics), menuTextSize(), 0.5f);
        }
    }

    @Test
    public void factoryResetAsksThenWipesAndGoesToLogin() {
        View settings = entry(5);
        // Row 3 is the factory reset.
        moveTo(settings, 3);
        ok();
        Dialog reset = dialog();
        assertEquals(View.GONE, menu.getVisibility());
        reset.findViewById(R.id.btn_no).performClick();
        assertFalse(reset.isShowing());
        // After No and 3 s of idling nothing is started and all five channels remain.
        idle(3000);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        assertEquals(5, DatabaseManager.getDaoSession().getChannelDao().count());

        open();
        // The menu reopens with the reset row still selected, so centre alone asks again.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        reset = dialog();
        reset.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.fl_result).getVisibility());
        // Yes shows the result panel, empties the channel table and clears active_code; 2 s later
        // LoginActivity is started and this activity finishes.
        assertEquals(0, DatabaseManager.getDaoSession().getChannelDao().count());
        assertEquals("", PrefsUtil.getString2("active_code"));
        idle(2000);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuHidesAfterItsIdleTimeAndOnBack() {
        open();
        idle(34000);
        // A key 34 s in restarts the idle time, so the menu is still shown 34 s later and gone 1.5
        // s after that.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        idle(34000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        idle(1500);
        assertEquals(View.GONE, menu.getVisibility());
        open();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, menu.getVisibility());
    }
}

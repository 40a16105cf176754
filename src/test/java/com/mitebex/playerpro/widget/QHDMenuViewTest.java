package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.mitebex.playerpro.LoginActivity;
import com.mitebex.playerpro.Loopback;
import com.mitebex.playerpro.MainActivity;
import com.mitebex.playerpro.R;
import com.mitebex.playerpro.RequestNewChannelActivity;
import com.mitebex.playerpro.app.AppContext;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The menu of MainActivity, behind the code check, on the lists downloaded from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QHDMenuViewTest {
    private ApiServer server;
    private MainActivity activity;
    private QHDMenuView menu;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        DatabaseManager.resetDatabase();
        server = Loopback.startServer();
        PrefsUtil.putString2("active_code", "retail77");
        PrefsUtil.putString2("active_msg", "Valid until 2030-01-01");
        final Activity download = Robolectric.buildActivity(RequestNewChannelActivity.class).setup().get();
        Loopback.idleUntil(() -> shadowOf(download).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = activity.findViewById(R.id.menu);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on the screen opens the menu; opening it on live channels lists the packages. */
    private void open() {
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(60);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    private View column(final int i) {
        Loopback.idleUntil(() -> menu.getChildCount() > i);
        idle(60);
        return menu.getChildAt(i);
    }

    private static AdapterView<?> list(View column) {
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
            names.add(item instanceof Package ? ((Package) item).name : item instanceof Channel ? ((Channel) item).name
                    : ((ChannelContainer) item).getTitle());
        }
        return names.toString();
    }

    private static void click(View column, int position) {
        AdapterView<?> list = list(column);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle(60);
    }

    private static void longPress(View column, int position) {
        AdapterView<?> list = list(column);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Opens the menu, chooses an entry of the main menu and moves into the column it opens. */
    private View entry(int index) {
        open();
        for (int i = 0; i < 3 && !column(0).hasFocus(); i++) {
            key(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        moveTo(column(0), index);
        View column = column(1);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        return column;
    }

    private static Dialog dialog() {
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

    private <T extends View> T panel(Class<T> type) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (type.isInstance(menu.getChildAt(i))) return type.cast(menu.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types into the password dialog and presses its enter button. */
    private static void password(Dialog dialog, String pwd) {
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        dialog.findViewById(R.id.btn_enter).performClick();
        idle(60);
    }

    private static void key(Object target, int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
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
        idle(600);
    }

    /** Moves the selection of a focused column to the row. */
    private void moveTo(View column, int row) {
        for (int i = 0; i < 10 && list(column).getSelectedItemPosition() != row; i++) {
            key(list(column).getSelectedItemPosition() > row ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(row, list(column).getSelectedItemPosition());
    }

    private String playing() {
        return text(activity.findViewById(R.id.info), R.id.tv_name);
    }

    @Test
    public void liveChannelsPlayAndKeepTheLastChannelsPackage() {
        open();
        // The app plays the first news channel at start, so its package is preselected.
        assertEquals("[News, Sport, France, Spain]", names(column(1)));
        assertEquals("[News 24, World Report]", names(column(2)));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        moveTo(column(1), 3);
        assertEquals("[Spain 1]", names(column(2)));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        moveTo(column(2), 0);
        ok();
        Channel spain = DatabaseManager.getChannel("Spain 1");
        assertEquals(1, spain.openTimes);
        assertTrue(spain.lastTime > 0);
        assertEquals("Spain 1", PrefsUtil.getString2("last_channel"));
        assertEquals("Spain 1", playing());
        assertEquals(View.GONE, menu.getVisibility());

        open();
        assertEquals(3, ((PackageListView) column(1)).getSelection());
        assertEquals("[Spain 1]", names(column(2)));
        assertEquals(0, ((ChannelListView) column(2)).getSelection());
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
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog series = dialog();
        assertEquals("Harbour Lights", text(series, R.id.tv_title));
        assertEquals("Starring: L. Costa", text(series, R.id.tv_lead));
        assertEquals("Introduction: Episode 1.", text(series, R.id.tv_info));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) series.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        assertEquals(1, ((AdapterView<?>) series.findViewById(R.id.gv_item)).getCount());
        Loopback.idleUntil(() -> server.requests.contains("/files/logo-" + "Harbour Lights 1".hashCode() + ".png"));
        key(series, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(series.isShowing());
        assertEquals("Harbour Lights 1", PrefsUtil.getString2("last_channel"));
    }

    @Test
    public void filmsListTheirItemsWhichOpenTheirInfoAndPlay() {
        View packages = entry(2);
        assertEquals("[Action, New films]", names(packages));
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
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        moveTo(column(1), 0);
        click(column(2), 0);
        info = dialog();
        assertEquals("Night Chase", text(info, R.id.tv_title));
        info.findViewById(R.id.iv_logo).performClick();
        assertFalse(info.isShowing());
        assertEquals("Night Chase", PrefsUtil.getString2("last_channel"));
    }

    @Test
    public void regularChannelsAreTheMostOpened() {
        open();
        moveTo(column(2), 1);
        ok();
        assertEquals("World Report", playing());

        View regular = entry(3);
        assertEquals("[World Report]", names(regular));
        click(regular, 0);
        assertEquals(2, DatabaseManager.getChannel("World Report").openTimes);
        assertEquals(View.GONE, menu.getVisibility());
    }
}

/*
 * Checks three widgets directly. For ChannelListView it checks what a channel row shows and that
 * the row is reused. For MenuView it checks that a centre key press on a focused row gives exactly
 * one click. For VideoLoadingView it checks how the loading and error states replace each other.
 */
package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.Menu;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    @Test
    public void channelRowShowsNumberNameAndFlagsAndIsReused() {
        ChannelListView view = new ChannelListView(RuntimeEnvironment.getApplication());
        // The fifth and sixth constructor fields set favourite on and lock off, which the row
        // shows as its two icons.
        view.setChannel(Arrays.asList(new Channel("News", "ch", null, 1L, true, false, 0, 0)));
        View row = view.listView.getAdapter().getView(0, null, view.listView);
        // The first row is numbered "01".
        assertEquals("01", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("News", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_favorite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_lock).getVisibility());
        // Passing the row back as the recycled view returns the same object, so the adapter fills
        // existing rows instead of inflating new ones.
        assertSame(row, view.listView.getAdapter().getView(0, row, view.listView));
    }

    @Test
    public void okOnAMenuRowIsOneClick() {
        // A real activity gives the menu a window, which focus and key dispatch need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuView menu = new MenuView(activity);
        menu.setMenus(new ArrayList<>(Arrays.asList(new Menu("A", new int[]{0, 0, 0}), new Menu("B", new int[]{0, 0, 0}))), false);
        final List<Integer> clicks = new ArrayList<>();
        menu.setMenuListener(new MenuView.MenuListener() {
            @Override
            public void onSelectionChanged(int selection) {
            }

            @Override
            public void onItemClicked(int menuId) {
                clicks.add(menuId);
            }
        });
        activity.setContentView(menu);
        // Idling lets the list lay out its rows before focus and selection are set.
        shadowOf(Looper.getMainLooper()).idle();
        menu.listView.requestFocus();
        menu.listView.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Key down and key up are sent as one press. The listener must see a single click for the
        // selected second row, not one per event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), clicks);
    }

    @Test
    public void loadingAndPlaybackErrorSwapTheStates() {
        VideoLoadingView view = new VideoLoadingView(RuntimeEnvironment.getApplication());
        view.showNetworkError();
        // Showing loading after a network error hides the video state and shows the loading state.
        view.showLoading();
        assertEquals(View.GONE, view.findViewById(R.id.video_state).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading_state).getVisibility());
        // A playback error then hides the loading state and shows the problem view.
        view.showPlaybackError();
        assertEquals(View.GONE, view.findViewById(R.id.loading_state).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.problem_video).getVisibility());
    }
}

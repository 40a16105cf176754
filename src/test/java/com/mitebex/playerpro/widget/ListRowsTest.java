package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.Channel;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    @Test
    public void channelRowShowsNumberNameAndFlagsAndIsReused() {
        ChannelListView view = new ChannelListView(RuntimeEnvironment.getApplication());
        view.setChannel(Arrays.asList(new Channel("News", "ch", null, 1L, true, false, 0, 0)));
        View row = view.listView.getAdapter().getView(0, null, view.listView);
        assertEquals("01", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("News", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_favorite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_lock).getVisibility());
        assertSame(row, view.listView.getAdapter().getView(0, row, view.listView));
    }

    @Test
    public void loadingAndPlaybackErrorSwapTheStates() {
        VideoLoadingView view = new VideoLoadingView(RuntimeEnvironment.getApplication());
        view.showNetworkError();
        view.showLoading();
        assertEquals(View.GONE, view.findViewById(R.id.video_state).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading_state).getVisibility());
        view.showPlaybackError();
        assertEquals(View.GONE, view.findViewById(R.id.loading_state).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.problem_video).getVisibility());
    }
}

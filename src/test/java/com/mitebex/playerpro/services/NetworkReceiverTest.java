/*
 * Checks that NetworkReceiver posts a NetEvent to the default EventBus on each connectivity
 * broadcast. The state is 1 while a network is active and 0 when none is. The test registers
 * itself as subscriber, so onNet records each state in the order it arrives.
 */
package com.mitebex.playerpro.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mitebex.playerpro.model.event.NetEvent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    /**
     * Filled by onNet on the posting thread, which is the test thread here, so it is complete as
     * soon as onReceive returns.
     */
    private final List<Integer> states = new ArrayList<>();

    @Subscribe
    public void onNet(NetEvent event) {
        states.add(event.state);
    }

    @Test
    public void postsOneWhenConnectedAndZeroWhenNot() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered only for the two broadcasts and removed before the check, so no later event
        // can change the list.
        EventBus.getDefault().register(this);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkReceiver().onReceive(app, change);
        // Removing the active network makes the second broadcast report 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkReceiver().onReceive(app, change);
        EventBus.getDefault().unregister(this);
        assertEquals("[1, 0]", states.toString());
    }
}

package com.mitebex.playerpro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitebex.playerpro.model.event.NetEvent;
import com.mitebex.playerpro.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives CONNECTIVITY_CHANGE and posts a NetEvent: state 1 when a network is available again, 0
 * when it is gone.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posts the current state on every broadcast rather than only on a change, so subscribers
        // can get the same state twice.
        EventBus.getDefault().post(new NetEvent(NetworkUtil.isNetworkAvailable() ? 1 : 0));
    }
}

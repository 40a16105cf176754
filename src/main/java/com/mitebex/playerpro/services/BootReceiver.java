/*
 * Relaunches the app after the device finishes booting, but only when the stored "auto_start"
 * value is 1, which AutoStartView writes; any other broadcast or value is ignored.
 */
package com.mitebex.playerpro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitebex.playerpro.util.PrefsUtil;

/**
 * Starts the app after boot when the auto-start setting ("auto_start" = 1) is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && PrefsUtil.getInt2("auto_start", 0) == 1) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because a receiver's context is not an activity and has no task
            // to start the launch intent in.
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

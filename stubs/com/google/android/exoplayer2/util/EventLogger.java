// Stand-in for ExoPlayer's EventLogger (outside library): logs the player's state changes.
package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
  public EventLogger(MappingTrackSelector trackSelector) {}

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Log.d("EventLogger", "state [" + playWhenReady + ", " + playbackState + "]");
  }
}

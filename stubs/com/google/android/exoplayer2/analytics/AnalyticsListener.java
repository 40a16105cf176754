// Stand-in for ExoPlayer's AnalyticsListener (outside library).
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
  default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
}

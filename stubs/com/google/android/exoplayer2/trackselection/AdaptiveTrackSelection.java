// Stand-in for ExoPlayer's AdaptiveTrackSelection (outside library).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
  public static final class Factory implements TrackSelection.Factory {
    /**
     * The bandwidth meter is ignored here, while ExoPlayer's factory uses it to pick track
     * bitrates.
     */
    public Factory(DefaultBandwidthMeter bandwidthMeter) {}
  }
}

// Stand-in for ExoPlayer's TrackSelection (outside library).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
  interface Factory {}
}

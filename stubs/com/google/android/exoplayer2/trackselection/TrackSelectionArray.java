// Stand-in for ExoPlayer's TrackSelectionArray (outside library): passed to listeners only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {}

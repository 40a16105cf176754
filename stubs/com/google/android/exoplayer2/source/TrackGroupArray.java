// Stand-in for ExoPlayer's TrackGroupArray (outside library): passed to listeners only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {}

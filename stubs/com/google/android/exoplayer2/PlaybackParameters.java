// Stand-in for ExoPlayer's PlaybackParameters (outside library): passed to listeners only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
  public float speed;
}

// Stand-in for ExoPlayer's MediaSource (outside library): the stream a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;

public abstract class MediaSource {
  public interface SourceInfoRefreshListener {}

  public final Uri uri;

  protected MediaSource(Uri uri) {
    this.uri = uri;
  }

  /** Reads what the source needs before playing, off the main thread; gives the duration in ms. */
  public long load() throws IOException {
    // Sources that keep this report no duration and cannot seek; ExoPlayer learns the duration
    // from the media.
    return C.TIME_UNSET;
  }

  public void releaseSource(SourceInfoRefreshListener listener) {}
}

// Stand-in for ExoPlayer's MediaSource (outside library): the stream a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
  public interface SourceInfoRefreshListener {}

  public final Uri uri;

  protected MediaSource(Uri uri) {
    this.uri = uri;
  }

  public void releaseSource(SourceInfoRefreshListener listener) {}
}

// Stand-in for ExoPlayer's HlsMediaSource (outside library): an HLS stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends MediaSource {
  private HlsMediaSource(Uri uri) {
    super(uri);
  }

  public static final class Factory {
    public Factory(DataSource.Factory dataSourceFactory) {}

    public Factory setPlaylistParser(FilteringManifestParser<?> playlistParser) {
      return this;
    }

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource(uri);
    }
  }
}

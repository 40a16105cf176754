// Stand-in for ExoPlayer's SsMediaSource (outside library): a SmoothStreaming stream.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * No manifest is read here, so the duration stays unknown, while ExoPlayer takes it from the
 * manifest.
 */
public final class SsMediaSource extends MediaSource {
  private SsMediaSource(Uri uri) {
    super(uri);
  }

  public static final class Factory {
    public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
        DataSource.Factory manifestDataSourceFactory) {}

    public Factory setManifestParser(FilteringManifestParser<?> manifestParser) {
      return this;
    }

    public SsMediaSource createMediaSource(Uri uri) {
      return new SsMediaSource(uri);
    }
  }
}

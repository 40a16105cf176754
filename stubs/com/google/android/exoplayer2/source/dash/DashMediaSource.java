// Stand-in for ExoPlayer's DashMediaSource (outside library): a DASH stream.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * No manifest is read here, so the duration stays unknown, while ExoPlayer takes it from the
 * manifest.
 */
public final class DashMediaSource extends MediaSource {
  private DashMediaSource(Uri uri) {
    super(uri);
  }

  public static final class Factory {
    public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
        DataSource.Factory manifestDataSourceFactory) {}

    public Factory setManifestParser(FilteringManifestParser<?> manifestParser) {
      return this;
    }

    public DashMediaSource createMediaSource(Uri uri) {
      return new DashMediaSource(uri);
    }
  }
}

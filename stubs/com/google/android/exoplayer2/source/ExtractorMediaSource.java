// Stand-in for ExoPlayer's ExtractorMediaSource (outside library): a progressive stream.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Nothing is read here, so the duration stays unknown, while ExoPlayer takes it from the media.
 */
public final class ExtractorMediaSource extends MediaSource {
  private ExtractorMediaSource(Uri uri) {
    super(uri);
  }

  public static final class Factory {
    public Factory(DataSource.Factory dataSourceFactory) {}

    public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
      return this;
    }

    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource(uri);
    }
  }
}

// Stand-in for ExoPlayer's DownloaderConstructorHelper (outside library).
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

public final class DownloaderConstructorHelper {
  /**
   * The cache and upstream factory are dropped here, while ExoPlayer's helper keeps them to build
   * its downloaders' data sources.
   */
  public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamDataSourceFactory) {}
}

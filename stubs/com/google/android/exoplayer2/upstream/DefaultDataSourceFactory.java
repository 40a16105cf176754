// Stand-in for ExoPlayer's DefaultDataSourceFactory (outside library).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
  /**
   * All arguments are ignored here, while ExoPlayer's factory builds its data sources from them.
   */
  public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
      DataSource.Factory baseDataSourceFactory) {}
}

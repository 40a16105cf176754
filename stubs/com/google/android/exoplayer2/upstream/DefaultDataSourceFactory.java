// Stand-in for ExoPlayer's DefaultDataSourceFactory (outside library): wraps the HTTP factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
  public final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
      DataSource.Factory baseDataSourceFactory) {
    this.baseDataSourceFactory = baseDataSourceFactory;
  }
}

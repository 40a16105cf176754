// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (outside library): keeps the user agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
  public final String userAgent;

  public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    this.userAgent = userAgent;
  }
}

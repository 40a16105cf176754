// Stand-in for ExoPlayer's DataSource (outside library).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
  interface Factory {}
}

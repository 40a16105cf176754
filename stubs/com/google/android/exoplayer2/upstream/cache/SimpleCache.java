// Stand-in for ExoPlayer's SimpleCache (outside library): names the cache folder.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
  public final File cacheDir;

  public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
    this.cacheDir = cacheDir;
  }
}

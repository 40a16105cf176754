// Stand-in for ExoPlayer's SimpleCache (outside library): the stand-in stores nothing in it.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
  public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {}
}

// Stand-in for ExoPlayer's FilteringManifestParser (outside library): a manifest parser with the
// stream keys that playback is kept to (none: every stream).
package com.google.android.exoplayer2.offline;

import java.util.List;

public final class FilteringManifestParser<T> {
  public final T parser;
  public final List<?> streamKeys;

  public FilteringManifestParser(T parser, List<?> streamKeys) {
    this.parser = parser;
    this.streamKeys = streamKeys;
  }
}

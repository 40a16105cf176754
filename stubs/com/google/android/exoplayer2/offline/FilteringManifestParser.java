// Stand-in for ExoPlayer's FilteringManifestParser (outside library): the stand-in player parses no
// manifest, so the parser and the stream keys it keeps playback to are taken and not used.
package com.google.android.exoplayer2.offline;

import java.util.List;

public final class FilteringManifestParser<T> {
  public FilteringManifestParser(T parser, List<?> streamKeys) {}
}

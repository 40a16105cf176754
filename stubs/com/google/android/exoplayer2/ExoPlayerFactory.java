// Stand-in for ExoPlayer's ExoPlayerFactory (outside library).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
  private ExoPlayerFactory() {}

  public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
      MappingTrackSelector trackSelector) {
    // Both arguments are ignored here, unlike ExoPlayer, which builds the player from the given
    // renderers and track selector.
    return new SimpleExoPlayer();
  }
}

// Stand-in for ExoPlayer's MappingTrackSelector (outside library): the stand-in player reads no
// media, so no tracks are ever mapped.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
  public MappedTrackInfo getCurrentMappedTrackInfo() {
    return null;
  }

  public abstract static class MappedTrackInfo {
    public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

    public abstract int getTrackTypeRendererSupport(int trackType);
  }
}

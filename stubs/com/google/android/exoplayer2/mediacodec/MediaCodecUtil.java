// Stand-in for ExoPlayer's MediaCodecUtil (outside library): its decoder query failure type.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
  private MediaCodecUtil() {}

  public static class DecoderQueryException extends Exception {}
}

// Stand-in for ExoPlayer's MediaCodecRenderer (outside library): its decoder failure type, which
// the stand-in player never raises.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
  public static class DecoderInitializationException extends Exception {
    public String mimeType;
    public boolean secureDecoderRequired;
    public String decoderName;
  }
}

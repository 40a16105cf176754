// Stand-in for ExoPlayer's ExoPlaybackException (outside library).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
  public static final int TYPE_SOURCE = 0;
  public static final int TYPE_RENDERER = 1;

  public final int type;

  public ExoPlaybackException(int type, Exception cause) {
    super(cause);
    this.type = type;
  }

  /**
   * For other types this stub gives null, while ExoPlayer's getRendererException throws
   * IllegalStateException.
   */
  public Exception getRendererException() {
    return type == TYPE_RENDERER ? (Exception) getCause() : null;
  }
}

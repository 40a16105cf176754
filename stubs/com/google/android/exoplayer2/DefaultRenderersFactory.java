// Stand-in for ExoPlayer's DefaultRenderersFactory (outside library): holds the extension mode.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
  public static final int EXTENSION_RENDERER_MODE_OFF = 0;
  public static final int EXTENSION_RENDERER_MODE_ON = 1;
  public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

  public final int extensionRendererMode;

  public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    this.extensionRendererMode = extensionRendererMode;
  }
}

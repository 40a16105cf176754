// Stand-in for ExoPlayer's DefaultRenderersFactory (outside library): the stand-in player renders
// nothing, so the extension mode is taken and not used.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
  public static final int EXTENSION_RENDERER_MODE_OFF = 0;
  public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

  public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {}
}

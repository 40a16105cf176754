// Stand-in for ExoPlayer's AspectRatioFrameLayout (outside library): a plain FrameLayout that
// keeps its resize mode.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
  public static final int RESIZE_MODE_FIT = 0;
  public static final int RESIZE_MODE_FIXED_WIDTH = 1;
  public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
  public static final int RESIZE_MODE_FILL = 3;

  private int resizeMode = RESIZE_MODE_FIT;

  public AspectRatioFrameLayout(Context context) {
    super(context);
  }

  /**
   * The mode is only stored, while ExoPlayer's layout applies it when measuring against the video
   * aspect ratio.
   */
  public void setResizeMode(int resizeMode) {
    this.resizeMode = resizeMode;
    requestLayout();
  }

  public int getResizeMode() {
    return resizeMode;
  }
}

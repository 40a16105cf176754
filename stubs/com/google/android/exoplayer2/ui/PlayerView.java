// Stand-in for ExoPlayer's PlayerView (outside library): a FrameLayout holding a surface in an
// AspectRatioFrameLayout; it shows no controls and draws no frames.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
  private final AspectRatioFrameLayout contentFrame;

  public PlayerView(Context context) {
    super(context);
    contentFrame = new AspectRatioFrameLayout(context);
    contentFrame.addView(new SurfaceView(context));
    addView(contentFrame);
  }

  public void setPlayer(Player player) {}

  public void setUseController(boolean useController) {}

  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }
}

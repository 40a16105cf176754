// Stand-in for ExoPlayer's PlayerView (outside library): a FrameLayout holding a surface in an
// AspectRatioFrameLayout, and the player it shows.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
  private final AspectRatioFrameLayout contentFrame;
  private Player player;
  private boolean useController = true;

  public PlayerView(Context context) {
    super(context);
    contentFrame = new AspectRatioFrameLayout(context);
    contentFrame.addView(new SurfaceView(context));
    addView(contentFrame);
  }

  public void setPlayer(Player player) {
    this.player = player;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }

  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }
}

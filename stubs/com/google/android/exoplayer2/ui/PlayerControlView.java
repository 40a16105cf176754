// Stand-in for ExoPlayer's PlayerControlView (outside library): a plain FrameLayout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {
  public interface VisibilityListener {
    void onVisibilityChange(int visibility);
  }

  public PlayerControlView(Context context) {
    super(context);
  }
}

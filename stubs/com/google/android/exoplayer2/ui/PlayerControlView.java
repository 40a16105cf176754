// Stand-in for ExoPlayer's PlayerControlView (outside library): its visibility listener type.
package com.google.android.exoplayer2.ui;

public class PlayerControlView {
  public interface VisibilityListener {
    void onVisibilityChange(int visibility);
  }
}

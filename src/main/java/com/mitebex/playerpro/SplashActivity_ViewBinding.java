/*
 * Assigns SplashActivity's splash field from the view with id R.id.splash and clears it again on
 * unbind.
 */
package com.mitebex.playerpro;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.splash = Utils.findRequiredViewAsType(source, R.id.splash, "field 'splash'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splash = null;
  }
}

/*
 * Connects MainActivity's view fields to the views with matching ids in the inflated layout,
 * covering playback, menu, info, controller, loading and number display. No click listeners are
 * attached, so unbind only clears the six fields and may run only once.
 */
package com.mitebex.playerpro;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.widget.LiveInfoView;
import com.mitebex.playerpro.widget.MediaControllerView;
import com.mitebex.playerpro.widget.QHDMenuView;
import com.mitebex.playerpro.widget.VideoLoadingView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws immediately if its id is missing from the layout or the view has a
    // different type than the field.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", VideoLoadingView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.fl_video_view, "field 'mVideoView'", FrameLayout.class);
    target.mMenuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mMenuView'", QHDMenuView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoView'", LiveInfoView.class);
    target.mediaController = Utils.findRequiredViewAsType(source, R.id.media_controller, "field 'mediaController'", MediaControllerView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.mVideoView = null;
    target.mMenuView = null;
    target.infoView = null;
    target.mediaController = null;
    target.tvNum = null;
  }
}

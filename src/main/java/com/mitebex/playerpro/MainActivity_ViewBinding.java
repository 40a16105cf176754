package com.mitebex.playerpro;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.mitebex.playerpro.widget.LiveInfoView;
import com.mitebex.playerpro.widget.MediaControllerView;
import com.mitebex.playerpro.widget.QHDMenuView;
import com.mitebex.playerpro.widget.VideoLoadingView;

/**
 * Binds MainActivity's player, menu, info, controller and number views from its layout.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup names its field, and fails with that name if the view is missing or of another
    // type. The target's fields must stay non-private.
    target.loadingView = b_2.a(source, R.id.loading_view, "field 'loadingView'", VideoLoadingView.class);
    target.mVideoView = b_2.a(source, R.id.video_view, "field 'mVideoView'", FrameLayout.class);
    target.mMenuView = b_2.a(source, R.id.menu_view, "field 'mMenuView'", QHDMenuView.class);
    target.infoView = b_2.a(source, R.id.info_view, "field 'infoView'", LiveInfoView.class);
    target.cv = b_2.a(source, R.id.cv, "field 'cv'", MediaControllerView.class);
    target.tvNum = b_2.a(source, R.id.tv_num, "field 'tvNum'", TextView.class);
  }
}

/*
 * Binds the three VodSeriesView fields to their views in source by id, requiring each view to
 * exist with the expected type. unbind clears the fields again and can run only once.
 */
package com.mitebex.playerpro.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VodSeriesView_ViewBinding implements Unbinder {
  private VodSeriesView target;

  public VodSeriesView_ViewBinding(VodSeriesView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type, and the quoted field
    // name appears in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
    target.gvItem = Utils.findRequiredViewAsType(source, R.id.gv_item, "field 'gvItem'", GridView.class);
  }

  @Override
  public void unbind() {
    VodSeriesView target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvMenu = null;
    target.gvItem = null;
  }
}

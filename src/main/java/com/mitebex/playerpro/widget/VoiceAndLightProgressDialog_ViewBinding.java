/*
 * Binds the dialog's icon and progress bar fields to their views in source and clears both on
 * unbind; a second unbind throws.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VoiceAndLightProgressDialog_ViewBinding implements Unbinder {
  private VoiceAndLightProgressDialog target;

  public VoiceAndLightProgressDialog_ViewBinding(VoiceAndLightProgressDialog target,
      View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is missing or the view has another
    // type.
    target.progressIcon = Utils.findRequiredViewAsType(source, R.id.progress_icon, "field 'progressIcon'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VoiceAndLightProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of clearing the fields again.
    this.target = null;

    target.progressIcon = null;
    target.progressBar = null;
  }
}

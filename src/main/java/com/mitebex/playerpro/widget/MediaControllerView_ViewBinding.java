/*
 * Looks up the six child views of a MediaControllerView by id inside the given source view and
 * assigns them to its package-visible fields, with findRequiredViewAsType throwing if one is
 * missing or has the wrong type. unbind drops the target and nulls those fields, and a second
 * unbind throws because the target is already gone.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class MediaControllerView_ViewBinding implements Unbinder {
    private MediaControllerView target;

    public MediaControllerView_ViewBinding(MediaControllerView target, View source) {
        this.target = target;

        target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
        target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
        target.sb = Utils.findRequiredViewAsType(source, R.id.sb, "field 'sb'", SeekBar.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
        target.ivPrevious = Utils.findRequiredViewAsType(source, R.id.iv_previous, "field 'ivPrevious'", ImageView.class);
        target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    }

    @Override
    public void unbind() {
        MediaControllerView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields are cleared, so later unbind calls
        // fail the null check above.
        this.target = null;

        target.ivNext = null;
        target.tvCurrent = null;
        target.sb = null;
        target.tvTotal = null;
        target.ivPrevious = null;
        target.ivPlay = null;
    }
}

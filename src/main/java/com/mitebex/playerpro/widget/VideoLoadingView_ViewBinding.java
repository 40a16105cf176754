/*
 * Assigns VideoLoadingView's four bound fields from its inflated layout and nulls them on unbind.
 * Each lookup fails if its id is missing or the view is not of the stated type, including the
 * nested VideoProblemView. unbind works once; a second call throws.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VideoLoadingView_ViewBinding implements Unbinder {
    private VideoLoadingView target;

    public VideoLoadingView_ViewBinding(VideoLoadingView target, View source) {
        this.target = target;

        // source is the view itself, so the ids are searched among the children inflated in
        // initView.
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
        target.videoState = Utils.findRequiredViewAsType(source, R.id.video_state, "field 'videoState'", ImageView.class);
        target.problemView = Utils.findRequiredViewAsType(source, R.id.problem_video, "field 'problemView'", VideoProblemView.class);
        target.loadState = Utils.findRequiredViewAsType(source, R.id.loading_state, "field 'loadState'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoLoadingView target = this.target;
        // The target reference is cleared before the fields, so a repeated call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSpeed = null;
        target.videoState = null;
        target.problemView = null;
        target.loadState = null;
    }
}

/*
 * Fills VideoProblemView's VideoView and caption fields from its inflated layout and nulls them on
 * unbind. Lookups fail on a missing id or wrong type, and unbind can run only once.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VideoProblemView_ViewBinding implements Unbinder {
    private VideoProblemView target;

    public VideoProblemView_ViewBinding(VideoProblemView target, View source) {
        this.target = target;

        // Both lookups search the view's own children, because bind(this) passes the view as
        // source.
        target.problemView = Utils.findRequiredViewAsType(source, R.id.problem_v, "field 'problemView'", VideoView.class);
        target.problemTV = Utils.findRequiredViewAsType(source, R.id.problem_tv, "field 'problemTV'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoProblemView target = this.target;
        // Clearing target first makes a second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.problemView = null;
        target.problemTV = null;
    }
}

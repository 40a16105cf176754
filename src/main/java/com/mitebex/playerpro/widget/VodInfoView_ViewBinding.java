/*
 * Assigns VodInfoView's five bound fields from its inflated layout and clears them on unbind.
 * Binding happens inside initView before the click listener is attached, so ivLogo is already set
 * there. A missing id or wrong view type makes the lookup throw, and unbind throws if called
 * twice.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VodInfoView_ViewBinding implements Unbinder {
    private VodInfoView target;

    public VodInfoView_ViewBinding(VodInfoView target, View source) {
        this.target = target;

        // Fields are assigned directly, which relies on them being package-private in the same
        // package.
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_introduction, "field 'tvIntroduction'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvActors = Utils.findRequiredViewAsType(source, R.id.tv_actors, "field 'tvActors'", TextView.class);
    }

    @Override
    public void unbind() {
        VodInfoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is dropped before the fields are nulled, so any later call fails at the check
        // above.
        this.target = null;

        target.ivLogo = null;
        target.tvTitle = null;
        target.tvIntroduction = null;
        target.tvDate = null;
        target.tvActors = null;
    }
}

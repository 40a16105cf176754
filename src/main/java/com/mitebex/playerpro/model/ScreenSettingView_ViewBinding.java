/*
 * Fills ScreenSettingView's five view fields by looking up each id in a source view, and clears
 * them again in unbind. findRequiredViewAsType throws when a view is missing or has the wrong
 * type, so the layout must contain all five ids.
 */
package com.mitebex.playerpro.model;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class ScreenSettingView_ViewBinding implements Unbinder {
    private ScreenSettingView target;

    public ScreenSettingView_ViewBinding(ScreenSettingView target) {
        // Uses the target as its own source, so the lookups search the view's inflated children.
        this(target, target);
    }

    public ScreenSettingView_ViewBinding(ScreenSettingView target, View source) {
        this.target = target;

        target.screenLayout = Utils.findRequiredViewAsType(source, R.id.screen_layout, "field 'screenLayout'", RadioGroup.class);
        target.screenFit = Utils.findRequiredViewAsType(source, R.id.screen_fit, "field 'screenFit'", RadioButton.class);
        target.screenFill = Utils.findRequiredViewAsType(source, R.id.screen_fill, "field 'screenFill'", RadioButton.class);
        target.screenWidth = Utils.findRequiredViewAsType(source, R.id.screen_fixed_width, "field 'screenWidth'", RadioButton.class);
        target.screenHeight = Utils.findRequiredViewAsType(source, R.id.screen_fixed_height, "field 'screenHeight'", RadioButton.class);
    }

    @Override
    public void unbind() {
        ScreenSettingView target = this.target;
        // A second unbind throws, because target is set to null before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.screenLayout = null;
        target.screenFit = null;
        target.screenFill = null;
        target.screenWidth = null;
        target.screenHeight = null;
    }
}

/*
 * Looks up the icon and title views of a MenuItem by id inside the source view and assigns them to
 * its fields; unbind nulls them and throws if called a second time.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class MenuItem_ViewBinding implements Unbinder {
    private MenuItem target;

    public MenuItem_ViewBinding(MenuItem target, View source) {
        this.target = target;

        target.ivMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
        target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    }

    @Override
    public void unbind() {
        MenuItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivMenu = null;
        target.tvMenu = null;
    }
}

/*
 * Inflates a layout with one check box, sets the box from the stored preference, and writes each
 * toggle back at once, so no separate save step exists.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.PrefsUtil;

/**
 * Check box that stores "auto_start" (1 on, 0 off); BootReceiver starts the app after boot when on.
 */
public class AutoStartView extends FrameLayout {
    private CheckBox box;

    public AutoStartView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.auto_start_layout, this);
        box = findViewById(R.id.cb_auto_start);
        // Any stored value other than 1 shows as unchecked, and 0 is the default when nothing is
        // saved. The box is set before the listener is attached, so restoring it writes nothing.
        box.setChecked(PrefsUtil.getInt2("auto_start", 0) == 1);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putInt2("auto_start", isChecked ? 1 : 0);
            }
        });
    }

    public View getBox() {
        return box;
    }
}

package com.mitebex.playerpro.widget;

import android.content.Context;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.FontSizeMessage;

/**
 * Font size stored under "font_size_type" (0 small, 1 normal, 2 large, 3 extra large, as
 * BaseActivity reads it); each change posts a FontSizeMessage.
 */
public class FontSettingView extends RadioSettingView {

    public FontSettingView(Context context) {
        // Button order gives the stored value 0 to 3. The default is 1, normal.
        super(context, R.layout.font_setting_layout, "font_size_type", 1, R.id.font_small, R.id.font_normal, R.id.font_large, R.id.font_extra_large);
    }

    @Override
    protected Object message(int value) {
        // The value is not carried; receivers read "font_size_type" themselves.
        return new FontSizeMessage();
    }
}

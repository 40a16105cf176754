package com.mitebex.playerpro.widget;

import android.content.Context;
import android.widget.RadioButton;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.DecodeMessage;

/**
 * Decoder choice stored under "decode_type": 0 ExoPlayer, 1 Ijk hardware decoding, 2 Ijk software
 * decoding; each change posts a DecodeMessage.
 */
public class DecodeSettingView extends RadioSettingView {
    RadioButton softDecode;

    public DecodeSettingView(Context context) {
        // Button order gives the stored value: exo 0, hard 1, soft 2. 0 is the default.
        super(context, R.layout.decode_setting_layout, "decode_type", 0, R.id.decode_exo, R.id.decode_hard, R.id.decode_soft);
        softDecode = findViewById(R.id.decode_soft);
    }

    @Override
    protected Object message(int value) {
        return new DecodeMessage(value);
    }
}

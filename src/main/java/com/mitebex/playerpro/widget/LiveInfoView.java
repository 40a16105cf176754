/*
 * Overlay with the current live channel's name; it is inflated from a layout and switched between
 * visible and gone.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.model.Channel;

/**
 * Banner with the name of the live channel; setData shows it, hide takes it away.
 */
public class LiveInfoView extends FrameLayout {
    private TextView tvName;

    public LiveInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_info_layout, this);
        tvName = findViewById(R.id.tv_name);
    }

    public void setData(Channel channel) {
        // channel must not be null. The view becomes visible even if it was hidden, and it stays
        // visible until hide is called.
        tvName.setText(channel.name);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

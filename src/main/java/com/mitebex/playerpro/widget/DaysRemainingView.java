package com.mitebex.playerpro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitebex.playerpro.R;

/**
 * Shows the activation code and the server's message about the days left on it.
 */
public class DaysRemainingView extends FrameLayout {
    private TextView tvCode;
    private TextView tvMsg;

    public DaysRemainingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.days_remaining_layout, this);
        tvCode = findViewById(R.id.tv_code);
        tvMsg = findViewById(R.id.tv_msg);
    }

    /**
     * Both texts are shown as given, with no formatting; whatever text the view held before is
     * replaced.
     */
    public void bind(String code, String msg) {
        tvCode.setText(code);
        tvMsg.setText(msg);
    }
}

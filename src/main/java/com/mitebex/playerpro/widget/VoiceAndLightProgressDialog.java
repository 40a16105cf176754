/*
 * Shows an undimmed dialog holding an icon and a horizontal progress bar, whose views ButterKnife
 * binds right after the layout is set. Callers set the icon and then the value together with its
 * maximum.
 */
package com.mitebex.playerpro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;

public class VoiceAndLightProgressDialog extends Dialog {
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.progress_icon)
    ImageView progressIcon;

    public VoiceAndLightProgressDialog(Context context) {
        super(context, R.style.DialogTheme);
        setupWindow();
    }

    private void setupWindow() {
        setContentView(R.layout.custom_hori_progress_dialog);
        // Binding must follow setContentView, because the views it looks up come from that layout.
        ButterKnife.bind(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero leaves the screen behind the dialog at full brightness.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    public void setIcon(int icon) {
        // Takes a drawable resource id.
        progressIcon.setImageResource(icon);
    }

    /**
     * The maximum is set before the progress, so a value above the previous maximum is not clamped
     * to it.
     */
    public void setProgress(int value, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(value);
    }
}

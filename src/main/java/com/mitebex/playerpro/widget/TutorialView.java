/*
 * Shows a fixed tutorial screen. Each constructor chains to the three-argument one, which inflates
 * use_tutorial_layout into this FrameLayout.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mitebex.playerpro.R;

public class TutorialView extends FrameLayout {

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout();
    }

    private void inflateLayout() {
        // Passing this as root attaches the inflated views as children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.use_tutorial_layout, this);
    }
}

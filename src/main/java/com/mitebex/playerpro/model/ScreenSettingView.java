/*
 * Shows a radio group of four buttons. On construction it checks the one saved in preferences, and
 * on each change it stores the new value under screen_size_type and posts a ScreenMessage on
 * EventBus. Values 0 to 3 map to the fit, fill, fixed-width and fixed-height buttons in both
 * directions. getFocus uses the same mapping to place focus.
 */
package com.mitebex.playerpro.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.widget.FocusableView;

import org.greenrobot.eventbus.EventBus;

public class ScreenSettingView extends FrameLayout implements FocusableView {
    /**
     * These fields are assigned by ButterKnife.bind in initView and are null until then.
     */
    @BindView(R.id.screen_layout)
    RadioGroup screenLayout;
    @BindView(R.id.screen_fit)
    RadioButton screenFit;
    @BindView(R.id.screen_fill)
    RadioButton screenFill;
    @BindView(R.id.screen_fixed_width)
    RadioButton screenWidth;
    @BindView(R.id.screen_fixed_height)
    RadioButton screenHeight;

    public ScreenSettingView(Context context) {
        this(context, null);
    }

    public ScreenSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs exactly once per instance.
     */
    public ScreenSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void getFocuse(View view) {
        view.requestFocus();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.screen_setting, this);
        ButterKnife.bind(this);


        // A stored value outside 0 to 3 leaves no button checked.
        int screenType = PrefsUtil.getInt2("screen_size_type", 0);
        if (screenType == 0) {
            screenFit.setChecked(true);
        } else if (screenType == 1) {
            screenFill.setChecked(true);
        } else if (screenType == 2) {
            screenWidth.setChecked(true);
        } else if (screenType == 3) {
            screenHeight.setChecked(true);
        }

        // The listener is attached after the saved button is checked, so restoring the state
        // neither rewrites the preference nor posts an event.
        screenLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no button, such as -1 when the group is cleared, saves 0.
                int screenType = 0;
                if (screenFit.getId() == checkedId) {
                    screenType = 0;
                } else if (screenFill.getId() == checkedId) {
                    screenType = 1;
                } else if (screenWidth.getId() == checkedId) {
                    screenType = 2;
                } else if (screenHeight.getId() == checkedId) {
                    screenType = 3;
                }
                PrefsUtil.putInt2("screen_size_type", screenType);
                EventBus.getDefault().post(new ScreenMessage(screenType));
            }
        });

    }

    @Override
    public void updateView() {

    }

    @Override
    public void resumeFocus() {

    }

    @Override
    public void getFocus() {
        // Reads the saved value on each call. For 2 it focuses the fixed-width button, and an
        // out-of-range value leaves focus unchanged.
        int screenType = PrefsUtil.getInt2("screen_size_type", 0);
        if (screenType == 0) {
            screenFit.requestFocus();
        } else if (screenType == 1) {
            screenFill.requestFocus();
        } else if (screenType == 2) {
            screenWidth.requestFocus();
        } else if (screenType == 3) {
            screenHeight.requestFocus();
        }
    }

    @Override
    public void hideIndicator() {

    }

    /**
     * Always returns 0, whichever button is checked.
     */
    public int getSelection() {
        return 0;
    }

    /**
     * Returns the RadioGroup field bound in initView.
     */
    public View getRadioLayout() {
        return screenLayout;
    }
}

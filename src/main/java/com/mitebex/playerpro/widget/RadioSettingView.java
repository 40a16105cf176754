/*
 * Base for settings pages that pick one int value with radio buttons. Subclasses pass a layout, a
 * preference key, a default and the button ids in value order, so a button's position is the value
 * it stores. Subclasses also supply the event object to post. The stored value decides which
 * button is checked on creation and which one takes focus.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitebex.playerpro.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * A radio group for one int setting: checking button i stores i under key, then posts message(i).
 */
abstract class RadioSettingView extends FrameLayout implements FocusableView {
    private final String key;
    private final int defaultValue;
    private final RadioButton[] buttons;

    /**
     * buttonIds must not be empty, and every button must sit in the RadioGroup that holds the
     * first one, because only that group gets a listener.
     */
    RadioSettingView(Context context, int layoutId, String key, int defaultValue, int... buttonIds) {
        super(context);
        this.key = key;
        this.defaultValue = defaultValue;
        LayoutInflater.from(context).inflate(layoutId, this);
        buttons = new RadioButton[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = findViewById(buttonIds[i]);
        }
        // The saved choice is checked before the listener is set, so restoring it posts nothing.
        buttons[storedIndex()].setChecked(true);
        ((RadioGroup) buttons[0].getParent()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id back to its index. An id that is not in buttons stores
                // and posts nothing.
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].getId() == checkedId) {
                        PrefsUtil.putInt2(RadioSettingView.this.key, i);
                        EventBus.getDefault().post(message(i));
                    }
                }
            }
        });
    }

    protected abstract Object message(int value);

    private int storedIndex() {
        int value = PrefsUtil.getInt2(key, defaultValue);
        // A stored value out of range falls back to the default; for example, a stored 5 with four
        // buttons gives defaultValue. defaultValue must itself be a valid index.
        return value >= 0 && value < buttons.length ? value : defaultValue;
    }

    @Override
    public void getFocus() {
        // Focus goes to the stored choice, not to whichever button was focused last.
        buttons[storedIndex()].requestFocus();
    }

    @Override
    public void resumeFocus() {
        getFocus();
    }

    @Override
    public void hideIndicator() {
    }

    @Override
    public void updateView() {
    }
}

/*
 * A focus contract for menu widgets: take focus, restore it, hide an indicator and repaint.
 */
package com.mitebex.playerpro.widget;

public interface FocusableView {
    void getFocus();

    void hideIndicator();

    void resumeFocus();

    void updateView();
}

/*
 * Carries one screen type int, fixed at construction. ScreenSettingView posts it after each
 * change.
 */
package com.mitebex.playerpro.model;

public class ScreenMessage {
    private int screenType;

    public ScreenMessage(int screenType) {
        this.screenType = screenType;
    }

    public int getScreenType() {
        return screenType;
    }
}

package com.mitebex.playerpro.model;

/**
 * One menu entry: its title and one icon per MenuItem state (normal, selected, focused).
 */
public class Menu {
    public String title;
    /**
     * The array is stored as passed, not copied, so later changes to it show here.
     */
    public int[] iconId;

    public Menu(String title, int[] iconId) {
        this.title = title;
        this.iconId = iconId;
    }
}

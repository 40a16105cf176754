package com.mitebex.playerpro.model;

/**
 * Posted on the EventBus after a new font size has been stored under "font_size_type".
 */
public class FontSizeMessage {
}

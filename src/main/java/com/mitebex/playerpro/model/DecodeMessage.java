package com.mitebex.playerpro.model;

/**
 * Carries the chosen decode type, 0 to 2, to EventBus subscribers.
 */
public class DecodeMessage {
    /**
     * The 0 to 2 range is not checked here; any int is kept.
     */
    private int decodeType;

    public DecodeMessage(int decodeType) {
        this.decodeType = decodeType;
    }

    public int getDecodeType() {
        return decodeType;
    }
}

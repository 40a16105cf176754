package com.mitebex.playerpro.model;

/**
 * Each field maps to a CHANNEL column, with name as the primary key.
 */
public class Channel {

    public String name;
    /** The stream address, encrypted. */
    public String ch;
    public String logo;
    public Long packId;
    /**
     * A new channel is neither favourite nor locked. Null here is stored as a NULL column.
     */
    public Boolean isFavorite = false;
    public Boolean isLock = false;
    /** How often the channel was played, for the top-opened list. */
    public int openTimes;
    /**
     * Stored in a NOT NULL column. It is 0 until set.
     */
    public long lastTime;

    public Channel(String name, String ch, String logo, Long packId, Boolean isFavorite, Boolean isLock, int openTimes, long lastTime) {
        this.name = name;
        this.ch = ch;
        this.logo = logo;
        this.packId = packId;
        this.isFavorite = isFavorite;
        this.isLock = isLock;
        this.openTimes = openTimes;
        this.lastTime = lastTime;
    }

    /**
     * Gson uses this constructor, so fields missing from the JSON keep their defaults.
     */
    public Channel() {
    }

    public String getCh() {
        return this.ch;
    }

    public Long getPackId() {
        return this.packId;
    }
}

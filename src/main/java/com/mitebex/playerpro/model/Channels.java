package com.mitebex.playerpro.model;

import java.util.List;

/**
 * Holds a list of live Channel entries.
 */
public class Channels implements ChannelCallback {
    /**
     * Null until assigned; nothing here supplies an empty list.
     */
    public List<Channel> channels;
}

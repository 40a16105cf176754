package com.mitebex.playerpro.model;

/**
 * Marks a list answer of the server that carries channels.
 */
public interface ChannelCallback {
}

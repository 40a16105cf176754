/*
 * Wraps a public list of VodChannel and declares ChannelCallback without adding any methods of its
 * own.
 */
package com.mitebex.playerpro.model;

import java.util.List;

public class VodChannels implements ChannelCallback{
    public List<VodChannel> channels;
}

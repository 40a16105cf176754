package com.mitebex.playerpro.model;

/**
 * Answer of the address lookup: the country code and the server type.
 */
public class IPEntry {
    /**
     * Both fields are null until set; no defaults are given.
     */
    public String countryCode;
    public String type;
}

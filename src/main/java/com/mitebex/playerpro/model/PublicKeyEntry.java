/*
 * Plain holder that pairs an int status with an api_key string.
 */
package com.mitebex.playerpro.model;

public class PublicKeyEntry {

    public int status;
    public String api_key;

}

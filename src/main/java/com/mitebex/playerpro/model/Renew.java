/*
 * Plain holder of four strings: renew_msg, renew_url, renew_img and seller.
 */
package com.mitebex.playerpro.model;

public class Renew {
    public String renew_msg;
    public String renew_url;
    public String renew_img;
    public String seller;

}

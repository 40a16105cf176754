/*
 * Plain holder that nests a Renew along with load_ad, msg, seller, ad_img and status strings.
 */
package com.mitebex.playerpro.model;

public class Status {
    public Renew renew;
    public String load_ad;
    public String msg;
    public String seller;
    public String ad_img;
    public String status;
}

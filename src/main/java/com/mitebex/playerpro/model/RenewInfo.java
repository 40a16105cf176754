/*
 * Plain holder that nests a Renew along with load_ad, seller and ad_img strings.
 */
package com.mitebex.playerpro.model;

public class RenewInfo {
    public Renew renew;
    public String load_ad;
    public String seller;
    public String ad_img;
}

/*
 * Holds a list of ProductInfo entries together with message and status strings.
 */
package com.mitebex.playerpro.model;

import java.util.List;

public class RenewProducts {

    public List<ProductInfo> product_info;
    public String message;
    public String status;

}

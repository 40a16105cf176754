/*
 * Holds one product entry with a model, name, price, category, image and a string-to-string
 * currency map, with no logic.
 */
package com.mitebex.playerpro.model;

import java.util.Map;

public class ProductInfo {

    public String products_model;
    public Map<String,String> products_currency;
    public String products_price;
    public String products_categrory;
    public String products_name;
    public String products_image;

}

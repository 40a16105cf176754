/*
 * Plain holder of seven public string fields, including order number, status fields and old and
 * new codes.
 */
package com.mitebex.playerpro.model;

public class RenewResult {
    public String resultStatusCode;
    public String newCode;
    public String orderNo;
    public String resultMessage;
    public String status;
    public String payment_message;
    public String oldCode;
}

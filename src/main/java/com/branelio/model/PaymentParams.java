/*
 * Plain holder for one payment request's values, all public and mutable, all strings except the
 * network-result flag, with no checks on any of them.
 */
package com.branelio.model;

/**
 * One payment request: merchant, goods, order, order date, amount, the merchant's private data and
 * extras, and whether the result is reported over the network.
 */
public final class PaymentParams {
    public String merId;
    public String goodsId;
    public String orderId;
    public String merDate;
    public String amount;
    public String merPriv;
    public String expand;
    public boolean isNetResult;
}

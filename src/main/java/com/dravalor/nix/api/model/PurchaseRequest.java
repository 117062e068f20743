/*
 * Mutable purchase values. The long fields cannot be null, so they are always sent, and they
 * default to 0.
 */
package com.dravalor.nix.api.model;

/**
 * Basic values of a purchase; null fields are not sent.
 */
public class PurchaseRequest {
    public long cardId;
    public String cvv;
    public GeoPoint location;
    public String amount;
    public String tipAmount;
    public String extraRefValue;
    public long billingListId;
    public long shippingListId;
    /** The code (QR or pay code) being paid. */
    public String code;
}

/*
 * A plain holder filled by the caller. Every field except cardNumber may stay null, and the date
 * fields use the formats noted on them.
 */
package com.dravalor.nix.api.model;

/**
 * A card to link. Only cardNumber is required; the other fields are sent when set, as the card's
 * BIN asks for them.
 */
public class CardDetails {
    public String cardNumber;
    public String account;
    /** yyyyMMdd */
    public String dateOfBirth;
    /** MM */
    public String expiryMonth;
    /** YY */
    public String expiryYear;
    /** Set when the card is already linked to another number and must move to this one. */
    public String linkedMsisdn;
    public GeoPoint location;
    public String cardHolderName;
}

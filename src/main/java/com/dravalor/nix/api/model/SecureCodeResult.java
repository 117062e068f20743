/*
 * paRes starts empty rather than null.
 */
package com.dravalor.nix.api.model;

/**
 * Outcome of a 3-D Secure check. The issuer's page posts PaRes to the platform's TermUrl, so the
 * terminal usually holds only the secure code id and sends PaRes empty.
 */
public class SecureCodeResult {
    public String paRes = "";
    public String secureCodeId;
    public long transactionId;
}

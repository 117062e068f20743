/*
 * Serializable holder passed between activities as the "responseBean" extra. It carries the card
 * id to check, the secure code id filled in during the check, and a transaction id and pin key
 * that SecureCodeActivity never reads or writes.
 */
package com.dravalor.liblite.securecode;

import java.io.Serializable;

public class SecureCodeInfo implements Serializable {
    private long transactionId;
    private String secureCodeId;
    private long cardId;
    private String pinKey;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setSecureCodeId(String secureCodeId) {
        this.secureCodeId = secureCodeId;
    }

    public String getSecureCodeId() {
        return secureCodeId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public long getCardId() {
        return cardId;
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }
}

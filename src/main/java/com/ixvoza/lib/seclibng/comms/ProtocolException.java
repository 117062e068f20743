/*
 * A checked exception that carries only a message, so every caller of Config.checkCode must catch
 * it or declare it.
 */
package com.ixvoza.lib.seclibng.comms;

/**
 * An HTTP exchange with the collection server that did not succeed (see CommonUtils.throwProtocolException).
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}

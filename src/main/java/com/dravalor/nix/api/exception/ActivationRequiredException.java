/*
 * Signals that the session is open but the device still needs activation.
 */
package com.dravalor.nix.api.exception;

/**
 * The session is open but this device is not activated yet: the platform names the number and the
 * code of its activation SMS.
 */
public class ActivationRequiredException extends Exception {

    public ActivationRequiredException(String destinationMsisdn, String smsCode) {
        // The number and code survive only inside the message text.
        super("Activation required (" + smsCode + " to " + destinationMsisdn + ")");
    }
}

/*
 * Thrown instead of a session until the terms are accepted.
 */
package com.dravalor.nix.api.exception;

/**
 * The session is open but the customer must accept the latest terms first.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}

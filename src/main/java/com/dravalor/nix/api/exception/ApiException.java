/*
 * Separates a refused connection from an unreachable platform, which raises NetworkException
 * instead.
 */
package com.dravalor.nix.api.exception;

/**
 * The platform answered but refused to go on. A key error means this terminal may not connect at
 * all (blocked app or API key); any other refusal only carries the platform's message.
 */
public class ApiException extends Exception {

    /**
     * Fixed at construction, so callers branch on it without parsing the message.
     */
    private final boolean keyError;

    public ApiException(String message, boolean keyError) {
        super(message);
        this.keyError = keyError;
    }

    public boolean isKeyError() {
        return keyError;
    }
}

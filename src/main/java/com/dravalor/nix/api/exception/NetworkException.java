package com.dravalor.nix.api.exception;

/**
 * The platform could not be reached, answered with an HTTP error, or sent an unreadable answer.
 */
public class NetworkException extends Exception {
}

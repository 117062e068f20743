/*
 * Every status comes back as a value, and only I/O failures throw.
 */
package com.dravalor.nix.api.io;

import java.io.IOException;

/**
 * Posts a request body and returns the platform's answer, whatever its HTTP status.
 */
public interface HttpTransport {
    HttpResponse2 send(String url, byte[] body) throws IOException;
}

/*
 * Supplies a base URL under /test on a loopback HTTP server at port 18097.
 */
package com.dravalor.liblite.config;

/**
 * The test platform (IN_SYSTEM "TEST"). Here it is the payment stand-in on loopback (stubs/, README).
 */
public class EndpointConfig implements Environment {
    @Override
    public String getBaseUrl() {
        return "http://127.0.0.1:18097/test";
    }
}

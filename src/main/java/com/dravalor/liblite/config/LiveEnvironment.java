/*
 * Supplies a base URL under /live on the same loopback server as the test setup.
 */
package com.dravalor.liblite.config;

/**
 * The live platform. Here it is the payment stand-in on loopback (stubs/, README).
 */
public class LiveEnvironment implements Environment {
    @Override
    public String getBaseUrl() {
        return "http://127.0.0.1:18097/live";
    }
}

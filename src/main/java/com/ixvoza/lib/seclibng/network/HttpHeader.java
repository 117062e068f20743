/*
 * An immutable name and value pair, rebuilt from a transaction's header JSON by FormatUtils.
 */
package com.ixvoza.lib.seclibng.network;

/** One header line of a recorded request or response. */
class HttpHeader {

    private final String name;
    private final String value;

    HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

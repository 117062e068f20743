/*
 * A received HTTP answer, status and raw body together.
 */
package com.dravalor.nix.api.io;

public class HttpResponse2 {
    public final int status;
    public final byte[] body;

    public HttpResponse2(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }
}

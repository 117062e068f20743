/*
 * CardFlow wraps one to divert connection failures into a retry.
 */
package com.dravalor.liblite.internal;

/**
 * Gets a flow's failure as a LibLiteErrors code and the location in the flow where it happened.
 */
public interface StatusListener {
    void onFailure(int error, int location);
}

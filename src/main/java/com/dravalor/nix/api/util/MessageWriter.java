/*
 * writeDelimitedTo puts each message's varint length before it, so several messages written in
 * turn can be read back one by one.
 */
package com.dravalor.nix.api.util;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Requests are sent as a run of length-delimited messages (security header first).
 */
public class MessageWriter {

    public static void write(OutputStream out, MessageLite message) throws IOException {
        message.writeDelimitedTo(out);
    }
}

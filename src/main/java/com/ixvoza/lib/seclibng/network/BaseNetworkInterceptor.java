/*
 * Utilities for reading HTTP bodies held in okio buffers. They can unwrap a gzip stream, guess
 * whether bytes are text, read a size-capped string, and parse numbers leniently. The methods are
 * independent and share only the constants below.
 */
package com.ixvoza.lib.seclibng.network;

import com.ixvoza.lib.seclibng.SecLibInternal;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import java.io.EOFException;
import java.nio.charset.Charset;

public class BaseNetworkInterceptor extends SecLibInternal {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Cap in bytes for readFromBuffer; larger bodies are cut to this length and marked as
     * truncated.
     */
    public static final long maxContentLength = 250000L;
    public static final String TAG = "NetworkInterceptor";

    /**
     * The caller decides whether the body is gzip-encoded; if so, reads go through a decompressing
     * source, otherwise the input is returned as is.
     */
    public BufferedSource getNativeSource(BufferedSource input, boolean isGzipped) {
        if (isGzipped) {
            GzipSource source = new GzipSource(input);
            return Okio.buffer(source);
        } else {
            return input;
        }
    }

    public boolean isPlaintext(Buffer buffer) {
        try {
            // Inspect up to the first 16 code points of a copy of the buffer
            Buffer prefix = new Buffer();
            // Copying at most 64 bytes leaves the caller's buffer unread; an empty buffer skips
            // the loop and counts as plaintext.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab and newline are control characters but also whitespace, so they pass; a NUL
                // byte returns false.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multi-byte UTF-8 sequence cut off by the 64-byte copy ends up here, so such
            // content is reported as not plaintext.
            return false;
        }
    }

    public String readFromBuffer(Buffer buffer, Charset charset) {
        String content;
        long bufferSize = buffer.size();
        long maxBytes = Math.min(bufferSize, maxContentLength);
        try {
            // This consumes the bytes it reads; for a 300000-byte buffer it reads 250000 and
            // appends the truncation marker below.
            content = buffer.readString(maxBytes, charset);
        } catch (EOFException e) {
            content = "" + "\n\n--- Unexpected end of content ---";
        }
        if (bufferSize > maxContentLength) {
            content += "\n\n--- Content truncated ---";
        }
        return content;
    }

    /**
     * Returns -1 both for null and for text that is not a number, so an input of "-1" cannot be
     * told apart from a failure.
     */
    public long stringToLong(String s) {
        if (s == null) return -1;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

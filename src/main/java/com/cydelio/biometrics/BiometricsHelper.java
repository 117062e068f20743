/*
 * Parses comma-separated byte text inside brackets back into a byte array, using one static method
 * and no shared state.
 */
package com.cydelio.biometrics;

/**
 * Reads back the byte arrays that CryptoAuthCallback stores as Arrays.toString text.
 */
public class BiometricsHelper {

    /**
     * "[12, -5, 3]" gives {12, -5, 3}; "[]" gives an empty array.
     */
    public static byte[] stringToByteArray(String text) {
        // The first and last characters are dropped without a check, so the text must be at least
        // two characters long. Each part must fit -128..127, or Byte.parseByte throws
        // NumberFormatException.
        String inner = text.substring(1, text.length() - 1).trim();
        if (inner.isEmpty()) {
            return new byte[0];
        }
        String[] parts = inner.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = Byte.parseByte(parts[i].trim());
        }
        return bytes;
    }
}

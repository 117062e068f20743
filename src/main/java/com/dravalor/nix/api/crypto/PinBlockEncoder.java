/*
 * Builds the 16-byte clear block from hex nibbles, encrypts it in a single AES call, and returns
 * it as 32 uppercase hex characters.
 */
package com.dravalor.nix.api.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ISO 9564-style PIN block: format and length nibbles, the PIN digits and F fill to 32 nibbles,
 * encrypted with the session's PIN key (AES, one block) and written as hex.
 */
public class PinBlockEncoder {

    public static String encode(byte[] pinKey, String pin, int format) {
        // The format and the PIN length each take one hex nibble, so both must lie in 0 to 15. For
        // example, format 0 with PIN 1234 starts the field as 041234.
        StringBuilder field = new StringBuilder()
                .append(Character.forDigit(format, 16)).append(Character.forDigit(pin.length(), 16)).append(pin);
        // Filling with F up to 32 nibbles gives exactly 16 bytes, one AES block, which is why
        // NoPadding works. For example, 041234 is followed by 26 Fs.
        while (field.length() < 32) {
            field.append('F');
        }
        byte[] block = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each pair of nibbles becomes one byte, for example 04, 12, 34 and then thirteen FF
            // bytes. A non-hex character in the PIN makes parseInt throw.
            block[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pinKey, "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(block)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // A key that AES rejects surfaces here as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}

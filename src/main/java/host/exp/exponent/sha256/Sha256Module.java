/*
 * Both JavaScript's sha256 and native callers go through sha256Hash, which digests the text and
 * writes each byte as two hex digits, giving 64 characters.
 */
package host.exp.exponent.sha256;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-256 of a text, as lowercase hex, for JavaScript and for the widget's hashed customer id.
 */
public class Sha256Module extends ReactContextBaseJavaModule {

    public Sha256Module(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Hashes the UTF-8 bytes of the text; returns null if SHA-256 is unavailable.
     */
    public static String sha256Hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // A negative byte prints unsigned, so -1 gives "ff", and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text also ends here, through its NullPointerException, so the result is null.
            return null;
        }
    }

    @ReactMethod
    public void sha256(String text, Promise promise) {
        // Never rejects; any failure reaches JavaScript as a null result.
        promise.resolve(sha256Hash(text));
    }

    @Override
    public String getName() {
        return "Sha256";
    }
}

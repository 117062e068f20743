/*
 * Completes the biometric prompts started by BiometricsModule. In ENCRYPT mode, success encrypts
 * value with the unlocked cipher and writes the ciphertext and IV to preferences under key and key
 * + "_IV". In DECRYPT mode, it reads the ciphertext under key and returns the decrypted text.
 * Authentication errors resolve the promise with a result that says the attempt failed, while
 * crypto failures reject it. Each instance is built for one prompt and settles that prompt's
 * promise.
 */
package com.cydelio.biometrics;

import android.content.SharedPreferences;

import androidx.biometric.BiometricPrompt;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

public class CryptoAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;
    private Promise promise;
    private SharedPreferences sharedPreferences;
    private int mode;
    private String key;
    /**
     * Plaintext to store in ENCRYPT mode; null in DECRYPT mode.
     */
    private String value;

    public CryptoAuthCallback(Promise promise, int mode, SharedPreferences sharedPreferences, String key, String value) {
        super();
        this.promise = promise;
        this.mode = mode;
        this.key = key;
        this.value = value;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Maps BiometricPrompt error codes to short strings. For example, the negative button and both
     * cancel codes give "user_cancel", and any unlisted code gives "unknown".
     */
    private static String convertErrorCode(int code) {
        switch (code) {
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
            case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                return "not_available";
            case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                return "unable_to_process";
            case BiometricPrompt.ERROR_TIMEOUT:
                return "timeout";
            case BiometricPrompt.ERROR_NO_SPACE:
                return "no_space";
            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_CANCELED:
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                return "user_cancel";
            case BiometricPrompt.ERROR_LOCKOUT:
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:

                return "lockout";
            default:
                return "unknown";
        }
    }


    /**
     * Resolves with success false, the mapped code and the system message, so cancellation and
     * lockout arrive as values rather than rejections; this shape differs from the "ok" map used
     * on success.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", false);
        map.putString("error", convertErrorCode(errorCode));
        map.putString("message", errString.toString());

        this.promise.resolve(map);
    }

    @Override
    public void onAuthenticationFailed() {
        // Fires on a rejected attempt while the prompt stays open. The promise is left to the
        // later success or error, which ends the prompt.
        super.onAuthenticationFailed();
    }

    /**
     * Successful authentications either encrypt and store the value, or return the decrypted value stored under the key
     */
    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // Any failure while encrypting, decrypting or storing rejects with E_EXCEPTION.
        try {
            WritableMap map = Arguments.createMap();

            switch (this.mode) {
                case ENCRYPT:
                    // The module always attaches a CryptoObject, so the unlocked cipher is
                    // available here.
                    Cipher cipher = result.getCryptoObject().getCipher();

                    byte[] encryptedText = cipher.doFinal(
                            this.value.getBytes(StandardCharsets.UTF_8));

                    SharedPreferences.Editor editor = this.sharedPreferences.edit();
                    // Bytes are stored as Arrays.toString text, e.g. {1, -2} becomes "[1, -2]",
                    // which get later turns back into bytes through BiometricsHelper.
                    editor.putString(this.key, Arrays.toString(encryptedText));
                    // The IV chosen during encryption is needed to init decryption; saving again
                    // under the same key overwrites both entries.
                    editor.putString(this.key + "_IV", Arrays.toString(cipher.getIV()));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                    map.putBoolean("ok", true);
                    this.promise.resolve(map);
                    break;
                case DECRYPT:
                    String encodedEncryptedText = this.sharedPreferences.getString(this.key, null);
                    // Rejects if the IV exists but no ciphertext was stored under the key.
                    if (encodedEncryptedText == null) {
                        this.promise.reject("E_EXCEPTION", "No value to decrypt.");
                        break;
                    }
                    byte[] encryptedBytes = BiometricsHelper.stringToByteArray(encodedEncryptedText);

                    // Padding is checked on doFinal, so a wrong IV or altered ciphertext throws
                    // and is rejected.
                    byte[] decryptedBytes = result.getCryptoObject().getCipher().doFinal(encryptedBytes);
                    String textDecoded = new String(decryptedBytes, StandardCharsets.UTF_8);

                    map.putBoolean("ok", true);
                    // The key name is used as the field name, e.g. key "token" gives {ok: true,
                    // token: "..."}.
                    map.putString(this.key, textDecoded);
                    this.promise.resolve(map);
                    break;
            }
        } catch (Exception e) {
            this.promise.reject("E_EXCEPTION", e.getMessage());
        }
    }
}

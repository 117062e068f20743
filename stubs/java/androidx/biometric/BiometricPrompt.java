// Stand-in for androidx.biometric (not served as a jar): it shows the platform's biometric prompt, as the library does from API 28.
// The app calls four PromptInfo.Builder methods by the names its shrinker gave them (c, d, e, f).
package androidx.biometric;

import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricPrompt {
    public static final int ERROR_HW_UNAVAILABLE = 1;
    public static final int ERROR_UNABLE_TO_PROCESS = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_NO_SPACE = 4;
    public static final int ERROR_CANCELED = 5;
    public static final int ERROR_LOCKOUT = 7;
    public static final int ERROR_LOCKOUT_PERMANENT = 9;
    public static final int ERROR_USER_CANCELED = 10;
    public static final int ERROR_NO_BIOMETRICS = 11;
    public static final int ERROR_HW_NOT_PRESENT = 12;
    public static final int ERROR_NEGATIVE_BUTTON = 13;
    public static final int ERROR_NO_DEVICE_CREDENTIAL = 14;

    private final FragmentActivity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;
    private CancellationSignal cancellationSignal;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(final PromptInfo info, final CryptoObject crypto) {
        android.hardware.biometrics.BiometricPrompt prompt = new android.hardware.biometrics.BiometricPrompt.Builder(activity)
                .setTitle(info.title)
                .setDescription(info.description)
                .setNegativeButton(info.negativeButtonText, executor,
                        (dialog, which) -> callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, info.negativeButtonText))
                .setConfirmationRequired(info.confirmationRequired)
                .setAllowedAuthenticators(info.allowedAuthenticators)
                .build();
        cancellationSignal = new CancellationSignal();
        // The cipher is read from crypto before the prompt starts, so a null crypto throws
        // NullPointerException here; the library's authenticate(info, crypto) rejects null with
        // IllegalArgumentException instead.
        prompt.authenticate(new android.hardware.biometrics.BiometricPrompt.CryptoObject(crypto.getCipher()), cancellationSignal, executor,
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSucceeded(new AuthenticationResult(crypto));
                    }
                });
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationFailed() {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    public static class CryptoObject {
        private final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }

        public Cipher getCipher() {
            return cipher;
        }
    }

    public static class PromptInfo {
        String title;
        String description;
        String negativeButtonText;
        boolean confirmationRequired = true;
        int allowedAuthenticators;

        public static class Builder {
            private final PromptInfo info = new PromptInfo();

            /** setTitle */
            public Builder f(String title) {
                info.title = title;
                return this;
            }

            /** setDescription */
            public Builder e(String description) {
                info.description = description;
                return this;
            }

            /** setNegativeButtonText */
            public Builder d(String text) {
                info.negativeButtonText = text;
                return this;
            }

            /** setConfirmationRequired */
            public Builder c(boolean required) {
                info.confirmationRequired = required;
                return this;
            }

            public Builder setAllowedAuthenticators(int authenticators) {
                info.allowedAuthenticators = authenticators;
                return this;
            }

            /**
             * Checks nothing and hands back the same mutable PromptInfo on every call, unlike the
             * library, whose build throws IllegalArgumentException when the title is empty or when
             * negative button text is missing without device credential allowed.
             */
            public PromptInfo build() {
                return info;
            }
        }
    }
}

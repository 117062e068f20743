/*
 * Keeps a string under a key name behind biometric authentication. save creates an AES/CBC/PKCS7
 * key in the Android Keystore under that name; the key is usable only after user authentication
 * and is invalidated by new biometric enrollment. save then initializes an encrypting cipher and
 * shows a BiometricPrompt on the UI thread with that cipher. CryptoAuthCallback does the actual
 * encryption and writes the ciphertext and IV to the "Biometrics" preferences. get reads the
 * stored IV, initializes a decrypting cipher and prompts the same way, and the callback returns
 * the decrypted text; get only works for a key name saved earlier. hasHardware and isEnrolled
 * query BiometricManager, and cancelAuthentication stops the last prompt shown.
 */
package com.cydelio.biometrics;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BiometricsModule extends ReactContextBaseJavaModule {

    /**
     * Provider name used both to generate keys and to load them.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Exported to JavaScript as "UnknownError".
     */
    private static final int EXCEPTION = -1;
    /**
     * The same authenticator mask goes to canAuthenticate and to every prompt, so the checks match
     * what the prompt allows.
     */
    private static final int AUTHENTICATORS = 15;
    /**
     * get, save, hasHardware and isEnrolled all refuse to run below this API level.
     */
    private static final int MINIMUM_ANDROID_SDK_VERSION = Build.VERSION_CODES.N;
    SharedPreferences sharedPreferences;
    ReactApplicationContext context;
    PackageManager packageManager;
    BiometricManager biometricManager;
    /**
     * Latest prompt created by get or save, replaced on each call and read by
     * cancelAuthentication.
     */
    BiometricPrompt biometricPrompt;


    public BiometricsModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        this.biometricManager = BiometricManager.from(reactContext);
        this.packageManager = reactContext.getPackageManager();
        this.sharedPreferences = reactContext.getSharedPreferences("Biometrics", 0);
    }

    /**
     * Generate a new secret key stored in Android Keystore
     */
    private void generateSecretKey(KeyGenParameterSpec keyGenParameterSpec) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, InvalidAPIException {
        // Generating under an alias that already exists replaces that key, so each save starts
        // with a fresh key for its key name.
        if (Build.VERSION.SDK_INT < MINIMUM_ANDROID_SDK_VERSION) {
            throw new InvalidAPIException(MINIMUM_ANDROID_SDK_VERSION);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Must match the block mode and padding fixed in the key spec built by save, or cipher
        // init fails.
        String transformation = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;
        return Cipher.getInstance(transformation);
    }

    /**
     * Access to the KeyguardManager
     */
    private KeyguardManager getKeyguardManager() {
        return (KeyguardManager) getCurrentActivity().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Loads the secret key with the given name from the Android Keystore
     */
    private SecretKey getSecretKey(String keyName) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android Keystore is loaded with no stream before use. An absent alias yields null,
        // which makes the later cipher init throw and the caller reject.
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(keyName, null);
    }

    @ReactMethod
    public void cancelAuthentication() {
        // Copied to a local because the field is replaced from the UI thread. Nothing happens
        // before the first prompt. A cancelled prompt ends in the callback's error path.
        BiometricPrompt currentPrompt = biometricPrompt;
        if (currentPrompt != null) {
            currentPrompt.cancelAuthentication();
        }
    }

    /**
     * Get
     */
    @ReactMethod
    public void get(String keyName, ReadableMap prompt, final Promise promise) {
        if (Build.VERSION.SDK_INT < MINIMUM_ANDROID_SDK_VERSION) {
            promise.reject("E_EXCEPTION", "Minimum APK requirement not met");
            return;
        }

        try {
            // The callback stores the IV under keyName + "_IV", e.g. "token_IV" for "token". If it
            // is missing, nothing was saved under that name.
            String savedBase64IV = sharedPreferences.getString(keyName + "_IV", null);
            if (savedBase64IV == null) {
                promise.reject("E_EXCEPTION", "IV not found");
                return;
            }

            // The stored IV text is turned back into bytes by BiometricsHelper.
            byte[] previousIV = BiometricsHelper.stringToByteArray(savedBase64IV);
            Cipher cipher = getCipher();
            // The cipher is initialized before the prompt and unlocked by authenticating. A key
            // invalidated by a new enrollment throws here.
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(keyName), new IvParameterSpec(previousIV));

            // The prompt is built on the UI thread. The promise is settled later by the callback,
            // or by the catch below if the prompt cannot be shown.
            UiThreadUtil.runOnUiThread(() -> {
                try {
                    String title = prompt.getString("title");
                    String cancelButtonText = prompt.getString("cancelButtonText");
                    String message = prompt.getString("promptMessage");

                    // Decrypt mode carries no plaintext; the ciphertext is read from preferences
                    // after success.
                    CryptoAuthCallback callback = new CryptoAuthCallback(promise, CryptoAuthCallback.DECRYPT, sharedPreferences, keyName, null);

                    // The current activity must be a FragmentActivity; anything else throws, and
                    // the prompt failure is rejected.
                    FragmentActivity currentActivity = (FragmentActivity) getCurrentActivity();
                    // A new single-thread executor per prompt; the callback methods run on it, not
                    // on the UI thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    biometricPrompt = new BiometricPrompt(currentActivity, executor, callback);
                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .f(title)
                            .e(message)
                            .d(cancelButtonText)
                            .c(false)
                            .setAllowedAuthenticators(AUTHENTICATORS)
                            .build();

                    // The cipher travels inside the CryptoObject, and the callback receives it
                    // unlocked on success.
                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                } catch (Exception e) {
                    promise.reject("E_EXCEPTION", "Error displaying biometric prompt" + e.getMessage());
                }
            });
        } catch (KeyPermanentlyInvalidatedException e) {
            promise.reject("E_ENROLLED_BIOMETRIC_CHANGED", e.getMessage());
        } catch (Exception e) {
            promise.reject("E_EXCEPTION", e.getMessage());
        }
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        // Exposes BiometricManager status codes, plus -1 for unknown errors, under readable names.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("UnknownError", EXCEPTION);
        constants.put("Unsupported", BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED);

        constants.put("UnknownStatus", BiometricManager.BIOMETRIC_STATUS_UNKNOWN);

        constants.put("Success", BiometricManager.BIOMETRIC_SUCCESS);
        constants.put("HardwareUnavailable", BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
        constants.put("NotEnrolled", BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        constants.put("NoHardwareAvailable", BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
        constants.put("SecurityUpdateRequired", BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED);

        return constants;
    }

    @ReactMethod
    public void hasHardware(final Promise promise) {
        if (Build.VERSION.SDK_INT < MINIMUM_ANDROID_SDK_VERSION) {
            promise.reject("E_EXCEPTION", "Minimum APK requirement not met");
            return;
        }

        Boolean hardwareAvailable = false;

        try {
            int result = this.biometricManager.canAuthenticate(AUTHENTICATORS);
            // Only NO_HARDWARE gives false outright. Any other result, e.g. NONE_ENROLLED, falls
            // back to whether the device declares a fingerprint feature.
            if (result == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                hardwareAvailable = false;
            } else {
                hardwareAvailable = this.packageManager.hasSystemFeature("android.hardware.fingerprint");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("E_EXCEPTION", e.getMessage());
        }
        promise.resolve(hardwareAvailable);
    }

    @ReactMethod
    public void isEnrolled(final Promise promise) {
        if (Build.VERSION.SDK_INT < MINIMUM_ANDROID_SDK_VERSION) {
            promise.reject("E_EXCEPTION", "Minimum APK requirement not met");
            return;
        }

        Boolean hardwareAvailable = false;

        try {
            int result = biometricManager.canAuthenticate(AUTHENTICATORS);
            // Only BIOMETRIC_SUCCESS counts; no hardware, none enrolled or an update being
            // required all resolve false.
            if (result == BiometricManager.BIOMETRIC_SUCCESS) {
                hardwareAvailable = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("E_EXCEPTION", e.getMessage());
        }
        promise.resolve(hardwareAvailable);
    }

    /**
     * Save
     */
    @ReactMethod
    public void save(String keyName, String text, ReadableMap prompt, final Promise promise) {
        try {
            // Thrown into the catch below, so the rejection text carries the current and expected
            // SDK from InvalidAPIException.getMessage.
            if (Build.VERSION.SDK_INT < MINIMUM_ANDROID_SDK_VERSION) {
                throw new InvalidAPIException("Can not save, minimum API version not met", MINIMUM_ANDROID_SDK_VERSION);
            }

            // The alias is keyName. User authentication is required, so the cipher is usable only
            // through the prompt. Invalidation by enrollment makes a later get fail with
            // KeyPermanentlyInvalidatedException.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build();

            this.generateSecretKey(keySpec);

            Cipher cipher = this.getCipher();
            // No IV is given, so the cipher picks one. The callback reads it with getIV and stores
            // it for get.
            cipher.init(Cipher.ENCRYPT_MODE, this.getSecretKey(keyName));

            UiThreadUtil.runOnUiThread(() -> {
                try {
                    String title = prompt.getString("title");
                    String cancelButtonText = prompt.getString("cancelButtonText");
                    String message = prompt.getString("promptMessage");

                    // The text is encrypted only after authentication succeeds.
                    CryptoAuthCallback callback = new CryptoAuthCallback(promise, CryptoAuthCallback.ENCRYPT, sharedPreferences, keyName, text);

                    FragmentActivity currentActivity = (FragmentActivity) getCurrentActivity();
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    biometricPrompt = new BiometricPrompt(currentActivity, executor, callback);
                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .f(title)
                            .e(message)
                            .d(cancelButtonText)
                            .c(false)
                            .setAllowedAuthenticators(AUTHENTICATORS)
                            .build();

                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                } catch (Exception e) {
                    promise.reject("E_EXCEPTION", "Error displaying biometric prompt" + e.getMessage());
                }
            });
        } catch (Exception e) {
            promise.reject("E_EXCEPTION", e.getMessage());
        }
    }


    @NonNull
    @Override
    public String getName() {
        return "BiometricsModule";
    }
}

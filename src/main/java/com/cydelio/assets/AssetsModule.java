/*
 * Reads a file bundled in the app's assets and returns its contents to JavaScript as a UTF-8
 * string. The result is delivered through the promise. Any failure is recorded in Crashlytics and
 * rejected under the code "NativeAssets".
 */
package com.cydelio.assets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class AssetsModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;

    public AssetsModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void readJSONFile(String path, Promise promise) {
        InputStream is = null;
        try {
            // A null or empty path is rejected before the asset manager is touched.
            if (path == null || path.isEmpty()) {
                promise.reject("NativeAssets", "File path cannot be null or empty!");
                return;
            }
            is = this.context.getAssets().open(path, 0);
            if (is != null) {
                char[] buffer = new char[1024];
                int pos;
                StringBuilder stringBuilder = new StringBuilder();
                Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                // Reads 1024 chars at a time until read returns -1 at end of stream. For example,
                // a 2500-char file arrives in chunks that add up to 2500. The buffer length is
                // never zero, so the > 0 test ends only at end of stream.
                while ((pos = reader.read(buffer, 0, buffer.length)) > 0) {
                    stringBuilder.append(buffer, 0, pos);
                }
                // The text is returned as it was read; it is not parsed or checked as JSON here.
                promise.resolve(stringBuilder.toString());
            } else {
                promise.reject("NativeAssets", "Failed to read file");
            }
        } catch (Exception e) {
            // Covers missing assets and read errors; the exception message is carried into the
            // rejection.
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("NativeAssets", "Failed to read file: " + e.getMessage());
        } finally {
            // Runs after the promise is settled on every path. A failure while closing is ignored
            // because the result has already been sent.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "NativeAssets";
    }
}

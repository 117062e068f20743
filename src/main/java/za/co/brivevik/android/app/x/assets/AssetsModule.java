/*
 * Reads a bundled asset file as UTF-8 text and resolves the JavaScript promise with its full
 * contents. No JSON parsing happens here, despite the method name.
 */
package za.co.brivevik.android.app.x.assets;

import android.content.Context;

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

    private ReactApplicationContext context = null;

    public AssetsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "NativeAssets";
    }

    @ReactMethod
    public void readJSONFile(String filePath, Promise promise) {
        InputStream is = null;
        try {
            // Null or empty paths are rejected before any asset lookup.
            if(filePath == null || filePath.isEmpty()){
                promise.reject("NativeAssets", "File path cannot be null or empty!");
                return;
            }

            is = context.getAssets().open(filePath, Context.MODE_PRIVATE);
            if(is != null){
                int readCount = 0;
                int bufferSize = 1024;
                char[] buffer = new char[bufferSize];
                StringBuilder out = new StringBuilder();
                Reader in = new InputStreamReader(is, StandardCharsets.UTF_8);
                // Reads up to 1024 chars at a time until read returns -1 at end of stream. For
                // example, a 2500-char file is read as 1024, 1024 and 452, then the promise
                // resolves with all 2500 chars.
                for (; ; ) {
                    readCount = in.read(buffer, 0, buffer.length);
                    if (readCount > 0) {
                        out.append(buffer, 0, readCount);
                    } else {
                        promise.resolve(out.toString());
                        return;
                    }
                }
            } else{
                promise.reject("NativeAssets", "Failed to read file");
                return;
            }
        } catch (Exception e) {
            // Failures such as a missing asset are reported to Crashlytics and also reject the
            // promise with the exception message.
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("NativeAssets", "Failed to read file: " + e.getMessage());
        } finally{
            // This runs after resolve or reject too. Closing the InputStream also releases the
            // reader wrapped around it.
            if(is != null){
                try{
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}

/*
 * Forwards each call from the page's JavaScript, unchanged, to the AuthCallback given at
 * construction.
 */
package com.dravalor.liblite.securecode;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Bound as "Nix" in the 3-D Secure web view: the platform's TermUrl page calls
 * Nix.onResult(secureCodeId) when the check is done. The callback runs on the main thread.
 */
public class JSAuth3DsObject {

    private final AuthCallback callback;

    public JSAuth3DsObject(AuthCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onResult(final String secureCodeId) {
        // JavaScript interface methods run on a WebView background thread, so the call is posted
        // to the main looper before the callback can touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(secureCodeId);
            }
        });
    }
}

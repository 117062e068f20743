/*
 * Wraps the caller's StatusListener so that one error code is diverted. Every other callback and
 * argument goes to OutcomeRouter unchanged.
 */
package com.dravalor.liblite.ui;

import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.dialog.OutcomeRouter;
import com.dravalor.liblite.internal.StatusListener;
import com.dravalor.nix.api.ApiClient;

/**
 * Opens the session for the wallet screen and routes the outcome as OutcomeRouter does, except
 * that a failed connection runs onRetry instead of reporting a failure.
 */
public class CardFlow {

    public static void start(ApiClient client, Runnable onReady, final Runnable onRetry, final StatusListener listener,
                             Runnable onForceTcs, Runnable onSms) {
        OutcomeRouter.routeOutcome(client, onReady, onSms, new StatusListener() {
            @Override
            public void onFailure(int error, int location) {
                // Only EXCEPTION_OCCURRED runs onRetry, and its location is dropped. Any other
                // code reaches listener with the same error and location.
                if (error == LibLiteErrors.EXCEPTION_OCCURRED) {
                    onRetry.run();
                } else {
                    listener.onFailure(error, location);
                }
            }
        }, onForceTcs);
    }
}

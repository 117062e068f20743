/*
 * One static method that swaps the loading dialog for a RegisterDialog and hands it the success
 * callback.
 */
package com.dravalor.liblite.internal;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.dialog.RegisterDialog;

/**
 * Resumes a flow that found the device not yet activated: the register dialog takes over from the
 * loading screen, as in LibLiteActivity, and runs onRegistered once the number is verified.
 */
public class FlowHelper {

    public static void resume(LibLiteDialogFragment loading, LibLiteActivity activity, ActivityState state, Runnable onRegistered) {
        RegisterDialog register = new RegisterDialog();
        // The hash from ActivityState, possibly null, is what gets passed as the number.
        register.setMsisdn(state.getHash());
        register.setOnSuccess(onRegistered);
        // The register dialog is shown before loading is dismissed, so a dialog stays up during
        // the swap.
        register.show(activity.getFragmentManager(), null);
        loading.dismiss();
    }
}

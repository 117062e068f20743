/*
 * Two methods, one for each way a dialog step can end.
 */
package com.dravalor.liblite.internal;

/**
 * How a dialog of the flow hands back: onContinue when its step is done, onDismiss when the user
 * backs out of it.
 */
public interface DialogCallbacks {
    void onContinue();

    void onDismiss();
}

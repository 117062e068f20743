/*
 * Checked exception for running below a required Android API level. It keeps the SDK level at
 * construction time and the minimum, and appends both to its message.
 */
package com.cydelio.biometrics;

import android.os.Build;

public class InvalidAPIException extends Exception {
    /**
     * Taken from the running device when the exception is constructed.
     */
    private final Integer currentSDK = Build.VERSION.SDK_INT;
    private final Integer minSDK;

    public InvalidAPIException(int minSDK) {
        super("Invalid SDK version");
        this.minSDK = minSDK;
    }

    public InvalidAPIException(String message, int minSDK) {
        super(message);
        this.minSDK = minSDK;
    }

    public InvalidAPIException(String message, Throwable cause, int minSDK) {
        super(message, cause);
        this.minSDK = minSDK;
    }

    public int getCurrentSDK() {
        return currentSDK;
    }

    @Override
    public String getMessage() {
        // e.g. "Invalid SDK version\nCurrent SDK: 23\nExpected: 24".
        return super.getMessage() + "\n" + "Current SDK: " + this.getCurrentSDK() + "\nExpected: " + this.minSDK;
    }

    public int getMinSDK() {
        return this.minSDK;
    }
}

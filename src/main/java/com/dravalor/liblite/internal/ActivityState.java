/*
 * Snapshot of the starting activity's intent: from reads the IN_HASH extra once, and getHash
 * returns it later, or null when the host sent none.
 */
package com.dravalor.liblite.internal;

import com.dravalor.liblite.activity.LibLiteActivity;

/**
 * What a resumed flow needs from the activity that started it: the app hash the host passed in
 * HASH (for SMS auto-retrieval), or null.
 */
public class ActivityState {

    private final String hash;

    private ActivityState(String hash) {
        this.hash = hash;
    }

    public static ActivityState from(LibLiteActivity activity) {
        return new ActivityState(activity.getIntent().getStringExtra(LibLiteActivity.IN_HASH));
    }

    public String getHash() {
        return hash;
    }
}

package com.google.android.gms.auth.api.phone;

/**
 * Stand-in for Play services' SmsRetrieverClient. Without Play services no SMS is ever retrieved:
 * startSmsRetriever does nothing, and the one-time PIN is typed in by hand.
 */
public class SmsRetrieverClient {

    /**
     * Returns nothing; Play services returns a Task.
     */
    public void startSmsRetriever() {
    }
}

/*
 * Turns an SMS retriever broadcast into one call on the registered SmsListener. setListener must
 * run before the broadcast arrives, because onReceive drops the message when no listener is set,
 * and nothing is kept for later.
 */
package com.dravalor.liblite.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS retriever's SMS_RETRIEVED broadcast and passes the 5-digit one-time PIN found
 * in the message to the listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void onOtpReceived(String otp);
    }

    private SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // SmsRetriever.EXTRA_SMS_MESSAGE; it is only there when the retrieval succeeded
        String message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
        // A broadcast without the message text ends here silently.
        if (message == null || listener == null) {
            return;
        }
        // Matches a run of exactly five digits with no digit on either side. For example, "Code
        // 48213 expires" yields 48213, while "123456" yields nothing, and only the first match is
        // passed on.
        Matcher otp = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)").matcher(message);
        if (otp.find()) {
            listener.onOtpReceived(otp.group());
        }
    }
}

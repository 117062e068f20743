/*
 * Verifies a one-time code sent by SMS, either read automatically through the Play services SMS
 * Retriever or typed by the user, and reports the outcome through the hosting activity.
 * setAutoRetrieve must be called before the fragment is created, because only onCreate decides
 * whether to start the retriever. onCreateView shows a waiting layout that switches to manual
 * entry after 30 seconds, or manual entry at once when SMS permission or a ready SIM is missing. A
 * received SMS and the proceed button both end in verifyOtp, whose result runs onVerified, flags
 * the field or finishes the activity with an error.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.MySMSBroadcastReceiver;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class OtpDialog extends LibLiteDialogFragment implements View.OnClickListener, MySMSBroadcastReceiver.SmsListener {
    private Runnable onVerified;
    private EditText otpInput = null;
    private View loadingOverlay;
    private View waitingLayout;
    private View manualLayout;
    /**
     * Created eagerly and set to null after the first received code, so onOtpReceived does not
     * unregister it twice and onDestroy skips it afterwards.
     */
    private MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();
    /**
     * Read only in onCreate, so changing it after the fragment is created has no effect on
     * retrieval.
     */
    private boolean autoRetrieve = false;

    private void startSmsRetriever() {
        // Start listening for the verification SMS
        com.google.android.gms.auth.api.phone.SmsRetriever.getClient(getActivity()).startSmsRetriever();

        if (smsReceiver != null) {
            smsReceiver.setListener(this);
            getActivity().registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
        }
    }

    // After the timeout, switch to manual entry
    private void showManualFallback() {
        // new Handler() binds to the calling thread's looper, the main thread when called from
        // onCreateView; the delay is 1000 * 30 = 30000 ms, and the Runnable is never removed, so
        // it runs even if an SMS has already switched the layouts.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                waitingLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        }, 1000 * 30);
    }

    private void verifyOtp(final String otp) {
        // performRequest only delegates to requestStatus and onSuccess casts the result back to
        // Status, so the two must agree on that type.
        new ApiTask(new ApiTask.Callback() {
            public MTMessageBuilder.MTSmsResponse.Status requestStatus() throws ApiException, NetworkException, AuthException {
                return getLibLiteActivity().getClient().activateSession(otp);
            }

            public void handleStatus(MTMessageBuilder.MTSmsResponse.Status status) {
                // A status matching none of these cases leaves the loading overlay visible and
                // takes no further action.
                switch (status) {
                    case SUCCESS:
                        // Persists the number the activity already holds, which RegisterDialog set
                        // from the typed input before the code was requested.
                        getLibLiteActivity().saveMsisdn(getLibLiteActivity().getMsisdn());
                        onVerified.run();
                        break;
                    case INVALID:
                        loadingOverlay.setVisibility(View.GONE);
                        otpInput.setError(getString(R.string.err_invalid_otp));
                        break;
                    case FAILED:
                        dismiss();
                        getLibLiteActivity().finishWithError(4, 13);
                }
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                getLibLiteActivity().finishWithError(1, 11);
            }

            @Override
            public Object performRequest() throws ApiException, NetworkException, AuthException {
                return requestStatus();
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                getLibLiteActivity().finishWithError(2, 12);
            }

            @Override
            public void onSuccess(Object o) {
                handleStatus((MTMessageBuilder.MTSmsResponse.Status) o);
            }
        }).execute();
    }

    // National format of the number, or empty if it cannot be parsed or is not valid
    private String formatNationalNumber(String msisdn) {
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        try {
            // Prefixing '+' lets the parser read the country code from the digits, so no default
            // region is needed; a null msisdn becomes "+null", fails to parse and yields an empty
            // string.
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsed = phoneUtil.parse('+' + msisdn, null);
            if (phoneUtil.isValidNumber(parsed)) {
                return phoneUtil.format(parsed, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (com.google.i18n.phonenumbers.NumberParseException ignore) { }

        return "";
    }

    private boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) getLibLiteActivity().getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public void setOnVerified(Runnable onVerified) {
        this.onVerified = onVerified;
    }

    @Override
    public void onOtpReceived(String otp) {
        if (smsReceiver != null) {
            // Unregistering here and clearing the field stops later codes from triggering
            // verification again and keeps onDestroy from unregistering a second time.
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        waitingLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
        // The received code is written into the field and read back, so verification sends exactly
        // what the user sees.
        otpInput.setText(otp);

        loadingOverlay.setVisibility(View.VISIBLE);
        verifyOtp(otpInput.getText().toString());
    }

    public void setAutoRetrieve(boolean autoRetrieve) {
        this.autoRetrieve = autoRetrieve;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // From the button, only a code of exactly 5 characters is sent; for example "1234"
            // gets the error and no request is made.
            if (otpInput.getText().length() != 5) {
                otpInput.setError(getString(R.string.err_invalid_otp));
                return;
            }

            loadingOverlay.setVisibility(View.VISIBLE);
            getLibLiteActivity().hideKeyboard();

            verifyOtp(otpInput.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retriever starts here, before any view exists, and its receiver stays registered on
        // the activity until onOtpReceived or onDestroy.
        if (autoRetrieve) {
            startSmsRetriever();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(3);
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_otp, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        otpInput = (EditText) root.findViewById(R.id.otp);
        loadingOverlay = root.findViewById(R.id.loadingOverlay);
        TextView msgNumber = (TextView) root.findViewById(R.id.textView5);
        // The message shows the national format, or an empty string when the activity's number is
        // not a valid international number.
        msgNumber.setText(getString(R.string.msg_otp2, formatNationalNumber(getLibLiteActivity().getMsisdn())));
        waitingLayout = root.findViewById(R.id.waitingLayout);
        manualLayout = root.findViewById(R.id.manualLayout);

        // The waiting layout depends only on permission and SIM state, not on autoRetrieve, so it
        // can appear when no retriever was started; the 30 s fallback then reveals manual entry.
        if (ContextCompat.checkSelfPermission(getLibLiteActivity(), "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED || !isSimReady()) {
            waitingLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
            manualLayout.setVisibility(View.GONE);
            showManualFallback();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as happens when autoRetrieve was false, so that case is ignored.
            try {
                getActivity().unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException ignore) { }
        }
    }
}

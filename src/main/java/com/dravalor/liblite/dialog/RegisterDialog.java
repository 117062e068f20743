/*
 * Collects the user's phone number with a country selector, asks the server to send a verification
 * SMS, and on success hands over to an OtpDialog. onClick validates the number through
 * CountryController, stores the typed text on the activity and calls requestOtp, whose ApiTask
 * picks one of two send calls. A number preset with setMsisdn selects sendSms and also turns on
 * automatic SMS retrieval in the next dialog; without it sendSmsTo is used. API and network errors
 * finish the activity with error codes, while a non-success reply keeps the dialog open with an
 * error on the field.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.country.CountryAdapter;
import com.dravalor.liblite.country.CountryController;
import com.dravalor.liblite.country.PhoneTextWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class RegisterDialog extends LibLiteDialogFragment implements View.OnClickListener {
    private EditText msisdnInput;
    private View loadingOverlay;
    private String msisdn;
    private Runnable onSuccess;
    private CountryController countryController;

    private void requestOtp(final String msisdn) {
        new ApiTask(new ApiTask.Callback() {
            public MTMessageBuilder.MTSmsResponse requestSms() throws
                    ApiException, NetworkException, ActivationRequiredException, AuthException {

                // The parameter msisdn shadows the field, so RegisterDialog.this.msisdn is the
                // preset number; a null or empty preset selects sendSmsTo with the entered number
                // alone.
                if (RegisterDialog.this.msisdn != null && !RegisterDialog.this.msisdn.isEmpty()) {
                    return getLibLiteActivity().getClient().sendSms(msisdn, RegisterDialog.this.msisdn);
                }

                return getLibLiteActivity().getClient().sendSmsTo(msisdn);
            }

            @Override
            public Object performRequest()
                    throws ApiException, NetworkException, ActivationRequiredException, AuthException {

                return requestSms();
            }

            @Override
            public void onApiError(Object o) {
                getLibLiteActivity().finishWithError(1, 20);
                dismiss();
            }

            @Override
            public void onNetworkError(Object o) {
                getLibLiteActivity().finishWithError(2, 21);
                dismiss();
            }

            public void handleResponse(MTMessageBuilder.MTSmsResponse response) {
                if (response.getStatus().equals(MTMessageBuilder.MTSmsResponse.Status.SUCCESS)) {
                    loadingOverlay.setVisibility(View.GONE);
                    OtpDialog otpDialog = new OtpDialog();
                    // The OtpDialog runs this dialog's onSuccess once the code is verified, and
                    // auto-retrieve is set before show so that its onCreate sees it.
                    otpDialog.setOnVerified(onSuccess);
                    if (RegisterDialog.this.msisdn != null && !RegisterDialog.this.msisdn.isEmpty()) {
                        otpDialog.setAutoRetrieve(true);
                    }
                    otpDialog.show(getFragmentManager(), null);

                    dismiss();
                } else {
                    // A reply other than SUCCESS keeps this dialog open, flags the field and hides
                    // the overlay so the user can edit the number and retry.
                    msisdnInput.setError(getString(R.string.err_msisdn_api));
                    msisdnInput.requestFocus();

                    loadingOverlay.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((MTMessageBuilder.MTSmsResponse) o);
            }
        }).execute();
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // getValidMsisdn returns null when the entry is not acceptable; otherwise the request
            // uses this value, while the activity stores the raw field text.
            String msisdn = countryController.getValidMsisdn();

            if (msisdn == null) {
                msisdnInput.setError(getString(R.string.err_enter_valid_msisdn));
                msisdnInput.requestFocus();
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                getLibLiteActivity().setMsisdn(msisdnInput.getText().toString());
                getLibLiteActivity().hideKeyboard();

                requestOtp(msisdn);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override public void run() {
                dismiss();
                // Back press dismisses and finishes the activity with location code 4.
                getLibLiteActivity().finishWithLocation(4);
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_register, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.textView8)).setMovementMethod(LinkMovementMethod.getInstance());
        msisdnInput = (EditText) root.findViewById(R.id.msisdn);
        loadingOverlay = root.findViewById(R.id.loadingOverlay);
        Spinner countrySelector = (Spinner) root.findViewById(R.id.countrySelector);
        CountryAdapter countryAdapter = new CountryAdapter(getActivity());
        // The controller gets the adapter, spinner, field and the activity's suggested number;
        // execute is called last, after the adapter and both listeners are attached.
        countryController = new CountryController(getActivity(), countryAdapter, countrySelector, msisdnInput, getLibLiteActivity().getSuggestedMsisdn());
        countrySelector.setAdapter(countryAdapter);
        countrySelector.setOnItemSelectedListener(countryController);
        msisdnInput.addTextChangedListener(new PhoneTextWatcher(countryController));
        countryController.execute();

        return root;
    }
}

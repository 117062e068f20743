/*
 * Asks for a mobile number with country-aware formatting, then relinks a card by sending the
 * stored CardDetails with that number through linkCard. setRequest and setListener must be called
 * before use: proceed sends the request, and both back press and success call the listener. FAILED
 * and RELINK_REQUIRED put an error on the input and hide the loading overlay so the user can
 * retry. SUCCESS saves the last returned card's id and calls listener.onDismiss with the overlay
 * still shown. Network and API errors dismiss and finish the activity with an error pair.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravalor.liblite.R;
import com.dravalor.liblite.country.CountryAdapter;
import com.dravalor.liblite.country.CountryController;
import com.dravalor.liblite.country.PhoneTextWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.api.model.CardDetails;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class MsisdnRelinkDialog extends LibLiteDialogFragment implements OnClickListener {
    private EditText msisdnInput;
    private Spinner countrySpinner;
    private DialogCallbacks listener;
    /**
     * Changed on every attempt, because linkCard overwrites linkedMsisdn before sending.
     */
    private CardDetails request;

    // Country aware numbering assistance
    private CountryAdapter countryAdapter;
    /**
     * Ties the country spinner to the number input. getValidMsisdn returns null when no valid
     * number can be built, which blocks the request.
     */
    private CountryController msisdnFormatter;
    private View loadingOverlay;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            String msisdn = msisdnFormatter.getValidMsisdn();
            if (msisdn == null) {
                msisdnInput.setError("Enter a valid mobile number");
                msisdnInput.requestFocus();
            } else {
                // The overlay is shown before the request. It is hidden again only after a FAILED
                // or RELINK_REQUIRED status.
                loadingOverlay.setVisibility(View.VISIBLE);
                getLibLiteActivity().hideKeyboard();
                relinkMsisdn(msisdn, request);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                // Back press calls onContinue before dismissing, unlike success, which calls
                // onDismiss.
                listener.onContinue();
                dismiss();
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.liblite_msisdn_relink, container);
        setCancelable(false);

        rootView.findViewById(R.id.proceed).setOnClickListener(this);

        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);

        msisdnInput = (EditText) rootView.findViewById(R.id.msisdn);
        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySelector);

        // Setup the country aware mobile
        countryAdapter = new CountryAdapter(getActivity());
        // The same controller is wired as the spinner's selection listener and behind the text
        // watcher below.
        msisdnFormatter = new CountryController(getActivity(), countryAdapter, countrySpinner, msisdnInput, null);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(msisdnFormatter);
        msisdnInput.addTextChangedListener(new PhoneTextWatcher(msisdnFormatter));
        // execute is called only after the adapter, selection listener and text watcher are all
        // attached.
        msisdnFormatter.execute();
        return rootView;
    }

    public void setListener(DialogCallbacks listener) {
        this.listener = listener;
    }

    public void setRequest(CardDetails request) {
        this.request = request;
    }

    private void relinkMsisdn(final String msisdn, final CardDetails request) {
        ApiTask task = new ApiTask(new ApiTask.Callback() {
            public MTMessageBuilder.MTCardResponse linkCard() throws ApiException, NetworkException,
                    ActivationRequiredException, AuthException {
                // Sets the number on the shared request object before sending it.
                request.linkedMsisdn = msisdn;
                return getLibLiteActivity().getClient().linkCard(request);
            }

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return linkCard();
            }

            public void handleResponse(MTMessageBuilder.MTCardResponse response) {
                if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.FAILED)) {
                    msisdnInput.setError(getString(R.string.err_msisdn_relink_fail));
                    msisdnInput.requestFocus();

                } else if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.RELINK_REQUIRED)) {
                    msisdnInput.setError(getString(R.string.err_msisdn_relink_again));
                    msisdnInput.requestFocus();

                } else if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.SUCCESS)) {
                    // On SUCCESS the id of the last card in the returned list is saved. For
                    // example, with 3 cards the id at index 2 is saved.
                    int cardSize = response.getCardList().getCardsList().size();
                    getLibLiteActivity().saveCardId(response.getCardList().getCardsList().get(cardSize - 1).getCardId());
                    // Returns before hiding the overlay and does not dismiss this dialog. What
                    // happens next is left to the listener.
                    listener.onDismiss();
                    return;
                } else {
                    // Any other status returns with the overlay still visible.
                    return;
                }
                loadingOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((MTMessageBuilder.MTCardResponse) data);
            }

            @Override
            public void onNetworkError(Object error) {
                // Dismisses first, then finishes the activity. A network failure passes 2 and 27,
                // while an API failure passes 1 and 26.
                dismiss();
                getLibLiteActivity().finishWithError(2, 27);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                getLibLiteActivity().finishWithError(1, 26);
            }
        });
        task.execute();
    }
}

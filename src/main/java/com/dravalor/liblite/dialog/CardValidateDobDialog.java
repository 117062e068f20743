/*
 * Asks for the date of birth needed to validate an existing card option, then records a card id
 * and continues. setCard and setListener must be called before the dialog is shown, because
 * onCreateView reads the card hint and the outcomes call the listener. Proceed turns the
 * dd/MM/yyyy entry into yyyy-MM-dd and sends it with the card id. A response, an API error or a
 * network error each reach onContinue by a different route. Only when the fallback card-list fetch
 * fails is the dialog simply dismissed.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.input.DobInsertWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CardValidateDobDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private EditText dateOfBirth = null;
    private View loadingOverlay = null;
    /**
     * Set through setCard. It is read in onCreateView for the hint text and again when the request
     * runs.
     */
    private MTMessageBuilder.CardOption card;

    private DialogCallbacks listener;

    /**
     * Same checks as the add-card date parser, but the output uses dashes, yyyy-MM-dd, and null
     * means the entry was rejected.
     */
    private String toIsoDate(String dob) {
        if (dob.length() != 10) {
            return null;
        }

        try {

            final SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");

            // Strict parsing turns an impossible day or month into a ParseException and so into
            // null.
            inputFormat.setLenient(false);

            Date date = inputFormat.parse(dob);

            final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            return outputFormat.format(date);

        } catch (ParseException e) {

        }

        return null;
    }


    private void validateCard(final LibLiteActivity activity, final String dob) {
        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardValidateResponse>() {
            @Override
            public MTMessageBuilder.MTCardValidateResponse performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return activity.getClient().validateCard(true, card.getCardId(), dob);
            }

            @Override
            public void onSuccess(final MTMessageBuilder.MTCardValidateResponse response) {
                // The dialog is dismissed before either branch runs, so the message dialog, if one
                // is needed, takes its place.
                dismiss();

                // The branch depends on an exact match of the server's text; any other wording
                // goes to the message path.
                if (response.getMessage().equals("Your card has been added")) {
                    int cardIndex = response.getCardList().getCardsList().size() - 1;

                    getLibLiteActivity().saveCardId(response.getCardList().getCardsList().get(cardIndex).getCardId());

                    listener.onContinue();
                } else {
                    MessageDialog message = new MessageDialog();

                    message.setMessage(getString(R.string.err_invalid_validate_dob));
                    // Confirming the message also saves the last card in the returned list and
                    // continues, so both branches end in onContinue.
                    message.setOnConfirm(new Runnable() {
                        @Override
                        public void run() {
                            int cardIndex = response.getCardList().getCardsList().size() - 1;

                            activity.saveCardId(response.getCardList().getCardsList().get(cardIndex).getCardId());

                            listener.onContinue();
                        }
                    });

                    message.show(getFragmentManager(), null);
                }
            }

            @Override
            public void onApiError(Object o) {
                // An API error falls back to fetching the full card list and taking its last card.
                // If that fetch fails as well, the dialog is only dismissed and the listener is
                // not called.
                new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardList>() {
                    @Override
                    public MTMessageBuilder.MTCardList performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                        return activity.getClient().getCardList();
                    }

                    @Override
                    public void onSuccess(MTMessageBuilder.MTCardList cardList) {
                        int cardIndex = cardList.getCardsList().size() - 1;

                        getLibLiteActivity().saveCardId(cardList.getCardsList().get(cardIndex).getCardId());

                        listener.onContinue();
                    }

                    @Override
                    public void onApiError(Object o) {
                        dismiss();
                    }

                    @Override
                    public void onNetworkError(Object o) {
                        dismiss();
                    }
                }).execute();
            }

            @Override
            public void onNetworkError(Object o) {
                // A network error continues at once, without saving a card id or dismissing.
                listener.onContinue();
            }
        }).execute();
    }

    public void setListener(DialogCallbacks listener) {
        this.listener = listener;
    }

    public void setCard(MTMessageBuilder.CardOption card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {

            String dob = toIsoDate(dateOfBirth.getText().toString());

            if (dob == null) {
                dateOfBirth.setError(getString(R.string.err_enter_dob));
                dateOfBirth.requestFocus();
                // Hiding the overlay keeps the field editable, so the user can correct the date
                // and press proceed again.
                loadingOverlay.setVisibility(View.GONE);
                return;
            }

            loadingOverlay.setVisibility(View.VISIBLE);

            validateCard(getLibLiteActivity(), dob);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                listener.onDismiss();
                dismiss();
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_card_validate_dob, container);

        setCancelable(false);

        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView6)).setText(getString(R.string.text_card_unlock_dob, card.getCardHint()));

        dateOfBirth = (EditText) view.findViewById(R.id.dateOfBirth);
        dateOfBirth.addTextChangedListener(new DobInsertWatcher());

        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        return view;
    }

}

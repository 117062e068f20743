/*
 * Confirms validation of an existing card option without asking for more input. Proceed shows the
 * loading overlay and sends the card id to validateCard; on success the last card in the returned
 * list is saved and the listener continues. An API error dismisses the dialog and finishes the
 * activity with an error. A network error dismisses it and returns to card selection through the
 * activity. setCard and setListener must be called first, because onCreateView reads the card hint
 * and the success and back-press paths use the listener.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class CardValidateSimpleDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private MTMessageBuilder.CardOption card;
    private View loadingOverlay;
    private DialogCallbacks listener;

    private void validateCard(final LibLiteActivity activity) {
        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardValidateResponse>() {
            @Override
            public MTMessageBuilder.MTCardValidateResponse performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                // No date of birth is collected here; the third argument is left empty where the
                // date-of-birth variant passes one.
                return activity.getClient().validateCard(true, card.getCardId(), "");
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTCardValidateResponse response) {
                // Takes the last card in the returned list as the validated one. An empty list
                // gives index -1, and get throws.
                int cardIndex = response.getCardList().getCardsList().size() - 1;

                getLibLiteActivity().saveCardId(response.getCardList().getCardsList().get(cardIndex).getCardId());

                listener.onContinue();
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                activity.finishWithError(1, 7);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                // The card choice is handed back to the activity instead of ending the flow.
                activity.selectCard();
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
            loadingOverlay.setVisibility(View.VISIBLE);

            validateCard(getLibLiteActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go through this runnable because setCancelable(false) turns off the default
        // cancel.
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
        View view = inflater.inflate(R.layout.liblite_card_validate_simple, container);

        setCancelable(false);

        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView6)).setText(getString(R.string.text_card_unlock_simple, card.getCardHint()));

        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        return view;
    }


}

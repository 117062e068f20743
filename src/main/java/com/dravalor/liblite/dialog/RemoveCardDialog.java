/*
 * Confirms removal of a card option. Proceed shows the overlay and asks the client to delink the
 * card id; the activity then stores the returned card list, and the listener continues. API and
 * network errors dismiss the dialog and end the activity through finishWithError. The card and
 * listener must be set before proceed is pressed.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class RemoveCardDialog extends LibLiteDialogFragment implements View.OnClickListener {

    /**
     * Set through setCard. It is read only when the delink request runs.
     */
    private MTMessageBuilder.CardOption card;
    private View loadingOverlay;
    private DialogCallbacks listener;

    private void removeCard(final LibLiteActivity activity) {
        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardResponse>() {
            @Override
            public MTMessageBuilder.MTCardResponse performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                // The request runs off the UI thread inside ApiTask, and the callbacks below
                // handle its outcome.
                return activity.getClient().delinkCard(card.getCardId());
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTCardResponse response) {
                // Any successful reply continues, with the card list it returns.
                activity.setCardsList(response.getCardList());
                // The listener is told before the dialog is dismissed.
                listener.onContinue();
                dismiss();
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                // 1 marks an API error and 2 a network error as the first argument, the same split
                // the other dialogs use.
                activity.finishWithError(1, 7);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                activity.finishWithError(2, 8);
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

            removeCard(getLibLiteActivity());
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
        View view = inflater.inflate(R.layout.liblite_remove_card, container);

        setCancelable(false);

        view.findViewById(R.id.proceed).setOnClickListener(this);

        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        return view;
    }


}

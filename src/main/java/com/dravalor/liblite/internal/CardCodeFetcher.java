/*
 * Runs the code lookup through ApiTask and routes the outcome back into LibLiteActivity. The
 * background part makes up to two platform calls in sequence. It stores the card list in the
 * callback object so the main-thread onSuccess can read it alongside the response.
 */
package com.dravalor.liblite.internal;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

/**
 * Looks up the activity's code and, for a known code, the linked cards, then hands over to
 * selectCard. The dialog given (the loading screen, or the dialog just left) is dismissed on every
 * outcome. A code the platform does not know ends the activity with LIBLITE_INVALID_CODE.
 */
public class CardCodeFetcher {

    public static void fetchCodeInfo(final LibLiteDialogFragment dialog, final LibLiteActivity activity) {
        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCodeResponse>() {
            private MTMessageBuilder.MTCardList cards;

            @Override
            public MTMessageBuilder.MTCodeResponse performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                MTMessageBuilder.MTCodeResponse response = activity.getClient().queryCode(activity.getCode(), "LIBLITE");
                // The card list is fetched only for a known code. If that second call fails, the
                // whole task fails, even though the code lookup succeeded.
                if (response.hasCodeInfo()) {
                    cards = activity.getClient().getCardList();
                }
                return response;
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTCodeResponse response) {
                dialog.dismiss();
                if (!response.hasCodeInfo()) {
                    activity.finishInvalidCode();
                    return;
                }
                // Both results are stored on the activity before selectCard runs. cards is read
                // only here, after hasCodeInfo has confirmed it was fetched.
                activity.setCodeResponse(response);
                activity.setCardsList(cards);
                activity.selectCard();
            }

            @Override
            public void onApiError(Object error) {
                dialog.dismiss();
                // Platform refusals and all other failures finish with different LibLiteErrors
                // values and with the separate numbers 24 and 25.
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 24);
            }

            @Override
            public void onNetworkError(Object error) {
                dialog.dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 25);
            }
        }).execute();
    }
}

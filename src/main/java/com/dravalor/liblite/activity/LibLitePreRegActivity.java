/*
 * Registers a user without taking a payment. It reuses the parent's startup, which builds the
 * client and then calls validateCode; this class overrides validateCode to confirm when required
 * and then route through OutcomeRouter instead of running the code flow. Each router callback
 * except failure leads to runSilentRegistration, which fetches the card list on an ApiTask and
 * finishes with LIBLITE_REGISTRATION_SUCCESS or a cancel or error result. The silentRegistration
 * flag records whether the registration dialog had to be shown and is returned in
 * OUT_SILENT_REGISTRATION.
 */
package com.dravalor.liblite.activity;

import android.content.Intent;

import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.OutcomeRouter;
import com.dravalor.liblite.dialog.RegisterDialog;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.StatusListener;
import com.dravalor.liblite.security.ConfigChecker;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class LibLitePreRegActivity extends LibLiteActivity{

    /**
     * Starts true and turns false only when the router takes the registration branch; it is
     * reported to the host when a card list already exists.
     */
    private boolean silentRegistration = true;

    /**
     * The client comes from the parent's initialize, which builds it before calling validateCode.
     */
    private void runSilentRegistration(final LibLiteLoading loading) {

        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardList>() {
            @Override
            public MTMessageBuilder.MTCardList performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return getClient().getCardList();
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTCardList result) {
                loading.dismiss();

                // With no cards, continuing ends as a user cancel at location 1, while dismissing
                // the dialog reports success with the silent flag false, whatever its current
                // value.
                if(result == null || result.getCardsList().isEmpty()) {
                    AddCardDialog addCardDialog = new AddCardDialog();
                    addCardDialog.setListener(new DialogCallbacks() {
                        @Override
                        public void onContinue() {
                            finishWithLocation(1);
                        }

                        @Override
                        public void onDismiss() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(OUT_SILENT_REGISTRATION, false);
                            setResult(LIBLITE_REGISTRATION_SUCCESS, returnIntent);
                            finish();
                        }
                    });
                    addCardDialog.show(getFragmentManager(), null);
                } else {
                    // A card already exists, so success carries the flag as it stands: true unless
                    // registration was shown.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(OUT_SILENT_REGISTRATION, silentRegistration);
                    setResult(LIBLITE_REGISTRATION_SUCCESS, returnIntent);
                    finish();
                }
            }

            // Both failures dismiss the loading screen and end with an error; the distinct
            // locations 22 and 23 let the host tell the two paths apart.
            @Override
            public void onApiError(Object result) {
                loading.dismiss();
                finishWithError(LibLiteErrors.NETWORK_ERROR, 22);
            }

            @Override
            public void onNetworkError(Object result) {
                loading.dismiss();
                finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 23);
            }
        }).execute();
    }

    /**
     * Private, so it does not override the parent's initialize and is reached only through
     * validateCode below. It shows the loading screen and gives the router the same four kinds of
     * callbacks as the parent's runFlow, with each success path ending in runSilentRegistration
     * using this loading instance.
     */
    private void initialize() {
        final LibLiteLoading loading = new LibLiteLoading();

        //show LibLite loading screen
        loading.show(getFragmentManager(), null);

        OutcomeRouter.routeOutcome(
                client,
                new Runnable() {
                    @Override
                    public void run() {
                        runSilentRegistration(loading);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Marks that the user had to register through the dialog, so a later
                        // success with cards reports a non-silent registration.
                        silentRegistration = false;
                        RegisterDialog register = new RegisterDialog();
                        // Unlike the parent, no number is set on the registration dialog here.
                        register.setOnSuccess(new Runnable() {
                            @Override
                            public void run() {
                                runSilentRegistration(loading);
                            }
                        });
                        register.show(getFragmentManager(), null);
                        loading.dismiss();
                    }
                },
                new StatusListener() {
                    @Override
                    public void onFailure(int error, int location) {
                        //hide LibLite loading screen
                        loading.dismiss();
                        finishWithError(error, location);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        final ForcedTermsDialog forcedTerms = new ForcedTermsDialog();
                        forcedTerms.setOnAccepted(new Runnable() {
                            @Override
                            public void run() {
                                runSilentRegistration(loading);
                            }
                        });
                        forcedTerms.show(getFragmentManager(), null);
                        loading.dismiss();
                    }
                }
        );

    }

    /**
     * Replaces the parent's code check, so IN_CODE is never read here; when configuration requires
     * it, confirmation runs before initialize.
     */
    @Override
    protected void validateCode() {
        if (ConfigChecker.isConfirmationRequired()) {
            ConfirmDialog codeConfirmDialog = new ConfirmDialog();
            codeConfirmDialog.setOnConfirm(new Runnable() {
                @Override
                public void run() {
                    initialize();
                }
            });
            codeConfirmDialog.show(getFragmentManager(), null);
        } else {
            initialize();
        }
    }

}

/*
 * Shows a non-cancelable terms dialog whose proceed button calls the client's updateTerms through
 * an ApiTask. On success it hides the loading overlay, runs the onAccepted callback and dismisses
 * itself. On a network or API error, or on back press, it finishes the hosting activity with an
 * error pair instead. setOnAccepted must be called before a successful response arrives, because
 * onTermsUpdated runs the callback directly.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class ForcedTermsDialog extends LibLiteDialogFragment implements OnClickListener {

    /**
     * Assigned in onCreateView and hidden once the terms update succeeds.
     */
    private View loadingOverlay;
    private Runnable onAccepted;

    public void setOnAccepted(Runnable onAccepted) {
        this.onAccepted = onAccepted;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            acceptTerms();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press does not return to an earlier screen: it dismisses and ends the whole
        // activity, passing 9 and 1 to finishWithError.
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithError(9, 1);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.liblite_forced_terms, container);
        // Not cancelable, so the dialog stays open until the terms are accepted or one of the
        // error paths dismisses it.
        setCancelable(false);

        rootView.findViewById(R.id.proceed).setOnClickListener(this);

        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);

        return rootView;
    }

    private void acceptTerms() {
        ApiTask task = new ApiTask(new ApiTask.Callback() {

            // performRequest delegates here. The response travels out as a plain Object and is
            // cast back to MTApiResponse in onSuccess.
            public MTMessageBuilder.MTApiResponse fetchTerms() throws ApiException, NetworkException,
                    ActivationRequiredException, AuthException {
                return getLibLiteActivity().getClient().updateTerms();
            }

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return fetchTerms();
            }

            public void onTermsUpdated(MTMessageBuilder.MTApiResponse response) {
                loadingOverlay.setVisibility(View.GONE);
                onAccepted.run();
                dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                // The cast matches the type fetchTerms returns.
                onTermsUpdated((MTMessageBuilder.MTApiResponse) result);
            }

            @Override
            public void onNetworkError(Object error) {
                // The activity is finished before the dialog is dismissed. A network failure
                // passes 2 and 21, while an API failure passes 1 and 20.
                getLibLiteActivity().finishWithError(2, 21);
                dismiss();
            }

            @Override
            public void onApiError(Object error) {
                getLibLiteActivity().finishWithError(1, 20);
                dismiss();
            }
        });
        task.execute();
    }
}

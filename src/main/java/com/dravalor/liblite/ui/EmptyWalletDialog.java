/*
 * Both buttons share one click handler, which tells them apart by view id and ends the dialog
 * before handing control to the RetryListener.
 */
package com.dravalor.liblite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.RetryListener;

/**
 * No card is linked yet: the user may look again or leave. The dialog closes before the listener
 * runs.
 */
public class EmptyWalletDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private RetryListener listener;

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the listener show another dialog or close the screen without this
        // one still on top.
        dismiss();
        // Any id other than retry, in practice the exit button, counts as leaving.
        if (v.getId() == R.id.retry) {
            listener.onRetry();
        } else {
            listener.onExit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_empty_wallet, container);
        // Back presses and outside taps cannot close it, so every close goes through a button.
        // setListener must run before a click, since the listener is called without a null check.
        setCancelable(false);
        root.findViewById(R.id.retry).setOnClickListener(this);
        root.findViewById(R.id.exit).setOnClickListener(this);
        return root;
    }
}

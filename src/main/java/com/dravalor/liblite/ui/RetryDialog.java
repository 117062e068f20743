/*
 * A single-button dialog. The click closes it and runs the Runnable given to setOnRetry, which
 * must be set before the dialog is shown.
 */
package com.dravalor.liblite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

/**
 * The platform could not be reached: retry is the only way on. The dialog closes, then runs
 * onRetry.
 */
public class RetryDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private Runnable onRetry;

    public void setOnRetry(Runnable onRetry) {
        this.onRetry = onRetry;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before running onRetry lets the retry open a new dialog without stacking on
        // this one.
        dismiss();
        onRetry.run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_retry, container);
        // Without cancel, the only way out is the retry button.
        setCancelable(false);
        root.findViewById(R.id.retry).setOnClickListener(this);
        return root;
    }
}

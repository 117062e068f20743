/*
 * Shows a non-cancelable confirmation view whose proceed button runs the Runnable given to
 * setOnConfirm and then dismisses the dialog, while a back press instead dismisses it and finishes
 * the activity with location code 5.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class ConfirmDialog extends LibLiteDialogFragment implements View.OnClickListener {
    private Runnable onConfirm;

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(View v) {
        // setOnConfirm must have been called before the button is clicked, since onConfirm is run
        // without a null check.
        onConfirm.run();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(5);
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_root, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);

        return root;
    }
}

/*
 * Shows one message with a proceed button and runs an action supplied by the caller when that
 * button is pressed. setMessage must be called before the view is created, and setOnConfirm before
 * proceed is pressed.
 */
package com.dravalor.liblite.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class MessageDialog extends LibLiteDialogFragment implements View.OnClickListener {

    private String message;
    private Runnable onConfirm;

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.proceed) {
            dismiss();
            // The dialog is dismissed before the action runs, so the action can open another
            // dialog or continue the flow. onConfirm must not be null.
            onConfirm.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_alert, container);

        // No back-press runnable is set here, unlike the other dialogs, so proceed is this
        // dialog's own way to close.
        setCancelable(false);

        view.findViewById(R.id.proceed).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.textView)).setText(message);

        return view;
    }

}

/*
 * Wait dialog shown by the activities while a flow step runs, built from the wait layout with the
 * loading text in its info view.
 */
package com.dravalor.liblite.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class LibLiteLoading extends LibLiteDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.liblite_wait, container);
        // Not cancelable, so a back press cannot remove it; only the flow's own dismiss calls do.
        setCancelable(false);

        TextView infoTextView = (TextView) root.findViewById(R.id.info);
        infoTextView.setText(getString(R.string.text_loading));

        return root;
    }

}

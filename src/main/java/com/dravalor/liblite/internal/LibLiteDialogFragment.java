/*
 * Base dialog fragment. onCreate fixes a title-less LibLite style, and onCreateDialog builds a
 * Dialog in that theme whose back button first checks the fragment's backPressed runnable.
 */
package com.dravalor.liblite.internal;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;

/**
 * Base of the library's screens: a full-screen dialog in the LibLite theme, shown over
 * LibLiteActivity. A back press runs the runnable given to setBackPressed (set it in
 * onCreateDialog, before calling super); without one, back does what the dialog's cancelable flag
 * allows.
 */
public class LibLiteDialogFragment extends DialogFragment {

    private Runnable backPressed;

    public LibLiteActivity getLibLiteActivity() {
        // Returns null while the fragment is detached, and a host other than LibLiteActivity
        // throws ClassCastException.
        return (LibLiteActivity) getActivity();
    }

    public void setBackPressed(Runnable backPressed) {
        this.backPressed = backPressed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the dialog is built, because getTheme in onCreateDialog returns the
        // theme set here.
        setStyle(STYLE_NO_TITLE, R.style.LibLite);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The field is read at each press, so a runnable set after the dialog exists still
                // applies.
                if (backPressed != null) {
                    backPressed.run();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }
}

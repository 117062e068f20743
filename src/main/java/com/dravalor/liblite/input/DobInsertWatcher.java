/*
 * Adds date separators after each edit of a date field, guarded against the nested callbacks its
 * own inserts cause.
 */
package com.dravalor.liblite.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Inserts the '/' of a dd/MM/yyyy date as it is typed: "05031990" becomes "05/03/1990".
 */
public class DobInsertWatcher implements TextWatcher {

    // Guards against re-entry while this watcher edits the text itself.
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text longer than ten characters, such as a long paste, is left untouched.
        if (!formatting && s.length() <= 10) {
            formatting = true;
            // Positions 2 and 5 are checked in order. An insert at 2 shifts the rest, so position
            // 5 is read from the updated text. For example, typing "050" becomes "05/0".
            for (int i = 2; i <= 5 && i < s.length(); i += 3) {
                if (s.charAt(i) != '/') {
                    s.insert(i, "/");
                }
            }
            formatting = false;
        }
    }
}

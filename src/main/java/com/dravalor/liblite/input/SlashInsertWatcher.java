package com.dravalor.liblite.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Inserts a '/' after every two characters (e.g. MM/YY).
 */
public class SlashInsertWatcher implements TextWatcher {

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
        int i = 2;

        // The 16-character cap bounds the loop, and the flag stops the nested afterTextChanged
        // call that each insert triggers from formatting the text again.
        if( !this.formatting && s.length() <= 16) {
            this.formatting = true;

            while(i < s.length()) {
                if(s.toString().charAt(i) != '/') {
                    s.insert(i, "/");
                }

                // Slashes land at 2, 5, 8 and so on. For example, "1225" becomes "12/25".
                i += 3;
            }

            this.formatting = false;
        }
    }

}

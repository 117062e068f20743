/*
 * Rewrites the card field after each edit. A flag guards against the nested afterTextChanged call
 * that its own replace triggers.
 */
package com.dravalor.liblite.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number in fours as it is typed: "4111111111111111" becomes "4111 1111 1111 1111".
 * Non-digits are dropped and at most 19 digits kept.
 */
public class CardNumberWatcher implements TextWatcher {

    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^\\d]", "");
        StringBuilder grouped = new StringBuilder();
        // A space goes before digits 5, 9, 13 and 17, so 19 digits show as 4-4-4-4-3 groups in 23
        // characters. Any digits beyond 19 are dropped.
        for (int i = 0; i < digits.length() && i < 19; i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            // The text is replaced only when grouping changed it, and the cursor position is not
            // set here.
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}

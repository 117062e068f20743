/*
 * Reformats an EditText as rands and cents after every edit. A flag stops the watcher's own
 * replacement from triggering another pass.
 */
package com.dravalor.liblite.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount in rands and cents as digits are typed, cents first: "1", "15", "150" show as
 * "0.01", "0.15", "1.50". Clearing the field leaves it empty; digits past nine are ignored.
 */
public class AmountTextWatcher implements TextWatcher {

    private final EditText input;
    private boolean formatting;

    public AmountTextWatcher(EditText input) {
        this.input = input;
    }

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
        // Keeping only the first nine digits caps the amount at 9999999.99 and guarantees the
        // value fits in a long.
        if (digits.length() > 9) {
            digits = digits.substring(0, 9);
        }
        String amount = "";
        if (digits.length() > 0) {
            long cents = Long.parseLong(digits);
            // Cents are split into whole rands and a remainder, with a zero added when the
            // remainder is under ten: 105 gives "1.05" and 7 gives "0.07". Leading zeros vanish in
            // parseLong, so typing 5 after "0.07" gives 75, shown as "0.75".
            amount = (cents / 100) + (cents % 100 < 10 ? ".0" : ".") + (cents % 100);
        }
        // The text is replaced only when it differs, and the cursor then moves to the end, where
        // the next digit goes.
        if (!amount.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), amount);
            input.setSelection(amount.length());
            formatting = false;
        }
    }
}

/*
 * Forwards each finished edit of the number field to CountryController.onNumberChanged; the other
 * two TextWatcher callbacks do nothing.
 */
package com.dravalor.liblite.country;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the controller about every edit of the number, so the country follows the dialling code.
 */
public class PhoneTextWatcher implements TextWatcher {

    private final CountryController controller;

    public PhoneTextWatcher(CountryController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This also fires for text the controller sets itself, which is why onNumberChanged
        // tolerates a spinner that already matches.
        controller.onNumberChanged(s.toString());
    }
}

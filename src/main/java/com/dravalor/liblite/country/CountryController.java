/*
 * Links a phone-number EditText and a country Spinner through libphonenumber lookups. The caller
 * runs execute() once: the region list is built and sorted off the main thread, then onPostExecute
 * fills the adapter and seeds the field. After that, PhoneTextWatcher sends each edit to
 * onNumberChanged, which moves the spinner, and spinner choices reach onItemSelected, which
 * rewrites the field. Each path checks whether the other side already agrees before changing it,
 * so one change does not bounce back and forth.
 */
package com.dravalor.liblite.country;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the number field and the country spinner in step. The field holds the international number
 * without '+' ("27821234567"): choosing a country puts its dialling code in front, typing a code
 * selects its country. execute() loads the countries in the background, then fills the field with
 * the suggested number, or the SIM's (else South Africa's) dialling code.
 */
public class CountryController extends AsyncTask<Void, Void, List<String>> implements AdapterView.OnItemSelectedListener {

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final Context context;
    private final CountryAdapter adapter;
    private final Spinner spinner;
    private final EditText input;
    private final String suggestedMsisdn;

    public CountryController(Context context, CountryAdapter adapter, Spinner spinner, EditText input, String suggestedMsisdn) {
        this.context = context.getApplicationContext();
        this.adapter = adapter;
        this.spinner = spinner;
        this.input = input;
        this.suggestedMsisdn = suggestedMsisdn;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // The supported-region set is copied into a list so it can be sorted. The sort compares
        // display names in the default locale with plain String order, which is not locale
        // collation.
        List<String> regions = new ArrayList<>(phoneUtil.getSupportedRegions());
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return new Locale("", a).getDisplayCountry().compareTo(new Locale("", b).getDisplayCountry());
            }
        });
        return regions;
    }

    @Override
    protected void onPostExecute(List<String> regions) {
        // Items are added before the field is set. That way, the setText below, which reaches
        // onNumberChanged through the watcher, can already find the matching spinner position.
        adapter.addAll(regions);
        if (suggestedMsisdn != null && suggestedMsisdn.length() > 0) {
            // A suggested number is only stripped to digits; it is not validated here.
            input.setText(digits(suggestedMsisdn));
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim = telephony == null ? null : telephony.getSimCountryIso();
            // The SIM reports a lower-case ISO code such as "za", which is upper-cased to match
            // the region list. With no telephony service or no SIM, the region falls back to ZA,
            // so the field starts as "27".
            String region = sim == null || sim.length() == 0 ? "ZA" : sim.toUpperCase(Locale.US);
            input.setText(Integer.toString(phoneUtil.getCountryCodeForRegion(region)));
        }
        input.setSelection(input.length());
    }

    /**
     * Selects the country whose dialling code the number starts with, unless the selected country
     * already has that code (+1 is shared, for instance).
     */
    void onNumberChanged(String number) {
        String digits = digits(number);
        // Tries prefixes of one, two and three digits, the possible lengths of a dialling code,
        // and stops at the first one that maps to a real country. For "27821234567", the prefix 2
        // gives ZZ and is skipped, while 27 gives ZA. Non-geographic codes ("001") are skipped as
        // well.
        for (int length = 1; length <= 3 && length <= digits.length(); length++) {
            int code = Integer.parseInt(digits.substring(0, length));
            String region = phoneUtil.getRegionCodeForCountryCode(code);
            if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) && !"ZZ".equals(region)) {
                Object selected = spinner.getSelectedItem();
                // Comparing codes rather than regions keeps the user's choice among countries that
                // share a code. A null selection means nothing is chosen yet.
                if (selected == null || phoneUtil.getCountryCodeForRegion((String) selected) != code) {
                    int position = adapter.getPosition(region);
                    if (position >= 0) {
                        spinner.setSelection(position);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String code = Integer.toString(phoneUtil.getCountryCodeForRegion(adapter.getItem(position)));
        // The field is rewritten only when it does not already start with the chosen code, so a
        // selection made by onNumberChanged leaves the typed number intact. Otherwise the whole
        // number is replaced by the bare code, e.g. "27".
        if (!digits(input.getText().toString()).startsWith(code)) {
            input.setText(code);
            input.setSelection(input.length());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The number in international form without '+', or null if it is not a valid number.
     */
    public String getValidMsisdn() {
        // Formatting characters are discarded and '+' is added, so parse reads the digits as an
        // international number without a default region. An empty field fails to parse and yields
        // null.
        String digits = digits(input.getText().toString());
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse("+" + digits, null);
            if (phoneUtil.isValidNumber(number)) {
                // E164 is '+' followed by digits, so dropping the first character gives e.g.
                // "27821234567".
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            }
        } catch (NumberParseException e) {
            // not a number
        }
        return null;
    }

    private static String digits(String text) {
        // Keeps only digit characters: "+27 82-123" becomes "2782123".
        return text.replaceAll("[^\\d]", "");
    }
}

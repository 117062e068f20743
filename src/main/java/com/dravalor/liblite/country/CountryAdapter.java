/*
 * Spinner adapter whose items stay bare region codes, while every row, selected or dropped down,
 * is relabelled with the country name and dialling code. CountryController adds the items and
 * looks up positions by code.
 */
package com.dravalor.liblite.country;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * The country spinner's items: region codes ("ZA"), shown as "South Africa (+27)". CountryController
 * fills it.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    public CountryAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because both row layouts are the platform's single-TextView spinner
        // items.
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView label(TextView view, int position) {
        String region = getItem(position);
        // The label is rebuilt on every bind. The country name follows the default locale at that
        // moment, and the code comes from PhoneNumberUtil's region table.
        view.setText(new Locale("", region).getDisplayCountry() + " (+"
                + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region) + ")");
        return view;
    }
}

/*
 * Adapter of CardItem rows that shows or hides a remove button according to each row's kind. The
 * given layouts must contain R.id.removeCardButton, otherwise findViewById returns null.
 */
package com.dravalor.liblite.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravalor.liblite.R;
import com.dravalor.liblite.dialog.MakePaymentDialog;

import java.util.List;

/**
 * Spinner adapter of the payment screen. The row shown as the selection carries the remove button
 * (handled by the dialog's onClick) for a card, not for the add-card entry; drop-down rows are for
 * choosing only.
 */
public class CardOptionAdapter extends ArrayAdapter<CardItem> {

    private final MakePaymentDialog dialog;

    public CardOptionAdapter(MakePaymentDialog dialog, int resource, int textViewResourceId, List<CardItem> items) {
        super(dialog.getActivity(), resource, textViewResourceId, items);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View remove = row.findViewById(R.id.removeCardButton);
        // Visibility and the listener are set on every bind, since a recycled row may have last
        // held an entry of the other kind.
        remove.setVisibility(getItem(position).getKind() == 0 ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(dialog);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = super.getDropDownView(position, convertView, parent);
        row.findViewById(R.id.removeCardButton).setVisibility(View.GONE);
        return row;
    }
}

/*
 * Builds a read-only list of card hints from the hosting LibLiteActivity and offers two buttons
 * through one click handler. The handler closes the dialog and then calls exactly one Listener
 * method. setListener must be called before the user can click, because the listener is used
 * without a null check.
 */
package com.dravalor.liblite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet: lists the activity's linked cards by their hints, with reload and exit. The dialog
 * closes before the listener runs.
 */
public class ResultDialog extends LibLiteDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onExit();

        void onReload();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets onReload show a fresh dialog without this one still
        // on top.
        dismiss();
        // Every other id, in practice the exit button, runs onExit.
        if (v.getId() == R.id.reload) {
            listener.onReload();
        } else {
            listener.onExit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_result, container);
        // Back presses and outside taps are ignored, so the dialog only closes through reload or
        // exit.
        setCancelable(false);
        List<String> hints = new ArrayList<>();
        // The hints are copied when the view is created, so the list shows the cards as they were
        // at that moment, in the activity's order.
        for (CardOption card : getLibLiteActivity().getCardsList2().getCardsList()) {
            hints.add(card.getCardHint());
        }
        ((ListView) root.findViewById(R.id.cardsList)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, hints));
        root.findViewById(R.id.reload).setOnClickListener(this);
        root.findViewById(R.id.exit).setOnClickListener(this);
        return root;
    }
}

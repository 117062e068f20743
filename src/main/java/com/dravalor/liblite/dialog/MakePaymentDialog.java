/*
 * Builds the payment screen from the activity's code response and card list. It shows a card
 * spinner with a trailing add-card entry, the merchant name and currency, and either a fixed
 * amount or an editable amount field. onItemSelected turns the chosen card into state:
 * selectedMethod, cvvRequired, and which of the PIN, CVV, proceed and unlock controls are visible.
 * onClick then reads that state. Proceed checks the amount and CVV, saves the card id, and then
 * either starts SecureCodeActivity or submits the payment through a WaitDialog, with or without a
 * PIN. The unlock and remove buttons open child dialogs whose callbacks reselect a card or refetch
 * code info.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.input.AmountTextWatcher;
import com.dravalor.liblite.internal.CardCodeFetcher;
import com.dravalor.liblite.internal.CardItem;
import com.dravalor.liblite.internal.CardOptionAdapter;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeInfo;
import com.dravalor.nix.api.model.PurchaseRequest;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption.Method;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;

import java.util.ArrayList;

/**
 * This class is responsible for all UI handling of the MakePayment screen
 */
public class MakePaymentDialog extends LibLiteDialogFragment implements OnClickListener, OnItemSelectedListener {
    /**
     * Visible only for AMT cards. The AMT path requires at least 4 characters.
     */
    private EditText pinInput;
    /**
     * When the card needs a CVV or cvvRequired is set, the length must be 3 or 4.
     */
    private EditText cvvInput;
    /**
     * Assigned only when the amount is editable and null otherwise, so every read of it is behind
     * an isAmountEditable check.
     */
    private EditText amountInput;
    private View rootView;
    /**
     * Set in onItemSelected and null before any card is selected. If it matches none of
     * SECURE_CODE, AMT or CNP, proceed returns without dismissing.
     */
    private Method selectedMethod;

    private View cvvLayout;
    private Spinner cardSpinner;
    /**
     * True only for unvalidated 3DS cards, where it forces CVV entry even if the card itself
     * reports no CVV need. It is reset on every selection.
     */
    private boolean cvvRequired = false;
    /**
     * Rebuilt in onCreateView and handed to the spinner adapter, so spinner positions index
     * straight into this list.
     */
    private ArrayList<CardItem> cards = new ArrayList<>();

    /**
     * The amount is editable exactly when the code info's amount string is empty. For example, ""
     * shows the input field, while "12.50" shows fixed text.
     */
    private boolean isAmountEditable() {
        return "".equals(getLibLiteActivity().getCodeResponse().getCodeInfo().getAmountString());
    }

    /**
     * Shows the proceed button, or the unlock card button instead when false.
     *
     * @param proceedToActivity
     */
    public void setProceedVisible(boolean proceedToActivity) {
        // Exactly one of proceed and unlockCard is visible after this call.
        if (proceedToActivity) {
            rootView.findViewById(R.id.proceed).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.proceed).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unlockCard) {
            // Only SIMPLE and DOB validation types open a dialog. Any other type returns before
            // the final dismiss, leaving this screen open.
            CardOption selectedCardOption = cards.get(cardSpinner.getSelectedItemPosition()).getCardOption();


            if ("SIMPLE".equals(selectedCardOption.getValidationtype())) {
                final LibLiteActivity activity = getLibLiteActivity();
                final CardValidateSimpleDialog dialog = new CardValidateSimpleDialog();
                dialog.setCard(selectedCardOption);
                // onContinue re-runs card selection in the activity. onDismiss refetches code info
                // using the child dialog, the same wiring the DOB branch uses.
                dialog.setListener(new DialogCallbacks() {

                    @Override
                    public void onContinue() {
                        activity.selectCard();
                    }

                    @Override
                    public void onDismiss() {
                        CardCodeFetcher.fetchCodeInfo(dialog, activity);
                    }
                });
                dialog.show(getFragmentManager(), null);
            } else if ("DOB".equals(selectedCardOption.getValidationtype())) {
                final LibLiteActivity activity = getLibLiteActivity();
                final CardValidateDobDialog dialog = new CardValidateDobDialog();
                dialog.setCard(selectedCardOption);
                dialog.setListener(new DialogCallbacks() {

                    @Override
                    public void onContinue() {
                        activity.selectCard();
                    }

                    @Override
                    public void onDismiss() {
                        CardCodeFetcher.fetchCodeInfo(dialog, activity);
                    }
                });
                dialog.show(getFragmentManager(), null);
            } else {
                // Returning here skips the dismiss at the end of onClick.
                return;
            }

        } else if (v.getId() == R.id.proceed) {
            MTCodeResponse codeResponse = getLibLiteActivity().getCodeResponse();
            CardOption selectedCard = cards.get(cardSpinner.getSelectedItemPosition()).getCardOption();

            if (isAmountEditable()) {
                // Only the exact texts "0.00" and "" are rejected. Other spellings of zero pass
                // this check.
                if (amountInput.getText().toString().equals("0.00") || amountInput.getText().toString().equals("")) {
                    amountInput.setError(getString(R.string.err_valid_amount));
                    return;
                }
            }
            // The CVV check runs for every method, before the method-specific branches.
            if (selectedCard.getNeedCvv() || cvvRequired) {
                if (cvvInput.length() < 3 || cvvInput.length() > 4) {
                    cvvInput.setError(getString(R.string.err_cvv_missing));
                    cvvInput.requestFocus();
                    return;
                }
            }
            // The card id is saved before branching, so it stays saved even if the AMT PIN check
            // below returns early.
            getLibLiteActivity().saveCardId(selectedCard.getCardId());
            if (Method.SECURE_CODE.equals(selectedMethod)) {
                Intent secureCodeIntent = new Intent(getActivity(), SecureCodeActivity.class);

                SecureCodeInfo secureCodeInfo = new SecureCodeInfo();
                secureCodeInfo.setCardId(selectedCard.getCardId());
                secureCodeInfo.setPinKey(cvvInput.getText().toString());
                secureCodeIntent.putExtra("responseBean", secureCodeInfo);

                // mustValidate is true when the card carries a validated flag and that flag is
                // false.
                secureCodeIntent.putExtra("mustValidate", selectedCard.hasValidated() && !selectedCard.getValidated());
                secureCodeIntent.putExtra("msisdn", getLibLiteActivity().loadMsisdn());
                secureCodeIntent.putExtra("amount", isAmountEditable() ? amountInput.getText().toString() : codeResponse.getCodeInfo().getAmount());
                // The code response, API client and environment reach SecureCodeActivity through
                // its static fields rather than intent extras.
                SecureCodeActivity.codeResponse = codeResponse;
                SecureCodeActivity.apiClient = this.getLibLiteActivity().getClient();
                SecureCodeActivity.environment = this.getLibLiteActivity().getEnvironment();
                // Started from the hosting activity with request code 11, so that activity's
                // onActivityResult receives the outcome, not this dialog.
                getActivity().startActivityForResult(secureCodeIntent, 11);
            } else if (Method.AMT.equals(selectedMethod)) {
                // The PIN is checked only on this path, after the CVV check and after the card id
                // was saved.
                if (pinInput.getText().length() < 4) {
                    pinInput.setError(getString(R.string.err_enter_pin));
                    pinInput.requestFocus();
                    return;
                }

                PurchaseRequest request = new PurchaseRequest();
                // The CVV goes into the request only when the card itself needs it. cvvRequired
                // alone does not add it here.
                if (selectedCard.getNeedCvv()) {
                    request.cvv = cvvInput.getText().toString();
                }
                request.code = codeResponse.getCodeInfo().getCode();
                request.amount = isAmountEditable() ? amountInput.getText().toString() : codeResponse.getCodeInfo().getAmount();
                request.cardId = selectedCard.getCardId();
                request.location = LocationHelper.buildLocationInfo(getActivity());
                getLibLiteActivity().hideKeyboard();

                // The wait dialog is shown before submission. The PIN travels as a separate
                // argument, not inside the request.
                final WaitDialog wd = new WaitDialog();
                wd.show(getFragmentManager(), null);
                wd.submitPaymentWithPin(request, pinInput.getText().toString(), getLibLiteActivity(), request.amount);
            } else if (Method.CNP.equals(selectedMethod)) {
                // Builds the same request as the AMT branch, but submits it without a PIN.
                PurchaseRequest request = new PurchaseRequest();
                if (selectedCard.getNeedCvv()) {
                    request.cvv = cvvInput.getText().toString();
                }
                request.code = codeResponse.getCodeInfo().getCode();
                request.amount = isAmountEditable() ? amountInput.getText().toString() : codeResponse.getCodeInfo().getAmount();
                request.cardId = selectedCard.getCardId();
                request.location = LocationHelper.buildLocationInfo(getActivity());
                getLibLiteActivity().hideKeyboard();
                WaitDialog wd = new WaitDialog();
                wd.show(getFragmentManager(), null);

                wd.submitPayment(request, getLibLiteActivity(), request.amount);

            } else {
                return;
            }
        } else if (v.getId() == R.id.removeCardButton) {
            // The card at the spinner's current position is the one offered for removal.
            CardOption selectedCard2 = cards.get(cardSpinner.getSelectedItemPosition()).getCardOption();

            final RemoveCardDialog dialog = new RemoveCardDialog();
            final LibLiteActivity activity = getLibLiteActivity();
            dialog.setCard(selectedCard2);
            dialog.setListener(new DialogCallbacks() {

                @Override
                public void onContinue() {
                    activity.selectCard();
                }

                @Override
                public void onDismiss() {
                    CardCodeFetcher.fetchCodeInfo(dialog, activity);
                }
            });
            dialog.show(getFragmentManager(), null);

        } else {
            return;
        }
        // Reached only after a branch has opened another dialog, started secure code, or submitted
        // a payment.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press dismisses this dialog and ends the activity through finishWithLocation(2).
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(2);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.liblite_make_payment, container);
        setCancelable(false);

        rootView.findViewById(R.id.proceed).setOnClickListener(this);

        rootView.findViewById(R.id.unlockCard).setOnClickListener(this);


        pinInput = (EditText) rootView.findViewById(R.id.pin);

        cvvInput = (EditText) rootView.findViewById(R.id.cvvBox);
        cvvLayout = rootView.findViewById(R.id.cvv);
        cardSpinner = (Spinner) rootView.findViewById(R.id.cards);
        // Reads textColor from the LibLite style to tint the spinner background, falling back to
        // black. The TypedArray is recycled once the color is read.
        TypedArray appearance = getLibLiteActivity().obtainStyledAttributes(R.style.LibLite, new int[]{
                android.R.attr.textColor
        });
        cardSpinner.getBackground().setColorFilter(appearance.getColor(0, Color.BLACK), PorterDuff.Mode.SRC_ATOP);
        cardSpinner.setOnItemSelectedListener(this);
        appearance.recycle();

        MTCardList cardList = getLibLiteActivity().getCardsList2();
        MTCodeResponse codeResponse = getLibLiteActivity().getCodeResponse();
        // Clearing first keeps entries from doubling if the view is created again.
        cards.clear();
        // Wraps the card options from the list, passing the saved card id.
        cards.addAll(CardItem.wrapSelectedFirst(cardList.getCardsList(), getLibLiteActivity().loadCardId()));
        // kind 1 marks the "add card" entry at the end of the list
        cards.add(new CardItem(getString(R.string.button_add_card), 1));
        // The adapter is given the same cards list that onClick and onItemSelected index into.
        cardSpinner.setAdapter(new CardOptionAdapter(MakePaymentDialog.this, R.layout.card_row, R.id.cardHint, cards));

        final TextView amount = (TextView) rootView.findViewById(R.id.amount);
        final TextView merchantName = (TextView) rootView.findViewById(R.id.merchant);

        merchantName.setText(codeResponse.getCodeInfo().getMerchantName());
        final TextView currencySymbol = (TextView) rootView.findViewById(R.id.currencySymbol);
        // The currency text is replaced only when the code info has one. Otherwise the layout's
        // own text stays.
        if (codeResponse.getCodeInfo().hasCurrency()) {
            currencySymbol.setText(codeResponse.getCodeInfo().getCurrency());
        }
        // INVISIBLE rather than GONE keeps each view's space in the layout when swapping the
        // amount field and the amount text.
        if (isAmountEditable()) {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.VISIBLE);
            amountInput = (EditText) rootView.findViewById(R.id.amountInput);
            amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
            amount.setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.INVISIBLE);
            amount.setVisibility(View.VISIBLE);
            amount.setText(codeResponse.getCodeInfo().getAmountString());
        }
        // The test warning appears when the launching intent's IN_SYSTEM extra is "TEST" in any
        // case. A missing extra compares false.
        if ("TEST".equalsIgnoreCase(getLibLiteActivity().getIntent().getStringExtra("IN_SYSTEM"))) {
            rootView.findViewById(R.id.testWarning).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Spinner reports its initial selection too. With no cards in the list, the add-card entry
        // sits at position 0 and opens AddCardDialog as soon as the spinner lays out.
        CardItem selectedCardItem = cards.get(cardSpinner.getSelectedItemPosition());

        if (selectedCardItem.getKind() == 1) {
            // This dialog is dismissed before AddCardDialog is shown, so the add-card flow
            // replaces it.
            dismiss();
            final AddCardDialog addTransaction = new AddCardDialog();
            final LibLiteActivity activity = getLibLiteActivity();
            addTransaction.setListener(new DialogCallbacks() {

                @Override
                public void onContinue() {
                    activity.selectCard();
                }

                @Override
                public void onDismiss() {
                    CardCodeFetcher.fetchCodeInfo(addTransaction, activity);
                }
            });
            addTransaction.show(getFragmentManager(), null);
        } else {
            // Reset so that a 3DS requirement from a previously selected card does not carry over.
            cvvRequired = false;
            CardOption cardOption = selectedCardItem.getCardOption();
            // An unvalidated card is one that has a validated flag set to false. Cards without the
            // flag take the else branch.
            if (cardOption.hasValidated() && !cardOption.getValidated()) {
                pinInput.setVisibility(View.GONE);

                // Display warning saying that the card need to be unlocked
                String validationtype = cardOption.getValidationtype();
                // DOB and SIMPLE cards show the unlock button instead of proceed and return early.
                // 3DS forces secure code with a required CVV and falls through to show the CVV
                // box. Any other type returns, leaving selectedMethod and visibility as the
                // previous card left them.
                switch (validationtype) {
                    case "DOB":
                    case "SIMPLE":
                        setProceedVisible(false);
                        cvvLayout.setVisibility(View.GONE);
                        pinInput.setVisibility(View.GONE);
                        return;
                    case "3DS":
                        setProceedVisible(true);
                        selectedMethod = Method.SECURE_CODE;
                        cvvRequired = true;
                        pinInput.setVisibility(View.GONE);
                        break;
                    default:
                        return;
                }
            } else {
                setProceedVisible(true);
                selectedMethod = cardOption.getMethod();
                // The PIN is shown only for AMT. CNP and every other method hide it.
                if (cardOption.getMethod().equals(Method.CNP)) {
                    pinInput.setVisibility(View.GONE);
                } else if (cardOption.getMethod().equals(Method.AMT)) {
                    pinInput.setVisibility(View.VISIBLE);
                } else {
                    pinInput.setVisibility(View.GONE);
                }

                // Cards needing no CVV hide the box and return. Cards that need one fall through
                // to the line that shows it.
                if (!cardOption.getNeedCvv()) {
                    cvvLayout.setVisibility(View.GONE);
                    return;
                }
            }

            cvvLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing happens
    }
}

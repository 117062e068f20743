/*
 * Collects a card number, expiry, holder name, date of birth and an optional account, then links
 * the card through the activity's client in two background requests, one after the other. Pressing
 * proceed checks the number's Luhn digit and the holder name on the device. lookupBin then asks
 * which extra fields this card needs, checks only those, and passes a CardDetails to submitCard.
 * submitCard either marks the number field as failed, hands off to a relink dialog, or saves the
 * new card and calls the listener's onContinue. Both requests end the activity through
 * finishWithError on an API or network error.
 */
package com.dravalor.liblite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravalor.liblite.R;
import com.dravalor.liblite.input.CardNumberWatcher;
import com.dravalor.liblite.input.DobInsertWatcher;
import com.dravalor.liblite.input.SlashInsertWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.api.model.CardDetails;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddCardDialog extends LibLiteDialogFragment implements View.OnClickListener {

    /**
     * The views below are bound in onCreateView and stay null until it has run.
     */
    private EditText cardNumber = null;
    private EditText expDate = null;
    private EditText cardHolderName = null;
    private EditText dateOfBirth = null;
    private Spinner cardAccount = null;

    private View loadingOverlay = null;
    /**
     * lookupBin reveals this layout only when the card needs an account. Its visibility then shows
     * whether the user has already been offered the account choice.
     */
    private View accountLayout = null;

    /**
     * Must be set through setListener before the dialog is shown. The response, relink and
     * back-press paths call it without a null check.
     */
    private DialogCallbacks listener;

    private void submitCard(final CardDetails details) {

        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTCardResponse>() {
            @Override
            public MTMessageBuilder.MTCardResponse performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return getLibLiteActivity().getClient().linkCard(details);
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTCardResponse response) {

                // FAILED keeps the dialog open, marks the number field and hides the overlay so
                // the user can edit and retry. A status that matches none of the three branches
                // changes nothing, and the overlay stays shown.
                if(response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.FAILED)) {
                    cardNumber.setError(getString(R.string.err_linking_card));
                    cardNumber.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                } else if(response.getStatus() == MTMessageBuilder.MTCardResponse.Status.RELINK_REQUIRED) {
                    MsisdnRelinkDialog relinkDialog = new MsisdnRelinkDialog();

                    relinkDialog.setRequest(details);

                    // The host activity is captured now because this dialog is dismissed below,
                    // before the relink callbacks run.
                    final Activity activity = getActivity();

                    relinkDialog.setListener(new DialogCallbacks() {
                        @Override
                        public void onDismiss() {
                            // Dismissing the relink dialog opens a new, empty add-card dialog
                            // wired to the same listener, so the user starts the form again.
                            AddCardDialog addCard = new AddCardDialog();

                            addCard.setListener(listener);
                            addCard.show(activity.getFragmentManager(), null);
                        }

                        @Override
                        public void onContinue() {
                            listener.onContinue();
                        }
                    });

                    relinkDialog.show(getFragmentManager(), null);

                    dismiss();
                } else if(response.getStatus() == MTMessageBuilder.MTCardResponse.Status.SUCCESS) {
                    // Takes the last card in the returned list as the one just linked. With three
                    // cards the index is 2; an empty list gives -1, and get throws.
                    int cardIndex = response.getCardList().getCardsList().size() - 1;

                    getLibLiteActivity().saveCardId(response.getCardList().getCardsList().get(cardIndex).getCardId());
                    getLibLiteActivity().setCardsList(response.getCardList());

                    listener.onContinue();
                    dismiss();
                }

            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                // In these dialogs the first argument to finishWithError is 1 for API errors and 2
                // for network errors.
                getLibLiteActivity().finishWithError(1, 5);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                getLibLiteActivity().finishWithError(2, 6);
            }
        }).execute();
    }


    /**
     * The parameter holds only digits and shadows the EditText field, so the field is reached
     * below as AddCardDialog.this.cardNumber.
     */
    private void lookupBin(final String cardNumber) {
        new ApiTask(new ApiTask.Callback<MTMessageBuilder.MTBinInfo>() {
            @Override
            public MTMessageBuilder.MTBinInfo performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return getLibLiteActivity().getClient().getBinInfo(cardNumber);
            }

            @Override
            public void onSuccess(MTMessageBuilder.MTBinInfo result) {
                CardDetails details = new CardDetails();

                // An unsupported card stops the flow before any other field is checked.
                if (!result.getCardSupported()) {
                    AddCardDialog.this.cardNumber.setError(getString(R.string.err_card_not_supported));
                    AddCardDialog.this.cardNumber.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                    return;
                }

                // The expiry is checked and sent only when the lookup asks for it; otherwise
                // expiryMonth and expiryYear stay unset.
                if (result.getNeedExp()) {
                    if (!isValidExpiry(AddCardDialog.this.expDate.getText().toString())) {
                        expDate.setError(getString(R.string.err_invalid_expiry));
                        expDate.requestFocus();
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    } else {
                        // The expiry is MM/YY, so "07/27" gives expiryYear = "27" and expiryMonth = "07".
                        details.expiryYear = AddCardDialog.this.expDate.getText().toString().substring(3, 5);
                        details.expiryMonth = AddCardDialog.this.expDate.getText().toString().substring(0, 2);
                    }
                }
                if (result.getNeedDob()) {
                    // formatDob returns null for anything that is not a real dd/MM/yyyy date, and
                    // that is reported as a missing date of birth.
                    String dob = formatDob(AddCardDialog.this.dateOfBirth.getText().toString());

                    if (dob == null) {
                        AddCardDialog.this.dateOfBirth.setError(getString(R.string.err_enter_dob));
                        AddCardDialog.this.dateOfBirth.requestFocus();
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    } else {
                        details.dateOfBirth = dob;
                    }
                }
                // The name is sent only when requested, although onClick already demands at least
                // three characters.
                if (result.getNeedCardHolderName()) {
                    details.cardHolderName = AddCardDialog.this.cardHolderName.getText().toString();
                }
                if (result.getNeedAccount()) {
                    // The first time an account is needed, the chooser is shown and the method
                    // returns without submitting. The user picks an account and presses proceed
                    // again, which repeats the Luhn check and the lookup and this time reaches the
                    // selection below.
                    if(accountLayout.getVisibility() == View.GONE || accountLayout.getVisibility() == View.INVISIBLE) {
                        accountLayout.setVisibility(View.VISIBLE);
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    }

                    // The cast expects the spinner's adapter to hold String items.
                    details.account = (String)cardAccount.getSelectedItem();
                }

                // This is the digits-only parameter, not the text of the field.
                details.cardNumber = cardNumber;
                details.location = LocationHelper.buildLocationInfo(getActivity());

                submitCard(details);
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                getLibLiteActivity().finishWithError(1, 3);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                getLibLiteActivity().finishWithError(2, 4);
            }
        }).execute();
    }

    /**
     * Turns a dd/MM/yyyy entry into the yyyyMMdd form stored in details.dateOfBirth, or returns
     * null. The input must be exactly ten characters long, which the date watcher's slashes help
     * produce.
     */
    private String formatDob(String dob) {
        if(dob.length() != 10) {
            return null;
        }

        try {

            final SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");

            // Strict parsing rejects impossible dates, such as day 31 in month 02, instead of
            // rolling them into the next month.
            inputFormat.setLenient(false);

            Date date = inputFormat.parse(dob);

            final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

            return outputFormat.format(date);

        } catch(ParseException e) {

        }

        return null;
    }

    /**
     * Accepts MM/YY that is not yet past. Only characters 0-1 and 3-4 are parsed, so the separator
     * itself is not checked; non-numeric parts and months outside 1-12 return false.
     */
    private boolean isValidExpiry(String exp) {
        if(exp.length() != 5) {
            return false;
        }

        int month;
        int year;

        try {

            month = Integer.parseInt(exp.substring(0, 2));
            year = Integer.parseInt(exp.substring(3, 5));

            if(month < 1 || month > 12) {
                return false;
            }

        } catch(NumberFormatException e) {

            return false;

        }

        // Both sides are two-digit years, so an entered 27 is compared with the current year
        // modulo 100. Calendar.MONTH counts from zero, so 1 is added to match the 1-12 month the
        // user enters.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
        final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        if(year < currentYear) {
            return false;
        } else if(year == currentYear) {

            // Within the current year a card stays valid through its expiry month: a month equal
            // to the current one passes, and one month earlier fails.
            if(month < currentMonth) {
                return false;
            }

        }

        return true;
    }

    /**
     * Strips non-digits such as the spaces the number watcher inserts, and requires at least 14
     * digits. The string is reversed so that every second digit counted from the right is doubled.
     */
    private boolean isValidLuhn(String card) {
        String reverse  = card.replaceAll("[^\\d]","");

        if(reverse.length() < 14) {
            return false;
        }

        reverse = new StringBuffer(reverse).reverse().toString();

        int sum = 0, digit = 0;
        boolean addNext = false;

        for(int i = 0; i < reverse.length(); i++) {
            digit = Integer.parseInt(reverse.substring(i, i + 1));

            if(addNext) {
                digit *= 2;

                if(digit > 9) {
                    // A doubled digit is at most 18. For 10 to 18, digit % 10 + 1 equals digit -
                    // 9, so 7 doubled to 14 becomes 5.
                    digit = (digit % 10) + 1;
                }
            }

            sum += digit;

            addNext ^= true;  // Toggle it.
        }

        // Example: 4111111111111111 gives 8 from the undoubled ones, 14 from the seven doubled
        // ones and 8 from the doubled 4, a sum of 30, so it passes.
        return (sum % 10 == 0);
    }

    public void setListener(DialogCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {

            if(!isValidLuhn(cardNumber.getText().toString())) {
                cardNumber.setError(getString(R.string.err_invalid_card_number));
                cardNumber.requestFocus();
                return;
            } else if(cardHolderName.length() < 3) {
                cardHolderName.setError(getString(R.string.err_invalid_card_holder_name));
                cardHolderName.requestFocus();
                return;
            }

            // Shown before the lookup starts. Every path in lookupBin and submitCard that needs
            // the user's input hides it again.
            loadingOverlay.setVisibility(View.VISIBLE);

            lookupBin(cardNumber.getText().toString().replaceAll("[^\\d]", ""));

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go through this runnable, which tells the listener before dismissing,
        // because setCancelable(false) turns off the default cancel.
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                listener.onDismiss();
                dismiss();
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_SECURE keeps the card details out of screenshots and out of displays that are not
        // secure.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        View view = inflater.inflate(R.layout.liblite_add_card, container);

        setCancelable(false);

        view.findViewById(R.id.proceed).setOnClickListener(this);

        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        dateOfBirth = (EditText)view.findViewById(R.id.dateOfBirth);
        // The watchers format each field while the user types, so the fixed-length checks in
        // formatDob and isValidExpiry see slashes in place.
        dateOfBirth.addTextChangedListener(new DobInsertWatcher());

        cardHolderName = (EditText)view.findViewById(R.id.cardHolderName);

        expDate = (EditText)view.findViewById(R.id.exp_date);
        expDate.addTextChangedListener(new SlashInsertWatcher());

        cardNumber = (EditText)view.findViewById(R.id.cardNumber);
        cardNumber.addTextChangedListener(new CardNumberWatcher());

        cardAccount = (Spinner)view.findViewById(R.id.cardAccount);

        accountLayout = view.findViewById(R.id.cardAccountLayout);

        return view;
    }

}

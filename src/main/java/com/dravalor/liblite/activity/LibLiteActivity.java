/*
 * Runs the payment flow for a host app, which starts this activity with an API key, a code and
 * optional system, number and hash extras, and gets back one of the LIBLITE_ result codes with
 * extras. onCreate first makes sure phone-state and location permissions are held. initialize then
 * reads the extras, builds the ApiClient against the chosen environment, starts location updates
 * and calls validateCode, which starts runFlow. runFlow gives OutcomeRouter callbacks that lead to
 * fetching code info, registering, accepting terms or failing. Later steps reach selectCard and
 * the secure-code screen's result in onActivityResult. Card id, number and client data are kept in
 * default shared preferences under keys prefixed "test." or "live.".
 */
package com.dravalor.liblite.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravalor.liblite.R;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.MakePaymentDialog;
import com.dravalor.liblite.dialog.MessageDialog;
import com.dravalor.liblite.dialog.OutcomeRouter;
import com.dravalor.liblite.dialog.RegisterDialog;
import com.dravalor.liblite.dialog.WaitDialog;
import com.dravalor.liblite.config.EndpointConfig;
import com.dravalor.liblite.config.Environment;
import com.dravalor.liblite.config.LiveEnvironment;
import com.dravalor.liblite.internal.CardCodeFetcher;
import com.dravalor.liblite.internal.DeviceInfo;
import com.dravalor.liblite.internal.DialogCallbacks;
import com.dravalor.liblite.internal.HttpClient;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.internal.StatusListener;
import com.dravalor.liblite.security.ConfigChecker;
import com.dravalor.liblite.securecode.SecureCodeInfo;
import com.dravalor.nix.api.ApiClient;
import com.dravalor.nix.api.transport.SecureDataStore;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class LibLiteActivity extends Activity implements SecureDataStore {

    // Input params
    public static final String IN_API_KEY = "IN_API_KEY";
    /**
     * Only the value "TEST", in any letter case, selects the test endpoint configuration and the
     * "test." preference prefix; any other value, or none, means live.
     */
    public static final String IN_SYSTEM = "IN_SYSTEM";
    public static final String IN_CODE = "IN_CODE";
    public static final String IN_SUGGESTED_MSISDN = "IN_SUGGESTED_MSISDN";
    /**
     * The extra key is the plain string "HASH", not the constant's name; when present, its value
     * is given to the registration dialog as the number.
     */
    public static final String IN_HASH = "HASH";

    // Output params
    public static final String OUT_LOCATION = "OUT_LOCATION";
    /**
     * Carries the transaction reference on both the payment success and the payment failure
     * result.
     */
    public static final String OUT_TX_REFERENCE = "OUT_TX_REFERENCE";
    public static final String OUT_ERROR_CODE = "OUT_ERROR_CODE";
    /**
     * Boolean set only by the pre-registration subclass, together with the registration success
     * result.
     */
    public static final String OUT_SILENT_REGISTRATION = "OUT_SILENT_REGISTRATION";

    // Output codes
    public static final int LIBLITE_USER_CANCELLED = 1;
    /**
     * These codes are passed to setResult; starting at 1 keeps them apart from RESULT_OK (-1) and
     * RESULT_CANCELED (0), which the host receives if the activity finishes without a setResult
     * call.
     */
    public static final int LIBLITE_PAYMENT_FAILED = 2;
    public static final int LIBLITE_PAYMENT_SUCCESS = 3;
    /**
     * Sent only by finishWithError, always with OUT_ERROR_CODE holding a LibLiteErrors value and
     * with OUT_LOCATION.
     */
    public static final int LIBLITE_ERROR = 4;
    public static final int LIBLITE_INVALID_CODE = 5;
    public static final int LIBLITE_REGISTRATION_SUCCESS = 6;


    /**
     * Live by default; initialize swaps in EndpointConfig for the TEST system before building the
     * client, which takes its base URL from this.
     */
    private Environment environment = new LiveEnvironment();
    private String hash;

    /**
     * Package-private so the pre-registration subclass can hand it to OutcomeRouter; it is null
     * until initialize builds it, so nothing may use it earlier.
     */
    ApiClient client;

    /**
     * Read from IN_CODE in validateCode; the pre-registration subclass overrides that method, so
     * there it stays null.
     */
    private String code;
    /**
     * Set through setMsisdn and used by loadMsisdn as the fallback when no number is stored.
     */
    private String msisdn;
    /**
     * Normalized copy of IN_SUGGESTED_MSISDN, or null when that extra is absent.
     */
    private String suggestedMsisdn;
    private MTMessageBuilder.MTCodeResponse codeResponse;
    /**
     * Held for selectCard, which chooses between adding a card and paying with one based on this
     * list.
     */
    private MTMessageBuilder.MTCardList cardsList;

    public static String getVersion() {
        return "1.0.3.2";
    }

    /**
     * Called first with true from validateCode. When configuration requires confirmation, the
     * loading screen is removed and confirming re-enters with false, which shows a fresh loading
     * screen and skips the check, so the dialog appears at most once per chain. Otherwise the
     * router receives, in order, a callback that fetches code info, one that opens registration, a
     * failure listener and one that opens the forced terms dialog.
     */
    private void runFlow(boolean isCodeAccepted) {
        // Final so the callbacks below can dismiss it or pass it on to CardCodeFetcher.
        final LibLiteLoading loading = new LibLiteLoading();
        //show LibLite loading screen
        loading.show(getFragmentManager(), null);

        if (isCodeAccepted && ConfigChecker.isConfirmationRequired()) {
            loading.dismiss();
            ConfirmDialog codeConfirmDialog = new ConfirmDialog();
            codeConfirmDialog.setOnConfirm(new Runnable() {
                @Override
                public void run() {
                    runFlow(false);
                }
            });
            codeConfirmDialog.show(getFragmentManager(), null);
        } else {
            OutcomeRouter.routeOutcome(
                    client,
                    new Runnable() {
                        @Override
                        public void run() {
                            CardCodeFetcher.fetchCodeInfo(loading, LibLiteActivity.this);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            RegisterDialog register = new RegisterDialog();
                            // The hash extra, which may be null, is what the registration dialog
                            // receives as its number.
                            register.setMsisdn(hash);
                            register.setOnSuccess(new Runnable() {
                                @Override
                                public void run() {
                                    CardCodeFetcher.fetchCodeInfo(loading, LibLiteActivity.this);
                                }
                            });
                            register.show(getFragmentManager(), null);
                            loading.dismiss();
                        }
                    },
                    new StatusListener() {
                        @Override
                        public void onFailure(int error, int location) {
                            //hide LibLite loading screen
                            loading.dismiss();
                            // The failure listener's error and location go straight to the host as
                            // an error result.
                            finishWithError(error, location);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            final ForcedTermsDialog forcedTerms = new ForcedTermsDialog();
                            forcedTerms.setOnAccepted(new Runnable() {
                                @Override
                                public void run() {
                                    CardCodeFetcher.fetchCodeInfo(loading, LibLiteActivity.this);
                                }
                            });
                            forcedTerms.show(getFragmentManager(), null);
                            loading.dismiss();
                        }
                    }
            );
        }
    }


    /**
     * Runs only once permissions are held, from onCreate or onRequestPermissionsResult. A missing
     * IN_API_KEY ends at once with location 2. Otherwise order matters: the environment must be
     * chosen before the client reads its base URL, and validateCode comes last because it starts
     * the flow that uses the client.
     */
    private void initialize() {
        if (!getIntent().hasExtra(IN_API_KEY)) {
            finishWithError(LibLiteErrors.INVALID_API_KEY_PARAMETER, 2);
            finish();
            return;
        } else {
            if (getIntent().getStringExtra(IN_SUGGESTED_MSISDN) != null) {
                suggestedMsisdn = getIntent().getStringExtra(IN_SUGGESTED_MSISDN);
                // Numbers are put in international form, e.g. "0821234567" becomes "+27821234567"
                // and "27821234567" becomes "+27821234567"; a value already starting with "+" is
                // kept as is.
                if (suggestedMsisdn.startsWith("0")) {
                    suggestedMsisdn = "+27" + suggestedMsisdn.substring(1);
                } else if (!suggestedMsisdn.startsWith("+")) {
                    suggestedMsisdn = "+" + suggestedMsisdn;
                }
            }

            if ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))) {
                environment = new EndpointConfig();
            }

            if (getIntent().getStringExtra(IN_HASH) != null) {
                hash = getIntent().getStringExtra(IN_HASH);
            }

            // The activity itself is handed to the client as the fourth argument; it implements
            // the transport's SecureDataStore through saveData and loadData.
            client = new ApiClient(environment.getBaseUrl(), getString(R.string.wallet_id), DeviceInfo.buildPhoneInfo(this), this, new HttpClient(),
                    DeviceInfo.getUserAgent(this), DeviceInfo.buildAppInfo(this), DeviceInfo.getTimezoneOffset());

            // Paired with stopUpdates in onDestroy.
            LocationHelper.startUpdates(this);

            validateCode();
        }
    }

    public ApiClient getClient() {
        return client;
    }

    /**
     * Ends with the user-cancelled result and only a location extra; selectCard uses location 1
     * when no card was added.
     */
    public void finishWithLocation(int location) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(OUT_LOCATION, location);
        setResult(LIBLITE_USER_CANCELLED, returnIntent);
        finish();
    }

    /**
     * Without the super call, neither view nor fragment state is written to the bundle, so after
     * recreation onCreate starts the flow over instead of restoring open dialogs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved
    }

    public void finishWithError(int errorCode, int location) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(OUT_ERROR_CODE, errorCode);
        returnIntent.putExtra(OUT_LOCATION, location);
        setResult(LIBLITE_ERROR, returnIntent);
        finish();
    }

    /**
     * Keys are prefixed by system so test and live values stay apart, e.g. "test.cardId" versus
     * "live.cardId"; apply writes asynchronously, and failures are only printed.
     */
    public void saveCardId(long id) {
        try {
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putLong(system + ".cardId", id);
            editor.apply();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void setCardsList(MTMessageBuilder.MTCardList cards) {
        this.cardsList = cards;
    }

    public void setCodeResponse(MTMessageBuilder.MTCodeResponse response) {
        this.codeResponse = response;
    }

    public void finishWithPaymentSuccess(String reference) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(OUT_TX_REFERENCE, reference);
        setResult(LIBLITE_PAYMENT_SUCCESS, returnIntent);
        finish();
    }

    /**
     * The bytes are stored as a Base64 string under "<system>.data"; loadData reverses this.
     */
    @Override
    public void saveData(byte[] data) {
        try {
            String mString = Base64.encodeToString(data, Base64.DEFAULT);
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(system + ".data", mString);
            editor.apply();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public MTMessageBuilder.MTCardList getCardsList2() {
        return cardsList;
    }

    public void finishWithPaymentFailed(String reference) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(OUT_TX_REFERENCE, reference);
        setResult(LIBLITE_PAYMENT_FAILED, returnIntent);
        finish();
    }

    public String getCode() {
        return code;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public MTMessageBuilder.MTCodeResponse getCodeResponse() {
        return codeResponse;
    }

    public void saveMsisdn(String msisdn) {
        try {
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(system + ".msisdn", msisdn);
            editor.apply();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Sends LIBLITE_INVALID_CODE with an empty intent, so the host gets neither an error code nor
     * a location.
     */
    public void finishInvalidCode() {
        Intent returnIntent = new Intent();
        setResult(LIBLITE_INVALID_CODE, returnIntent);
        finish();
    }

    /**
     * With no card list, or an empty one, the add-card dialog is shown; otherwise the payment
     * dialog opens straight away.
     */
    public void selectCard() {
        if (getCardsList2() == null || getCardsList2().getCardsList().isEmpty()) {
            final AddCardDialog addCardDialog = new AddCardDialog();
            addCardDialog.setListener(new DialogCallbacks() {
                @Override
                public void onContinue() {
                    MTMessageBuilder.MTCardList cards = getCardsList2();
                    // Re-checks the list after the dialog: if it is still empty the result is a
                    // user cancel at location 1, otherwise the recursive call now takes the
                    // payment branch.
                    if (cards == null || cards.getCardsCount() == 0) {
                        finishWithLocation(1);
                    } else {
                        selectCard();
                    }
                }

                @Override
                public void onDismiss() {
                    // Dismissing refreshes the code info through CardCodeFetcher, passing the
                    // add-card dialog where the flow otherwise passes the loading screen.
                    CardCodeFetcher.fetchCodeInfo(addCardDialog, LibLiteActivity.this);
                }

            });
            addCardDialog.show(getFragmentManager(), null);
        } else {
            new MakePaymentDialog().show(getFragmentManager(), null);
        }
    }

    public String getSuggestedMsisdn() {
        return suggestedMsisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Returns the stored number for the current system, the msisdn field when none is stored, and
     * null on any exception.
     */
    public String loadMsisdn() {
        try {
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            return PreferenceManager.getDefaultSharedPreferences(this).getString(system + ".msisdn", msisdn);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 both when no card id is stored and when reading fails.
     */
    public long loadCardId() {
        try {
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            return PreferenceManager.getDefaultSharedPreferences(this).getLong(system + ".cardId", -1);
        } catch (Exception error) {
            error.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the Base64 string written by saveData; any exception during lookup or decoding yields
     * an empty array rather than null.
     */
    @Override
    public byte[] loadData() {
        try {
            String system = ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)) ? "test" : "live");
            String cardId = PreferenceManager.getDefaultSharedPreferences(this).getString(system + ".data", null);
            return Base64.decode(cardId, Base64.DEFAULT);
        } catch (Exception error) {
            error.printStackTrace();
            return new byte[0];
        }
    }

    public void hideKeyboard() {
        try {
            // The decor view's window token is used, so the keyboard is hidden whichever view has
            // focus.
            View view = getWindow().getDecorView();
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // failures while hiding the keyboard are ignored
        }
    }

    /**
     * Protected so a subclass can replace the code step; here a missing or empty IN_CODE ends with
     * location 1, and any other value starts the first pass of runFlow.
     */
    protected void validateCode() {
        code = getIntent().getStringExtra(IN_CODE);
        if (code == null || code.length() == 0) {
            finishWithError(LibLiteErrors.INVALID_CODE_PARAMETER, 1);
            finish();
        } else {
            runFlow(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the secure code screen
        if (requestCode == 11) {
            // Result 3 goes on to card selection, 2 submits the secure-code data through a wait
            // dialog, and 1 passes the ERR and LOC extras, both defaulting to 0, on as an error
            // result; other result or request codes are ignored.
            switch (resultCode) {
                case 3:
                    selectCard();
                    break;
                case 2:
                    WaitDialog spinner = new WaitDialog();
                    spinner.show(getFragmentManager(), null);
                    SecureCodeInfo secureCodeInfo = (SecureCodeInfo) data.getSerializableExtra("responseBean");
                    // The "mustValidate" flag defaults to false when the secure-code screen does
                    // not set it.
                    spinner.submitSecureCode(
                            secureCodeInfo,
                            this,
                            data.getStringExtra("amount"),
                            data.getBooleanExtra("mustValidate", false)
                    );
                    break;
                case 1:
                    int error = data.getIntExtra("ERR", 0);
                    int location = data.getIntExtra("LOC", 0);
                    finishWithError(error, location);
                    break;
            }
        }
    }

    /**
     * Initialization waits until both READ_PHONE_STATE and ACCESS_FINE_LOCATION are granted; if
     * either is missing, an explanatory dialog is shown first and the answer arrives in
     * onRequestPermissionsResult with request code 1754.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check for phone state and location permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Explain the permission request to the user
            MessageDialog permissionWarning = new MessageDialog();
            permissionWarning.setMessage(getString(R.string.permissionRequest));
            permissionWarning.setOnConfirm(new Runnable() {
                @Override
                public void run() {
                    //Request for permissions
                    ActivityCompat.requestPermissions(LibLiteActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                            1754);
                }
            });
            permissionWarning.show(getFragmentManager(), null);

        } else {
            initialize();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in initialize.
        LocationHelper.stopUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1754) {
            // Index 1 is the second requested permission, ACCESS_FINE_LOCATION, following the
            // order of the request array; a refusal ends with PERMISSIONS_REJECTED at location 2.
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //Permissions granted, start initialisation
                initialize();
            } else {
                //Send error to host
                finishWithError(LibLiteErrors.PERMISSIONS_REJECTED, 2);
                finish();
            }
        } else {
            // Other request codes get the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

/*
 * Tests LibLite's registration, wallet, payment and secure-code flows under Robolectric against a
 * local PaymentServer, started before each test on its default port and stopped after it.
 * Activities are started as a host app would start them, with API key, system, hash and
 * suggested-number extras. Each flow then shows dialog fragments, which await finds and the
 * helpers fill and click. Background work is waited on with until, which idles the main looper and
 * polls. The helpers build on each other: registered starts a checkout and registers by SMS,
 * addCard fills the add-card dialog and waits for payment, and pay opens a fresh checkout at its
 * payment dialog.
 */
package com.dravalor.liblite;

import static com.dravalor.liblite.activity.LibLiteActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLitePreRegActivity;
import com.dravalor.liblite.activity.LibLiteWalletActivity;
import com.dravalor.liblite.dialog.*;
import com.dravalor.liblite.securecode.JSAuth3DsObject;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.ui.ResultDialog;
import com.dravalor.liblite.ui.RetryDialog;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import stub.wallet.PaymentServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibLiteTest {
    private PaymentServer server;

    @Before
    public void setUp() {
        server = PaymentServer.start(PaymentServer.DEFAULT_PORT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As MasterPassActivity starts LibLite, on the test system. */
    private static <T extends Activity> T start(Class<T> type, String code) {
        // IN_CODE is left off when code is null, as for the pre-registration and wallet screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(IN_API_KEY, "key")
                .putExtra(IN_SYSTEM, "TEST").putExtra(IN_HASH, "AbCdEfGhIjK").putExtra(IN_SUGGESTED_MSISDN, "0821234567");
        if (code != null) intent.putExtra(IN_CODE, code);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Up to 1000 rounds of idling the main looper, checking and sleeping 10 ms, about ten seconds
     * in all. Checking right after each idle lets work posted by background threads reach the main
     * thread first.
     */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        fail("timed out");
    }

    /** The newest showing dialog of this type. */
    private static <T extends DialogFragment> T await(Activity a, Class<T> type) {
        // found is a one-slot array because the lambda cannot assign a local. Fragments are read
        // newest first, and only one whose view exists counts, so a dialog still being built is
        // waited for.
        Object[] found = new Object[1];
        until(() -> {
            List<Fragment> shown = a.getFragmentManager().getFragments();
            for (int i = shown.size() - 1; i >= 0; i--) {
                // The assignment stores the match and makes the condition true in one step.
                if (type.isInstance(shown.get(i)) && shown.get(i).getView() != null) return (found[0] = shown.get(i)) != null;
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static EditText field(DialogFragment d, int id) {
        return (EditText) d.getView().findViewById(id);
    }

    private static void click(DialogFragment d, int id) {
        d.getView().findViewById(id).performClick();
    }

    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * Returns 0 when the result has no such extra.
     */
    private static int extra(Activity a, String name) {
        return shadowOf(a).getResultIntent().getIntExtra(name, 0);
    }

    /** Registers the number, the PIN arriving by SMS (auto-retrieval, as LibLiteActivity passes HASH). */
    private void register(Activity a, String msisdn) {
        RegisterDialog register = await(a, RegisterDialog.class);
        EditText number = field(register, R.id.msisdn);
        // Waits for the dialog's own prefill before typing, so a late prefill cannot overwrite the
        // number.
        until(() -> number.length() > 0);
        number.setText(msisdn);
        click(register, R.id.proceed);
        await(a, OtpDialog.class);
        // Delivers the server's last SMS through the SMS retriever broadcast, so the PIN is never
        // typed here.
        a.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", server.lastSms()));
    }

    /** A first run: the device registers 27821234567 and lands on the empty wallet's add-card dialog. */
    private LibLiteActivity registered() {
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        register(a, "27821234567");
        return a;
    }

    /**
     * Uses expiry 1299 and a fixed holder name, then proceeds; the dialog is returned so callers
     * can check what it shows afterwards.
     */
    private static AddCardDialog fill(Activity a, String number) {
        AddCardDialog add = await(a, AddCardDialog.class);
        field(add, R.id.cardNumber).setText(number);
        field(add, R.id.exp_date).setText("1299");
        field(add, R.id.cardHolderName).setText("T Tester");
        click(add, R.id.proceed);
        return add;
    }

    /** Adds a card to the empty wallet during the checkout, which goes on to payment. */
    private static void addCard(Activity a, String number) {
        fill(a, number);
        // Reaching the payment dialog is what marks the card as added.
        await(a, MakePaymentDialog.class);
    }

    /**
     * Each call starts a new checkout with the code, so the card has to be in the wallet already.
     */
    private static MakePaymentDialog pay(String code) {
        return await(start(LibLiteActivity.class, code), MakePaymentDialog.class);
    }

    @Test
    public void preRegistrationRefusesBadNumberAndPinThenRegisters() {
        LibLitePreRegActivity a = start(LibLitePreRegActivity.class, null);
        RegisterDialog register = await(a, RegisterDialog.class);
        EditText number = field(register, R.id.msisdn);
        until(() -> number.getText().toString().equals("27821234567")); // the suggested number, international
        // A four-digit number is refused locally with the invalid-number error.
        number.setText("2782");
        click(register, R.id.proceed);
        assertEquals(a.getString(R.string.err_enter_valid_msisdn), error(number));
        number.setText("27821234567");
        click(register, R.id.proceed);
        OtpDialog otp = await(a, OtpDialog.class);
        EditText pin = field(otp, R.id.otp);
        // Four digits fail locally. The five wrong digits below pass that check and go to the
        // server, so their error has to be waited for.
        pin.setText("1234");
        click(otp, R.id.proceed);
        assertEquals(a.getString(R.string.err_invalid_otp), error(pin));
        pin.setError(null);
        pin.setText("00000");
        click(otp, R.id.proceed);
        until(() -> error(pin) != null);
        // The right PIN is the SMS text with every non-digit removed.
        pin.setText(server.lastSms().replaceAll("\\D", ""));
        click(otp, R.id.proceed);
        // Backing out of the add-card dialog ends with registration success. The extra's default
        // is true, so the assertion proves it was set to false.
        await(a, AddCardDialog.class).getDialog().onBackPressed();
        until(a::isFinishing);
        assertEquals(LIBLITE_REGISTRATION_SUCCESS, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(OUT_SILENT_REGISTRATION, true));
    }

    @Test
    public void walletAddsListsAndRemovesCards() {
        LibLiteActivity a = registered();
        // A number that fails the check is shown in groups of four and marked invalid.
        AddCardDialog add = fill(a, "5555555555554440");
        assertEquals("5555 5555 5555 4440", field(add, R.id.cardNumber).getText().toString());
        assertEquals(a.getString(R.string.err_invalid_card_number), error(field(add, R.id.cardNumber)));
        addCard(a, "5555555555554444");
        assertEquals(Collections.singletonList("5555555555554444"), server.cards("27821234567"));

        // newTerms makes the wallet screen ask for forced terms before listing cards.
        server.newTerms();
        LibLiteWalletActivity w = start(LibLiteWalletActivity.class, null);
        click(await(w, ForcedTermsDialog.class), R.id.proceed);
        ResultDialog list = await(w, ResultDialog.class);
        // Cards are listed masked down to their last four digits, and exit ends the wallet with
        // result code 6.
        assertEquals("**** 4444", ((ListView) list.getView().findViewById(R.id.cardsList)).getAdapter().getItem(0));
        click(list, R.id.exit);
        assertEquals(6, shadowOf(w).getResultCode());

        MakePaymentDialog pay = pay("1234567890");
        Spinner cards = (Spinner) pay.getView().findViewById(R.id.cards);
        assertEquals("**** 4444", cards.getSelectedItem().toString());
        LibLiteActivity checkout = pay.getLibLiteActivity();
        // Remove is pressed inside the spinner's selected row view, which carries its own button.
        cards.getSelectedView().findViewById(R.id.removeCardButton).performClick();
        click(await(checkout, RemoveCardDialog.class), R.id.proceed);
        until(() -> server.cards("27821234567").isEmpty());
        await(checkout, AddCardDialog.class); // the checkout goes on without the removed card
    }

    @Test
    public void pinPaymentEndsUnpaidByDefault() {
        addCard(registered(), "5555555555554444");
        MakePaymentDialog pay = pay("1234567890");
        Activity a = pay.getActivity();
        // Two digits are too short for a PIN. Four are accepted locally, and by default the server
        // ends the payment as failed, with a transaction reference.
        field(pay, R.id.pin).setText("12");
        click(pay, R.id.proceed);
        assertEquals(a.getString(R.string.err_enter_pin), error(field(pay, R.id.pin)));
        field(pay, R.id.pin).setText("1234");
        click(pay, R.id.proceed);
        until(a::isFinishing);
        assertEquals(LIBLITE_PAYMENT_FAILED, shadowOf(a).getResultCode());
        assertNotNull(shadowOf(a).getResultIntent().getStringExtra(OUT_TX_REFERENCE));
    }

    @Test
    public void secureCodePaymentPaidWhenTheServerSaysSo() {
        addCard(registered(), "2221000000000009");
        // setPaid makes the server report the secure-code payment as paid.
        server.setPaid(true);
        MakePaymentDialog pay = pay("5550001111");
        Activity a = pay.getActivity();
        // The amount 1250 reaches the secure-code screen as "12.50", so the field takes cents.
        field(pay, R.id.amountInput).setText("1250");
        field(pay, R.id.cvvBox).setText("123");
        click(pay, R.id.proceed);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The checkout records the start instead of running it. The test builds the secure-code
        // screen from the intent, answers through the page's Nix JavaScript interface with the
        // server's code, and feeds the result back with receiveResult.
        assertEquals(11, started.requestCode);
        assertEquals("12.50", started.intent.getStringExtra("amount"));
        SecureCodeActivity sc = Robolectric.buildActivity(SecureCodeActivity.class, started.intent).setup().get();
        WebView web = (WebView) sc.findViewById(R.id.secureCodeWebView);
        until(() -> shadowOf(web).getJavascriptInterface("Nix") != null);
        ((JSAuth3DsObject) shadowOf(web).getJavascriptInterface("Nix")).onResult(server.lastSecureCode());
        until(sc::isFinishing);
        shadowOf(a).receiveResult(started.intent, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
        until(a::isFinishing);
        assertEquals(LIBLITE_PAYMENT_SUCCESS, shadowOf(a).getResultCode());
    }

    @Test
    public void unknownCodeAndRefusedKeyEndTheFlow() {
        // Code 999 is refused only after the number has been registered.
        LibLiteActivity a = start(LibLiteActivity.class, "999");
        register(a, "27821234567");
        until(a::isFinishing);
        assertEquals(LIBLITE_INVALID_CODE, shadowOf(a).getResultCode());
        // An empty API key ends the flow at once with LIBLITE_ERROR, error code 6 and location 26.
        Intent noKey = new Intent(a, LibLiteActivity.class).putExtra(IN_API_KEY, "").putExtra(IN_CODE, "1234567890");
        a = Robolectric.buildActivity(LibLiteActivity.class, noKey).setup().get();
        until(a::isFinishing);
        assertEquals(LIBLITE_ERROR, shadowOf(a).getResultCode());
        assertEquals(6, extra(a, OUT_ERROR_CODE));
        assertEquals(26, extra(a, OUT_LOCATION));
    }

    @Test
    public void walletOffersRetryWhileThePlatformIsUnreachable() {
        // With the server stopped, retry fails again and the wallet ends with error code 2 and
        // location 23.
        server.stop();
        LibLiteWalletActivity w = start(LibLiteWalletActivity.class, null);
        click(await(w, RetryDialog.class), R.id.retry);
        until(w::isFinishing);
        assertEquals(2, extra(w, OUT_ERROR_CODE));
        assertEquals(23, extra(w, OUT_LOCATION));
    }

    @Test
    public void relinkMovesACardToTheNewNumber() {
        addCard(registered(), "4111111111111111");
        // Clearing the default preferences makes the device start afresh, so it registers a second
        // number.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        register(a, "27831234567");
        AddCardDialog add = fill(a, "4111111111111111");
        // The card is already held by 27821234567, so a relink dialog asks which number it moves
        // from. A wrong number is refused with the relink error; the right one moves the card and
        // shows a new add-card dialog.
        MsisdnRelinkDialog relink = await(a, MsisdnRelinkDialog.class);
        EditText number = field(relink, R.id.msisdn);
        until(() -> number.length() > 0);
        number.setText("27841234567");
        click(relink, R.id.proceed);
        until(() -> error(number) != null);
        assertEquals(a.getString(R.string.err_msisdn_relink_fail), error(number));
        number.setText("27821234567");
        click(relink, R.id.proceed);
        until(() -> server.cards("27821234567").isEmpty());
        assertEquals(Collections.singletonList("4111111111111111"), server.cards("27831234567"));
        assertNotSame(add, await(a, AddCardDialog.class));
    }

    @Test
    public void lockedCardUnlocksWithItsDateOfBirth() {
        LibLiteActivity a = registered();
        AddCardDialog add = await(a, AddCardDialog.class);
        // The date field formats 05031990 as 05/03/1990 while typing.
        field(add, R.id.dateOfBirth).setText("05031990");
        assertEquals("05/03/1990", field(add, R.id.dateOfBirth).getText().toString());
        // The first fill reveals the card account section; addCard then fills again and waits for
        // payment.
        fill(a, "6011000990139424");
        until(() -> add.getView().findViewById(R.id.cardAccountLayout).getVisibility() == View.VISIBLE);
        addCard(a, "6011000990139424");
        MakePaymentDialog pay = pay("1234567890");
        a = pay.getLibLiteActivity();
        // The first date is wrong and is answered with a message dialog; the second unlocks the
        // card, so a new checkout hides the unlock button.
        for (String dob : new String[] {"06031990", "05031990"}) {
            click(pay, R.id.unlockCard);
            CardValidateDobDialog validate = await(a, CardValidateDobDialog.class);
            field(validate, R.id.dateOfBirth).setText(dob);
            click(validate, R.id.proceed);
            if (dob.startsWith("06")) click(await(a, MessageDialog.class), R.id.proceed);
            pay = await(a, MakePaymentDialog.class);
        }
        assertEquals(View.GONE, pay("1234567890").getView().findViewById(R.id.unlockCard).getVisibility());
    }
}

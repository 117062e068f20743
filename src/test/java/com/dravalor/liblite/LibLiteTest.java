package com.dravalor.liblite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLitePreRegActivity;
import com.dravalor.liblite.activity.LibLiteWalletActivity;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.CardValidateDobDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.MessageDialog;
import com.dravalor.liblite.dialog.MsisdnRelinkDialog;
import com.dravalor.liblite.ui.RetryDialog;
import android.preference.PreferenceManager;
import com.dravalor.liblite.dialog.MakePaymentDialog;
import com.dravalor.liblite.dialog.OtpDialog;
import com.dravalor.liblite.dialog.RegisterDialog;
import com.dravalor.liblite.dialog.RemoveCardDialog;
import com.dravalor.liblite.securecode.JSAuth3DsObject;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.ui.ResultDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import java.util.Arrays;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("IN_API_KEY", "key")
                .putExtra("IN_SYSTEM", "TEST").putExtra("HASH", "AbCdEfGhIjK");
        if (code != null) intent.putExtra("IN_CODE", code);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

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
        Object[] found = new Object[1];
        until(() -> {
            List<Fragment> shown = a.getFragmentManager().getFragments();
            for (int i = shown.size() - 1; i >= 0; i--) {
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

    @Test
    public void preRegistrationRefusesBadNumberAndPinThenRegisters() {
        LibLitePreRegActivity a = start(LibLitePreRegActivity.class, null);
        RegisterDialog register = await(a, RegisterDialog.class);
        EditText number = field(register, R.id.msisdn);
        until(() -> number.getText().toString().equals("27"));
        number.setText("2782");
        click(register, R.id.proceed);
        assertEquals(a.getString(R.string.err_enter_valid_msisdn), number.getError().toString());
        number.setText("27821234567");
        click(register, R.id.proceed);
        OtpDialog otp = await(a, OtpDialog.class);
        EditText pin = field(otp, R.id.otp);
        pin.setText("1234");
        click(otp, R.id.proceed);
        assertEquals(a.getString(R.string.err_invalid_otp), pin.getError().toString());
        String sent = server.lastSms().replaceAll("\\D", "");
        pin.setError(null);
        pin.setText(sent.equals("00000") ? "11111" : "00000");
        click(otp, R.id.proceed);
        until(() -> pin.getError() != null);
        pin.setText(sent);
        click(otp, R.id.proceed);
        AddCardDialog add = await(a, AddCardDialog.class);
        add.getDialog().onBackPressed();
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_REGISTRATION_SUCCESS, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(LibLiteActivity.OUT_SILENT_REGISTRATION, true));
    }

    /** Registers the number, the PIN arriving by SMS (auto-retrieval, as LibLiteActivity passes HASH). */
    private void register(Activity a, String msisdn) {
        RegisterDialog register = await(a, RegisterDialog.class);
        EditText number = field(register, R.id.msisdn);
        until(() -> number.length() > 0);
        number.setText(msisdn);
        click(register, R.id.proceed);
        await(a, OtpDialog.class);
        a.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", server.lastSms()));
    }

    /** Adds a card from the empty wallet; continuing with the list still empty ends as cancelled at 1. */
    private void addCard(Activity a, String number, String cvv) {
        AddCardDialog add = await(a, AddCardDialog.class);
        field(add, R.id.cardNumber).setText(number);
        field(add, R.id.exp_date).setText("1299");
        field(add, R.id.cardHolderName).setText("T Tester");
        click(add, R.id.proceed);
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_USER_CANCELLED, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(LibLiteActivity.OUT_LOCATION, 0));
    }

    @Test
    public void walletAddsListsAndRemovesCards() {
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        register(a, "27821234567");
        AddCardDialog add = await(a, AddCardDialog.class);
        field(add, R.id.cardNumber).setText("5555555555554440");
        assertEquals("5555 5555 5555 4440", field(add, R.id.cardNumber).getText().toString());
        click(add, R.id.proceed);
        assertEquals(a.getString(R.string.err_invalid_card_number), field(add, R.id.cardNumber).getError().toString());
        addCard(a, "5555555555554444", null);
        assertEquals(Collections.singletonList("5555555555554444"), server.cards("27821234567"));

        server.newTerms();
        LibLiteWalletActivity w = start(LibLiteWalletActivity.class, null);
        click(await(w, ForcedTermsDialog.class), R.id.proceed);
        ResultDialog list = await(w, ResultDialog.class);
        ListView cards = (ListView) list.getView().findViewById(R.id.cardsList);
        assertEquals("**** 4444", cards.getAdapter().getItem(0));
        click(list, R.id.exit);
        assertEquals(6, shadowOf(w).getResultCode());

        a = start(LibLiteActivity.class, "1234567890");
        MakePaymentDialog pay = await(a, MakePaymentDialog.class);
        Spinner spinner = (Spinner) pay.getView().findViewById(R.id.cards);
        assertEquals("**** 4444", spinner.getSelectedItem().toString());
        spinner.getSelectedView().findViewById(R.id.removeCardButton).performClick();
        click(await(a, RemoveCardDialog.class), R.id.proceed);
        until(() -> server.cards("27821234567").isEmpty());
    }

    @Test
    public void pinPaymentEndsUnpaidByDefault() {
        addCard(registered(), "5555555555554444", null);
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        MakePaymentDialog pay = await(a, MakePaymentDialog.class);
        field(pay, R.id.pin).setText("12");
        click(pay, R.id.proceed);
        assertEquals(a.getString(R.string.err_enter_pin), field(pay, R.id.pin).getError().toString());
        field(pay, R.id.pin).setText("1234");
        click(pay, R.id.proceed);
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_PAYMENT_FAILED, shadowOf(a).getResultCode());
        assertNotNull(shadowOf(a).getResultIntent().getStringExtra(LibLiteActivity.OUT_TX_REFERENCE));
    }

    @Test
    public void secureCodePaymentPaidWhenTheServerSaysSo() {
        addCard(registered(), "2221000000000009", "123");
        server.setPaid(true);
        LibLiteActivity a = start(LibLiteActivity.class, "5550001111");
        MakePaymentDialog pay = await(a, MakePaymentDialog.class);
        field(pay, R.id.amountInput).setText("1250");
        field(pay, R.id.cvvBox).setText("123");
        click(pay, R.id.proceed);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals("12.50", started.intent.getStringExtra("amount"));
        SecureCodeActivity sc = Robolectric.buildActivity(SecureCodeActivity.class, started.intent).setup().get();
        WebView web = (WebView) sc.findViewById(R.id.secureCodeWebView);
        until(() -> shadowOf(web).getJavascriptInterface("Nix") != null);
        ((JSAuth3DsObject) shadowOf(web).getJavascriptInterface("Nix")).onResult(server.lastSecureCode());
        until(sc::isFinishing);
        assertEquals(2, shadowOf(sc).getResultCode());
        shadowOf(a).receiveResult(started.intent, 2, shadowOf(sc).getResultIntent());
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_PAYMENT_SUCCESS, shadowOf(a).getResultCode());
    }

    /** A first run registers the device and opens the (empty) wallet's add-card dialog. */
    private LibLiteActivity registered() {
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        register(a, "27821234567");
        return a;
    }

    @Test
    public void unknownCodeAndRefusedKeyEndTheFlow() {
        LibLiteActivity a = start(LibLiteActivity.class, "999");
        register(a, "27821234567");
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_INVALID_CODE, shadowOf(a).getResultCode());
        Intent noKey = new Intent(a, LibLiteActivity.class).putExtra("IN_API_KEY", "").putExtra("IN_CODE", "1234567890");
        a = Robolectric.buildActivity(LibLiteActivity.class, noKey).setup().get();
        until(a::isFinishing);
        assertEquals(LibLiteActivity.LIBLITE_ERROR, shadowOf(a).getResultCode());
        assertEquals(6, shadowOf(a).getResultIntent().getIntExtra(LibLiteActivity.OUT_ERROR_CODE, 0));
        assertEquals(26, shadowOf(a).getResultIntent().getIntExtra(LibLiteActivity.OUT_LOCATION, 0));
    }

    @Test
    public void walletOffersRetryWhileThePlatformIsUnreachable() {
        server.stop();
        LibLiteWalletActivity w = start(LibLiteWalletActivity.class, null);
        click(await(w, RetryDialog.class), R.id.retry);
        until(w::isFinishing);
        assertEquals(2, shadowOf(w).getResultIntent().getIntExtra(LibLiteActivity.OUT_ERROR_CODE, 0));
        assertEquals(23, shadowOf(w).getResultIntent().getIntExtra(LibLiteActivity.OUT_LOCATION, 0));
    }

    @Test
    public void relinkMovesACardToTheNewNumber() {
        addCard(registered(), "4111111111111111", "123");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        LibLiteActivity a = start(LibLiteActivity.class, "1234567890");
        register(a, "27831234567");
        AddCardDialog add = await(a, AddCardDialog.class);
        field(add, R.id.cardNumber).setText("4111111111111111");
        field(add, R.id.exp_date).setText("1299");
        field(add, R.id.cardHolderName).setText("T Tester");
        click(add, R.id.proceed);
        MsisdnRelinkDialog relink = await(a, MsisdnRelinkDialog.class);
        EditText number = field(relink, R.id.msisdn);
        until(() -> number.length() > 0);
        number.setText("27841234567");
        click(relink, R.id.proceed);
        until(() -> number.getError() != null);
        assertEquals(a.getString(R.string.err_msisdn_relink_fail), number.getError().toString());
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
        field(add, R.id.cardNumber).setText("6011000990139424");
        field(add, R.id.cardHolderName).setText("T Tester");
        field(add, R.id.dateOfBirth).setText("05031990");
        assertEquals("05/03/1990", field(add, R.id.dateOfBirth).getText().toString());
        click(add, R.id.proceed);
        until(() -> add.getView().findViewById(R.id.cardAccountLayout).getVisibility() == android.view.View.VISIBLE);
        addCard(a, "6011000990139424", null);
        a = start(LibLiteActivity.class, "1234567890");
        MakePaymentDialog pay = await(a, MakePaymentDialog.class);
        click(pay, R.id.unlockCard);
        CardValidateDobDialog dob = await(a, CardValidateDobDialog.class);
        field(dob, R.id.dateOfBirth).setText("06031990");
        click(dob, R.id.proceed);
        click(await(a, MessageDialog.class), R.id.proceed);
        pay = await(a, MakePaymentDialog.class);
        click(pay, R.id.unlockCard);
        dob = await(a, CardValidateDobDialog.class);
        field(dob, R.id.dateOfBirth).setText("05031990");
        click(dob, R.id.proceed);
        await(a, MakePaymentDialog.class);
        pay = await(start(LibLiteActivity.class, "1234567890"), MakePaymentDialog.class);
        assertEquals(android.view.View.GONE, pay.getView().findViewById(R.id.unlockCard).getVisibility());
    }
}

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
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.OtpDialog;
import com.dravalor.liblite.dialog.RegisterDialog;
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
}

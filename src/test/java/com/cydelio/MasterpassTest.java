/*
 * Follows one checkout from the JavaScript call to the event JavaScript receives. The bridge
 * starts MasterPassActivity, which starts LibLiteActivity for a result with the pay code, key and
 * system extras. A success result then becomes a MasterPassAndroidCheckoutResult event before the
 * activity finishes.
 */
package com.cydelio;

import static com.cydelio.Js.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.facebook.react.bridge.WritableNativeMap;

import host.exp.exponent.masterpass.MasterPassActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasterpassTest {
    @Test
    public void checkoutStartsTheWalletAndSendsItsResultToJavaScript() throws Exception {
        // an installed app is signed; Robolectric's package has no signatures
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("3082")};
        // The activity is set up so that the React context and bridge exist before the call.
        Robolectric.buildActivity(MainActivity.class).setup();
        call("MasterpassApiBridge", "checkoutWithCode", "PAY123", "key-1", true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MasterPassActivity.class.getName(), started.getComponent().getClassName());

        // The checkout activity is built from the very intent the bridge started, so it sees the
        // bridge's extras.
        MasterPassActivity checkout = Robolectric.buildActivity(MasterPassActivity.class, started).setup().get();
        Intent wallet = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(LibLiteActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("PAY123", wallet.getStringExtra("IN_CODE"));
        assertEquals("key-1", wallet.getStringExtra("IN_API_KEY"));
        assertEquals("TEST", wallet.getStringExtra("IN_SYSTEM"));
        // Only the length of the hash extra is checked.
        assertEquals(11, wallet.getStringExtra("HASH").length());

        shadowOf(checkout).receiveResult(wallet, LibLiteActivity.LIBLITE_PAYMENT_SUCCESS, new Intent().putExtra(LibLiteActivity.OUT_TX_REFERENCE, "TX-9"));
        // The first recorded JavaScript call, whose element 2 holds its arguments: the event name,
        // then the result map.
        Object[] event = (Object[]) Js.received().get(0)[2];
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("payCode", "PAY123");
        // Success arrives in JavaScript as resultCode 1, with the transaction reference from
        // OUT_TX_REFERENCE as resultRef.
        result.put("resultCode", 1);
        result.put("resultRef", "TX-9");
        assertArrayEquals(new Object[] {"MasterPassAndroidCheckoutResult", result}, new Object[] {event[0], ((WritableNativeMap) event[1]).toHashMap()});
        assertEquals(true, checkout.isFinishing());
    }
}

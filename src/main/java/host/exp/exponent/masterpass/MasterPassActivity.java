/*
 * Runs one LibLite checkout and reports its outcome to React Native. onCreate reads the code, API
 * key and test flag from the "masterpass" preferences written by MasterpassApiBridge, adds a short
 * hash of the package name and signing certificate, and starts LibLiteActivity with request code
 * 10. The result comes back through onActivityResult to handleResult. handleResult maps LibLite's
 * result code to one of the RESULT_* values, sends it with the pay code and any transaction
 * reference as the event "MasterPassAndroidCheckoutResult", and closes the activity.
 */
package host.exp.exponent.masterpass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.dravalor.liblite.activity.LibLiteActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MasterPassActivity extends AppCompatActivity {

    public static final String TAG = "MasterPassActivity";
    /**
     * These are the values sent to JavaScript as resultCode; they differ from LibLite's own result
     * codes 1 to 5 that handleResult switches on.
     */
    private static final Integer RESULT_ERROR = 0;
    private static final Integer RESULT_SUCCESS = 1;
    private static final Integer RESULT_CANCELLED = -10;
    private static final Integer RESULT_FAILED = -20;
    private static final Integer RESULT_BACK_PRESSED = -30;
    /**
     * Kept in a field so that handleResult, which runs after the checkout, can echo the same code
     * back as payCode.
     */
    String code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences("masterpass", MODE_PRIVATE);
        // An empty default means no stored code, and then the IN_CODE extra is left out.
        code = prefs.getString("masterpassCode", "");
        // Defaults to true, so when no flag was ever stored the TEST system is chosen; the two
        // checks below always put exactly one IN_SYSTEM value.
        Boolean isTesting = prefs.getBoolean("isTesting", true);
        String apikey = prefs.getString("apiKey", "");
        Intent intent = new Intent(MasterPassActivity.this, LibLiteActivity.class);

        if (!code.equals("")) {
            intent.putExtra("IN_CODE", code);
        }

        if (!apikey.equals("")) {
            intent.putExtra("IN_API_KEY", apikey);
        }

        if (!isTesting) {
            intent.putExtra("IN_SYSTEM", "LIVE");
        }

        if (isTesting) {
            intent.putExtra("IN_SYSTEM", "TEST");
        }


        // Compute the hash from the package name and each signing certificate
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);


            // putExtra with the same key replaces the previous value, so when there are several
            // signatures only the last one's hash is sent.
            for (Signature signature : packageInfo.signatures) {
                String hash = computeHash(packageName,  signature.toCharsString());
                intent.putExtra("HASH", hash);

            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the checkout is still started, just without a HASH
            // extra.
            e.printStackTrace();
        }


        // The request code 10 must match the check in onActivityResult, or the result is never
        // handled.
        startActivityForResult(intent, 10);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            handleResult(resultCode, data);
        }
    }

    /**
     * LibLite 1 maps to RESULT_CANCELLED (-10), 2 to RESULT_FAILED (-20), 3 to RESULT_SUCCESS (1),
     * 5 to RESULT_BACK_PRESSED (-30), and 4 and every other code to RESULT_ERROR (0). Each branch
     * sends exactly one event and then finishes.
     */
    public void handleResult(int result, Intent data) {
        WritableMap params = Arguments.createMap();

        switch (result) {
            case 1:

                // LibLite location
                int location = data.getIntExtra("OUT_LOCATION", -1);

                // payCode is added only when a non-empty code was stored, so JavaScript must
                // handle its absence.
                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }
                params.putInt("resultCode", RESULT_CANCELLED);

                //SEND RESULT TO RN
                sendResult(params);

                finish();
                break;

            case 2:
                String dravalorTxReference = data.getStringExtra("OUT_TX_REFERENCE");

                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }

                params.putInt("resultCode", RESULT_FAILED);

                // resultRef is set only for a non-empty transaction reference, in both the failed
                // and the successful branches.
                if (!(dravalorTxReference == null) && !dravalorTxReference.equals("")) {
                    params.putString("resultRef", dravalorTxReference);

                }//SEND RESULT TO RN
                sendResult(params);


                finish();
                break;
            case 3:
                String dravalorReference = data.getStringExtra("OUT_TX_REFERENCE");

                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }

                params.putInt("resultCode", RESULT_SUCCESS);

                if (!(dravalorReference == null) && !dravalorReference.equals("")) {
                    params.putString("resultRef", dravalorReference);

                }//SEND RESULT TO RN
                sendResult(params);


                finish();
                break;
            case 4:
                // Error.
                int err_code = data.getIntExtra("OUT_ERROR_CODE", -1);

                // LibLite location
                location = data.getIntExtra("OUT_LOCATION", -1);

                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }

                params.putInt("resultCode", RESULT_ERROR);

                //SEND RESULT TO RN
                sendResult(params);

                finish();
                break;

            case 5:
                // Back pressed.
                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }

                params.putInt("resultCode", RESULT_BACK_PRESSED);

                //SEND RESULT TO RN
                sendResult(params);

                finish();
                break;
            // Codes LibLite does not list, such as the platform's Activity.RESULT_CANCELED (0) or
            // RESULT_OK (-1), end here and are reported as RESULT_ERROR.
            default:
                if (!(code == null) && !code.equals("")) {
                    params.putString("payCode", code);

                }

                params.putInt("resultCode", RESULT_ERROR);

                //SEND RESULT TO RN
                sendResult(params);

                finish();
                break;
        }

    }


    /**
     * Joins the package name and signature with a single space, takes the SHA-256 digest, keeps
     * its first 9 bytes and Base64-encodes them. 9 bytes give exactly 12 characters with no
     * padding, and these are then cut to 11.
     */
    private static String computeHash(String packageName, String signature) {
        String pkgsig = packageName + " " + signature;
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(pkgsig.getBytes(StandardCharsets.UTF_8));

            byte[] hash = digest.digest();
            byte[] hashBytes = Arrays.copyOfRange(hash, 0, 9);
            result = Base64.encodeToString(hashBytes, Base64.NO_PADDING | Base64.NO_WRAP);
            result = result.substring(0, 11);

            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, result));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return result;
    }

    /**
     * The event name must match the name the JavaScript side listens for; a null map sends
     * nothing.
     */
    public void sendResult(WritableMap params) {
        if (params != null) {
            MasterpassApiBridge.sendEvent("MasterPassAndroidCheckoutResult", params);
        }
    }

}

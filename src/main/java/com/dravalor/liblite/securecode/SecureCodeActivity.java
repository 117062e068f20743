/*
 * Runs a card check in a WebView: it reads a SecureCodeInfo from the launching intent, shows a
 * loading dialog and asks apiClient for a check URL for that card, codeResponse's code and the
 * optional amount extra. The three public static fields must be set before the activity starts,
 * because onCreate reads them without checks. An unsupported card ends the activity with a failure
 * result. Otherwise a JavaScript object named "Nix" is registered and the reply's payload is
 * posted to the reply's URL. The page answers through AuthCallback, which returns the updated info
 * with result code 2.
 */
package com.dravalor.liblite.securecode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteLoading;
import com.dravalor.liblite.config.Environment;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.nix.api.ApiClient;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSecureCodeURLResponse;

import java.net.URLEncoder;

/**
 * An activity that shows and validates a user's 3D Secure
 */
public class SecureCodeActivity extends Activity {
    /**
     * Set by the caller before launch; only its code string is read, and it is sent with the URL
     * request.
     */
    public static MTCodeResponse codeResponse;
    /**
     * Used inside performRequest for the blocking URL request, so it must be non-null when
     * onCreate runs.
     */
    public static ApiClient apiClient;
    /**
     * Only its base URL is read, to build the TermUrl form field.
     */
    public static Environment environment;

    private WebView webView;
    /**
     * Read from the "responseBean" extra. Its secure code id is written twice, first from the URL
     * reply and then from the page callback, and this same object is returned on success.
     */
    private SecureCodeInfo secureCodeInfo;
    private LibLiteLoading loadingDialog;

    @Override
    public void onBackPressed() {
        // Back press ends the flow with result code 3 and LOC 31 and no ERR extra, unlike the
        // failure paths, which use result code 1.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOC", 31);
        setResult(3, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, because the request below calls getCardId on it.
        secureCodeInfo = (SecureCodeInfo) getIntent().getSerializableExtra("responseBean");

        // requestFeature has to come before setContentView; the window does not accept feature
        // requests once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.liblite_activity_secure_code);

        // Covers the hidden WebView until the form is posted; the failure paths dismiss it before
        // finishing.
        loadingDialog = new LibLiteLoading();
        loadingDialog.show(getFragmentManager(), null);

        webView = (WebView) findViewById(R.id.secureCodeWebView);

        // Enable debugging only if debuggable and running on KitKat (API 19) or above
        if (Build.VERSION.SDK_INT >= 19) {
            // Reads the debuggable flag of the running app, so page inspection is switched on only
            // in debuggable builds.
            int flags = SecureCodeActivity.this.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Make sure WebView is hidden
        webView.setVisibility(View.INVISIBLE);

        // JavaScript is needed both by the loaded page and for the "Nix" bridge registered later.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        // This overrides the true set two lines above, so wide viewport ends up off.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(true);

        // onPageFinished fires for every completed load, including each page of a redirect chain,
        // and every time it simply makes the view visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Make WebView visible
                webView.setVisibility(View.VISIBLE);
            }
        });

        // The blocking network call goes in performRequest; its outcome is delivered to onSuccess,
        // onApiError or onNetworkError.
        new ApiTask(new ApiTask.Callback() {
            public MTSecureCodeURLResponse requestSecureCodeUrl() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                // amount may be null, in which case getSecureCodeUrl leaves it out of the request.
                MTSecureCodeURLResponse secureCodeURLResponse = apiClient.getSecureCodeUrl(secureCodeInfo.getCardId(), codeResponse.getCodeInfo().getCode(), getIntent().getStringExtra("amount"));
                return secureCodeURLResponse;
            }

            public void handleSecureCodeUrl(MTSecureCodeURLResponse urlResponse) {
                // The id is stored even for an unsupported card, although that branch does not
                // hand the info back.
                secureCodeInfo.setSecureCodeId(urlResponse.getSecureCodeId());

                // If the card isn't supported, return failure
                if (!urlResponse.getCardSupported()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ERR", 7);
                    returnIntent.putExtra("LOC", 34);
                    setResult(1, returnIntent);
                    loadingDialog.dismiss();
                    finish();
                    return;
                }

                // The bridge calls this with the id the page reports, which replaces the one from
                // the URL reply. It echoes the caller's mustValidate extra (false if absent) and
                // the amount extra.
                final AuthCallback authCallback = new AuthCallback() {
                    @Override
                    public void onResult(String secureCodeId) {
                        secureCodeInfo.setSecureCodeId(secureCodeId);

                        // Return response to caller
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("responseBean", secureCodeInfo);
                        returnIntent.putExtra("mustValidate", getIntent().getBooleanExtra("mustValidate", false));
                        returnIntent.putExtra("amount", getIntent().getStringExtra("amount"));
                        setResult(2, returnIntent);
                        finish();
                    }
                };
                JSAuth3DsObject jsAuth3DsObject = new JSAuth3DsObject(authCallback);
                // Registered before postUrl so the page loaded by that post can reach the "Nix"
                // object.
                webView.addJavascriptInterface(jsAuth3DsObject, "Nix");

                try {
                    // Form encoding keeps reserved characters intact in the body, e.g. "a+b="
                    // becomes "a%2Bb%3D".
                    String pareqEncoded = URLEncoder.encode(urlResponse.getPayload(), "UTF-8");
                    String termUrlEncoded = URLEncoder.encode(environment.getBaseUrl() + "/secure_code.jsp", "UTF-8");

                    // The body is a url-encoded form with PaReq, TermUrl and an empty MD field.
                    // Plain getBytes is enough because the encoded values are ASCII only.
                    webView.postUrl(urlResponse.getUrl(), ("PaReq=" + pareqEncoded + "&TermUrl=" + termUrlEncoded + "&MD=").getBytes());

                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                return requestSecureCodeUrl();
            }

            @Override
            public void onSuccess(Object response) {
                // The cast holds because performRequest returns the getSecureCodeUrl reply.
                MTSecureCodeURLResponse urlResponse = (MTSecureCodeURLResponse) response;
                handleSecureCodeUrl(urlResponse);
            }

            @Override
            public void onApiError(Object e) {
                // An API error ends the flow with result code 1, ERR 1 and LOC 29.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ERR", 1);
                returnIntent.putExtra("LOC", 29);
                setResult(1, returnIntent);
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onNetworkError(Object e) {
                // A network error ends the flow with result code 1, ERR 2 and LOC 30.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ERR", 2);
                returnIntent.putExtra("LOC", 30);// Failed to get secure url.
                setResult(1, returnIntent);
                loadingDialog.dismiss();
                finish();
            }
        }).execute();
    }
}

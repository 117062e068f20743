/*
 * Opens the registration or forgot-password web page in a full-screen WebView, chosen by the
 * "link" extra. Loading progress drives the window progress bar, and page errors are shown as
 * toasts. Back closes the page and returns to login.
 */
package za.co.brivevik.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * WebHistoryScreenActivity
 */
public class WebHistoryScreenActivity extends BrivevikActivity {

	private Context mContext;
	
	/**
	 * onCreate
	 */
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// set context
		mContext = this;

		// notify user
		Toast.makeText(mContext, getResources().getString(R.string.progress_msg_loading), Toast.LENGTH_LONG).show();
		
		// create web view
		final WebView vWebview = new WebView(this);
		
		// request progress bar
		final Activity vActivity = this;
		// A window feature has to be requested before setContentView, which is why the WebView is
		// only set as content at the end of onCreate.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		// enable use of javascript
		vWebview.getSettings().setJavaScriptEnabled(true);

		// show loading progress
		vWebview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				vActivity.setProgress(progress * 1000);
			}
		});

		// catch html errors
		vWebview.setWebViewClient(new WebViewClient() {

			// Called by the WebView when a page fails to load. The platform's description is shown
			// after a fixed prefix.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				sendOmnitureError("Query", null, description);
				Toast.makeText(vActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});

		// check link
		String vLink = this.getIntent().getExtras().getString("link");

		// Any other link value loads nothing, leaving an empty WebView.
		if ("Register".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appregister");
		} else if ("Forgot".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appforgotpassword");
		}

		// set the view
		setContentView(vWebview);
	}

	/**
	 * onBackPressed
	 *
	 * Move back
	 */
	@Override
	public void onBackPressed() {	
		// notify user
		Toast.makeText(mContext, getResources().getString(R.string.progress_msg_loading), Toast.LENGTH_LONG).show();
		
		// get link
		String vLink = this.getIntent().getExtras().getString("link");
		
		// create intent
		Intent vIntent = null;

		// Both known links go back to login. For any other value vIntent stays null, so back only
		// closes this screen.
		if ("Register".equals(vLink)) {
			vIntent = new Intent(this, LoginActivity.class);
		} else if ("Forgot".equals(vLink)) {
			vIntent = new Intent(this, LoginActivity.class);
		}
		
		// close this screen
		finish();
        
		// start activity
		if (vIntent != null) {
			startActivity(vIntent);
		}
	}
}

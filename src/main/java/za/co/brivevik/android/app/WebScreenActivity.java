/*
 * Shows one of several web pages in a WebView, chosen by the "link" extra: registration, password
 * help, or a terms page. On back it reopens the screen that launched it. onCreate maps each link
 * to a path under the url_mobi base. onBackPressed maps the same link to a target activity and
 * copies back the extras that screen needs to restore its state. The two chains are kept in
 * parallel, so adding a link means adding it to both. "Contract" has a page but no back target, so
 * back from it only closes this screen.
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
 * WebScreenActivity
 */
public class WebScreenActivity extends BrivevikActivity {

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
		// A window feature has to be requested before setContentView, so the WebView becomes the
		// content view only at the end of onCreate.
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

		// Exact, case-sensitive matches. A link value not listed here loads no page.
		if ("Register".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appregister");
		} else if ("Forgot".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appforgotpassword");
		} else if ("Airtime".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/airtimetransfertermsappandconditions");
		} else if ("Contract".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandconditions");
		} else if ("Data".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/dataappbundletransfertermsandcondition");
		} else if ("Puk".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/pinandpukapptermsandcondition");
		} else if ("Brivevik".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/vodacomapptermsandconditions");
		} else if ("BrivevikHome".equals(vLink)) {
			// BrivevikHome and Main load the same page as Brivevik, but back goes to HomeActivity,
			// not login.
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/vodacomapptermsandconditions");
		} else if ("Main".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/vodacomapptermsandconditions");
		} else if ("ManageOnceOff".equals(vLink)) {
			// ManageOnceOff shares the page used for Contract.
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandconditions");
		} else if ("ManageMonthly".equals(vLink)) {
			// ManageMonthly, both Purchase links and both Bundles links all load this one shared
			// path.
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandcondition");
		} else if ("PurchaseOnceOff".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandcondition");
		} else if ("PurchaseMonthly".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandcondition");
		} else if ("BuyBundles".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandcondition");
		} else if ("ManageBundles".equals(vLink)) {
			vWebview.loadUrl(getResources().getString(R.string.url_mobi) + "/mobile/app/appcontracttermsandcondition");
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

		// Register, Forgot and Brivevik return to login, and BrivevikHome and Main return to home,
		// all without extras.
		if ("Register".equals(vLink)) {
			vIntent = new Intent(this, LoginActivity.class);
		} else if ("Forgot".equals(vLink)) {
			vIntent = new Intent(this, LoginActivity.class);
		} else if ("BrivevikHome".equals(vLink)) {
			vIntent = new Intent(this, HomeActivity.class);
		} else if ("Brivevik".equals(vLink)) {
			vIntent = new Intent(this, LoginActivity.class);
		} else if ("Main".equals(vLink)) {
			vIntent = new Intent(this, HomeActivity.class);			
		} else if ("Airtime".equals(vLink)) {
			// Example: if the transfer screen opened this page with parentHeader set to its own
			// title, that title comes back as header, so the screen shows the same heading again.
			vIntent = new Intent(this, TransferAirtimeActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
		} else if ("Data".equals(vLink)) {
			vIntent = new Intent(this, TransferDataBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
		} else if ("Puk".equals(vLink)) {
			// Unlike the other screens, the header extra itself is returned unchanged rather than
			// parentHeader.
			vIntent = new Intent(this, PinAndPukActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("header")); // pass header 1 variable back
		} else if ("ManageOnceOff".equals(vLink)) {
			// The bundle screens sit two levels deep, so both headings move up one level:
			// parentHeader becomes header and parentParentHeader becomes parentHeader.
			vIntent = new Intent(this, ManageOnceOffDataBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
		} else if ("ManageMonthly".equals(vLink)) {
			vIntent = new Intent(this, ManageMonthlyDataBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
		} else if ("PurchaseOnceOff".equals(vLink)) {
			vIntent = new Intent(this, PurchaseOnceOffDataBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
		} else if ("PurchaseMonthly".equals(vLink)) {
			vIntent = new Intent(this, PurchaseMonthlyDataBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
		} else if ("BuyBundles".equals(vLink)) {
			// The bundle purchase screen also gets back its selections, as strings, and its DTOs,
			// as Serializable extras, so it can rebuild its state. A key absent from this intent
			// is passed on as null.
			vIntent = new Intent(this, BuyBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
			vIntent.putExtra("mNumberSelected", this.getIntent().getExtras().getString("mNumberSelected"));
	        vIntent.putExtra("mBundleSelected", this.getIntent().getExtras().getString("mBundleSelected"));
	        vIntent.putExtra("mSubType", this.getIntent().getExtras().getString("mSubType"));
	        vIntent.putExtra("mServiceSelected", this.getIntent().getExtras().getString("mServiceSelected"));
	        vIntent.putExtra("mOnceOffDataSelected", this.getIntent().getExtras().getString("mOnceOffDataSelected"));
	        vIntent.putExtra("bundleDTO", this.getIntent().getExtras().getSerializable("bundleDTO"));
	        vIntent.putExtra("subTypeDTO", this.getIntent().getExtras().getSerializable("subTypeDTO"));
        	vIntent.putExtra("serviceDTO", this.getIntent().getExtras().getSerializable("serviceDTO"));
	        vIntent.putExtra("onceOffDTO", this.getIntent().getExtras().getSerializable("onceOffDTO"));	
		} else if ("ManageBundles".equals(vLink)) {
			// Same restore as BuyBundles, without the subtype and once-off entries.
			vIntent = new Intent(this, ManageBundlesActivity.class);
			vIntent.putExtra("header", this.getIntent().getExtras().getString("parentHeader")); // pass header 2 variable back
			vIntent.putExtra("parentHeader", this.getIntent().getExtras().getString("parentParentHeader")); // pass header 1 variable back
			vIntent.putExtra("mNumberSelected", this.getIntent().getExtras().getString("mNumberSelected"));
	        vIntent.putExtra("mBundleSelected", this.getIntent().getExtras().getString("mBundleSelected"));
	        vIntent.putExtra("mServiceSelected", this.getIntent().getExtras().getString("mServiceSelected"));
			vIntent.putExtra("bundleDTO", this.getIntent().getExtras().getSerializable("bundleDTO"));
        	vIntent.putExtra("serviceDTO", this.getIntent().getExtras().getSerializable("serviceDTO"));
		}
		
		// close this screen
		finish();
        
		// start activity
		if (vIntent != null) {
			// finish has already run, so this page is gone from the back stack. When no link
			// matched, back just closes it.
			startActivity(vIntent);
		}
	}
}

/*
 * Shows a web page inside this activity, taking its address and an "external" flag from the
 * launching intent. For pages that are not external, the session token, stored number, platform
 * tag and device serial are appended as query parameters, and a progress dialog is shown; external
 * pages get a loading toast instead. When a page finishes, the client closes the dialog and clears
 * the cache. The back key steps back through the web history before it closes the activity.
 */
package za.co.brivevik.android.app.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;

public class WebViewActivity extends BrivevikActivity {
	private WebView mWebview = null;
	private String mUrl;
	private ProgressBar mProgBusy;
	private boolean mExternalWebPage = false;
	
	/**
	 * Initial call of the activity
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mUrl = getIntent().getStringExtra("url");
		mExternalWebPage = getIntent().getBooleanExtra("external", false);
		
		setContentView(R.layout.web_view_page);
		
		mProgBusy = (ProgressBar)findViewById(R.id.progressBar1);
		mProgBusy.setVisibility(View.GONE);
		
		setUpToolbar(getWindow().getDecorView());
		setUpHeader(getWindow().getDecorView(),
					getString(R.string.app_name),
					false);
		setHeaderBottomVisible(false);
		
		if(mWebview == null) {
			mWebview = (WebView)findViewById(R.id.webview_id);
		}
		
		//If is a external web page, no loading dialog
		if (mExternalWebPage) {
			Toast.makeText(mContext, getString(R.string.progress_msg_loading), Toast.LENGTH_LONG).show();
		} else {
			mProgBusy.setVisibility(View.GONE);
			// This dialog stays up until onPageFinished calls stopProgressDialog.
			showProgressDialog(getString(R.string.progress_msg_loading), getString(R.string.app_name));
		}
		
		mWebview.getSettings().setJavaScriptEnabled(true);
		// With no caching and the app cache disabled, each load is fetched from the network.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		mWebview.getSettings().setAppCacheEnabled(false);
		
		mWebview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int percent) {
			}
		});
		
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        }
			
			@Override
		    public void onPageFinished(WebView pView, String pUrl) {
		    	mProgBusy.setVisibility(View.GONE);
		    	stopProgressDialog();
			    super.onPageFinished(pView, pUrl);
			    // The cache is emptied after every finished page, so no copies are kept between
			    // loads.
			    pView.clearCache(true);
		    }
		});
		
		String vUrl = mUrl;
		
		//If is not an external web page, add authentication
		if (!mExternalWebPage) {
			// Parameters start with '?', which assumes mUrl has no query string yet; for example,
			// "page" becomes "page?...&os=AND&deviceSerial=...".
			vUrl += "?vodacomauth_token=" + MyBrivevikApplication.getInstance().getToken();
	    	vUrl += "&msisdn=" + MyBrivevikApplication.getInstance().getStoredMsisdn();
	    	vUrl += "&os=AND";
	    	vUrl += "&deviceSerial=" + MyBrivevikApplication.getInstance().getDeviceSerial();
		}
		
		mWebview.loadUrl(vUrl);
		
		//Apply the Vodafone font
		applyVodafoneFont(getWindow().getDecorView());
	}
	
	/**
	 * Left empty, so this activity does nothing when the number is clicked.
	 */
	@Override
	protected void numberClicked(boolean isRefresh) {
		
	}

	/**
	 * On resume
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The toolbar is set up on every resume, as well as once in onCreate.
		setUpToolbar(getWindow().getDecorView());
	}
	
	@Override       
    public void onBackPressed() {       
        // Back goes through the page history first, and only finishes the activity when there is
        // no earlier page.
        if(mWebview.canGoBack()) {
        	mWebview.goBack();
        } else {
        	finish();
        }
    }
}

/*
 * Fetches a list of apps in the background and shows each one as a button that opens the app if it
 * is installed, or else its store listing. onCreate sets up the window, shows a progress dialog
 * and starts VodafoneAppsTask. Its doInBackground turns any DAO exception into a null result.
 * onPostExecute then either builds the buttons through populateData or shows an error dialog whose
 * OK button returns home. Window features are requested before setContentView, which is the order
 * Android requires.
 */
package za.co.brivevik.android.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.SelectButton;
import za.co.brivevik.android.app.dao.VoucherCloudDAO;
import za.co.brivevik.android.app.dto.vouchercloud.VodafoneAppsBean;
import za.co.brivevik.android.app.dto.vouchercloud.VodafoneAppsOutDTO;

public class VodafoneAppsActivity extends BrivevikActivity {
	private String PAGE_NAME = "MyBrivevikVodafoneApps";
	
	/**
	 * Initial call of the activity
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		      
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.vodafone_apps);
		
		//If the page is loaded, track it in Omniture 
		trackPageFullyCompleted(mContext, "Vodafone Apps", "Query", null, "Vodafone Apps (query)");
		
		setUpHeader(getWindow().getDecorView(),
					getString(R.string.vodafone_apps),
					false);
		setUpToolbar(getWindow().getDecorView());
		
		//Display progress dialog
        showProgressDialog(getString(R.string.loading), getString(R.string.vodafone_apps));
        
        //Start DTO call
		new VodafoneAppsTask().execute();
	}
	
	/**
	 * Overrides the base-class hook with no action on this screen.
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

		setUpToolbar(getWindow().getDecorView());
	}
	
	/**
	 * Clears the container before adding buttons, so a repeated call replaces the list instead of
	 * appending to it. A null app array leaves the container untouched, but the font is still
	 * applied.
	 */
	private void populateData(VodafoneAppsOutDTO pVodafoneAppsOutDTO) {
		if (pVodafoneAppsOutDTO.getApps() != null) {
			//Create a linear layout and loop through the results adding the controls
			LinearLayout vLinearLayoutContainer = (LinearLayout)findViewById(R.id.vodafone_apps_scroll_container);
			vLinearLayoutContainer.removeAllViews();
			
			for (int i = 0; i < pVodafoneAppsOutDTO.getApps().length; i++) {
				// Declared final so each anonymous click listener captures its own bean rather
				// than the loop variable.
				final VodafoneAppsBean vVodafoneAppsBean = pVodafoneAppsOutDTO.getApps()[i];

				SelectButton btn = new SelectButton(mContext);
				btn.setTitle(vVodafoneAppsBean.getAppName());
				btn.setMyOnclickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//If the app is installed, launch it, otherwise open the Play Store
						if (isPackageExisted(vVodafoneAppsBean.getAppId())) {
							Intent vLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(vVodafoneAppsBean.getAppId());
							
							if (vLaunchIntent != null) {
								mContext.startActivity(vLaunchIntent);
							} else {
								launchPlayStore(vVodafoneAppsBean);
							}
						} else {
							launchPlayStore(vVodafoneAppsBean);
						}
					}
					
					/**
					 * Launch Play Store, falling back to the redirect url
					 * 
					 * @param vVodafoneAppsBean
					 */
					private void launchPlayStore(final VodafoneAppsBean vVodafoneAppsBean) {
						String appPackageName = vVodafoneAppsBean.getAppId();
						
					    try {
					        // If no activity handles the market scheme, ActivityNotFoundException
					        // is caught and the bean's redirect URL is opened in its place.
					        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					    } catch (ActivityNotFoundException anfe) {
					        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vVodafoneAppsBean.getAppRedirectUrl())));
					    }
					}
				});
				
				vLinearLayoutContainer.addView(btn);
			}
		}
		
		//Apply the Vodafone font
		applyVodafoneFont(getWindow().getDecorView());
	}
	
	/**
	 * Method to check if app is already installed on device
	 * 
	 * @param targetPackage - The package id to search for
	 * 
	 */
	public boolean isPackageExisted(String targetPackage){
	    // Scans every installed application with flags 0, so no extra metadata is loaded. It stops
	    // at the first exact package-name match and returns false for an unknown or null id.
	    PackageManager pm = mContext.getPackageManager();
	 
	    boolean vIsPackageExisted = false;
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    
	    for (ApplicationInfo packageInfo : packages) {
	        if (packageInfo.packageName.equals(targetPackage)) {
	        	vIsPackageExisted = true;
	        	break;
	        }
	    }
	    
	    return vIsPackageExisted;
	}

	private class VodafoneAppsTask extends AsyncTask<String, String, VodafoneAppsOutDTO> {

		@Override
		protected VodafoneAppsOutDTO doInBackground(String... uri) {
			
			// Stays null when the DAO throws, because the catch below is empty; onPostExecute
			// treats null as an unknown error.
			VodafoneAppsOutDTO vVodafoneAppsOutDTO = null;

			try {
				VoucherCloudDAO vVoucherCloudDAO = new VoucherCloudDAO();
				vVodafoneAppsOutDTO = vVoucherCloudDAO.getVodafonApps(mContext);
			} catch (Exception e) {
			} 	

			return vVodafoneAppsOutDTO;
		}

		/**
		 * On task complete
		 */
		protected void onPostExecute(VodafoneAppsOutDTO pVodafoneAppsOutDTO) {

			//If the activity is finishing, do not continue
			//Otherwise if the screen rotated and a call back was received there would be a force close
			if (isFinishing()) {
				return;
			}

			// Three outcomes: a successful DTO is rendered; an unsuccessful DTO shows its own
			// message; a null result shows the generic unknown-error string.
			if (pVodafoneAppsOutDTO != null && pVodafoneAppsOutDTO.isSuccessfull()) {
				//Populate data
				populateData(pVodafoneAppsOutDTO);

				//Remove dialog if it is visible
				stopProgressDialog();

				
			} else if (pVodafoneAppsOutDTO != null) {
				try {
					
	            	// Any exception raised while reporting, closing the progress dialog or showing
	            	// the message is discarded by the surrounding catch.
	            	sendOmnitureError("Transaction", null, pVodafoneAppsOutDTO.getMessages().getMessage(), null, "Vodafone Apps (query)");
	            	
	            	stopProgressDialog();
					// Pressing OK closes the dialog and leaves this screen through goHome, so a
					// failed load never stays on an empty list.
					showMessageDialog(pVodafoneAppsOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();

							//Go home
							goHome();

						}
					});
				} catch (Exception e1) {}
			} else {
				try {
					
	            	sendOmnitureError("Transaction", null, getString(R.string.err_unknown), null, "Vodafone Apps (query)");
	            	
	            	stopProgressDialog();
					showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();

							//Go home
							goHome();

						}
					});
					
				} catch (Exception e1) {}
			}
		}
	}
}

/*
 * Builds the MMS balances screen in code from the account balances carried in the launching
 * intent. onCreate reads the serialized AccountBalancesOutDTO and handles each MMS balance group
 * in turn: a red title row, then for each bundle a "remaining of available" line, a progress bar
 * and detail rows built by addRow. Contract subscribers also get month and expiry rows and three
 * bold totals rows from addRowHeader. Bar sizes depend on the display density, which is read once
 * into mScreenType. Back finishes this screen and reopens the messaging balances menu with the
 * header extras shifted up one level.
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.MmsBalancesBean;
import za.co.brivevik.android.app.dto.accountbalances.MmsBalancesOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;
import za.co.brivevik.android.app.ui.UsageProgressBar;

public class ViewMmsMessagingBalancesActivity extends ViewBalancesMenuActivity {
	
	/**
	 * Display density in dpi, read in onCreate before any rows are built, because bar sizes depend
	 * on it.
	 */
	private int mScreenType;
	private AccountBalancesOutDTO mAccountBalancesOutDTO;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_account_balances);
		
		// The launching intent must carry extras; the header string becomes the screen title.
		String menuName =  getIntent().getExtras().getString("header");
		TextView headingText = (TextView) findViewById(R.id.view_acc_bal_heading);
    	headingText.setText(menuName);
    	updatePageNavigation("my balances:view messaging balances:mms");
		sendOmniture("Query");
		
		// Screen density determination
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    mScreenType = dm.densityDpi;
		
		AccountBalancesOutDTO accountBalances = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");
			LinearLayout balancesLayout = (LinearLayout)findViewById(R.id.account_balances_list);
			mAccountBalancesOutDTO = accountBalances;
		// Without a balances object or without an MMS array, only the "No bundle information
		// available" text is shown.
		if(mAccountBalancesOutDTO!= null && mAccountBalancesOutDTO.getMmsBalancesOutDTO()!=null){
			//Logged In user
			VSPUser user = BrivevikApplication.getInstance().getVspUser();
			// All groups stack in this one vertical layout, which is added to the list only after
			// the loop ends.
			LinearLayout tl = new LinearLayout(this);
			tl.setOrientation(LinearLayout.VERTICAL);
			for(int i = 0; i < accountBalances.getMmsBalancesOutDTO().length; i++) {
				MmsBalancesOutDTO messageBalances = accountBalances.getMmsBalancesOutDTO()[i];
	
				TableRow messageRow = new TableRow(this);
	    		TextView menuModelLabel = new TextView(this);
	    		menuModelLabel.setText(messageBalances.getServiceTypeString());
	    		menuModelLabel.setTextColor(Color.rgb(189,1,0));
	    		menuModelLabel.setPadding(0, 0, 0, 7);
	    		messageRow.addView(menuModelLabel);
	    		tl.addView(messageRow);
	    		// Low-density screens get a 15 px bar with a 15 px bottom margin, and every other
	    		// density gets 45 px and 30 px; one params object is shared by all bars in this
	    		// group.
	    		LinearLayout.LayoutParams progBarParams = null;
	    		//Screen resolvings
				if (mScreenType == DisplayMetrics.DENSITY_LOW) {
					progBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 15);
					progBarParams.setMargins(0, 0, 0, 15);
				} else {
					progBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 45);
					progBarParams.setMargins(0, 0, 0, 30);
				}
				
				MmsBalancesBean[] mmsBalancesBean = messageBalances.getMmsBalancesBean();
				
				
	    		//Show balances
	    		for(int j=0; j<mmsBalancesBean.length; j++){
	    			// Label and value share these params with weight 1, so they split the row
	    			// width evenly while the value is right-aligned.
	    			LinearLayout.LayoutParams parLremaining = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					parLremaining.weight = 1;
					LinearLayout llLayout = new LinearLayout(this);
					llLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
					TextView txLabel = new TextView(this);
					txLabel.setText(getResources().getString(R.string.home_page_remaining_mms));
					txLabel.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
					txLabel.setTypeface(null, Typeface.BOLD);
					txLabel.setPadding(0, 0, 0, 7);
					txLabel.setLayoutParams(parLremaining);
					
					// Shows remaining over total, e.g. remaining "30" and available "100" give "30
					// of 100".
					TextView txValue = new TextView(this);
					txValue.setText(mmsBalancesBean[j].getRemaining()
							+ " of " + mmsBalancesBean[j].getAvailable());
					txValue.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
					txValue.setTypeface(null, Typeface.BOLD);
					txValue.setPadding(0, 0, 0, 0);
					txValue.setLayoutParams(parLremaining);
					txValue.setGravity(Gravity.RIGHT);
					llLayout.addView(txLabel);
					llLayout.addView(txValue);
					
					//Progress bar height depends on screen density
					final UsageProgressBar pb = new UsageProgressBar(this, null, R.drawable.green_progress_horizontal);
					// The minimum height follows the same density split as the layout params: 20
					// on low density, 50 otherwise.
					pb.setProgressDrawable(this.getResources().getDrawable(R.drawable.green_progress_horizontal));
					if (mScreenType == DisplayMetrics.DENSITY_LOW) {
						pb.setMinimumHeight(20);
					} else {
						pb.setMinimumHeight(50);
					}
					
					// The maximum is the available amount and the progress is the remaining
					// amount, so 30 of 100 fills 30%; both strings must parse as integers, or
					// parseInt throws NumberFormatException.
					pb.setMax(Integer.parseInt(mmsBalancesBean[j].getAvailable()));
					pb.setProgress(Integer.parseInt(mmsBalancesBean[j].getRemaining()));
					pb.setLayoutParams(progBarParams);
			
	    			tl.addView(llLayout);
	    			tl.addView(pb);
	    			
	    			// Month and Expires rows appear only when the subscriber type is exactly
	    			// "Contract"; bundle size, remaining and used always appear.
	    			if("Contract".equals(user.getSubscriberType())){
		    			addRow("Month:", mmsBalancesBean[j].getMonth(), tl);
		    		}
		    		
		    		addRow("Bundle size:", mmsBalancesBean[j].getAvailable(), tl);
		    		addRow("Remaining:", mmsBalancesBean[j].getRemaining(), tl);	
		    		addRow("Used:", mmsBalancesBean[j].getUsed(), tl);
		    		
		    		if("Contract".equals(user.getSubscriberType())){
		    			addRow("Expires:", mmsBalancesBean[j].getExpires(), tl);
		    		}	    			
	    		}
	    		
	    		// Totals come from the group DTO rather than from a bundle, so they are added
	    		// once, after all of the group's bundles.
	    		if("Contract".equals(user.getSubscriberType())){
	    			addRowHeader("Total bundle remaining:", messageBalances.getTotalBundleRemaining(), tl);
		    		addRowHeader("Out of bundle:", messageBalances.getOutOfBundle(), tl);	
		    		addRowHeader("Total bundle forfeited:", messageBalances.getTotalBundleForfeited(), tl);
	    		}
				
	    		// An empty label/value row acts as a spacer between groups.
	    		addRow("", "", tl);
			}
			balancesLayout.addView(tl);
		}else{
			TextView menuModelLabel = new TextView(this);
			menuModelLabel.setText("No bundle information available");
			menuModelLabel.setTextColor(Color.rgb(77,77,77));
			menuModelLabel.setPadding(0, 0, 0, 7);
			balancesLayout.addView(menuModelLabel);
		}
	}
	/**
	 * Appends a two-column row to tl; label and value share weight-1 params, so each takes half
	 * the width.
	 */
	private void addRow(String label, String value, LinearLayout tl) {
		LinearLayout rrr = new LinearLayout(this);
		rrr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams parl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		parl.weight = 1;
		TextView txLabel = new TextView(this);
			txLabel.setText(label);
			txLabel.setTextColor(Color.rgb(77,77,77));
			txLabel.setPadding(0, 0, 0, 7);
			txLabel.setLayoutParams(parl);
		TextView txValue = new TextView(this);
			txValue.setText(value);
			txValue.setTextColor(Color.rgb(77,77,77));
			txValue.setPadding(0, 0, 0, 7);
			txValue.setLayoutParams(parl);
		rrr.addView(txLabel);
		rrr.addView(txValue);
		tl.addView(rrr);
	}
	
	/**
	 * Appends a bold label followed directly by its value, both sized to their content without
	 * weights, so the trailing space keeps them apart; an empty value shows the
	 * progress_msg_unavailable string instead.
	 */
	private void addRowHeader(String label, String value, LinearLayout tl) {
		LinearLayout rrr = new LinearLayout(this);
			
		TextView txLabel = new TextView(this);
			txLabel.setText(label + " ");
			txLabel.setTextColor(Color.rgb(77,77,77));
			txLabel.setPadding(0, 0, 0, 7);
			txLabel.setTypeface(null, Typeface.BOLD);
			
		TextView txValue = new TextView(this);
			if(value.length() != 0){
				txValue.setText(value);		
			}else{
				txValue.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			txValue.setTextColor(Color.rgb(77,77,77));
			txValue.setPadding(0, 0, 0, 7);
			
			
		rrr.addView(txLabel);
		rrr.addView(txValue);
		tl.addView(rrr);
	}
	
	/**
	 * Rebuilds the messaging balances menu: its header is this screen's parentHeader and its
	 * parentHeader is parentParentHeader, while the airtime balance and account balances pass
	 * through unchanged.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(ViewMmsMessagingBalancesActivity.this, ViewMessagingBalancesMenuActivity.class);
    	
    	intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
    	intent.putExtra("parentHeader", getIntent().getExtras().getString("parentParentHeader"));
    	if(getIntent() != null && getIntent().getExtras()!=null){
    		intent.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));
    		intent.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
    	}
	    
    	startActivity(intent);
	}
}

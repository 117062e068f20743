/*
 * Shows the free-minute balance detail for one service package chosen on the minute balances menu.
 * onCreate reads the serialized account balances and the package name from the launching intent.
 * It keeps only the free-minute entries whose service type string equals that package name. For
 * each month of a kept entry it builds a caption row, a progress bar and label/value rows through
 * addRow, then closes the entry with a total row from addRowHeader. Back navigation rebuilds the
 * extras the menu screen reads, so that screen can redraw from the same balances.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.FreeMinuteBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.FreeMinutesBalancesBean;
import za.co.brivevik.android.app.ui.UsageProgressBar;

public class ViewMinuteBalancesActivity extends ViewBalancesMenuActivity {
    
    /**
     * Display density in dpi, read once in onCreate. Only DENSITY_LOW is told apart; it selects
     * the smaller progress bar sizes.
     */
    private int mScreenType;
    /**
     * Balances passed in the "accountBalances" extra. When this is null the screen shows only the
     * error dialog.
     */
    private AccountBalancesOutDTO mAccountBalancesOutDTO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_account_balances);
        final TextView vHeading = (TextView) findViewById(R.id.view_acc_bal_heading);
        String vHeaderName = getIntent().getExtras().getString("header");
        final String vParentMenuName = getIntent().getExtras().getString("parentHeader");
        vHeading.setText(vHeaderName);
        
        updatePageNavigation("my balances:view free minute balances");
        sendOmniture("Query");
        
        // The density decides the row sizing below; any value other than DENSITY_LOW takes the
        // larger sizes.
        DisplayMetrics vDisplayMetrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);
        mScreenType = vDisplayMetrics.densityDpi;
        
        mAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");
        // Nothing can be drawn without balances. The dialog's OK button opens the home screen
        // under the parent header, and onCreate returns before any rows are built.
        if(mAccountBalancesOutDTO==null){
        	sendOmnitureError("Query", null, "No minute balance information available");
		       AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewMinuteBalancesActivity.this);
		       alertDialog.setMessage("No minute balance information available")
		               .setNeutralButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface pDialogInterface, int pClicked) {
		        	   Intent vIntent = new Intent(ViewMinuteBalancesActivity.this, HomeActivity.class);
		                vIntent.putExtra("header", vParentMenuName);
		                ViewMinuteBalancesActivity.this.startActivity(vIntent);
		         }
		       }).show();
		       return;
		}
        // Name of the package picked on the menu screen; it is compared exactly against each
        // entry's service type string.
        String pPackageName =  getIntent().getExtras().getString("packageName");
        
        // One LayoutParams instance is shared by every progress bar built below. Its height is
        // fixed at 15 on low density screens and 45 otherwise, with a bottom margin of 15 in both
        // cases.
        LayoutParams vP = null;
        if(mScreenType == DisplayMetrics.DENSITY_LOW){
            vP = new LayoutParams(LayoutParams.MATCH_PARENT , 15);
            vP.setMargins(0, 0, 0, 15);
        } else {
            vP = new LayoutParams(LayoutParams.MATCH_PARENT , 45);
            vP.setMargins(0, 0, 0, 15);
        }
        
        //Loop through free minutes list
		for (int i = 0; i < mAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO().length; i++) {
			
		    FreeMinuteBalancesOutDTO vFreeMinuteBalancesOutDTO = mAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO()[i];
            // Entries whose service type differs from the package name are skipped. If several
            // entries match, each gets its own block, appended to the list in array order.
            if(pPackageName.equals(vFreeMinuteBalancesOutDTO.getServiceTypeString())){
            	
            	final LinearLayout vBalancesList = (LinearLayout) findViewById(R.id.account_balances_list);
            	
            	FreeMinutesBalancesBean[] vFreeMinutesBalancesBeans = vFreeMinuteBalancesOutDTO.getFreeMinutesBalancesBean();    
            	
            	// Column that receives, for each month, the caption row, the bar and the detail
            	// rows, followed by one total row. It is added to the screen list only once it is
            	// complete.
            	LinearLayout vLayout = new LinearLayout(this); //items go in here
            	vLayout.setOrientation(LinearLayout.VERTICAL);
            	
            	//Loop through months in each service  
            	for(int j = 0 ; j < vFreeMinutesBalancesBeans.length ; j++){
            		
            		FreeMinutesBalancesBean vFreeMinutesBalancesBean = vFreeMinutesBalancesBeans[j];
            		
            		//converting the "<minutes>m <seconds>s" text into seconds for the progress bar
                	int vAvailableInt =(Integer.parseInt(vFreeMinutesBalancesBean.getAvailable().substring(0, vFreeMinutesBalancesBean.getAvailable().indexOf("m")))*60) + (Integer.parseInt(vFreeMinutesBalancesBean.getAvailable().substring(vFreeMinutesBalancesBean.getAvailable().indexOf("m ") + 2, vFreeMinutesBalancesBean.getAvailable().length()-1))); 
                	// Remaining time is parsed the same way; for example "5m 0s" gives 300.
                	int vRemainingInt = (Integer.parseInt(vFreeMinutesBalancesBean.getRemaining().substring(0, vFreeMinutesBalancesBean.getRemaining().indexOf("m")))*60) + (Integer.parseInt(vFreeMinutesBalancesBean.getRemaining().substring(vFreeMinutesBalancesBean.getRemaining().indexOf("m ") + 2, vFreeMinutesBalancesBean.getRemaining().length()-1)));
                	
                	//Remaining minutes and bundle
            		LayoutParams vParams0 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            		// Weight 1 on this shared params object makes the caption and the bundle text
            		// split the row width equally.
            		vParams0.weight=1;
            		//minutes remaining layout
                	LinearLayout vPrefixPostfixDataLayout = new LinearLayout(this);
        		    vPrefixPostfixDataLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                	
            		TextView vRemaining = new TextView(this);
                    vRemaining.setText(this.getResources().getString(R.string.home_page_remaining_minutes));
                    vRemaining.setTextColor(this.getResources().getColor(R.color.brivevik_dark_gray));
                    vRemaining.setTypeface(null, Typeface.BOLD);
                    vRemaining.setPadding(0, 0, 0, 7);
                    vRemaining.setLayoutParams(vParams0);
                    
                    //minutes balance bundle
                    TextView vBundle = new TextView(this);
                    // Shows the raw strings rather than the parsed seconds, for example "5m 0s of
                    // 12m 30s".
                    vBundle.setText(vFreeMinutesBalancesBean.getRemaining()+" of "+vFreeMinutesBalancesBean.getAvailable());
                    vBundle.setTextColor(this.getResources().getColor(R.color.brivevik_dark_gray));
                    vBundle.setTypeface(null, Typeface.BOLD);
                    vBundle.setPadding(0, 0, 0, 0); 
                    vBundle.setLayoutParams(vParams0);
                    vBundle.setGravity(Gravity.RIGHT);

                    vPrefixPostfixDataLayout.addView(vRemaining);
                    vPrefixPostfixDataLayout.addView(vBundle);

                    UsageProgressBar vDataProgressBar = new UsageProgressBar(this,null,R.drawable.green_progress_horizontal);
                    vDataProgressBar.setProgressDrawable(this.getResources().getDrawable(
                                                  R.drawable.green_progress_horizontal));
                    // Minimum heights follow the same density split, but the shared layout params
                    // assigned below still fix the bar height at 15 or 45.
                    if(mScreenType == DisplayMetrics.DENSITY_LOW){
                        
                        vDataProgressBar.setMinimumHeight(20);
                    } else {
                        
                        vDataProgressBar.setMinimumHeight(50);
                    }
                    
                    // The maximum is the bundle size in seconds and the progress is the remaining
                    // seconds. With 300 of 750, the bar is filled to 40 percent.
                    vDataProgressBar.setMax(vAvailableInt);
                    vDataProgressBar.setProgress(vRemainingInt);
                    
                    vDataProgressBar.setLayoutParams(vP);

            		vLayout.addView(vPrefixPostfixDataLayout);
            		vLayout.addView(vDataProgressBar);
            		// The order of the addView calls sets the on-screen order: caption row, bar,
            		// month, bundle size and expiry. The final empty row acts as a spacer between
            		// months.
            		addRow("Month:", vFreeMinutesBalancesBean.getMonth(), vLayout);
            		addRow("Bundle size:", vFreeMinutesBalancesBean.getAvailable(), vLayout);
            		addRow("Expires:", vFreeMinutesBalancesBean.getExpires(), vLayout);
            		addRow("", "", vLayout);
                }
            	
            	// The total row comes after all months of this entry. An empty total is shown as
            	// the unavailable text instead.
            	addRowHeader("Total bundle remaining:", vFreeMinuteBalancesOutDTO.getTotalBundleRemaining(), vLayout);
            	vBalancesList.addView(vLayout);
            }
        }
	}
	
	/**
	 * Populates row elements dynamically
	 * 
	 * @param pLabel
	 * @param pValue
	 * @param vLayout
	 */
	private void addRow(String pLabel, String pValue, LinearLayout vLayout){
		
	    // LinearLayout's default orientation is horizontal, so label and value sit side by side.
	    // Each has weight 1 on one shared params object, so the value column starts at mid-width.
	    // Called with empty strings, this method leaves a blank spacer line.
	    LinearLayout vRowLayout = new LinearLayout(this);
	    vRowLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	    LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vParams.weight=1;
        
        TextView vTextViewMonthLabel = new TextView(this);
        vTextViewMonthLabel.setText(pLabel);
        vTextViewMonthLabel.setTextColor(Color.rgb(77, 77, 77));
        vTextViewMonthLabel.setPadding(0, 0, 0, 7);
        vTextViewMonthLabel.setLayoutParams(vParams);
        
        TextView vTextViewMonthData = new TextView(this);
        vTextViewMonthData.setText(pValue);
        vTextViewMonthData.setTextColor(Color.rgb(77, 77, 77));
        vTextViewMonthData.setPadding(0, 0, 0, 7); 
        vTextViewMonthData.setLayoutParams(vParams);
        vRowLayout.addView(vTextViewMonthLabel);
        vRowLayout.addView(vTextViewMonthData);     
        vLayout.addView(vRowLayout);
	}
	
	/**
	 * Populates row elements dynamically
	 * 
	 * @param pLabel
	 * @param pValue
	 * @param vLayout
	 */
	private void addRowHeader(String pLabel, String pValue, LinearLayout vLayout){
	    
	    // Unlike addRow, the children keep default wrap-content params. The value therefore
	    // follows straight after the bold label, and the trailing space added to the label
	    // separates the two.
	    LinearLayout vRowLayout = new LinearLayout(this);
        
        TextView vTextViewMonthLabel = new TextView(this);
        vTextViewMonthLabel.setText(pLabel+ " ");
        vTextViewMonthLabel.setTextColor(Color.rgb(77, 77, 77));
        vTextViewMonthLabel.setPadding(0, 0, 0, 7);
        vTextViewMonthLabel.setTypeface(null, Typeface.BOLD);
        
        TextView vTextViewMonthData = new TextView(this);
        // An empty value is replaced by the progress_msg_unavailable string.
        if(pValue.length() != 0){
            vTextViewMonthData.setText(pValue);
        } else {
            vTextViewMonthData.setText(this.getResources().getString(R.string.progress_msg_unavailable));
        }
        vTextViewMonthData.setTextColor(Color.rgb(77, 77, 77));
        vTextViewMonthData.setPadding(0, 0, 0, 7); 
        
        vRowLayout.addView(vTextViewMonthLabel);
        vRowLayout.addView(vTextViewMonthData);     
        vLayout.addView(vRowLayout);
    }
	
	@Override
	public void onBackPressed() {

		// finish runs first so this screen leaves the back stack; then the menu screen is started
		// afresh.
		finish();
		
		Intent vIntent = new Intent(this, ViewMinuteBalancesMenuActivity.class);
		// The headers shift up one level. This screen's parent header becomes the menu heading,
		// and the grandparent header becomes the menu's parent header, matching the extras the
		// menu's onCreate reads.
		vIntent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		vIntent.putExtra("parentHeader", getIntent().getExtras().getString("parentParentHeader"));
		if(getIntent()!=null && getIntent().getExtras()!=null){
    	    vIntent.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));
    	    // The balances are passed back so the menu can rebuild its package rows from the same
    	    // data.
    	    vIntent.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
		}
		startActivity(vIntent);
	}
}

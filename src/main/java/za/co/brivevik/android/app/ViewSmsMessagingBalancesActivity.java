/*
 * Builds the SMS balances screen from the AccountBalancesOutDTO passed in the "accountBalances"
 * extra. With no entries it shows a no-information message, and when the first entry's amount is
 * zero it shows only a limitless message. Otherwise, for each service type it adds a heading, then
 * for each bundle a remaining-of-available line, a progress bar and detail rows; contract users
 * also get month, expiry and total rows. The rows are built in code through addRow and
 * addRowHeader into one vertical layout, and back navigation reopens the messaging balances menu
 * with the headers shifted up one level.
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.SmsBalancesBean;
import za.co.brivevik.android.app.dto.accountbalances.SmsBalancesOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;
import za.co.brivevik.android.app.ui.UsageProgressBar;

public class ViewSmsMessagingBalancesActivity extends ViewBalancesMenuActivity {

	private int mScreenType;
	private AccountBalancesOutDTO mAccountBalancesOutDTO;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_account_balances);
		
		TextView vTextView = (TextView) findViewById(R.id.view_acc_bal_heading);
		vTextView.setText(getIntent().getExtras().getString("header"));
		
		updatePageNavigation("my balances:view messaging balances:sms");
		sendOmniture("Query");
		
		DisplayMetrics vDisplayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);
		// Only low density gets the smaller bar heights and margins below; medium and higher
		// densities all use the larger sizes.
		mScreenType = vDisplayMetrics.densityDpi;
		System.out.println("mScreenType: " +mScreenType);
		
		//Get the account balances from the intent
		mAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");

		LinearLayout vBalancesList = (LinearLayout)findViewById(R.id.account_balances_list);

		if(mAccountBalancesOutDTO != null && mAccountBalancesOutDTO.getSmsBalancesOutDTO() != null
				&& mAccountBalancesOutDTO.getSmsBalancesOutDTO().length > 0){

			// Only the first entry is checked: when its amount is zero the whole screen shows the
			// limitless message and the remaining entries are not drawn.
			if(mAccountBalancesOutDTO.getSmsBalancesOutDTO()[0].getAmountOfSMSBalanceBean() == 0){
				TextView vTextViewItem = new TextView(this);
				vTextViewItem.setText("You have limitless SMS");
				vTextViewItem.setTextColor(Color.rgb(77, 77, 77)); 
				vTextViewItem.setPadding(0, 0, 0, 7);
				vBalancesList.addView(vTextViewItem);
			}
			else {
				// The cached user is read without a fetch; it must be non-null, because its
				// subscriber type decides the contract-only rows.
				VSPUser vVspUser = BrivevikApplication.getInstance().getVspUser();
									
				//Create an empty local linear layout to hold the bundle balance info
				LinearLayout vLayout = new LinearLayout(this);

			
				for(int i=0; i<mAccountBalancesOutDTO.getSmsBalancesOutDTO().length; i++)
				{
					SmsBalancesOutDTO vSmsBalancesOutDTO = mAccountBalancesOutDTO.getSmsBalancesOutDTO()[i];
					TableRow vMenuHeading = new TableRow(this);
					TextView vMenuItem = new TextView(this);
					vMenuItem.setText(vSmsBalancesOutDTO.getServiceTypeString());
					vMenuItem.setTextColor(Color.rgb(189, 1, 0));
					vMenuItem.setPadding(0, 0, 0, 7);
					vMenuHeading.addView(vMenuItem);
					vLayout.addView(vMenuHeading);
					vLayout.setOrientation(LinearLayout.VERTICAL);
					
					
					SmsBalancesBean[] vSmsBalancesBeans = vSmsBalancesOutDTO.getSmsBalancesBean();
					
					// One params object is shared by all bars of this service type: 15 px high
					// with a 15 px bottom margin at low density, otherwise 45 and 30.
					LayoutParams vProgressBarParams;
					if (mScreenType == DisplayMetrics.DENSITY_LOW) { 
						vProgressBarParams = new LayoutParams(LayoutParams.FILL_PARENT,15);
						vProgressBarParams.setMargins(0, 0, 0, 15);
					}
					else {
						vProgressBarParams = new LayoutParams(LayoutParams.FILL_PARENT,45);
						vProgressBarParams.setMargins(0, 0, 0, 30);
					}

					for(int j=0; j<vSmsBalancesBeans.length; j++)
					{
						SmsBalancesBean vSmsBalancesBean = vSmsBalancesBeans[j];
						
						LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					    // The label and the value share this weight-1 params object, so each takes
					    // half the row's width.
					    params.weight = 1.0f;
					    
						LinearLayout vLinearLayout1 = new LinearLayout(this);
						vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
						TextView vRemainingText = new TextView(this);
						vRemainingText.setText(getResources().getString(R.string.home_page_remaining_sms));
						vRemainingText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
						vRemainingText.setTypeface(null, Typeface.BOLD);
						vRemainingText.setPadding(0, 0, 0, 7);
						vRemainingText.setLayoutParams(params);
						
						TextView vUsedText = new TextView(this);
						// Shows remaining before available, for example "40 of 100".
						vUsedText.setText(vSmsBalancesBeans[j].getRemaining() +" of " +vSmsBalancesBeans[j].getAvailable());
						vUsedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
						vUsedText.setTypeface(null, Typeface.BOLD);
						vUsedText.setPadding(0, 0, 0, 0);
						vUsedText.setLayoutParams(params);
						vUsedText.setGravity(Gravity.RIGHT);
						
						vLinearLayout1.addView(vRemainingText);
						vLinearLayout1.addView(vUsedText);
						
						//Build progress bar
						//Create a progress bar to display current usage
						UsageProgressBar vProgressBar = new UsageProgressBar(this, null, R.drawable.green_progress_horizontal);
						vProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.green_progress_horizontal));
						if (mScreenType == DisplayMetrics.DENSITY_LOW) { 
							vProgressBar.setMinimumHeight(20);
						}
						else {
							vProgressBar.setMinimumHeight(50);
						}
						
						// Both values are parsed as integers, so non-numeric text throws
						// NumberFormatException; with available "100" and remaining "40" the bar
						// is 40 percent full.
						vProgressBar.setMax(Integer.parseInt(vSmsBalancesBeans[j].getAvailable()));
						vProgressBar.setProgress(Integer.parseInt(vSmsBalancesBeans[j].getRemaining()));
						vProgressBar.setLayoutParams(vProgressBarParams);
						
						vLayout.addView(vLinearLayout1);
						vLayout.addView(vProgressBar);
						
						if("Contract".equals(vVspUser.getSubscriberType())){
							addRow("Month:", vSmsBalancesBean.getMonth(), vLayout);
						}
						addRow("Bundle size:", vSmsBalancesBean.getAvailable(), vLayout);
						if("Contract".equals(vVspUser.getSubscriberType())){
							addRow("Expires:", vSmsBalancesBean.getExpires(), vLayout);
						}
						
						// A blank row that acts as a spacer between bundles.
						addRow("", "", vLayout);
					}
					
					// Contract users get per-service-type totals after all of that type's bundles.
					if("Contract".equals(vVspUser.getSubscriberType())){
						addRowHeader("Total bundle remaining:", vSmsBalancesOutDTO.getTotalBundleRemaining(), vLayout);
						addRowHeader("Out of bundle:", vSmsBalancesOutDTO.getOutOfBundle(), vLayout);
						addRowHeader("Total bundle forfeited:", vSmsBalancesOutDTO.getTotalBundleForfeited(), vLayout);
					}
				}
				
				vBalancesList.addView(vLayout);
			}
		}
		else {
			TextView vTextViewItem = new TextView(this);
			vTextViewItem.setText("No bundle information available");
			vTextViewItem.setTextColor(Color.rgb(77, 77, 77)); 
			vTextViewItem.setPadding(0, 0, 0, 7);
			vBalancesList.addView(vTextViewItem);
		}
	}
	
	/**
	 * Label and value both get weight 1, so they split the row into equal halves, unlike
	 * addRowHeader.
	 */
	private void addRow(String pLabel, String pValue, LinearLayout vLayout){
		LinearLayout vLinearLayout1 = new LinearLayout(this);
		vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		TextView vTextViewMonthLabel = new TextView(this);
		vTextViewMonthLabel.setText(pLabel);
		vTextViewMonthLabel.setTextColor(Color.rgb(77, 77, 77)); 
		vTextViewMonthLabel.setPadding(0, 0, 0, 7);
		vTextViewMonthLabel.setLayoutParams(params);
		
		TextView vTextViewMonthData = new TextView(this);
		vTextViewMonthData.setText(pValue);
		vTextViewMonthData.setTextColor(Color.rgb(77, 77, 77)); 
		vTextViewMonthData.setPadding(0, 0, 0, 7);
		vTextViewMonthData.setLayoutParams(params);
		
		vLinearLayout1.addView(vTextViewMonthLabel);
		vLinearLayout1.addView(vTextViewMonthData);
		
		vLayout.addView(vLinearLayout1);
	}
	
	/**
	 * No weights are set, so the bold label, with its trailing space, and the value sit side by
	 * side; an empty value shows the unavailable message, while a null value would throw on
	 * length().
	 */
	private void addRowHeader(String pLabel, String pValue, LinearLayout vLayout){
		LinearLayout vLinearLayout1 = new LinearLayout(this);
		
		TextView vTextViewMonthLabel = new TextView(this);
		vTextViewMonthLabel.setText(pLabel +" ");
		vTextViewMonthLabel.setTextColor(Color.rgb(77, 77, 77)); 
		vTextViewMonthLabel.setPadding(0, 0, 0, 7);
		vTextViewMonthLabel.setTypeface(null, Typeface.BOLD);
		
		TextView vTextViewMonthData = new TextView(this);
		if(pValue.length() != 0){
			vTextViewMonthData.setText(pValue);
		}
		else {//Handle the case where the data is unavailable
			vTextViewMonthData.setText(getResources().getString(R.string.progress_msg_unavailable));
		}
		vTextViewMonthData.setTextColor(Color.rgb(77, 77, 77)); 
		vTextViewMonthData.setPadding(0, 0, 0, 7);
		
		vLinearLayout1.addView(vTextViewMonthLabel);
		vLinearLayout1.addView(vTextViewMonthData);
		
		vLayout.addView(vLinearLayout1);
	}
	
	@Override
    public void onBackPressed() {
		// Finishing first removes this screen, so the menu started below replaces it rather than
		// stacking on top.
		finish();
		  
		Intent i = new Intent(this,ViewMessagingBalancesMenuActivity.class);
		// The headers move up one level: this screen's parent header becomes the menu's header,
		// and the grandparent header becomes its parent header.
		i.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		i.putExtra("parentHeader", getIntent().getExtras().getString("parentParentHeader"));
		
		if((getIntent() != null) && (getIntent().getExtras() != null)) {
			i.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));
			i.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
		}
		
		startActivity(i);
    }
	
}

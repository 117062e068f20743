/*
 * Shows one kind of account balance (data, minutes, SMS, MMS, WiFi, services, promo or airtime),
 * chosen by the "Type" intent extra. Views are built at runtime into the balances container.
 * Balances come from the DTO cached on the application singleton, or from AccountBalancesTask,
 * which fetches in the background and caches the result before calling populateData on the UI
 * thread. A refresh through numberClicked clears that cache first, so the task is forced back to
 * the DAO. Failed fetches either show a "balance unavailable" line or a message dialog that may
 * route the user to login.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButtonOnly;
import za.co.brivevik.android.app.controls.ProgressBarCtrl;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.balances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.DataBalancesBean;
import za.co.brivevik.android.app.dto.balances.DataBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.FreeMinuteBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.FreeMinutesBalancesBean;
import za.co.brivevik.android.app.dto.balances.MmsBalancesBean;
import za.co.brivevik.android.app.dto.balances.MmsBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.PromoBalancesBean;
import za.co.brivevik.android.app.dto.balances.PromoBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.ServicesBalancesBean;
import za.co.brivevik.android.app.dto.balances.ServicesBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.SmsBalancesBean;
import za.co.brivevik.android.app.dto.balances.SmsBalancesOutDTO;
import za.co.brivevik.android.app.dto.balances.WifiBalancesBean;
import za.co.brivevik.android.app.dto.balances.WifiBalancesOutDTO;

/**
 * Activity for a single balance category; mBalanceType is fixed in onCreate and read later by
 * populateData, the progress-bar click handler and the login redirect in the failure dialog.
 */
public class BalancesActivity extends BrivevikActivity {

	/**
	 * Raw "Type" extra, compared against the balances_* string resources to choose a branch; a
	 * null or unmatched value selects no branch in populateData.
	 */
	private String mBalanceType;
	/**
	 * Screen-wide layout parameters built once in onCreate; the heading parameters are shared by
	 * every message TextView that addNoDetailsFound and addMessage create.
	 */
	private LinearLayout.LayoutParams mBalancesHeadingLayoutParams, mBundleLayoutParams, mChevronLayoutParams;
	/**
	 * Text views created at runtime are collected here and handed to the font helper together with
	 * the decor view.
	 */
	private ArrayList<View> mFontLtList = new ArrayList<View>();
	private String PAGE_NAME = "MyBrivevikBalances";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mContext is set right after super.onCreate so the views and tasks created below can use
		// it as their Context.
		super.onCreate(savedInstanceState);
		mContext = this;
	
		// Window features must be requested before setContentView is called, which is why these
		// lines come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// With no intent there is no balance type to show, so the user is sent home instead.
		if (getIntent() == null) {
			goHome();
		} else {
			// Details passed to this page
			mBalanceType = this.getIntent().getStringExtra("Type"); // could be null
			
			// The layout must be inflated before setUpHeader, setUpToolbar and the findViewById
			// calls below can reach its views.
			setContentView(R.layout.balances_page);

			setUpHeader(getWindow().getDecorView(), getString(R.string.balance_details));
			setUpToolbar(getWindow().getDecorView());
			
			// Content is shown only when injection is enabled or the user is logged in; otherwise
			// the scroll area is hidden and a dialog offers the login flow.
			if (!MyBrivevikApplication.getInstance().getInjectionEnabled() && !MyBrivevikApplication.getInstance().isLoggedIn()) {
		    	findViewById(R.id.scrollViewPull).setVisibility(View.GONE);
		    	showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The login screen receives a forced flag, this page's name and the
						// balance type as extras, and this activity finishes so it is not left on
						// the back stack.
						Bundle bun = new Bundle();
						bun.putBoolean("Forced",true);
						bun.putString("Name","detail_balances");
						bun.putString("BalanceType", mBalanceType);
						Intent intent = getTheIntent("login_logout");
						intent.putExtras(bun);
						startTheActivity(intent);
						finish();
						stopMessageDialog();
					}});
		    } else {
		    	// Layout Parameters for heading
				mBalancesHeadingLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Margins are given in raw pixels: 20 above and 20 below each message line.
				mBalancesHeadingLayoutParams.setMargins(0, 20, 0, 20);
				
				// Layout Parameters for bundle
				mBundleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mBundleLayoutParams.setMargins(0, 20, 0, -50);
				
				// Layout Parameters for chevron
				mChevronLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mChevronLayoutParams.gravity = Gravity.CENTER;

		    	// Check if we don't already have a DTO filled already, if we don't, then fetch one, otherwise use the one already there
				if (MyBrivevikApplication.getInstance().getAccountBalancesOutDTO() != null) {
					// Reusing the cached DTO skips the network call; numberClicked clears this
					// cache when a fresh fetch is wanted.
					populateData(MyBrivevikApplication.getInstance().getAccountBalancesOutDTO());
				} else {
					// Get the account balances here.
					showProgressDialog(getString(R.string.loading),getString(R.string.balance_details));				
					// The "false" argument reaches the DAO as uri[0]; numberClicked passes "true"
					// when the fetch comes from a refresh.
					new AccountBalancesTask().execute(new String[]{"false"});
				}
		    }

		// Runs for both the logged-in and the not-logged-in paths, but only for views that exist
		// at this point; populateData calls the helper again after it builds rows.
		applyVodafoneFont(getWindow().getDecorView(), mFontLtList);
		}
		
	}
		
	/**
	 * Rebuilds the container for mBalanceType from the given DTO; a null DTO produces only the
	 * "balance unavailable" line, and a successful fetch shows its rows.
	 */
	private void populateData(AccountBalancesOutDTO pAccountBalancesOutDTO) {
		((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollViewPull).setVisibility(View.VISIBLE);
		
		LinearLayout vLayout = (LinearLayout)this.findViewById(R.id.balances_container);
		vLayout.setVisibility(View.VISIBLE);

		// Remove all views except the first from the vLayout
		while (vLayout.getChildCount() > 1) {
			// Index 1 is removed until one child remains, which keeps the first child from the
			// layout and drops rows from any earlier call, so a refresh doesn't stack duplicate
			// sections.
			vLayout.removeViewAt(1);
		}		
		
		// Create Line drawable
		Drawable vLineDrawable = this.getResources().getDrawable(R.drawable.line_gray_ca);
		
		// Make sure the title bar is not empty
		setUpHeader(getWindow().getDecorView(), getString(R.string.balance_details));
		// Header and toolbar are set again so they are filled even when this runs from a task
		// callback rather than from onCreate.
		setUpToolbar(getWindow().getDecorView());
		
		// Check if we have a valid dto - if not, please show no details
		if (pAccountBalancesOutDTO == null) {
			addNoDetailsFound(vLayout);
		} else {
			// Dispatch compares resource strings with mBalanceType by value; each branch sets the
			// shared heading first and then either adds one collapsible section per balance DTO or
			// a single "unavailable" line when the count is zero.
			if (getResources().getString(R.string.balances_data).equals(mBalanceType)) {
				// Data balances
				if (pAccountBalancesOutDTO.getAmountOfDataBalances() > 0) {
					// Heading is set before the loop, so with three data DTOs the page shows one
					// heading above three collapsible sections.
					addBalancesHeading(vLayout, mBalanceType);

					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfDataBalances(); i++) {
						final DataBalancesOutDTO vDataBalancesOutDTO = pAccountBalancesOutDTO.getDataBalancesOutDTO().get(i);
						
						// Create linear layout to hold all data usage
						LinearLayout vSubLayout = new LinearLayout(mContext);
						// In youth mode a colour is set here, but addHeading is called after it
						// and replaces the background with a drawable.
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);
						
						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						vSubLayout.setPadding(20, 0, 20, 0);
						
						// addHeading adds the expand control to the outer container now, while the
						// sub layout is added only after the loop, so each control sits directly
						// above its section.
						addHeading(vLayout, vSubLayout, vDataBalancesOutDTO.getServiceTypeString());
						
						// Each bean becomes a bar, four label/value rows and a divider; the data
						// beans' array length is used without a null check.
						for (int j = 0; j < vDataBalancesOutDTO.getDataBalancesBean().length; j++) {
							
							final DataBalancesBean vDataBalancesBean = vDataBalancesOutDTO.getDataBalancesBean()[j];
							
							// This is used to create the square
							addProgressBarButton(vSubLayout, vDataBalancesBean.getAvailableinmetric(), vDataBalancesBean.getRemaininginmetric());
							
							// Values are shown as the strings the bean supplies; the metric
							// numbers above are used only for the bar.
							addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vDataBalancesBean.getRemaining());
							addDetail(vSubLayout, getResources().getString(R.string.balances_month), vDataBalancesBean.getMonth());
							addDetail(vSubLayout, getResources().getString(R.string.balances_bundle_size), vDataBalancesBean.getAvailable());
							addDetail(vSubLayout, getResources().getString(R.string.balances_expires), vDataBalancesBean.getExpires());
							
							addLine(vSubLayout, vLineDrawable);
							
						}
						
						// This is used to add the sub layout to the main balances layout
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_mins).equals(mBalanceType)) {
				// Free minutes balances
				if (pAccountBalancesOutDTO.getAmountOfFreeMinuteBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);
					
					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfFreeMinuteBalances(); i++) {
						final FreeMinuteBalancesOutDTO vFreeMinuteBalancesOutDTO = pAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO().get(i);
						
						// Create linear layout to hold all minutes usage
						LinearLayout vSubLayout = new LinearLayout(mContext);
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);

						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setPadding(20, 0, 20, 0);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vFreeMinuteBalancesOutDTO.getServiceTypeString());
						
						// A case-insensitive "Limitless" value replaces the bean list with a full
						// bar (100 of 100 gives 100 percent) and shows the out-of-bundle text
						// itself as the available amount.
						if (vFreeMinuteBalancesOutDTO.getOutOfBundle() != null && vFreeMinuteBalancesOutDTO.getOutOfBundle().equalsIgnoreCase("Limitless")) {
							//This is used to create the square
							addProgressBarButton(vSubLayout, 100, 100);
							
							addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vFreeMinuteBalancesOutDTO.getOutOfBundle());
							
							addLine(vSubLayout, vLineDrawable);
							
						} else {
							//Skip the bundle blocks when no balances were received
							if (vFreeMinuteBalancesOutDTO.getFreeMinutesBalancesBean() != null){
								// Runs only when the minute bean array is present; a null array
								// leaves the section with just its heading.
								for (int j = 0; j < vFreeMinuteBalancesOutDTO.getFreeMinutesBalancesBean().length; j++) {
									final FreeMinutesBalancesBean vFreeMinutesBalancesBean = vFreeMinuteBalancesOutDTO.getFreeMinutesBalancesBean()[j];
									
									//This is used to create the square
									addProgressBarButton(vSubLayout, vFreeMinutesBalancesBean.getAvailableinmetric(), vFreeMinutesBalancesBean.getRemaininginmetric());
									
									addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vFreeMinutesBalancesBean.getRemaining());
									addDetail(vSubLayout, getResources().getString(R.string.balances_month), vFreeMinutesBalancesBean.getMonth());
									addDetail(vSubLayout, getResources().getString(R.string.balances_bundle_size), vFreeMinutesBalancesBean.getAvailable());
									addDetail(vSubLayout, getResources().getString(R.string.balances_expires), vFreeMinutesBalancesBean.getExpires());
									
									addLine(vSubLayout, vLineDrawable);
								}
							}
						}
						
						//Add the layout to the main
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_sms).equals(mBalanceType)) {
				// SMS balance
				if (pAccountBalancesOutDTO.getAmountOfSMSBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);

					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfSMSBalances(); i++) {
						final SmsBalancesOutDTO vSmsBalancesOutDTO = pAccountBalancesOutDTO.getSmsBalancesOutDTO().get(i);
						
						LinearLayout vSubLayout = new LinearLayout(mContext);
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);

						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setPadding(20, 0, 20, 0);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vSmsBalancesOutDTO.getServiceTypeString());
						
						//Limitless SMS bundles show a full bar and the out of bundle text
						if (vSmsBalancesOutDTO.getOutOfBundle() != null && vSmsBalancesOutDTO.getOutOfBundle().equalsIgnoreCase("Limitless")) {
							//This is used to create the square
							addProgressBarButton(vSubLayout, 100, 100);
							
							// Same limitless handling as the minutes branch: a full bar plus the
							// out-of-bundle text.
							addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vSmsBalancesOutDTO.getOutOfBundle());
							
							addLine(vSubLayout, vLineDrawable);
						} else {
							//Skip the bundle blocks when no balances were received
							if (vSmsBalancesOutDTO.getSmsBalancesBean() != null) {
								// Null-guarded as for minutes; an absent SMS array produces an
								// empty collapsible section.
								for (int j = 0; j < vSmsBalancesOutDTO.getSmsBalancesBean().length; j++) {
									final SmsBalancesBean vSmsBalancesBean = vSmsBalancesOutDTO.getSmsBalancesBean()[j];
									
									//This is used to create the square
									addProgressBarButton(vSubLayout, vSmsBalancesBean.getAvailableinmetric(), vSmsBalancesBean.getRemaininginmetric());
									
									addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vSmsBalancesBean.getRemaining());
									addDetail(vSubLayout, getResources().getString(R.string.balances_month), vSmsBalancesBean.getMonth());
									addDetail(vSubLayout, getResources().getString(R.string.balances_bundle_size), vSmsBalancesBean.getAvailable());
									addDetail(vSubLayout, getResources().getString(R.string.balances_expires), vSmsBalancesBean.getExpires());
									
									addLine(vSubLayout, vLineDrawable);
								}
							}
						}
						
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_mms).equals(mBalanceType)) {
				// MMS balance
				if (pAccountBalancesOutDTO.getAmountOfMMSBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);

					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfMMSBalances(); i++) {
						final MmsBalancesOutDTO vMmsBalancesOutDTO = pAccountBalancesOutDTO.getMmsBalancesOutDTO().get(i);
						
						// Create linear layout to hold all MMS usage
						LinearLayout vSubLayout = new LinearLayout(mContext);
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);

						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setPadding(20, 0, 20, 0);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vMmsBalancesOutDTO.getServiceTypeString());
						
						for (int j = 0; j < vMmsBalancesOutDTO.getMmsBalancesBean().length; j++) {
							final MmsBalancesBean vMmsBalancesBean = vMmsBalancesOutDTO.getMmsBalancesBean()[j];
							
							// This is used to create the square
							addProgressBarButton(vSubLayout, vMmsBalancesBean.getAvailableinmetric(), vMmsBalancesBean.getRemaininginmetric());

							addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vMmsBalancesBean.getRemaining());
							addDetail(vSubLayout, getResources().getString(R.string.balances_month), vMmsBalancesBean.getMonth());
							addDetail(vSubLayout, getResources().getString(R.string.balances_bundle_size), vMmsBalancesBean.getAvailable());
							addDetail(vSubLayout, getResources().getString(R.string.balances_expires), vMmsBalancesBean.getExpires());
							
							addLine(vSubLayout, vLineDrawable);
						}
						
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_wifi).equals(mBalanceType)) {
				// WiFi balance
				if (pAccountBalancesOutDTO.getAmountOfWifiBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);

					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfWifiBalances(); i++) {
						final WifiBalancesOutDTO vWifiBalancesOutDTO = pAccountBalancesOutDTO.getWifiBalancesOutDTO().get(i);
						
						// Create linear layout to hold all WiFi usage
						LinearLayout vSubLayout = new LinearLayout(mContext);
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);
						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						vSubLayout.setPadding(20, 0, 20, 0);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vWifiBalancesOutDTO.getServiceTypeString());
						
						for (int j = 0; j < vWifiBalancesOutDTO.getWifiBalancesBean().length; j++) {
							final WifiBalancesBean vWifiBalancesBean = vWifiBalancesOutDTO.getWifiBalancesBean()[j];
							
							// This is used to create the square
							addProgressBarButton(vSubLayout, vWifiBalancesBean.getAvailableinmetric(), vWifiBalancesBean.getRemaininginmetric());
							
							addDetail(vSubLayout, getResources().getString(R.string.balances_amount_available), vWifiBalancesBean.getRemaining());
							addDetail(vSubLayout, getResources().getString(R.string.balances_month), vWifiBalancesBean.getMonth());
							addDetail(vSubLayout, getResources().getString(R.string.balances_bundle_size), vWifiBalancesBean.getAvailable());
							addDetail(vSubLayout, getResources().getString(R.string.balances_expires), vWifiBalancesBean.getExpires());
							
							addLine(vSubLayout, vLineDrawable);
						}
							
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_services).equals(mBalanceType)) {
				// Service Balance
				if (pAccountBalancesOutDTO.getAmountOfServicesBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);
					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfServicesBalances(); i++) {
						final ServicesBalancesOutDTO vServicesBalancesOutDTO = pAccountBalancesOutDTO.getServiceBalancesOutDTO().get(i);

						LinearLayout vSubLayout = new LinearLayout(mContext);
						// Service sections get no padding, unlike the other kinds, and their beans
						// come from a List rather than an array.
						vSubLayout.setOrientation(LinearLayout.VERTICAL);

						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);
						
						vSubLayout.setLayoutParams(vLayoutParams);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vServicesBalancesOutDTO.getServiceTypeString());
						
						// Service and promo rows have no progress bar; each bean shows only its
						// remaining balance and expiry date.
						for (int j = 0; j < vServicesBalancesOutDTO.getServiceBalancesBean().size(); j++) {
							final ServicesBalancesBean vServicesBalancesBean = vServicesBalancesOutDTO.getServiceBalancesBean().get(j);
							
							addDetail(vSubLayout, getResources().getString(R.string.balances_remaining_balance), vServicesBalancesBean.getRemaining());
							addDetail(vSubLayout, getResources().getString(R.string.balances_expiry_date), vServicesBalancesBean.getExpires());
							
							addLine(vSubLayout, vLineDrawable);
						}
						
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_promo).equals(mBalanceType)) {
				// Promo Balance
				if (pAccountBalancesOutDTO.getAmountOfPromoBalances() > 0) {
					addBalancesHeading(vLayout, mBalanceType);

					for (int i = 0; i < pAccountBalancesOutDTO.getAmountOfPromoBalances(); i++) {
						final PromoBalancesOutDTO vPromoBalancesOutDTO = pAccountBalancesOutDTO.getPromoBalancesOutDTO().get(i);
						
						LinearLayout vSubLayout = new LinearLayout(mContext);
						LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						vLayoutParams.setMargins(10, 0, 10, 0);
						vSubLayout.setLayoutParams(vLayoutParams);
						vSubLayout.setOrientation(LinearLayout.VERTICAL);
						vSubLayout.setPadding(20, 0, 20, 0);
						// Transparent is the default here; youth mode overrides it just below, and
						// addHeading replaces it afterwards.
						vSubLayout.setBackgroundColor(Color.TRANSPARENT);
						if (MyBrivevikApplication.getInstance().isYouth()) {
							vSubLayout.setBackgroundColor(this.getResources().getColor(R.color.youth_button_colour));
						}
						
						addHeading(vLayout, vSubLayout, vPromoBalancesOutDTO.getServiceTypeString());
						
						for (int j = 0; j < vPromoBalancesOutDTO.getPromoBalancesBean().size(); j++) {
							final PromoBalancesBean vPromoBalancesBean = vPromoBalancesOutDTO.getPromoBalancesBean().get(j);
							
							addDetail(vSubLayout, getResources().getString(R.string.balances_remaining_balance), vPromoBalancesBean.getRemaining());
							addDetail(vSubLayout, getResources().getString(R.string.balances_expiry_date), vPromoBalancesBean.getExpires());
							
							addLine(vSubLayout, vLineDrawable);
						}
							
						vLayout.addView(vSubLayout);
					}
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			} else if (getResources().getString(R.string.balances_airtime).equals(mBalanceType)) {
				// Airtime balance
				if (pAccountBalancesOutDTO.getAirtimeBalance() != null && pAccountBalancesOutDTO.getAirtimeBalance().length() > 0) {
					// Airtime is a single string on the DTO; it is shown only when non-null and
					// non-empty, otherwise the unavailable line appears.
					addBalancesHeading(vLayout, mBalanceType);
					addMessage(vLayout, pAccountBalancesOutDTO.getAirtimeBalance());
				} else {
					addBalancesHeading(vLayout, mBalanceType);
					addNoDetailsFound(vLayout);
				}
			}
		}		
		// Ends any pull-to-refresh state whether or not rows were added.
		stopRefreshing();

		((LinearLayout)findViewById(R.id.balances_container)).setVisibility(View.VISIBLE);
		// Called without the tracked list, after all rows for this pass exist in the view tree.
		applyVodafoneFont(getWindow().getDecorView());
	}
		
	/**
	 * Adds a centred "balance unavailable" line to the given layout using the shared heading
	 * parameters and records it for font handling.
	 */
	private void addNoDetailsFound(LinearLayout pLinearLayout) {
		TextView vTextView = new TextView(mContext);
		vTextView.setText(getString(R.string.balance_unavailable));
		vTextView.setPadding(10, 0, 10, 0);
		vTextView.setGravity(Gravity.CENTER);
		vTextView.setLayoutParams(mBalancesHeadingLayoutParams);
		vTextView.setTextAppearance(mContext, R.style.RegularTextMediumGray24);
		
		pLinearLayout.addView(vTextView);
		mFontLtList.add(vTextView);
	}

	/**
	 * Same styling as addNoDetailsFound but with caller-supplied text; used for the airtime
	 * amount.
	 */
	private void addMessage(LinearLayout pLinearLayout, String pMessage) {
		TextView vTextView = new TextView(mContext);
		vTextView.setText(pMessage);
		vTextView.setPadding(10, 0, 10, 0);
		vTextView.setGravity(Gravity.CENTER);
		vTextView.setLayoutParams(mBalancesHeadingLayoutParams);
		vTextView.setTextAppearance(mContext, R.style.RegularTextMediumGray24);
		
		pLinearLayout.addView(vTextView);
		mFontLtList.add(vTextView);
	}
	
	/**
	 * Writes into the one heading view of the page layout rather than into pLinearLayout, so later
	 * calls replace the text instead of adding a new view.
	 */
	private void addBalancesHeading(LinearLayout pLinearLayout, String pHeading) {
		TextView vTextView = (TextView)findViewById(R.id.textViewBundleHeading);
		vTextView.setText(pHeading);
	}
		
	/**
	 * Builds one row: the label wraps its content on the left, and the value fills the remaining
	 * width with right gravity, so values line up on the right edge.
	 */
	private void addDetail(LinearLayout pLayout, String pLabel, String pValue) {
		LinearLayout vLinearLayout1 = new LinearLayout(mContext);
		
		TextView vRemainingText = new TextView(mContext);
		vRemainingText.setText(pLabel);
		vRemainingText.setTextAppearance(mContext, R.style.RegularTextMediumGray24);
		vRemainingText.setBackgroundColor(Color.TRANSPARENT);
		
		TextView vUsedText = new TextView(mContext);
		vUsedText.setText(pValue);
		// LinearLayout defaults to horizontal, so this MATCH_PARENT width takes the space left
		// after the label.
		vUsedText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		vUsedText.setGravity(Gravity.RIGHT);
		vUsedText.setTextAppearance(mContext, R.style.RegularTextMediumGrayBold24);
		vUsedText.setBackgroundColor(Color.TRANSPARENT);
		
		vLinearLayout1.addView(vRemainingText);
		vLinearLayout1.addView(vUsedText);
		
		LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vLayoutParams.setMargins(20, 0, 20, 0);
		
		vLinearLayout1.setLayoutParams(vLayoutParams);
		pLayout.addView(vLinearLayout1);
	}
	
	/**
	 * Adds a bar showing the share still remaining, with a click that opens the buy-bundles screen
	 * for the current balance type.
	 */
	private void addProgressBarButton(LinearLayout pLayout, long pAvailable, long pRemaining) {
		ProgressBarCtrl vProgressBarCtrl = new ProgressBarCtrl(mContext);
		LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vLayoutParams.setMargins(10, 10, 10, 0);
		vProgressBarCtrl.setLayoutParams(vLayoutParams);
		
		// perc is the used share: available 1000 and remaining 250 give (750/1000)*100 = 75.0, so
		// progr = 100 - 75 = 25.
		double perc = ((double)(pAvailable - pRemaining) / (double)pAvailable) * 100;
		int progr = 100 - (int)perc; 
		// A used share above 0 but at most 1 percent would truncate to 0 and show a full bar; it
		// is forced to 99. Example: 1000 available, 995 remaining gives perc 0.5, so the bar shows
		// 99 rather than 100.
		if ((perc > 0) && (perc <= 1)) {
			progr = 99;
		}

		// The second setHeading call leaves the heading empty, and the percentage text is hidden,
		// so only the bar itself shows.
		vProgressBarCtrl.setHeading(MyBrivevikApplication.getInstance().getPackage());
		vProgressBarCtrl.setHeading("");
		vProgressBarCtrl.setPercentage(progr);
		vProgressBarCtrl.hideProgressText();
			
		vProgressBarCtrl.setWhite(true);
		
		vProgressBarCtrl.setOnBundlesClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bundles screen receives the balance type and the backBalances flag as
				// extras.
				Bundle bun = new Bundle(1);
				bun.putString("Type", mBalanceType);

				// Mark this onclick as backBalances
				bun.putBoolean("backBalances", true);
				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
		
		pLayout.addView(vProgressBarCtrl);
	}
	
	/**
	 * Adds a collapsible header for one balance section to pLinearLayout and wires it to show or
	 * hide the given sub layout; the section starts expanded and visible.
	 */
	@SuppressLint("NewApi")
	private void addHeading(LinearLayout pLinearLayout, final LinearLayout pSubLinearLayout, String pServiceTypeString) {
		final ExpandButtonOnly vExpand = new ExpandButtonOnly(mContext);
		vExpand.setTitle(pServiceTypeString);
		vExpand.expand();
		
		// setBackground exists only from API 16 (JELLY_BEAN); older devices use the older
		// setBackgroundDrawable with the same drawable.
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Youth mode uses the grey drawable and everyone else the white one; this replaces any
		// colour the caller set earlier.
		if (MyBrivevikApplication.getInstance().isYouth()) {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				pSubLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_grey));
			} else {
				pSubLinearLayout.setBackground(getResources().getDrawable(R.drawable.acc_detail_grey));
			}
		} else {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				pSubLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_white));
			} else {
				pSubLinearLayout.setBackground(getResources().getDrawable(R.drawable.acc_detail_white));
			}
		}
		
		// 10dp is converted to pixels, so the margin scales with screen density: at a density of
		// 2.0 it becomes 20px.
		int margin10 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vLayoutParams.setMargins(margin10, 0, margin10, 0);
		
		// These parameters replace the 10px margins the callers set, so the section gets its side
		// margins in density-independent units.
		pSubLinearLayout.setLayoutParams(vLayoutParams);
		
		// Each click calls the control's own doClick and flips the section between GONE and
		// VISIBLE; GONE also frees the section's layout space.
		vExpand.setMyOnclickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vExpand.doClick();
				if (pSubLinearLayout.getVisibility() == View.GONE) {
					pSubLinearLayout.setVisibility(View.VISIBLE);
				} else {
					pSubLinearLayout.setVisibility(View.GONE);
				}
			}
		});

		pLinearLayout.addView(vExpand);		
	}
	
	/**
	 * Adds a 2px-high divider with 10px margins on all sides; the same Drawable instance is passed
	 * in for every divider in one populateData pass.
	 */
	@SuppressLint("NewApi")
	private void addLine(LinearLayout pLinearLayout, Drawable pLDrawable) {
		// Add a line between bundles
		View vLine = new View(mContext);
		LayoutParams vLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		vLayoutParams.setMargins(10, 10, 10, 10);
		vLine.setLayoutParams(vLayoutParams);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) { 
			vLine.setBackgroundDrawable(pLDrawable);
		} else {
			vLine.setBackground(pLDrawable);
		}
		pLinearLayout.addView(vLine);
	}
	
	@Override
	protected void numberClicked(boolean fromRefresh) {	
		// Cache is cleared first so the tasks started below go to the DAO again.
		MyBrivevikApplication.getInstance().clearCache(false,false);
    	// fromRefresh decides the string handed to both tasks and whether a progress dialog is
    	// shown; a pull-to-refresh relies on the refresh indicator instead.
    	String vRefresh = "true";
	    if (!fromRefresh) {
	    	vRefresh = "false";
	    	setUpHeader(getWindow().getDecorView(), getString(R.string.balance_details));
			setUpToolbar(getWindow().getDecorView());
	    	// The dialog text includes the linked number after it goes through formatNumber.
	    	showProgressDialog(getString(R.string.loading_balances, formatNumber(MyBrivevikApplication.getInstance().getLinkedMsisdn())), getString(R.string.balance_details));
	    }
	    
	    // The overview is fetched only when none is cached, and that task updates only the header
	    // when it finishes.
	    if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.balance_details));
	    } else {
	    	//Get the account overview details here.	
	    	new GetAccountOverViewTask().execute(new String[]{vRefresh});
	    }
		// Needed because AccountBalancesTask reuses any cached balances DTO; without clearing it,
		// the refresh would show the old data again.
		MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);	    	

		new AccountBalancesTask().execute(new String[]{vRefresh});
	}

	/**
	 * Makes the parent layout visible and fades the balances container in each time the activity
	 * comes to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((LinearLayout)findViewById(R.id.linParent)).setVisibility(View.VISIBLE);

		//Add custom fade in between activities
		Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		// The listener's callbacks are empty, so the animation has no follow-up action.
		fadeIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}            
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});

		((LinearLayout)findViewById(R.id.balances_container)).startAnimation(fadeIn);
		
		// Set up toolbar
		setUpToolbar(getWindow().getDecorView());
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; the next screen is then chosen from
		// the launching intent.
		super.onBackPressed();
		
		// A true "backMenu" extra returns to the menu activity, and any other value goes home.
		if (getIntent().getBooleanExtra("backMenu", false)) {
			Intent intent = new Intent(mContext, MenuNewActivity.class);
			startActivity(intent);
		} else {
			goHome();
		}
	}
	
	/**
	 * Loads balances off the UI thread and, on return, either renders them, shows the unavailable
	 * line or raises the server's message dialog.
	 */
	private class AccountBalancesTask extends AsyncTask<String, String, AccountBalancesOutDTO> {

		/**
		 * uri[0] is the refresh flag string, passed unchanged to both DAO calls.
		 */
		protected AccountBalancesOutDTO doInBackground(String... uri) {
			AccountBalancesOutDTO vAccountBalancesOutDTO = null;
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				// The cached DTO is returned without a network call when present; numberClicked
				// nulls it before starting this task to force a fetch.
				if (MyBrivevikApplication.getInstance().getAccountBalancesOutDTO() == null) {
					vAccountBalancesOutDTO = vAccountDAO.getAccountBalances(mContext, uri[0]);
				} else {
					vAccountBalancesOutDTO = MyBrivevikApplication.getInstance().getAccountBalancesOutDTO();
				}
				// Pre-login account details are also loaded once, and stored only when the
				// response reports success.
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null){
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, uri[0]);
					if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}
			} catch (Exception e) {
				//Exception is handled if AccountBalancesOutDTO isn't successful
			}
			// Any exception leaves the result null, which onPostExecute treats like an empty
			// response.
			return vAccountBalancesOutDTO;
		}
		
		/**
		 * Runs on the UI thread; the result is cached on the singleton only when it reports
		 * success.
		 */
		protected void onPostExecute(final AccountBalancesOutDTO pAccountBalancesOutDTO) {
			super.onPostExecute(pAccountBalancesOutDTO);

			// Skips all view work when the activity is already finishing, since its views are
			// going away.
			if (!BalancesActivity.this.isFinishing()) {
				stopRefreshing();
				
				if (pAccountBalancesOutDTO != null && pAccountBalancesOutDTO.isSuccessfull()) {
					// Get the Account balances object and check is successfull
					MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(pAccountBalancesOutDTO);
					populateData(pAccountBalancesOutDTO);
					stopProgressDialog();
				} else {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					// A null result closes the progress dialog and shows the "balance unavailable"
					// text. The message dialog appears only when a response with messages came back.
					if (pAccountBalancesOutDTO == null) {
						// A null result closes the progress dialog and renders with a null DTO,
						// leaving only the unavailable line on the page.
						stopProgressDialog();
						populateData(null);
					}
					if (pAccountBalancesOutDTO != null) {
						try {
							// The server message is sent to the error-reporting call before the
							// progress dialog closes and the message dialog opens; any exception
							// in this block is swallowed.
							sendOmnitureError("Query", null, pAccountBalancesOutDTO.getMessages().getMessage(), "Account balances", "Account balances (query)");
							stopProgressDialog();
							showMessageDialog(pAccountBalancesOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
								public void onClick(View v) {
									// The message text decides the action: either of the two
									// login-prompt strings (case-insensitive) routes to login, and
									// any other message goes home.
									if ((pAccountBalancesOutDTO.getMessages().getMessage() != null) && (pAccountBalancesOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)) || 
											pAccountBalancesOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login_data)))) {
										// Maps the balance type to the page key the login flow
										// gets as "Name"; a type with no match leaves the key
										// empty.
										String vType = "";
										if (getResources().getString(R.string.balances_airtime).equals(mBalanceType)) {
											vType = "airtime_balance";
										} else if (getResources().getString(R.string.balances_data).equals(mBalanceType)) {
											vType = "data_balances";
										} else if (getResources().getString(R.string.balances_mins).equals(mBalanceType)) {
											vType = "view_free_minutes_balances";
										} else if (getResources().getString(R.string.balances_voice).equals(mBalanceType)) {
											vType = "voice_balances";
										} else if (getResources().getString(R.string.balances_mms).equals(mBalanceType)) {
											vType = "mms_balances";
										} else if (getResources().getString(R.string.balances_sms).equals(mBalanceType)) {
											vType = "sms_balances";
										} else if (getResources().getString(R.string.balances_wifi).equals(mBalanceType)) {
											vType = "wifi_balances";
										} else if (getResources().getString(R.string.balances_promo).equals(mBalanceType)) {
											vType = "promo_balances";
										} else if (getResources().getString(R.string.balances_services).equals(mBalanceType)) {
											vType = "service_balances";
										}
										Bundle bun = new Bundle();
										bun.putBoolean("Forced",true);
										bun.putString("Name",vType);
										// The full set of this activity's original extras is
										// nested under "Bundle" next to the forced flag and page
										// key.
										Bundle bun1 = getIntent().getExtras();
										bun.putBundle("Bundle", bun1);
										Intent intent = getTheIntent("login_logout");
										intent.putExtras(bun);
										startTheActivity(intent);
										finish();
										stopMessageDialog();
									}	else {
										// Any non-login message closes the dialog and leaves for
										// the home screen.
										goHome();
										stopMessageDialog();
									}
								}
							});
						}	catch (Exception ex) {}

					}
				}			
			}
		}
	}
		
	/**
	 * Fetches the account overview in the background and, on success, refreshes the header; the
	 * pre-login details are filled once here as well.
	 */
	public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		/**
		 * Besides the overview, this also fetches pre-login details when none are stored, then
		 * requests balances through the DAO; that balances result is not kept here.
		 */
		protected AccountOverviewOutDTO doInBackground(String... uri) {
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;
			
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, uri[0]);
				
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null){
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, uri[0]);
					if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}
				vAccountDAO.getAccountBalances(mContext, uri[0]);
			} catch (Exception e) {
				//Exception is handled if AccountOverviewOutDTO isn't successful
			}
			return vAccountOverviewOutDTO ;
		}
		
		/**
		 * As with the balances task, nothing is touched once the activity is finishing, and only a
		 * successful overview causes the header refresh.
		 */
		protected void onPostExecute(final AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);

			if (!BalancesActivity.this.isFinishing()) {
				stopRefreshing();
				
				if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
					setUpHeader(getWindow().getDecorView(), getString(R.string.balance_details));
				}
			}
		}
	}
}

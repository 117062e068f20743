/*
 * Shows the account's usage balances as a swipeable row of circular progress pages and keeps them
 * in step with the server. onCreate chooses a path from the login state, the stored number and the
 * cached overview. It can send the user to login, draw the cached data (fetching again after a
 * delay when the noprog extra asks for it), refresh a cache a day or more old after a delay, or
 * start AccountOverViewTask. The task fetches the overview off the main thread and hands it to
 * populateData. populateData builds one CircularProgressFragment per balance into the static
 * fragments list that MyPagerAdapter pages through. The views and page state are static so that
 * the static methods selectionChanged, selectPage and hideChevrons can update the chevrons,
 * heading and grayed neighbours.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButton;
import za.co.brivevik.android.app.controls.PagerContainer;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.fragments.CircularProgressFragment;

/**
 * Activity showing the Account Overview screen
 */
public class AccountOverviewActivity extends BrivevikActivity {


	/**
	 * The List of CircularProgressFragment fragments
	 */
	public static List<CircularProgressFragment> fragments  = new ArrayList<CircularProgressFragment>();
	/**
	 * The Pager View
	 */
	static ViewPager pager;
	/**
	 * The left Chevron
	 */
	static ImageView imgChevLeft;
	/**
	 * The right Chevron
	 */
	static ImageView imgChevRight;
	
	/**
	 * Null until populateData runs; onResume checks it before redrawing, and onPostExecute's
	 * clean-up relies on a try block when it is still null.
	 */
	PagerContainer mContainer;
	
	

	/**
	 * Current overview. doInBackground assigns the fetched result here before onPostExecute runs,
	 * and refreshAccountDetails reads this field rather than populateData's argument.
	 */
	AccountOverviewOutDTO vAccountOverviewOutDTO;
	
	boolean mDrawn = false;
	/**
	 * The selection text view
	 */
	static TextView txtBundleHeading;
	/**
	 * Heading picked by selectionChanged and applied later, inside the fade-out listener, so the
	 * text changes while it is invisible.
	 */
	static String strHeading;
	/**
	 * Set by populateData from which balances the overview carries; getFragments adds one page per
	 * true flag, and when every flag is false the no-data text replaces the pager.
	 */
	boolean gotData = true;
	boolean gotMinutes = true;
	boolean gotMMS = true;
	boolean gotSMS = true;
	boolean gotWifi = true;
	boolean gotPrepaid = true;
	boolean gotTalkingPoints = true;
	
	public static final float DIFF_SCALE = 0.6f;
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 0.4f;
	
	
	boolean scrolling = false;
	/**
	 * Guards the delayed stale-cache refresh so it starts at most once until onPostExecute clears
	 * it again.
	 */
	boolean refreshing = false;
	
	ExpandButton btnExpand;
	
	
	/**
	 * Read in populateData to size the circles from the screen's shorter side.
	 */
	protected Display display;
	
	
	int mintSize = 0;
	
	boolean mIsLoggedIn = false;
	
	private String PAGE_NAME = "MyBrivevikAO";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Window features must be requested before setContentView, which is why these calls come
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		//Check whether the application must be minimised
		if ((getIntent() != null) && (getIntent().hasExtra("background")) && (getIntent().getBooleanExtra("background", false))) {
			moveTaskToBack(true);
		}


		// Set the main screen for this screen
		setContentView(R.layout.account_overview_page);

		//set up the view for the activity

		mContext = this;

		try {
			if (getSupportFragmentManager() != null) {
				// Drops a leftover back-stack fragment so this screen does not start with another
				// screen's fragment on top; any failure is swallowed.
				getSupportFragmentManager().popBackStackImmediate(); //pop any remaining fragment
			}
		} catch (Exception err) {
			//Ignore - handle no fragments gracefully
		}



		trackPageFullyCompleted(mContext, "Account overview", "Transaction", null, "Account overview (query)");

		setUpHeader(getWindow().getDecorView(), getString(R.string.accout_overview));

		setUpToolbar(getWindow().getDecorView());
		
		mIsLoggedIn = MyBrivevikApplication.getInstance().isLoggedIn();



		// A stored number that is missing or shorter than two characters sends the user to
		// LoginActivity, and none of the views below are set up.
		if ((MyBrivevikApplication.getInstance().getStoredMsisdn() == null) || (MyBrivevikApplication.getInstance().getStoredMsisdn().length() < 2)){
			//Go To login page as this is not a valid connected number
			Intent intent = new Intent(this, LoginActivity.class);
			startTheActivity(intent);

			stopProgressDialog();
			
		} else {

			// Set the details for the DUA - Dialing us address
			mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

			// On the paths that start AccountOverViewTask this dialog stays up until populateData
			// or onPostExecute stops it.
			showProgressDialog("Loading " + formatNumber(mstrNumber), mContext.getResources().getString(R.string.accout_overview));

			setUpHeader(getWindow().getDecorView(), mContext.getResources().getString(R.string.accout_overview));

			setUpToolbar(getWindow().getDecorView());


			// With injection disabled, an anonymous user cannot see the overview. A dialog
			// explains this, and its OK button opens login with Forced set to true and this
			// screen's name, then finishes this activity.
			if ((!MyBrivevikApplication.getInstance().getInjectionEnabled()) && (!MyBrivevikApplication.getInstance().isLoggedIn())) {
				// Stop progress
				stopProgressDialog();  // Need to stop the dialog before then showing the flag dialog

				showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), (new View.OnClickListener() {
					public void onClick(View view) {
						Bundle bun = new Bundle();

						bun.putBoolean("Forced", true);
						bun.putString("Name", "account_overview");

						Intent intent =  getTheIntent("login_logout");
						intent.putExtras(bun); 
						startTheActivity(intent);

						stopMessageDialog();
						finish();
					}
				}));

			} else {

				mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

				btnExpand = (ExpandButton) getWindow().getDecorView().findViewById(R.id.expanButton1);
				imgChevLeft = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewLeft);
				imgChevRight = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewRight);
				txtBundleHeading = (TextView) getWindow().getDecorView().findViewById(R.id.textViewBundleHeading);

				txtBundleHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());


				display = getWindowManager().getDefaultDisplay();

				// Cached overview held by the application. Below, a logged-in user whose cache has
				// fewer than four account-detail entries has it discarded so that it is fetched
				// again.
				vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();


				// Check if we have account details
				// Only applies if we are looged in 
				if ((MyBrivevikApplication.getInstance().isLoggedIn()) && (vAccountOverviewOutDTO != null) && (vAccountOverviewOutDTO.getAccountDetails() != null) &&
						(vAccountOverviewOutDTO.getAccountDetails().length < 4)){

					//Looged in but we dont have the full account details
					//Set the account overview object to null to force a reload
					vAccountOverviewOutDTO = null; 

				}



				// With the noprog extra and a cached overview, the cache is drawn at once and a
				// fresh fetch starts one second later.
				if ((getIntent() != null) && (getIntent().hasExtra("noprog")) && (getIntent().getBooleanExtra("noprog", false)) && (vAccountOverviewOutDTO != null)) {
					//Show the cached data now and refresh it in the background

					// Populate the data setting the callback to get the data in the background
					populateData(vAccountOverviewOutDTO);

					// setup the delayed handler to update the data
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {
						public void run() {
							new AccountOverViewTask().execute(new String[0]);
						}
					}, 1000);

				} else {
					// Get the details for the number
					// Check if we already have the account overview details
				
					if (vAccountOverviewOutDTO == null) {

						//Set the dialog title with the DUA 
						showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), mContext.getResources().getString(R.string.accout_overview));

						new AccountOverViewTask().execute(new String[0]);

					} else {

						// A missing update date counts as now, so such a cache is treated as fresh
						// and drawn directly.
						Date dteLastUpdate = vAccountOverviewOutDTO.getLastUpdatedDate();

						Date dteNow = Calendar.getInstance().getTime();

						if (dteLastUpdate == null) {
							dteLastUpdate = Calendar.getInstance().getTime();
						}

						// At a day or more the cache is not drawn. Five seconds later the cache is
						// cleared and a new fetch runs, while the loading dialog from above stays
						// up until the fetch returns.
						if (daysBetween(dteLastUpdate, dteNow) >= 1){
							//The last load is a day or more old, so refresh it
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {
								public void run() {

									if (!refreshing) {
										refreshing = true;
										MyBrivevikApplication.getInstance().clearCache(false, true);
										new AccountOverViewTask().execute(new String[0]);
									}
								}
							}, 5000);
						} else {
							// A failure while drawing still closes the dialog so that the screen
							// is not left blocked behind it.
							try {
								populateData(vAccountOverviewOutDTO);


								stopProgressDialog();
							} catch (Exception err) {
								stopProgressDialog();
							}
						}
					}
				}
			}
		}
		applyVodafoneFont(getWindow().getDecorView());

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Flags the application to close before this activity finishes.
		MyBrivevikApplication.getInstance().setCloseApp(true);

		finish();

	}


	/**
	 * Draws an overview: the ad image, the update time, the login prompt, the account details and
	 * one circular page per balance, or the no-data text when there are no balances. It first
	 * turns each balance bean into numbers for the circle and strings for its centre. It then
	 * builds the pages, configures each fragment and installs a new adapter. It shares the got
	 * flags, fragments and the static views with the rest of the class.
	 */
	@SuppressLint("NewApi")
	private void populateData(AccountOverviewOutDTO pAccountOverviewOutDTO) {


		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

		//callback... set the AO values here
		mContainer = null;
		pager = null;

		long minrem = 0;
		long mintot = 0;
		long smsrem = 0;
		long smstot = 0;
		long mmsrem = 0;
		long mmstot = 0;
		long datrem = 0;
		long dattot = 0;
		long wifirem = 0;
		long wifitot = 0;
		long airtime = 0;
		String sminrem = "";
		String smintot = "";
		String ssmsrem = "";
		String ssmstot = "";
		String smmsrem = "";
		String smmstot = "";
		String sdatrem = "";
		String sdattot = "";
		String swifirem = "";
		String swifitot = "";

		// The update time shown is the moment populateData runs, not any date carried by the
		// overview.
		Date dteLastUpdate = Calendar.getInstance().getTime();


		LinearLayout linUpdate = (LinearLayout) findViewById(R.id.linLastUpdate);

		TextView txtLUDate = (TextView) findViewById(R.id.textViewUpdateDate);
		TextView txtLUTime = (TextView) findViewById(R.id.textViewUpdateTime);





		// Screens over 8 inches use the large ad image; in both branches a missing image hides the
		// view.
		if (MyBrivevikApplication.getInstance().getInches(mContext) > 8) {
			//Get the image off the "Large Ad UI" flag - isTablet threshhold
			if (MyBrivevikApplication.getInstance().getAdImageLarge(mContext) != null) {
				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImageLarge(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;
				// Scales the image to the full screen width and keeps its aspect ratio; for
				// example, a 540×200 image on a 1080-pixel screen gives a factor of 2.0 and a
				// 1080×400 bitmap.
				float scaleFactor = (float) width / (float) imageWidth;
				int newHeight = (int) (imageHeight * scaleFactor);
				vBitmap = Bitmap.createScaledBitmap(vBitmap, width, newHeight, true);

				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			} else {
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		} else {
			//Get the image off the Small UI flag
			if (MyBrivevikApplication.getInstance().getAdImage(mContext) != null) {

				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImage(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;
				float scaleFactor = (float) width / (float) imageWidth;
				int newHeight = (int) (imageHeight * scaleFactor);
				vBitmap = Bitmap.createScaledBitmap(vBitmap, width, newHeight, true);

				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			} else {
				//If there is no ad image then hide the view
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		}


		linUpdate.setVisibility(View.VISIBLE);

		//Format the date and the time as 11/07/2013 and 14:23

		SimpleDateFormat formatterD   = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat formatterT   = new SimpleDateFormat("H:mm");

		String date = formatterD.format(dteLastUpdate).toUpperCase();
		String time = formatterT.format(dteLastUpdate);


		TextView vViewMore = (TextView) findViewById(R.id.textViewLogInMoreDetails);

		// Anonymous users get a tappable prompt that opens login; logged-in users do not see it.
		if (MyBrivevikApplication.getInstance().isLoggedIn()) {			
			vViewMore.setVisibility(View.GONE);
		} else {
			vViewMore.setVisibility(View.VISIBLE);
			vViewMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent =  getTheIntent("login_logout");
					startTheActivity(intent);
				}
			});
		}

		Button btnRefresh = (Button) getWindow().getDecorView().findViewById(R.id.btnRefresh);
		// The refresh button refetches through numberClicked with fromRefresh false, so a loading
		// dialog is shown.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				numberClicked(false);
			}
		});

		txtLUDate.setText(date);
		txtLUTime.setText(time);

		setUpHeader(getWindow().getDecorView(), mContext.getResources().getString(R.string.accout_overview));

		setUpToolbar(getWindow().getDecorView());
		
		String talkingPoints = "0";
		
		
		// Prepaid and hybrid profiles always get an Airtime page; a Talking Points page is added
		// only when the overview carries a value for it.
		if ((isPrepaid(pAccountOverviewOutDTO.getSubscriberProfile())) || (isHybrid(pAccountOverviewOutDTO.getSubscriberProfile()))) {
			gotPrepaid = true;
			gotTalkingPoints = false;

			try {
				// The amount only decides between a zero and a non-zero circle. For example, "R
				// 123.45" becomes 123.45 and airtime becomes 123. Text starting with U, or text
				// that does not parse, leaves airtime at 0.
				if (!pAccountOverviewOutDTO.getBillAmount().startsWith("U")) {
					double dbl = Double.parseDouble(pAccountOverviewOutDTO.getBillAmount().replace("R","").replace(" ",""));
					airtime = (int) dbl;
				}
			} catch (Exception err) {
				//Probably did not get an amount
			}
			
			if (pAccountOverviewOutDTO.getTalkingPoints() != null) {
				gotTalkingPoints = true;
				talkingPoints = pAccountOverviewOutDTO.getTalkingPoints(); 
			}
			
		} else {
			gotPrepaid = false;
			gotTalkingPoints = false;
		}

		
		
			
		// Each bean gives numeric remaining and available values for the circle, plus display
		// strings for its centre; a missing bean clears the matching flag so that no page is made.
		if (pAccountOverviewOutDTO.getFreeMinutesBalanceBean() != null) {
			minrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
			mintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();
			sminrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaining();
			smintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailable();

			// Limitless forces both numbers to 100 for a full circle, and it empties the total
			// string so that the remaining label is hidden further down.
			if (sminrem.equalsIgnoreCase("Limitless")) {
				//We need to make the circle 100%
				minrem = 100;
				mintot = 100;
				smintot = "";
			} 
			gotMinutes = true;
		} else {
			gotMinutes = false;
		}
		if (pAccountOverviewOutDTO.getSmsBalanceBean() != null) {
			smsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaininginmetric();
			smstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailableinmetric();
			ssmsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaining();
			ssmstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailable();
			if (ssmsrem.equalsIgnoreCase("Limitless")) {
				//We need to make the circle 100%
				smsrem = 100;
				smstot = 100;
				ssmstot = "";
			}
			gotSMS = true;
		} else {
			gotSMS = false;
		}
		if (pAccountOverviewOutDTO.getMmsBalanceBean() != null) {
			mmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaininginmetric();
			mmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailableinmetric();
			smmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaining();
			smmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailable();
			gotMMS = true;
		} else {
			gotMMS = false;
		}
		if (pAccountOverviewOutDTO.getDataBalanceBean() != null) {
			datrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaininginmetric();
			dattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailableinmetric();
			sdatrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaining();
			sdattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailable();
			gotData = true;
		} else {
			gotData = false;
		}
		if (pAccountOverviewOutDTO.getWifiBalanceBean() != null) {
			wifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaininginmetric();
			wifitot= pAccountOverviewOutDTO.getWifiBalanceBean().getAvailableinmetric();
			swifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaining();
			swifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailable();
			gotWifi = true;
		} else {
			gotWifi = false;
		}


		// Set the details for the DUA - Dialing us address
		mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

		LinearLayout linImage = (LinearLayout) findViewById(R.id.linImage);
		// The tap stores AccountOverview as false in the default preferences, committing
		// synchronously before goHome runs.
		linImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

				edit.putBoolean("AccountOverview", false);

				edit.commit();

				goHome();
			}
		});


		// Uses btnExpand, which onCreate finds only on the path that goes on to load data.
		refreshAccountDetails();



		mContainer = (PagerContainer) findViewById(R.id.pager_container);

		// Any true flag builds the pager; otherwise the pager, heading and chevrons are hidden and
		// only the no-data text is shown.
		if ((gotData) || (gotMinutes) || (gotMMS) || (gotSMS) || (gotPrepaid) || (gotTalkingPoints) || (gotWifi)) {

			((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.GONE);

			linImage.setVisibility(View.VISIBLE);

			txtBundleHeading.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.VISIBLE);

			imgChevLeft.setVisibility(View.VISIBLE);
			imgChevRight.setVisibility(View.VISIBLE);

			getFragments();

			// The left chevron starts hidden; selectionChanged shows it once a later page is
			// selected.
			imgChevLeft.setVisibility(View.INVISIBLE);

			//Only show the right chevron when there is more than one page
			if (fragments.size() <= 1) {
				//Hide the left and right chevrons
				imgChevLeft.setVisibility(View.INVISIBLE);
				imgChevRight.setVisibility(View.INVISIBLE);
			} else {
				imgChevRight.setVisibility(View.VISIBLE);				
			}



			Point size = new Point();

			// getSize needs API 13, so older devices use the deprecated width and height calls.
			if (Build.VERSION.SDK_INT >= 13) {
				display.getSize(size);
			} else {
				size.x = display.getWidth();  // deprecated
				size.y = display.getHeight();  // deprecated
			}

			int newsize = size.x;

			if (size.x > size.y) {
				newsize = size.y;
			}

			// Each circle is half the shorter screen side; for example, a 1080×1920 screen gives
			// 540 pixels. This local value is the one passed to the fragments and layouts below.
			int mintSize = (int)(newsize * 0.5);


			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) instanceof CircularProgressFragment) {
					final CircularProgressFragment frag1 = (CircularProgressFragment) fragments.get(i);

					String strHeading = "";
					String strCentreTot = "";
					String strCentreRem = "";

					long tot = 0;
					long rem = 0;

					// Only the page at index 0 sets the heading here; the other pages get theirs
					// from selectionChanged.
					if (frag1.getArguments().getString("Name").equals("Data")){
						if (i == 0) strHeading = "Data";

						tot = dattot;
						rem = datrem;
						strCentreTot = sdattot;
						strCentreRem = sdatrem;
					} else if (frag1.getArguments().getString("Name").equals("SMS")){
						if (i == 0) strHeading = "SMS";

						tot = smstot;
						rem = smsrem;
						strCentreTot = ssmstot;
						strCentreRem = ssmsrem;
					} else if (frag1.getArguments().getString("Name").equals("MMS")){
						if (i == 0) strHeading = "MMS";


						tot = mmstot;
						rem = mmsrem;
						strCentreTot = smmstot;
						strCentreRem = smmsrem;
					} else if (frag1.getArguments().getString("Name").equals("Voice")){
						if (i == 0) strHeading = "Voice";

						tot = mintot;
						rem = minrem;
						strCentreTot = smintot;
						strCentreRem = sminrem;
					} else if (frag1.getArguments().getString("Name").equals("Wireless-G")){
						if (i == 0) strHeading = "Wireless-G";


						tot = wifitot;
						rem = wifirem;
						strCentreTot = swifitot;
						strCentreRem = swifirem;
					} 


					// Progress is the share that remains: a total of 500 with 200 remaining is 60
					// percent spent, so progress is 40. A zero total makes the division NaN rather
					// than throwing, and the next check then sets progress to 0.
					double perc = (((double)(tot-rem))/tot) * 100;

					int progr = 100 - (int) perc; //100 == Return/remaing 0 = spent

					if (tot == 0) progr = 0;


					// Airtime and Talking Points have no total, so the circle is fixed at 85 when
					// there is a non-zero amount and 0 otherwise, and the raw text goes to
					// setPrepaid.
					if (frag1.getArguments().getString("Name").equals("Airtime")){	


						progr = 85;
						if (airtime == 0) progr = 0;
						strHeading = "Airtime";
						frag1.setPrepaid(pAccountOverviewOutDTO.getBillAmount());
						
					} else if (frag1.getArguments().getString("Name").equals("Talking Points")){	

						progr = 85;
						if (talkingPoints.equals("0")) progr = 0;
						strHeading = "Talking Points";
						frag1.setPrepaid(talkingPoints);
						frag1.setRedeem(true);
						

					} else {
						frag1.setCentreHeading(new StringBuilder().append(strCentreRem).toString(),new StringBuilder().append(strCentreTot).toString());
					}

					// The remaining label shows only when a total string exists; Airtime, Talking
					// Points and limitless balances leave that string empty.
					if (strCentreTot.length() > 0) {
						frag1.setCentreText(getString(R.string.remaining));
						frag1.setCentreTextVisible(View.VISIBLE);
					} else {
						frag1.setCentreText("");
						frag1.setCentreTextVisible(View.GONE);
					}

					if (i == 0) {
						txtBundleHeading.setText(strHeading);
					}

					frag1.setProgress(progr);



					frag1.setSize(mintSize);

					// Taps on a grayed page do nothing. On other pages, Talking Points opens
					// redemption and every other type opens the balance details, passing its type
					// and AccountOverview true.
					frag1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (!frag1.isGray()) {
								Bundle bun = new Bundle(1);
								bun.putString("Type", frag1.getArguments().getString("Name"));
								bun.putBoolean("AccountOverview", true);
								if (frag1.getArguments().getString("Name").equalsIgnoreCase("Talking Points")) {
									//Redeem Talking Points
									Intent intent =  getTheIntent("redeem_talking_points");
									intent.putExtras(bun); 
									startTheActivity(intent);


								} else {
									//Load the details screen
									Intent intent =  getTheIntent("detail_balances");
									intent.putExtras(bun); 
									startTheActivity(intent);
								}
							}        		
						}
					});

					// The bundles action opens redemption without extras for Talking Points, and
					// opens the buy-bundles screen with the page's type for every other page.
					frag1.setOnBundlesClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (!frag1.isGray()) {
								if (frag1.getArguments().getString("Name").equalsIgnoreCase("Talking Points")) {
									//Redeem Talking Points
									Intent intent =  getTheIntent("redeem_talking_points");
									startTheActivity(intent);

								} else {
									//Load the buy bundles screen
									Bundle bun = new Bundle(1);
									bun.putString("Type", frag1.getArguments().getString("Name"));
									bun.putBoolean("AccountOverview", true);
									Intent intent =  getTheIntent("buy_bundles");
									intent.putExtras(bun); 
									startTheActivity(intent);
								}
							}
						}
					});


				} 
			}



			// A new adapter is built on each populate so that the freshly made fragments replace
			// the old ones.
			pager = mContainer.getViewPager();
			mContainer.fromFragment(1);
			MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);

			pager.setAdapter(adapter);

			// The pager is a centred square the size of one circle; the chevron row takes the same
			// height with margins of minus half of it, for example −270 pixels for a 540-pixel
			// circle.
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSize, mintSize);
			layout.gravity = Gravity.CENTER_HORIZONTAL;

			LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();

			//Set the padding the correct width
			LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(mintSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView txtPad = (TextView) linChev.findViewById(R.id.txtPad);
			txtPad.setLayoutParams(lay1);


			lay.height = mintSize;
			//Negative margins.. so it over laps the lower tabs
			lay.setMargins(0, (0 - (mintSize / 2)), 0, (0 - (mintSize / 2)));
			linChev.setLayoutParams(lay);

			pager.setLayoutParams(layout);


			// With the limit equal to the page count, ViewPager keeps every page instantiated
			// instead of destroying distant ones.
			pager.setOffscreenPageLimit(fragments.size());

			// Lets the neighbouring pages draw outside the narrow pager's bounds so that they stay
			// visible beside the current circle.
			pager.setClipChildren(false);

			// mintOldPage is the last position recorded by selectPage; ViewPager clamps its
			// starting value of −1 to the first page.
			pager.setCurrentItem(mintOldPage);

			selectPage(mintOldPage);


			selectPage(mintOldPage); //Need 2 we are here... just run it again

			//Notify the dat changed.. so it rerenders
			adapter.notifyDataSetChanged();

			applyVodafoneFont(getWindow().getDecorView());

			
			
			refreshWidget("false");
			
			stopProgressDialog();
			
			
			mDrawn = true;
		} else {
			
			linImage.setVisibility(View.GONE);

			txtBundleHeading.setVisibility(View.GONE);
			mContainer.setVisibility(View.GONE);
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.VISIBLE);
			
		}

	}


	/**
	 * Feeds the expand button with account details. For logged-in users it uses the overview's own
	 * details, with the pre-login details as the logged-off view, and the first entry becomes the
	 * package. Anonymous users get the cached pre-login details if there are any. Otherwise it
	 * fills a two-slot array from the overview entries whose keys start with Package and Service
	 * Provider, and a slot stays null when its key is absent.
	 */
	private void refreshAccountDetails() {
		// Get the Package and Service Provider details
		//Set the 2 keys
		btnExpand.setFromAccountOverview(true);

		if (MyBrivevikApplication.getInstance().isLoggedIn()) {
			btnExpand.setVisibility(View.VISIBLE);

			KeyValuePairOutDTO[] data = vAccountOverviewOutDTO.getAccountDetails();
			KeyValuePairOutDTO[] loggedOffData = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();

			if (data != null) {
				btnExpand.setData(data);
				btnExpand.setLoggedOffData(loggedOffData);

				if (data.length > 0)
					MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
			} 
		} else {
			btnExpand.setVisibility(View.VISIBLE);

			//Check if it there

			KeyValuePairOutDTO[] data = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();

			if ((data != null) && (data.length > 0)) {

				//Show it
				btnExpand.setData(data);
				btnExpand.setLoggedOffData(data);

				MyBrivevikApplication.getInstance().setPackage(data[0].getValue());	
			} else {
				//Get it
				data = new KeyValuePairOutDTO[2];
				//populate with package and service provider
				for (int i = 0; (vAccountOverviewOutDTO.getAccountDetails() != null) && (i < vAccountOverviewOutDTO.getAccountDetails().length); i++) {

					if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Package")) {
						data[0] = vAccountOverviewOutDTO.getAccountDetails()[i];
						MyBrivevikApplication.getInstance().setPackage(data[0].getValue());	
					} else if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Service Provider")) {
						data[1] = vAccountOverviewOutDTO.getAccountDetails()[i];
					}
				}

				btnExpand.setData(data);
				btnExpand.setLoggedOffData(data);
			}
		}
	}


	/**
	 * Rebuilds the page list in a fixed order: Data, SMS, MMS, Voice, Wireless-G, Airtime, Talking
	 * Points, with one page per true flag. Each page gets the current list size as its position,
	 * so positions run 0, 1, 2 with no gaps even when flags are skipped.
	 */
	private void getFragments() {

		fragments = new ArrayList<CircularProgressFragment>();

		if(gotData) fragments.add(CircularProgressFragment.newInstance("Data", fragments.size()));
		if(gotSMS) fragments.add(CircularProgressFragment.newInstance("SMS", fragments.size()));
		if(gotMMS) fragments.add(CircularProgressFragment.newInstance("MMS", fragments.size()));
		if(gotMinutes) fragments.add(CircularProgressFragment.newInstance("Voice", fragments.size()));
		if(gotWifi) fragments.add(CircularProgressFragment.newInstance("Wireless-G", fragments.size()));
		if(gotPrepaid) fragments.add(CircularProgressFragment.newInstance("Airtime", fragments.size()));
		if(gotTalkingPoints) fragments.add(CircularProgressFragment.newInstance("Talking Points", fragments.size()));
	}

	/**
	 * Makes the page at index active and grays both neighbours, hiding their bundle actions; the
	 * try blocks absorb a neighbour outside the list. After 15 ms it records the page and fades
	 * the heading out over 100 ms, then swaps the text, fades it back in and sets the chevrons.
	 * For example, index 2 of 4 shows both chevrons, index 0 shows only the right one, and the
	 * last index shows only the left one.
	 */
	public static void selectionChanged(final int index) {

		if (fragments.get(index) instanceof CircularProgressFragment) {
			CircularProgressFragment frag1 = (CircularProgressFragment) fragments.get(index);
			frag1.setGray(false);
			frag1.setBundlesVisible(true);
			strHeading = frag1.getArguments().getString("Name");
			if (index > 0) {
				try {
					CircularProgressFragment fragP = (CircularProgressFragment) fragments.get(index - 1);
					fragP.setGray(true);
					fragP.setBundlesVisible(false);
				} catch (Exception err) {
					//If there is less on the list then just ignore
				}
			}
			try {
				if (index < fragments.size() - 1) {
					CircularProgressFragment fragN = (CircularProgressFragment) fragments.get(index + 1);
					fragN.setGray(true);
					fragN.setBundlesVisible(false);
				}
			} catch (Exception err) {

				//Ignore the error

			}
		}

		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			public void run() {
				selectPage(index);

				//Animate changing the heading
				Animation in = new AlphaAnimation(0.0f, 1.0f);
				in.setDuration(100);

				Animation out = new AlphaAnimation(1.0f, 0.0f);
				out.setDuration(100);

				out.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						//done fading out... fade in
						
						txtBundleHeading.setText(strHeading);

						txtBundleHeading.startAnimation(in);
						
						if (index == 0) {
							imgChevLeft.setVisibility(View.INVISIBLE);
							if (fragments.size() > 1) {
								imgChevRight.setVisibility(View.VISIBLE);	
							}
						} else if (index == fragments.size() - 1){
							imgChevRight.setVisibility(View.INVISIBLE);	
							if (fragments.size() > 1) { 
								imgChevLeft.setVisibility(View.VISIBLE);
							}
						} else {
							if (fragments.size() > 1){
								imgChevLeft.setVisibility(View.VISIBLE);
								imgChevRight.setVisibility(View.VISIBLE);
							}
						}	
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				txtBundleHeading.startAnimation(out);
			}
		}, 15);
	}




	/**
	 * Only records the position; populateData uses it as the page to open on.
	 */
	public static void selectPage(int position) {
		mintOldPage = position;
	}

	/**
	 * Stays at −1 until a page is recorded; onResume resets it to 0.
	 */
	static   int mintOldPage = -1;


	/**
	 * Serves pages from the static list. Returning POSITION_NONE makes notifyDataSetChanged
	 * recreate every page, which is how a new list replaces the pages already shown.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager, List<CircularProgressFragment> fragments){
			super(fragmentManager);			    
			AccountOverviewActivity.fragments = fragments;
		}

		@Override
		public CircularProgressFragment getItem(int position) {
			return AccountOverviewActivity.fragments.get(position);
		}

		@Override
		public int getCount() {
			return AccountOverviewActivity.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Clears the cache and refetches. With false, as the refresh button passes, a loading dialog
	 * is shown. With true no dialog appears, but the stored overview and balances are cleared
	 * first.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {

		MyBrivevikApplication.getInstance().clearCache(false, false);

		// Set the dialog title with the DUA 
		if (!fromRefresh){
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getResources().getString(R.string.accout_overview));
		} else {
			//clear the data too
			MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
			MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
		}

		// Get the details for the number

		new AccountOverViewTask().execute(new String[0]);

		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

	}

	/**
	 * Fetches the overview on a background thread; onPostExecute then draws it or shows an error
	 * on the main thread.
	 */
	private class AccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		protected AccountOverviewOutDTO doInBackground(String... uri) {

			try {
				// Get the Account Overview details
				AccountDAO vAccountDAO = new AccountDAO();

				// Assigns the field directly, so if a later step throws, the value returned is the
				// fetched overview, and if this call throws it is whatever the field held before,
				// an earlier overview or null.
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");

				// Kept as the logged-in overview only when the logged-in number is the number
				// being viewed.
				if ((MyBrivevikApplication.getInstance().isLoggedIn()) && (MyBrivevikApplication.getInstance().getStoredMsisdn().equalsIgnoreCase(MyBrivevikApplication.getInstance().getLinkedMsisdn()))) {
					MyBrivevikApplication.getInstance().setLoggedInAccountOverviewOutDTO(vAccountOverviewOutDTO);
				}


				// Pre-login details are fetched only when none are cached, and they are stored
				// only when the reply succeeds.
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");

					if ((vPreAccountOverviewOutDTO != null) && (vPreAccountOverviewOutDTO.isSuccessfull())) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}

				// Balances load in their own task whose result and errors are ignored here;
				// onPostExecute does not wait for it.
				new AsyncTask<Void, Integer, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {

						// Get the AccountBalances details
						try {
							vAccountDAO.getAccountBalances(mContext, "false");
						} catch (Exception err) {
							//Ignore this error
						}
						return null;
					}
				}.execute((Void)null);


			} catch (Exception err) {
			}

			return vAccountOverviewOutDTO;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Collapses the expand button before loading; the null check covers onCreate paths
				// that never looked the button up.
				if (btnExpand != null) { 
					btnExpand.minimise();
				}
			} catch (Exception err) {
				//Ignore this exception
			}
		}



		protected void onPostExecute(final AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);



			// If we are still in this screen
			if (!isFinishing()) {

				// Hides the old pages and empties the pager before it is redrawn; on a first load
				// mContainer is still null, and the exception is swallowed.
				try {
					for (int i = 0; i < fragments.size(); i++) {
						fragments.get(i).setVisibility(View.INVISIBLE);

					}

					mContainer.getViewPager().getAdapter().notifyDataSetChanged();				



					//remove all the views
					mContainer.getViewPager().removeAllViews();				


					mContainer.getViewPager().invalidate();

				} catch (Exception err) {
				}


				// Cleared here so that the delayed stale-cache refresh in onCreate can start
				// again.
				refreshing = false;

				// If we have data then display it otherwise show the error
				if ((vAccountOverviewOutDTO != null) && (vAccountOverviewOutDTO.isSuccessfull())) {
					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(vAccountOverviewOutDTO);

					populateData(vAccountOverviewOutDTO);

					mContainer.postInvalidate();

					Handler handle = new Handler();
					// stopRefreshing runs half a second after the new pages are drawn.
					handle.postDelayed(new Runnable() {
						public void run() {
							stopRefreshing();

						}
					}, 500);



					stopProgressDialog();

				} else if (vAccountOverviewOutDTO == null) {

					//No data returned
					stopRefreshing();

					((LinearLayout)findViewById(R.id.linChevrons)).setVisibility(View.GONE);
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);				
					//Error in retrieving data 
					try {

						// Reports the failure through the tracking call before the dialog is
						// shown.
						sendOmnitureError("Query", null, getString(R.string.err_unknown), "Account overview", "Account overview (query)");

						showMessageDialog(mContext.getResources().getString(R.string.err_unknown), mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();



							}
						});
					} catch (Exception err) {
						//Ignore dialog errors
					}

					stopProgressDialog();
				} else {

					((LinearLayout)findViewById(R.id.linChevrons)).setVisibility(View.GONE);
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);


					try {

						sendOmnitureError("Query", null, vAccountOverviewOutDTO.getMessages().getMessage(), "Account overview", "Account overview (query)");
						// Otherwise display the error message
						stopProgressDialog();
						showMessageDialog(vAccountOverviewOutDTO.getMessages().getMessage(), mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();

								//Send the user back to the login page when a login is required

								if (((vAccountOverviewOutDTO.getMessages().getMessage() != null) && (vAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)))) ||
										((vAccountOverviewOutDTO.getMessages().getMessage() != null) && (vAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login_data))))
										) {
									// Only a message matching either login-required string leaves
									// this screen; any other message just closes the dialog.
									MyBrivevikApplication.getInstance().setLoggedIn(false);

									Intent intent =  getTheIntent("login_logout");
									startTheActivity(intent);
									AccountOverviewActivity.this.finish();
									stopMessageDialog();
								}
							}
						});
					} catch (Exception err) {
						//Ignore dialog errors
					}


				}

			}
		}
	}


	/**
	 * Hides whichever chevron is visible. The static views are null until onCreate finds them, so
	 * this relies on onCreate having reached that step.
	 */
	public static void hideChevrons() {
		if (imgChevLeft.getVisibility() == View.VISIBLE) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevLeft.refreshDrawableState();
		}
		if (imgChevRight.getVisibility() == View.VISIBLE) {
			imgChevRight.setVisibility(View.INVISIBLE);
			imgChevRight.refreshDrawableState();
		}
	}


	

	/**
	 * Pops one leftover back-stack fragment, as onCreate does.
	 */
	@Override
	public void onStop() {
		super.onStop();

		try {
			if (getSupportFragmentManager() != null) {
				getSupportFragmentManager().popBackStackImmediate(); //pop any remaining fragment
			}
		} catch (Exception err) {
			//Ignore... handle no fragments gracefully
		}

	}


	
	/**
	 * Fades the content in, collapses the expand button and re-reads the cached overview. It
	 * redraws from the first page only when an overview exists, pages exist and the pager already
	 * has a child; errors in that redraw are swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
			
			Animation fadeIn = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);
			fadeIn.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					//done fading in
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			((LinearLayout)findViewById(R.id.linScrollView)).startAnimation(fadeIn);
			
			if (btnExpand != null) { 
				btnExpand.minimise();
			}
			
			setUpToolbar(getWindow().getDecorView());

			
			vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
			
			//Reload the pager starting from the first page
			
			mintOldPage = 0;
		
			try {
				if ((vAccountOverviewOutDTO != null) && (fragments.size() > 0) && (mContainer != null) &&  (mContainer.getViewPager() != null) && (mContainer.getViewPager().getChildCount() > mintOldPage)) {
					populateData(vAccountOverviewOutDTO);
				}
			} catch (Exception err) {
				
			}
	}


}

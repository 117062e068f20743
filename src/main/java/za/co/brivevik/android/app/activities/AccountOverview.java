/*
 * Shows the account balance screen: an activity that loads an account overview object and renders
 * its balances either as a swipeable row of circular gauges or as a vertical list of progress
 * bars. Data comes from a cached object on the application singleton or from a background task
 * that calls the account DAO and stores the result back on that singleton. The "AccountOverview"
 * default preference chooses between populateData (gauges) and populateLine (bars), and tapping
 * the mode image flips the preference and re-renders. Static fields hold the gauge list, current
 * page, heading and chevrons so the static selectionChanged, selectPage and hideChevrons can reach
 * them.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import za.co.brivevik.android.app.controls.ProgressBarCtrl;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.fragments.CircularProgressFragment;

/**
 * Activity with two rendering paths for the same account overview data. The got* flags,
 * vAccountOverviewOutDTO, mRefresh and the static pager state are shared between onCreate, the
 * background task, both populate methods and onResume, so each path recomputes the flags before it
 * builds views.
 */
public class AccountOverview extends BrivevikActivity {

	/**
	 * Set to true only once populateData has finished building and attaching the gauge pager.
	 */
	boolean mDrawn = false;

	/**
	 * Each got* flag says whether a balance type is present in the latest rendered data. Both
	 * populate methods overwrite all seven before use, and getFragments reads them to decide which
	 * gauges exist.
	 */
	boolean gotData = true;
	boolean gotMinutes = true;
	boolean gotMMS = true;
	boolean gotSMS = true;
	boolean gotWifi = true;
	boolean gotPrepaid = true;
	boolean gotTalkingPoints = true;
	
	boolean scrolling = false;
	/**
	 * Guards the delayed stale-data refresh in onCreate so a second fetch is not started while one
	 * is pending; onPostExecute clears it.
	 */
	boolean refreshing = false;
	
	/**
	 * Static so the static page helpers can reach it; populateData nulls it and then re-reads it
	 * from the container on every render.
	 */
	static ViewPager pager;

	/**
	 * The overview currently shown. refreshAccountDetails and several fallbacks read it, so it
	 * must be non-null whenever the user is logged in and the account details are refreshed.
	 */
	AccountOverviewOutDTO vAccountOverviewOutDTO;

	/**
	 * Gauges in display order as built by getFragments. Static and reassigned by getFragments and
	 * by the adapter constructor, so the adapter, selectionChanged and onResume all see the same
	 * list.
	 */
	public static List<CircularProgressFragment> fragments = new ArrayList<CircularProgressFragment>();

	public static final float BIG_SCALE = 1.0f;
	public static final float DIFF_SCALE = 0.6f;
	public static final float SMALL_SCALE = 0.4f;

	int mintSize = 0;

	/**
	 * Login state captured once in onCreate; the rest of the class asks the application singleton
	 * again instead of reading this field.
	 */
	boolean mIsLoggedIn = false;

	/**
	 * Tag passed to the application error logger.
	 */
	private String PAGE_NAME = "MyBrivevikAO";

	/**
	 * String flag, "true" or "false", handed to every DAO call; set to "true" by the refresh paths
	 * and reset to "false" after each fetch completes.
	 */
	private String mRefresh = "false";

	/**
	 * Index of the gauge that is selected; static because selectPage and selectionChanged are
	 * static. Reset to 0 before most re-renders so the first gauge is shown.
	 */
	static int mintOldPage = -1;

	PagerContainer mContainer;

	/**
	 * Heading above the gauges; static so the animation in selectionChanged can change its text.
	 */
	static TextView txtBundleHeading;
	
	ExpandButton btnExpand;

	/**
	 * Name of the selected gauge, written by selectionChanged and applied to txtBundleHeading when
	 * its fade-out ends.
	 */
	static String strHeading;

	/**
	 * Left and right paging arrows around the pager. Both are hidden when there is at most one
	 * gauge.
	 */
	static ImageView imgChevLeft;
	static ImageView imgChevRight;

	/**
	 * Default display, read in populateData to size the gauges from the screen's smaller side.
	 */
	protected Display display;

	/**
	 * Decides on launch whether to send the user to login, show an error, render cached data, or
	 * fetch fresh data, as traced in the steps below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why both calls come
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//This will not allow the keyboard to pop up upon launching the app
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A launch that carries "background" = true still builds the screen but sends the whole
		// task to the back at once.
		if(getIntent() != null && getIntent().hasExtra("background") && getIntent().getBooleanExtra("background", false)) {
			moveTaskToBack(true);
		}
		
		// Every findViewById below depends on this layout being set.
		setContentView(R.layout.account_overview);

		mContext = this;
		// Start on the first gauge for every new instance; the field is static, so a value from an
		// earlier instance would otherwise carry over.
		mintOldPage = 0;

		trackPageFullyCompleted(mContext, "Account overview","Query",null,"Account overview (query)"); 

		setUpHeader(getWindow().getDecorView(),getString(R.string.accout_overview));
		setUpToolbar(getWindow().getDecorView());

		// Removes any circular gauge fragments already attached to the support manager, so stale
		// gauges do not sit beside the ones getFragments will build. Errors on one fragment are
		// logged and the loop goes on; errors from the manager as a whole are swallowed.
		try {

			if (getSupportFragmentManager() != null)
			{
				if (getSupportFragmentManager().getFragments() != null )
				{
					for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
						Fragment frag = (Fragment) getSupportFragmentManager().getFragments().get(i);
						if (frag instanceof CircularProgressFragment)
						{
							try {
								getSupportFragmentManager().beginTransaction().remove(frag).commit();
								// Also pops the back stack up to and including this fragment's id,
								// on top of removing it.
								getSupportFragmentManager().popBackStack(frag.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							catch (Exception e) 
							{
								MyBrivevikApplication.getInstance().logError(PAGE_NAME, e.getMessage(), e);
							}
						}
					}
				}
				// Pops one more back stack entry at once, whether or not anything was removed
				// above.
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
		catch (Exception e) {
		}

		mIsLoggedIn = MyBrivevikApplication.getInstance().isLoggedIn();
		
		// A stored number that is null or shorter than 2 characters counts as absent, so the login
		// screen is opened and no data is loaded.
		if (MyBrivevikApplication.getInstance().getStoredMsisdn() == null || MyBrivevikApplication.getInstance().getStoredMsisdn().length() < 2)
		{
			Intent intent = new Intent(this,LoginActivity.class);
			startTheActivity(intent);

			stopProgressDialog();
		}
		else
		{
			// Number whose data is shown; formatNumber uses it in the loading messages.
			mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

			//Create More Details View
			TextView vViewMore = (TextView) findViewById(R.id.textViewLogInMoreDetails);

			// The "log in for more details" link is shown only to users who are not logged in.
			if (MyBrivevikApplication.getInstance().isLoggedIn()) {
				vViewMore.setVisibility(View.GONE);
			} else {
				vViewMore.setVisibility(View.VISIBLE);

				vViewMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = getTheIntent("login_logout");
						startTheActivity(intent);
					}
				});
			}


			// The refresh button marks the request as a forced refresh and then reuses
			// numberClicked with fromRefresh false, so a progress dialog is shown as well.
			Button btnRefresh = (Button) getWindow().getDecorView().findViewById(R.id.btnRefresh);

			btnRefresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Read by the next AccountOverViewTask and passed to the DAO calls.
					mRefresh = "true";

					numberClicked(false);
				}
			});

			// This dialog stays up until a render or an error branch calls stopProgressDialog.
			showProgressDialog("Loading " + formatNumber(mstrNumber), mContext.getResources().getString(R.string.accout_overview));

			setUpHeader(getWindow().getDecorView(),mContext.getResources().getString(R.string.accout_overview));
			setUpToolbar(getWindow().getDecorView());

			// Default true, so on first use the gauge view is chosen.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			boolean acc = preferences.getBoolean("AccountOverview", true);


			// When injection is disabled and the user is not logged in, no data can be loaded: the
			// dialog forces the login screen with "Forced" and the return name, and closes this
			// activity.
			if (!MyBrivevikApplication.getInstance().getInjectionEnabled() && !MyBrivevikApplication.getInstance().isLoggedIn()) {
				stopProgressDialog();
				showMessageDialog(getString(R.string.err_loggedon),getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {

						Bundle bun = new Bundle();
						bun.putBoolean("Forced", true);
						bun.putString("Name", "account_overview");

						Intent intent = getTheIntent("login_logout");
						intent.putExtras(bun);
						startTheActivity(intent);

						stopMessageDialog();
						finish();
					}
				});
			} else {

				// Only reached when the user is logged in or injection is enabled.
				mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

				btnExpand = (ExpandButton) getWindow().getDecorView().findViewById(R.id.expanButton1);

				imgChevLeft = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewLeft);
				imgChevRight = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewRight);

				txtBundleHeading = (TextView)  getWindow().getDecorView().findViewById(R.id.textViewBundleHeading);

				txtBundleHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());

				display = getWindowManager().getDefaultDisplay();
				
				// Starts from the cached overview held by the application singleton, which may be
				// null.
				vAccountOverviewOutDTO =  MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
				
				// For a logged-in user, a cached overview with fewer than 4 account detail entries
				// is dropped, so the branch below treats it as missing and fetches again.
				if (MyBrivevikApplication.getInstance().isLoggedIn() && vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.getAccountDetails() != null && vAccountOverviewOutDTO.getAccountDetails().length < 4) {
					vAccountOverviewOutDTO = null;
				}
				// With "noprog" = true and a cache present, the cached data is drawn at once and a
				// fresh fetch follows one second later, without a progress dialog.
				if(getIntent() != null && getIntent().hasExtra("noprog") && getIntent().getBooleanExtra("noprog", false) && vAccountOverviewOutDTO != null) {

					if (acc) {
						populateData(vAccountOverviewOutDTO);
					} else {
						populateLine(vAccountOverviewOutDTO);
					}
					
					// Handler on the main thread, so the task is started from the UI thread as
					// AsyncTask requires.
					Handler handle = new Handler();

					handle.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Not a forced refresh; the page is reset because the new data
							// replaces the gauges.
							mRefresh = "false";
							mintOldPage = 0;
							new AccountOverViewTask().execute();
						}
					}, 1000);	
				}
				else if (vAccountOverviewOutDTO == null) {
					
					// No usable cache: show the loading dialog and fetch straight away.
					showProgressDialog(getResources().getString(R.string.loading_number,formatNumber(mstrNumber)),mContext.getResources().getString(R.string.accout_overview));

					mRefresh = "false";
					new AccountOverViewTask().execute();
				}
				else {

					// A missing last-updated date is treated as now, which makes the gap 0 days
					// and so chooses rendering the cache.
					Date dteLastUpdate = vAccountOverviewOutDTO.getLastUpdatedDate();
					Date dteNow = Calendar.getInstance().getTime();

					if (dteLastUpdate == null) {
						dteLastUpdate = Calendar.getInstance().getTime();
					}

					// Cache at least one day old per daysBetween: after 5 seconds, clear the cache
					// and fetch again, unless a refresh is already running. The dialog opened
					// earlier stays until the task finishes.
					if(daysBetween(dteLastUpdate, dteNow) >= 1) {

						Handler handle = new Handler();

						handle.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!refreshing) {
									refreshing = true;
									MyBrivevikApplication.getInstance().clearCache(false, true);
									mRefresh = "false";
									new AccountOverViewTask().execute();
								}
							}
						}, 5000);	

					} else {

						// Fresh enough cache: draw it; the dialog is closed even if drawing
						// throws.
						try {

							if (acc) {
								populateData(vAccountOverviewOutDTO);
							} else {
								populateLine(vAccountOverviewOutDTO);
							}

							stopProgressDialog();
						}
						catch (Exception ex) {
							stopProgressDialog();
						}
					}
				}
			}
		}
		
		applyVodafoneFont(getWindow().getDecorView());
	}

	
	/**
	 * Fetches the overview off the UI thread, then on the UI thread stores it, re-renders, or
	 * shows the error. It reads mRefresh for the DAO calls and resets it to "false" when done.
	 */
	private class AccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		/**
		 * Any exception is swallowed, so a failure anywhere returns whatever overview was fetched
		 * so far, or null; onPostExecute treats null as an unknown error.
		 */
		@Override
		protected AccountOverviewOutDTO doInBackground(String... uri) {

			AccountOverviewOutDTO pAccountOverviewOutDTO = null;

			try {

				// One DAO instance serves all three calls below, each passed the same mRefresh
				// flag.
				AccountDAO vAccountDAO = new AccountDAO();

				// Main overview request; its result is the task's result.
				pAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext,mRefresh);

				// Kept as the logged-in copy only when the logged-in user is viewing their own
				// stored number; onPostExecute falls back to this copy after a failed fetch.
				if ( MyBrivevikApplication.getInstance().isLoggedIn() && MyBrivevikApplication.getInstance().getStoredMsisdn().equalsIgnoreCase(MyBrivevikApplication.getInstance().getLinkedMsisdn())) {
					MyBrivevikApplication.getInstance().setLoggedInAccountOverviewOutDTO(pAccountOverviewOutDTO);
				}

				// Pre-login account details are fetched only once and kept only when that response
				// reports success.
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {

					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext,mRefresh);

					if(vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}

				// Balances are requested only when the main overview came back; their return value
				// is not used here.
				if(pAccountOverviewOutDTO != null) {

					vAccountDAO.getAccountBalances(mContext,mRefresh);

				}

			}
			catch (Exception ex) {

			}

			return pAccountOverviewOutDTO;
		}

		/**
		 * Runs on the UI thread before the fetch and collapses the account details button if it
		 * exists yet.
		 */
		@Override 
		protected void onPreExecute() { 
			super.onPreExecute(); 

			//close account overview
			try {
				if (btnExpand != null) {
					btnExpand.minimise();
				}
			}
			catch (Exception ex) { }
		}

		/**
		 * Runs on the UI thread with the fetched overview, or null on failure.
		 */
		@Override 
		protected void onPostExecute(final AccountOverviewOutDTO pAccountOverviewOutDTO) { 
			super.onPostExecute(pAccountOverviewOutDTO); 

			// Nothing is touched once the activity is finishing, since its views may be gone.
			if (!isFinishing()) {

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				final boolean acc = preferences.getBoolean("AccountOverview", true);

				// In gauge mode the pager's old pages are torn down first, so populateData can
				// attach a new adapter; this throws harmlessly if the container has not been built
				// yet.
				if (acc) {
					try {

						mContainer.getViewPager().getAdapter().notifyDataSetChanged();
						mContainer.getViewPager().removeAllViews();
						mContainer.getViewPager().invalidate();
					} catch (Exception e) {

					}
				}

				// Lets the next stale-data refresh from onCreate start.
				refreshing = false;

				// The refresh indicator is stopped half a second later, whatever the outcome.
				Handler handle = new Handler();

				handle.postDelayed(new Runnable() {

					@Override
					public void run() {
						stopRefreshing();
					}
				}, 500);

				// Success: cache the result app-wide, hide the old gauges, reset to the first
				// page, and render in the chosen mode.
				if (pAccountOverviewOutDTO != null && pAccountOverviewOutDTO.isSuccessfull()) {

					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(pAccountOverviewOutDTO);

					// Hides the gauges from the previous render before they are replaced.
					for (int i = 0; i < fragments.size(); i++) {
						fragments.get(i).setVisibility(View.INVISIBLE);
					}

					// Every successful fetch re-renders from the first gauge.
					mintOldPage = 0;

					vAccountOverviewOutDTO = pAccountOverviewOutDTO;

					if (acc) {
						populateData(pAccountOverviewOutDTO);
						mContainer.postInvalidate();
					} else {
						populateLine(pAccountOverviewOutDTO);
					}

					stopProgressDialog();
				} else if (pAccountOverviewOutDTO == null) {

					// A null result means the request failed outright: the chevrons are hidden and
					// an unknown-error dialog is shown and reported.
					stopRefreshing();

					((LinearLayout) findViewById(R.id.linChevrons)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

					try {
						sendOmnitureError("Query", null,getString(R.string.err_unknown),"Account overview","Account overview (query)");

						showMessageDialog(mContext.getResources().getString(R.string.err_unknown),mContext.getResources().getString(R.string.ok),
								new OnClickListener() {
							@Override
							public void onClick(View v) {

								stopMessageDialog();

								// On OK, falls back to the app-wide cached overview, then to the
								// logged-in copy; with neither, the screen is left as it is.
								vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();

								if (vAccountOverviewOutDTO == null) {
									vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getLoggedInAccountOverviewOutDTO();
								}

								if (vAccountOverviewOutDTO != null && acc) {
									populateData(vAccountOverviewOutDTO);
									mContainer.postInvalidate();
								} else if (vAccountOverviewOutDTO != null) {
									populateLine(vAccountOverviewOutDTO);
								}
							}
						});
					} catch (Exception ex) { }

					stopProgressDialog();
				} else {

					((LinearLayout) findViewById(R.id.linChevrons)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

					try {

						sendOmnitureError("Query", null,  pAccountOverviewOutDTO.getMessages().getMessage(),"Account overview","Account overview (query)");

						stopProgressDialog();

						showMessageDialog(pAccountOverviewOutDTO.getMessages().getMessage(),
								mContext.getResources().getString(R.string.ok),
								new OnClickListener() {
							@Override
							public void onClick(View v) {

								stopMessageDialog();

								// A server message that matches either "please log in" string,
								// ignoring case, logs the user out and opens the login screen; any
								// other message falls back to the data already shown or cached.
								if (pAccountOverviewOutDTO.getMessages().getMessage() != null && (pAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)) || pAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login_data)))) {

									MyBrivevikApplication.getInstance().setLoggedIn(false);

									Intent intent = getTheIntent("login_logout");
									startTheActivity(intent);
									finish();
									stopMessageDialog();
								} else {
									
									// Keeps the overview already on screen and uses the cache only
									// when nothing was shown.
									if (vAccountOverviewOutDTO == null) {
										vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
									}

									if (vAccountOverviewOutDTO != null) {
										if (acc) {
											populateData(vAccountOverviewOutDTO);
											mContainer.postInvalidate();
										} else {
											populateLine(vAccountOverviewOutDTO);
										}
									}
								}
							}
						});
					} catch (Exception ex) { }
				}

				// Every completed fetch clears the forced-refresh flag, so later fetches are not
				// forced unless requested.
				mRefresh = "false";
			}
		}
	}

	/**
	 * Renders the gauge view. It scales the ad image, stamps the update time, works out each
	 * balance and its got* flag, builds one gauge per present balance through getFragments,
	 * configures each one, and attaches a new adapter with the pager sized to half the screen's
	 * smaller side.
	 */
	private void populateData(AccountOverviewOutDTO pAccountOverviewOutDTO) {


		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.linProgress)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.textViewBundleHeading)).setVisibility(View.VISIBLE);

		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		mContainer.setVisibility(View.VISIBLE);

		((ImageView) findViewById(R.id.imageViewCircle)).setImageResource(R.drawable.icon_account_balances);
		((ImageView) findViewById(R.id.imageViewLine)).setImageResource(R.drawable.icon_account_summary_gray);

		// Cleared here and re-read from the container once the gauges are built.
		pager = null;

		// Each balance has numeric remaining and total values for the ring and display strings for
		// its centre text. They stay 0 or empty when the balance is absent.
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

		// Screens over 8 inches use the large ad image. Either image is scaled to the full screen
		// width, keeping its aspect ratio, and the ad view is hidden when no image exists.
		if (MyBrivevikApplication.getInstance().getInches(mContext) > 8)
		{
			if (MyBrivevikApplication.getInstance().getAdImageLarge(mContext) != null )
			{
				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImageLarge(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;;
				// Example: a 540x200 image on a 1080-pixel-wide screen gives a scale of 2.0, so it
				// is drawn at 1080x400.
				float scaleFactor =  (float)width/(float)imageWidth;

				int newHeight = (int)(imageHeight * scaleFactor);

				vBitmap = Bitmap.createScaledBitmap(vBitmap,width,newHeight,true);

				((ImageView) this.findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			}
			else
			{
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		}
		else
		{
			if (MyBrivevikApplication.getInstance().getAdImage(mContext) != null )
			{
				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImage(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;;
				float scaleFactor =  (float)width/(float)imageWidth;

				int newHeight = (int)(imageHeight * scaleFactor);

				vBitmap = Bitmap.createScaledBitmap(vBitmap,width,newHeight,true);

				((ImageView) this.findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			}
			else
			{
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		}

		// The label shows the time of this render, not the overview's own last-updated date.
		setLastUpdate();

		setUpHeader(getWindow().getDecorView(), mContext.getResources().getString(R.string.accout_overview));
		setUpToolbar(getWindow().getDecorView());

		// "0" means no talking points; the Talking Points gauge then shows an empty ring.
		String talkingPoints = "0";

		// Prepaid and hybrid profiles get an Airtime gauge, plus a Talking Points gauge only when
		// the overview has a talking points value; other profiles get neither.
		if (isPrepaid(pAccountOverviewOutDTO.getSubscriberProfile()) || isHybrid(pAccountOverviewOutDTO.getSubscriberProfile()))
		{
			gotPrepaid = true;
			gotTalkingPoints = false;

			try {
				// A bill amount starting with "U" leaves airtime at 0. Otherwise "R" and spaces
				// are stripped and the value is truncated, so "R 12.50" becomes 12. A parse
				// failure also leaves 0.
				if (!pAccountOverviewOutDTO.getBillAmount().startsWith("U")) {
					double dbl = Double.parseDouble(pAccountOverviewOutDTO.getBillAmount().replace("R", "").replace(" ", ""));
					airtime = (int)dbl;
				}
			} catch (Exception ex) {}

			if(pAccountOverviewOutDTO.getTalkingPoints() != null) {
				gotTalkingPoints = true;
				talkingPoints = pAccountOverviewOutDTO.getTalkingPoints();
			}
		}
		else {
			gotPrepaid = false;
			gotTalkingPoints = false;
		}

		if (pAccountOverviewOutDTO.getFreeMinutesBalanceBean() != null)
		{
			minrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
			mintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();

			sminrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaining();
			smintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailable();

			// A "Limitless" balance, in any letter case, is drawn as 100 of 100 (a full ring), and
			// its total text is blanked so the "remaining" caption is hidden.
			if (sminrem.equalsIgnoreCase("Limitless"))
			{
				minrem = 100;
				mintot = 100;
				smintot = "";
			}

			gotMinutes = true;
		}
		else
		{
			gotMinutes = false;
		}

		if (pAccountOverviewOutDTO.getSmsBalanceBean() != null)
		{
			smsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaininginmetric();
			smstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailableinmetric();

			ssmsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaining();
			ssmstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailable();

			if (ssmsrem.equalsIgnoreCase("Limitless"))
			{
				smsrem = 100;
				smstot = 100;
				ssmstot = "";
			}

			gotSMS = true;
		}
		else
		{
			gotSMS = false;
		}

		if (pAccountOverviewOutDTO.getMmsBalanceBean() != null)
		{

			mmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaininginmetric();
			mmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailableinmetric();

			smmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaining();
			smmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailable();


			gotMMS = true;
		}
		else
		{
			gotMMS = false;
		}

		if (pAccountOverviewOutDTO.getDataBalanceBean() != null)
		{

			datrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaininginmetric();
			dattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailableinmetric();

			sdatrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaining();
			sdattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailable();

			gotData = true;
		}
		else
		{
			gotData = false;
		}

		if (pAccountOverviewOutDTO.getWifiBalanceBean() != null)
		{
			wifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaininginmetric();
			wifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailableinmetric();

			swifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaining();
			swifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailable();

			gotWifi = true;
		}
		else
		{
			gotWifi = false;
		}

		mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();

		LinearLayout linImage = (LinearLayout) findViewById(R.id.linImage);

		// Tapping the mode image saves the bar view as the preferred mode and redraws the same
		// overview as bars.
		linImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				Editor edit = preferences.edit();
				// commit writes synchronously, so the next onCreate or onResume reads the new
				// mode.
				edit.putBoolean("AccountOverview", false);
				edit.commit();

				Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				fadeIn.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) { }
				});

				((LinearLayout) findViewById(R.id.linProgress)).startAnimation(fadeIn);

				populateLine(pAccountOverviewOutDTO);				
			}
		});

		// Must run after vAccountOverviewOutDTO is set, because the logged-in branch reads its
		// account details.
		refreshAccountDetails();


		mContainer = (PagerContainer) findViewById(R.id.pager_container);

		// With at least one balance present the gauges are built; with none, the "no data" text is
		// shown instead.
		if( gotData || gotMinutes || gotMMS||gotSMS || gotPrepaid || gotTalkingPoints || gotWifi)
		{
			((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.GONE);

			linImage.setVisibility(View.VISIBLE);
			txtBundleHeading.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.VISIBLE);

			imgChevLeft.setVisibility(View.VISIBLE);
			imgChevRight.setVisibility(View.VISIBLE);

			// Rebuilds the static gauge list from the got* flags just computed.
			getFragments();

			// The first gauge is selected, so the left arrow always starts hidden. The right arrow
			// is shown only when there is a gauge to scroll to.
			imgChevLeft.setVisibility(View.INVISIBLE);

			if (fragments.size() <= 1) {
				imgChevLeft.setVisibility(View.INVISIBLE);
				imgChevRight.setVisibility(View.INVISIBLE);
			} else {
				imgChevRight.setVisibility(View.VISIBLE);
			}

			// getSize exists from API 13; older versions read the deprecated width and height.
			Point size = new Point();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(size);
			} 
			else {
				size.x = display.getWidth();
				size.y = display.getHeight();
			}

			// The smaller screen side is used so the gauges fit in both orientations. Example:
			// 1080x1920 gives 1080, so each gauge is 540 pixels square.
			int newsize = size.x;

			if (size.x > size.y)
				newsize = size.y;

			int mintSize = (int) (newsize * 0.5);

			for (int i = 0; i < fragments.size(); i++) {

				if (fragments.get(i) instanceof CircularProgressFragment) {

					final CircularProgressFragment frag1 = (CircularProgressFragment) fragments.get(i);

					String strHeading = "";
					String strCentreTot = "";
					String strCentreRem = "";

					long tot = 0;
					long rem = 0;

					// Matches the gauge by the name it was built with in getFragments. Only the
					// gauge at index 0 sets the heading, since the heading tracks the selected
					// page.
					if (frag1.getArguments().getString("Name").equals("Data")) {
						if (i == 0) {
							strHeading = "Data";
						}

						tot = dattot;
						rem = datrem;

						strCentreTot = sdattot;
						strCentreRem = sdatrem;
					} else if (frag1.getArguments().getString("Name").equals("SMS")) {
						if (i == 0) {
							strHeading = "SMS";
						}

						tot = smstot;
						rem = smsrem;

						strCentreTot = ssmstot;
						strCentreRem = ssmsrem;
					} else if (frag1.getArguments().getString("Name").equals("MMS")) {
						if (i == 0) {
							strHeading = "MMS";
						}

						tot = mmstot;
						rem = mmsrem;

						strCentreTot = smmstot;
						strCentreRem = smmsrem;
					} else if (frag1.getArguments().getString("Name").equals("Voice")) {
						if (i == 0) {
							strHeading = "Voice";
						}

						tot = mintot;
						rem = minrem;

						strCentreTot = smintot;
						strCentreRem = sminrem;
					} else if (frag1.getArguments().getString("Name").equals("Wireless-G")) {
						if (i == 0) {
							strHeading = "Wireless-G";
						}

						tot = wifitot;
						rem = wifirem;

						strCentreTot = swifitot;
						strCentreRem = swifirem;
					}

					// The ring shows the share remaining. Example: total 1000 and remaining 250
					// give (750/1000)*100 = 75, so the progress is 100 - 75 = 25.
					int progr = 100 - (int)Math.round((double)(tot-rem) / (double)tot * 100);

					// A total of 0 would make the division above undefined, so the progress is
					// forced to 0.
					if (tot == 0) {
						progr = 0;
					}

					// Airtime and Talking Points have no total, so their ring is fixed at 85 when
					// a value exists and 0 when it does not. Their centre shows the value itself
					// rather than remaining of total.
					if (frag1.getArguments().getString("Name").equals("Airtime")) {

						progr = 85;

						// When the parsed airtime is 0 the ring is empty.
						if (airtime == 0) {
							progr = 0;
							frag1.setPrepaid(getResources().getString(R.string.unavailable));
						}

						strHeading = "Airtime";

						frag1.setPrepaid(pAccountOverviewOutDTO.getBillAmount());
					} else if (frag1.getArguments().getString("Name").equals("Talking Points")) {

						progr = 85;

						// Only the exact string "0" counts as empty; any other text, such as
						// "0.0", keeps the ring at 85.
						if (talkingPoints.equals("0")) {
							progr = 0;
						}

						strHeading = "Talking Points";

						frag1.setPrepaid(talkingPoints);

						frag1.setRedeem(true);
					} else {
						// Other gauges show remaining over total in the centre. Example: "250" and
						// "1000".
						frag1.setCentreHeading(strCentreRem + "", strCentreTot + "");
					}

					// The "remaining" caption is shown only when there is a total text. Airtime,
					// Talking Points and limitless balances all have none.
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

					// Tapping a gauge does nothing while it is grayed; selectionChanged grays the
					// gauges beside the selected one. The selected gauge opens its detail screen,
					// or the redeem screen for Talking Points.
					frag1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!frag1.isGray()) {
								Bundle bun = new Bundle(1);
								bun.putString("Type", frag1.getArguments().getString("Name"));
								bun.putBoolean("AccountOverview", true);

								if (frag1.getArguments().getString("Name").equalsIgnoreCase("Talking Points")) {
									Intent intent = getTheIntent("redeem_talking_points");
									intent.putExtras(bun);
									startTheActivity(intent);
								} else {
									Intent intent = getTheIntent("detail_balances");
									intent.putExtras(bun);
									startTheActivity(intent);
								}
							}
						}
					});

					// The bundles action also ignores grayed gauges; it opens the redeem screen
					// for Talking Points and the buy-bundles screen for all others.
					frag1.setOnBundlesClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!frag1.isGray()) {


								if (frag1.getArguments().getString("Name").equalsIgnoreCase("Talking Points")) {
									Intent intent = getTheIntent("redeem_talking_points");
									startTheActivity(intent);
								} else {
									Bundle bun = new Bundle(1);
									bun.putString("Type", frag1.getArguments().getString("Name"));
									bun.putBoolean("AccountOverview", true);

									Intent intent = getTheIntent("buy_bundles");
									intent.putExtras(bun);
									startTheActivity(intent);
								}
							}
						}
					});
				}
			}

			// The container owns the ViewPager, so the pager is read from it after the gauges are
			// set up.
			pager = mContainer.getViewPager();

			mContainer.fromFragment(1);

			// A new adapter each render, over the same static list; its constructor also assigns
			// that list to the static field.
			MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);

			pager.setAdapter(adapter);

			// The pager is a square of the gauge size, centred horizontally.
			FrameLayout.LayoutParams layout  = new FrameLayout.LayoutParams(mintSize, mintSize);
			layout.gravity = Gravity.CENTER_HORIZONTAL;

			LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();
			LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(mintSize, LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView txtPad = (TextView) linChev.findViewById(R.id.txtPad);
			txtPad.setLayoutParams(lay1);

			// The arrow row is one gauge tall. Negative top and bottom margins of half that size
			// (-270 for a 540 gauge) pull it over the pager's vertical centre.
			lay.height = mintSize;
			lay.setMargins(0, 0-(mintSize/2), 0, 0-(mintSize/2));

			linChev.setLayoutParams(lay);

			pager.setLayoutParams(layout);

			// Keeps every gauge alive, so swiping never recreates one and loses its setup.
			pager.setOffscreenPageLimit(fragments.size());
			pager.setClipChildren(false);
			// Restores the selected page, then applies its highlight, heading and arrows.
			pager.setCurrentItem(mintOldPage);

			selectPage(mintOldPage);
			selectionChanged(mintOldPage);

			adapter.notifyDataSetChanged();

			applyVodafoneFont(getWindow().getDecorView());

			// Passes on whether this render came from a forced refresh.
			refreshWidget(mRefresh);

			stopProgressDialog();

			mDrawn = true;
		}
		else 
		{
			// No balance of any kind: the pager, heading, mode image and arrows are hidden.
			linImage.setVisibility(View.GONE);
			txtBundleHeading.setVisibility(View.GONE);
			mContainer.setVisibility(View.GONE);

			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the selected gauge index; selectionChanged calls it after its 15 ms delay.
	 */
	public static void selectPage (int position) {
		mintOldPage = position;
	}


	/**
	 * Renders the bar view for the same overview. Every bar is reset to 0% and hidden or shown by
	 * its got* flag, and each visible bar is built by its build* method. A missing subscriber
	 * profile instead shows a login error and forces the login screen.
	 */
	private void populateLine(AccountOverviewOutDTO pAccountOverviewOutDTO) {

		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.linProgress)).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.textViewBundleHeading)).setVisibility(View.GONE);

		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		mContainer.setVisibility(View.GONE);

		((ImageView) findViewById(R.id.imageViewCircle)).setImageResource(R.drawable.icon_account_balances_gray);
		((ImageView) findViewById(R.id.imageViewLine)).setImageResource(R.drawable.icon_account_summary);

		ProgressBarCtrl relPrepaid = (ProgressBarCtrl) findViewById(R.id.progPrepaid);
		ProgressBarCtrl relTalkingPoints = (ProgressBarCtrl) findViewById(R.id.progTalkingPoints);

		ProgressBarCtrl relData = (ProgressBarCtrl) findViewById(R.id.progData);
		ProgressBarCtrl relSMS = (ProgressBarCtrl) findViewById(R.id.progSMS);
		ProgressBarCtrl relMMS = (ProgressBarCtrl) findViewById(R.id.progMMS);
		ProgressBarCtrl relMin = (ProgressBarCtrl) findViewById(R.id.progMins);
		ProgressBarCtrl relWifi = (ProgressBarCtrl) findViewById(R.id.progWifi);

		// Zeroes every bar, so a balance that is missing from this overview never keeps an older
		// value.
		relPrepaid.setPercentage(0);
		relTalkingPoints.setPercentage(0);

		relData.setPercentage(0);
		relSMS.setPercentage(0);
		relMMS.setPercentage(0);
		relMin.setPercentage(0);
		relWifi.setPercentage(0);

		// The arrows may not have been looked up yet, so a failure here is ignored.
		try {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {}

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

		// Starts as a single space, so when no amount can be parsed buildPrepaid strips it to an
		// empty string and shows "unavailable".
		String prepaid = " ";

		setUpHeader(getWindow().getDecorView(), getString(R.string.accout_overview));
		setUpToolbar(getWindow().getDecorView());

		if (MyBrivevikApplication.getInstance().getInches(mContext) > 8)
		{
			if (MyBrivevikApplication.getInstance().getAdImageLarge(mContext) != null )
			{
				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImageLarge(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;;
				float scaleFactor =  (float)width/(float)imageWidth;

				int newHeight = (int)(imageHeight * scaleFactor);

				vBitmap = Bitmap.createScaledBitmap(vBitmap,width,newHeight,true);

				((ImageView) this.findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			}
			else
			{
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		}
		else
		{
			if (MyBrivevikApplication.getInstance().getAdImage(mContext) != null )
			{
				Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImage(mContext);

				int imageWidth = vBitmap.getWidth();
				int imageHeight = vBitmap.getHeight();

				int width = mContext.getResources().getDisplayMetrics().widthPixels;;
				float scaleFactor =  (float)width/(float)imageWidth;

				int newHeight = (int)(imageHeight * scaleFactor);

				vBitmap = Bitmap.createScaledBitmap(vBitmap,width,newHeight,true);

				((ImageView) this.findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
			}
			else
			{
				((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
			}
		}

		String talkingPoints = "0";

		// Without a subscriber profile no balance can be classified, so the list is hidden and the
		// user must log in again.
		if (pAccountOverviewOutDTO.getSubscriberProfile() == null)
		{
			findViewById(R.id.scrollViewPull).setVisibility(View.GONE);
			sendOmnitureError("Transaction", null, getString(R.string.err_loggedon),"Send free SMSs Form","Send free SMSs (transaction)");
			showMessageDialog(getString(R.string.err_loggedon),getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "account_overview_line");

					Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);

					finish();

					stopMessageDialog();
				}
			});
		}
		else 
		{
			// Same prepaid and hybrid rule as populateData, but the amount is kept as parsed text,
			// not truncated. Example: "R 12.50" becomes "12.5".
			if (isPrepaid(pAccountOverviewOutDTO.getSubscriberProfile()) || isHybrid(pAccountOverviewOutDTO.getSubscriberProfile()))
			{

				gotPrepaid = true;
				gotTalkingPoints = false;

				if(pAccountOverviewOutDTO.getTalkingPoints() != null) {
					gotTalkingPoints = true;
					talkingPoints = pAccountOverviewOutDTO.getTalkingPoints();
				}

				try {
					if (!pAccountOverviewOutDTO.getBillAmount().startsWith("U")) {
						double dbl = Double.parseDouble(pAccountOverviewOutDTO.getBillAmount().replace("R", "").replace(" ", ""));
						prepaid = dbl+"";
					}
				} catch (Exception ex) {


				}

				//if a value is still not present, then show unavailable text.
				if (prepaid == null || prepaid.length() < 1) {
					prepaid = "Unavailable";
				}
			}
			else {
				gotPrepaid = false;
				gotTalkingPoints = false;
			}

			if (pAccountOverviewOutDTO.getFreeMinutesBalanceBean() != null)
			{
				minrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
				mintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();

				sminrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaining();
				smintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailable();

				// Here "Limitless" must match exactly, letter case included.
				if (sminrem.equals("Limitless"))
				{
					minrem = 100;
					mintot = 100;
					smintot = "";
				}

				gotMinutes = true;
			}
			else
			{
				gotMinutes = false;
			}

			if (pAccountOverviewOutDTO.getSmsBalanceBean() != null)
			{
				smsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaininginmetric();
				smstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailableinmetric();

				ssmsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaining();
				ssmstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailable();

				gotSMS = true;

				if (ssmsrem.equals("Limitless"))
				{
					smsrem = 100;
					smstot = 100;
					ssmstot = "";
				}
			}
			else
			{
				gotSMS = false;
			}

			if (pAccountOverviewOutDTO.getMmsBalanceBean() != null)
			{
				mmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaininginmetric();
				mmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailableinmetric();

				smmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaining();
				smmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailable();

				gotMMS = true;
			}
			else
			{
				gotMMS = false;
			}

			if (pAccountOverviewOutDTO.getDataBalanceBean() != null)
			{
				datrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaininginmetric();
				dattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailableinmetric();

				sdatrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaining();
				sdattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailable();

				gotData = true;
			}
			else
			{
				gotData = false;
			}

			if (pAccountOverviewOutDTO.getWifiBalanceBean() != null)
			{
				wifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaininginmetric();
				wifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailableinmetric();

				swifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaining();
				swifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailable();

				gotWifi = true;
			}
			else
			{
				gotWifi = false;
			}

			refreshAccountDetails();

			LinearLayout linImage = (LinearLayout) findViewById(R.id.linImage);

			// Tapping the mode image saves the gauge view as the preferred mode, fades the pager
			// in, and redraws from the first gauge.
			linImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					Editor edit = preferences.edit();
					edit.putBoolean("AccountOverview", true);
					edit.commit();

					Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
					fadeIn.setAnimationListener(new AnimationListener() {

						public void onAnimationStart(Animation animation) { }

						public void onAnimationRepeat(Animation animation) { }

						public void onAnimationEnd(Animation animation) { }
					});

					((PagerContainer) findViewById(R.id.pager_container)).startAnimation(fadeIn);

					mintOldPage = 0;

					populateData(pAccountOverviewOutDTO);
				}
			});

			// Only shows the "no data" text. Unlike populateData, nothing here hides it again once
			// balances exist.
			if( !gotData && !gotMinutes && !gotMMS&&!gotSMS && !gotPrepaid && !gotTalkingPoints && gotWifi==false)
			{
				((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.VISIBLE);
			}

			if(gotPrepaid)
			{
				// For youth users every visible bar is switched to its black style.
				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relPrepaid.setBlack(true);
				}

				relPrepaid.setVisibility(View.VISIBLE);
				buildPrepaid(prepaid);
			}
			else
			{
				relPrepaid.setVisibility(View.GONE);
			}

			if(gotTalkingPoints)
			{
				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relTalkingPoints.setBlack(true);
				}

				relTalkingPoints.setVisibility(View.VISIBLE);
				buildTalkingPoints(talkingPoints);
			}
			else
			{
				relTalkingPoints.setVisibility(View.GONE);
			}

			if(gotData)
			{

				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relData.setBlack(true);
				}

				relData.setVisibility(View.VISIBLE);
				buildData(datrem,dattot,sdatrem,sdattot);
			}
			else
			{
				relData.setVisibility(View.GONE);
			}

			if(gotSMS)
			{

				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relSMS.setBlack(true);
				}

				relSMS.setVisibility(View.VISIBLE);
				buildSMS(smsrem,smstot,ssmsrem,ssmstot);
			}
			else
			{
				relSMS.setVisibility(View.GONE);
			}

			if(gotMMS)
			{

				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relMMS.setBlack(true);
				}

				relMMS.setVisibility(View.VISIBLE);
				buildMMS(mmsrem,mmstot,smmsrem,smmstot);
			}
			else
			{
				relMMS.setVisibility(View.GONE);
			}

			if(gotMinutes)
			{

				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relMin.setBlack(true);
				}

				relMin.setVisibility(View.VISIBLE);
				buildMins(minrem,mintot,sminrem,smintot);
			}
			else
			{
				relMin.setVisibility(View.GONE);
			}

			if(gotWifi)
			{

				if( MyBrivevikApplication.getInstance().isYouth())
				{
					relWifi.setBlack(true);
				}

				relWifi.setVisibility(View.VISIBLE);
				buildWifi(wifirem,wifitot,swifirem,swifitot);

			}
			else
			{
				relWifi.setVisibility(View.GONE);
			}

			// As in populateData, the time shown is the render time.
			setLastUpdate();

			((LinearLayout) findViewById(R.id.linScrollView)).setVisibility(View.VISIBLE);



			applyVodafoneFont(getWindow().getDecorView());

			// Passes on whether this render came from a forced refresh.
			refreshWidget(mRefresh);
		}

	}

	/**
	 * Fills the expandable account details button. Logged in, it uses the overview's details, with
	 * the pre-login details as the logged-off set. Logged out, it prefers the pre-login details
	 * and otherwise builds them from the overview. Where a first entry is used, its value is saved
	 * as the package.
	 */
	private void refreshAccountDetails() {

		btnExpand.setFromAccountOverview(true);

		if (MyBrivevikApplication.getInstance().isLoggedIn()) {
			btnExpand.setVisibility(View.VISIBLE);

			// Logged in, this reads the current overview, so it must not be null at this point.
			KeyValuePairOutDTO[] data = vAccountOverviewOutDTO.getAccountDetails();
			KeyValuePairOutDTO[] loggedOffData = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();


			if (data != null) {
				btnExpand.setData(data);
				btnExpand.setLoggedOffData(loggedOffData);
				// Element 0 of the details is taken as the package.
				if (data.length > 0)
					MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
			}
		} else {
			btnExpand.setVisibility(View.VISIBLE);

			KeyValuePairOutDTO[] data = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();

			// Logged out with pre-login details available: the same array serves as both the shown
			// and the logged-off data.
			if (data != null && data.length > 0) {
				btnExpand.setData(data);
				btnExpand.setLoggedOffData(data);
				MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
			} else {
				//Get data from when user has available details
				if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.getAccountDetails() != null) {
					// Two fixed slots: [0] takes an entry whose key starts with "Package", [1] one
					// that starts with "Service Provider". A slot with no match stays null, and a
					// later match replaces an earlier one.
					data = new KeyValuePairOutDTO[2];

					for (int i = 0; i < vAccountOverviewOutDTO.getAccountDetails().length; i++) {
						if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Package")){
							data[0] = vAccountOverviewOutDTO.getAccountDetails()[i];
							MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
						}

						else if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Service Provider")){
							data[1] =vAccountOverviewOutDTO.getAccountDetails()[i];
						}
					}

					btnExpand.setData(data);
					btnExpand.setLoggedOffData(data);

				} else if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() != null){
					btnExpand.setData(MyBrivevikApplication.getInstance().getPreLoginAccountDetails());
				}
			}
		}
	}

	/**
	 * Builds a new gauge list in a fixed order: Data, SMS, MMS, Voice, Wireless-G, Airtime,
	 * Talking Points. Each gauge's index is its position in the list.
	 */
	private void getFragments() {

		// A new list each time, so adapters and callers that still hold the old list are not
		// changed by this call.
		fragments = new ArrayList<CircularProgressFragment>();

		if (gotData) {
			// The index passed is the current size, so with only SMS and Voice present they get 0
			// and 1.
			fragments.add(CircularProgressFragment.newInstance("Data", fragments.size()));
		}

		if (gotSMS) {
			fragments.add(CircularProgressFragment.newInstance("SMS", fragments.size()));
		}

		if (gotMMS) {
			fragments.add(CircularProgressFragment.newInstance("MMS", fragments.size()));
		}

		if (gotMinutes) {
			fragments.add(CircularProgressFragment.newInstance("Voice", fragments.size()));
		}

		if (gotWifi) {
			fragments.add(CircularProgressFragment.newInstance("Wireless-G", fragments.size()));
		}

		if (gotPrepaid) {
			fragments.add(CircularProgressFragment.newInstance("Airtime", fragments.size()));
		}

		if (gotTalkingPoints) {
			fragments.add(CircularProgressFragment.newInstance("Talking Points", fragments.size()));
		}
	}


	/**
	 * Pages over the static gauge list. Every page is reported as changed, so notifyDataSetChanged
	 * rebuilds all pages.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager, List<CircularProgressFragment> fragments) {
			super(fragmentManager);
			// Replaces the static list with the one given; populateData passes that same list.
			AccountOverview.fragments = fragments;
		}

		@Override
		public CircularProgressFragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * POSITION_NONE makes the pager drop and recreate every page on each data change, which
		 * the re-render paths depend on.
		 */
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
	}


	/**
	 * Highlights the gauge at index, grays its two neighbours and hides their bundles actions.
	 * After 15 ms it records the page, fades the heading out, swaps in the new name, fades it back
	 * in and updates the arrows. It needs a valid index into the static list and must run on a
	 * thread with a Looper.
	 */
	public static void selectionChanged(final int index){

		// fragments.get throws for an index outside the list; there is no guard before this.
		if (fragments.get(index) instanceof CircularProgressFragment) {

			CircularProgressFragment frag1 = (CircularProgressFragment) fragments.get(index);

			frag1.setGray(false);
			frag1.setBundlesVisible(true);

			strHeading = frag1.getArguments().getString("Name");

			// The gauge to the left exists only when index is above 0.
			if (index > 0) {
				try {

					CircularProgressFragment fragP = (CircularProgressFragment) fragments.get(index - 1);
					fragP.setGray(true);
					fragP.setBundlesVisible(false);
				}
				catch (Exception ex) { }
			}
			try {
				// The gauge to the right exists only when index is below the last position.
				if (index < fragments.size() - 1) {
					CircularProgressFragment fragN = (CircularProgressFragment) fragments.get(index + 1);
					fragN.setGray(true);
					fragN.setBundlesVisible(false);
				}
			}
			catch (Exception ex) { }

		}

		// Handler created here is bound to the calling thread's Looper, which runs the delayed
		// step.
		Handler handle = new Handler();

		handle.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The selected page is recorded only once the delay has run.
				selectPage(index);

				// 100 ms fade-out, then a 100 ms fade-in; the heading text changes between them so
				// the swap is not seen.
				final Animation in = new AlphaAnimation(0.0f, 1.0f);
				in.setDuration(100);

				Animation out = new AlphaAnimation(1.0f, 0.0f);
				out.setDuration(100);
				out.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						txtBundleHeading.setText(strHeading);
						txtBundleHeading.startAnimation(in);

						// Arrows follow the position. Example with 3 gauges: index 0 shows only
						// the right arrow, index 2 only the left, and index 1 both. With a single
						// gauge neither is shown.
						if (index == 0) {

							imgChevLeft.setVisibility(View.INVISIBLE);

							if (fragments.size() > 1) {
								imgChevRight.setVisibility(View.VISIBLE);
							}

						} else if (index == fragments.size() - 1) {
							imgChevRight.setVisibility(View.INVISIBLE);

							if (fragments.size() > 1) {
								imgChevLeft.setVisibility(View.VISIBLE);
							}

						} else{
							if (fragments.size() > 1) {
								imgChevLeft.setVisibility(View.VISIBLE);
								imgChevRight.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				txtBundleHeading.startAnimation(out);

			}}, 15);

	}

	/**
	 * Reloads the overview for the current number: clears the cache, resets to the first gauge,
	 * and starts a new fetch.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {

		MyBrivevikApplication.getInstance().clearCache(false, false);
		mintOldPage = 0;

		// A call with fromRefresh false shows the loading dialog; one with true forces the refresh
		// flag without a dialog.
		if (!fromRefresh) {
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getResources().getString(R.string.accout_overview));
		}
		else {
			mRefresh = "true";
		}

		// The task reads mRefresh itself, so the string passed here does not change the fetch.
		new AccountOverViewTask().execute(mRefresh);

 		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the current device time as the last update, formatted day/month/year and hour:minute.
	 */
	private void setLastUpdate() {

		Date dteLastUpdate = Calendar.getInstance().getTime();

		LinearLayout linUpdate = (LinearLayout) findViewById(R.id.linLastUpdate);
		TextView txtLUDate = (TextView) findViewById(R.id.textViewUpdateDate);
		TextView txtLUTime = (TextView) findViewById(R.id.textViewUpdateTime);

		linUpdate.setVisibility(View.VISIBLE);

		// "H" gives the 24-hour hour without a leading zero.
		SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat formatterT = new SimpleDateFormat("H:mm");

		String date = formatterD.format(dteLastUpdate).toUpperCase();
		String time = formatterT.format(dteLastUpdate);

		txtLUDate.setText(date);
		txtLUTime.setText(time);
	}

	/**
	 * Hides whichever arrows are visible; the static image views must have been looked up first.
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
	 * Pops the top back stack entry when the screen stops; any error is ignored.
	 */
	@Override
	public void onStop() {
		super.onStop();

		try {
			if (getSupportFragmentManager() != null )
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Back marks the app for closing and sends the task to the background instead of finishing
	 * this activity.
	 */
	@Override
	public void onBackPressed() {
		MyBrivevikApplication.getInstance().setCloseApp(true);
		moveTaskToBack(true);
	}

	/**
	 * Restarts the app timer. If the splash flag is set it starts the app and backgrounds the
	 * task; otherwise it fades the list in, collapses the details button, and re-renders from the
	 * cached overview in the preferred mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyBrivevikApplication.getInstance().startTimer();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Defaults to false when the key has never been written.
		boolean show = preferences.getBoolean("showsplash", false);

		if (show)
		{
			MyBrivevikApplication.getInstance().startApp();
			onBackPressed();
		}
		else
		{
			((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

			Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			fadeIn.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});

			((LinearLayout) findViewById(R.id.linScrollView)).startAnimation(fadeIn);

			if (btnExpand != null) {
				btnExpand.minimise();
			}

			setUpToolbar(getWindow().getDecorView());

			// Re-reads the app-wide cache, which a fetch elsewhere may have replaced.
			vAccountOverviewOutDTO =  MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();

			mintOldPage = 0;

			try {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				final boolean acc = prefs.getBoolean("AccountOverview", true);

				if (acc) {

					// Gauge mode re-renders only when gauges were already built and the pager has
					// more children than the selected index (at least one, since it is 0). On the
					// first resume after onCreate the pager may still be empty, so nothing is
					// redrawn here.
					if (vAccountOverviewOutDTO != null  && fragments.size() > 0
							&& mContainer != null
							&& mContainer.getViewPager() != null
							&& mContainer.getViewPager().getChildCount() > mintOldPage) {
						mContainer.getViewPager().getAdapter().notifyDataSetChanged();
						mContainer.getViewPager().removeAllViews();
						mContainer.getViewPager().invalidate();

						populateData(vAccountOverviewOutDTO);
						mContainer.postInvalidate();
					}
				} else {
					// Bar mode re-renders whenever a cached overview exists.
					if (vAccountOverviewOutDTO != null) {
						populateLine(vAccountOverviewOutDTO);
					}
				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Fills the Airtime bar from the prepaid text. The ring is 85% when the text is a non-zero
	 * number and 0% otherwise. An empty amount shows the "unavailable" string; any other amount is
	 * shown as passed in.
	 */
	private void buildPrepaid(String prepaid) {

		// Strips "R" and spaces. Example: "R 12.50" gives "12.50", and the single-space default
		// gives "".
		String tmp = prepaid.replace("R", "").replace(" ", "");

		int progr = 85;

		// Text starting with "U" counts as no amount.
		if (tmp.startsWith("U")) {
			progr = 0;
		} else {
			try {
				double t = Double.parseDouble(tmp);

				// Only the whole part is tested, so "0.75" truncates to 0 and also gives an empty
				// ring.
				if ((int) t == 0) {
					progr = 0;
				}

			} catch (Exception ex) {
				progr = 0;
			}
		}

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progPrepaid);

		ctrl.setHeading("Airtime");

		// An empty amount after stripping shows the "unavailable" string.
		if (tmp.length() == 0) {
			ctrl.setPrepaid(getResources().getString(R.string.unavailable));
		}
		else {
			ctrl.setPrepaid(prepaid);
		}

		ctrl.setPercentage(progr);

		// The bundles action opens buy-bundles for Airtime; tapping the bar opens its detail
		// screen.
		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Airtime");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Airtime");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}


	/**
	 * Fills the Talking Points bar: 85% for any value other than exactly "0", 0% for "0", with the
	 * value shown as text and the redeem action turned on.
	 */
	private void buildTalkingPoints(String talkingPoints) {

		int progr = 85;

		if (talkingPoints.equals("0")) {
			progr = 0;
		}

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progTalkingPoints);

		ctrl.setHeading("Talking Points");
		ctrl.setPrepaid(talkingPoints);
		ctrl.setPercentage(progr);
		// Turns the bundles action into a redeem action, matching the redeem screen it opens.
		ctrl.setRedeem(true);

		// These intents carry only the type, without the "AccountOverview" flag the other bars
		// send.
		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle(1);
				bun.putString("Type", "Talking Points");

				Intent intent = getTheIntent("redeem_talking_points");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Talking Points");

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}
	
	/**
	 * Fills the Data bar with the share remaining, and wires buy-bundles and detail actions.
	 * Example: total 3 and remaining 1 give (2/3)*100 = 66.67, so the progress is round(33.33) =
	 * 33.
	 */
	private void buildData(long rem, long tot, String srem, String stot) {

		float perc = ((float)(tot-rem)/(float)tot) * (float)100;
		int progr = Math.round((float)(100 - perc));

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progData);

		ctrl.setHeading("Data");

		// The bar text comes from the display strings; the numbers only drive the percentage.
		ctrl.setTotals(srem, stot);
		ctrl.setPercentage(progr);

		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Data");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Data");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}

	/**
	 * Same percentage rule as buildData, for SMS. A limitless balance has already been mapped to
	 * 100 of 100, so the bar is full before setLimitless is applied.
	 */
	private void buildSMS(long rem, long tot, String srem, String stot) {

		float perc = ((float)(tot-rem)/(float)tot) * (float)100;
		int progr = Math.round((float)(100 - perc));

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progSMS);

		ctrl.setHeading("SMS");

		ctrl.setTotals(srem, stot);
		ctrl.setPercentage(progr);
		// Case-sensitive test, matching the exact "Limitless" check in populateLine.
		if (srem.equals("Limitless"))
			ctrl.setLimitless();

		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "SMS");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "SMS");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

	}

	/**
	 * Same percentage rule as buildData, for MMS; MMS has no limitless handling.
	 */
	private void buildMMS(long rem, long tot, String srem, String stot) {

		float perc = ((float)(tot-rem)/(float)tot) * (float)100;
		int progr = Math.round((float)(100 - perc));

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progMMS);

		ctrl.setHeading("MMS");

		ctrl.setTotals(srem, stot);
		ctrl.setPercentage(progr);

		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "MMS");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "MMS");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}


	/**
	 * Same percentage rule as buildData, for voice minutes. Limitless minutes arrive as 100 of 100
	 * and also get the limitless style.
	 */
	private void buildMins(long rem, long tot, String srem, String stot) {

		float perc = ((float)(tot-rem)/(float)tot) * (float)100;
		int progr = Math.round((float)(100 - perc));

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progMins);

		ctrl.setHeading("Voice");

		ctrl.setTotals(srem, stot);
		ctrl.setPercentage(progr);
		if (srem.equals("Limitless"))
			ctrl.setLimitless();

		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Voice");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Voice");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}

	/**
	 * Same percentage rule as buildData, for the Wireless-G balance, with its own buy-bundles and
	 * detail actions.
	 */
	private void buildWifi(long rem, long tot, String srem, String stot) {

		float perc = ((float)(tot-rem)/(float)tot) * (float)100;
		int progr = Math.round((float)(100 - perc));

		ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progWifi);

		ctrl.setHeading("Wireless-G");

		ctrl.setTotals(srem, stot);
		ctrl.setPercentage(progr);

		ctrl.setOnBundlesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Wireless-G");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("buy_bundles");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		ctrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bun = new Bundle(1);
				bun.putString("Type", "Wireless-G");
				bun.putBoolean("AccountOverview", true);

				Intent intent = getTheIntent("detail_balances");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});
	}
}

/*
 * Shows the account home screen: it fetches account details for the selected number, then builds
 * the menu, the balance and the usage bars from the result. onCreate chooses how data arrives. On
 * the app's first load it plays a looping frame animation and starts GetTokenThread directly.
 * Otherwise it reuses a "preLoginData" extra, or calls showDialog, whose onPrepareDialog starts
 * GetTokenThread. The thread calls AuthDAO and hands the details, or the exception, to
 * GetTokenHandler in one Message; the handler either sends the user to login, warns, or calls
 * populateData, which saves the user, menu and linked numbers in the BrivevikApplication singleton
 * and draws the page. mNumberSelected is shared state: the spinner and populateData write it, and
 * the thread reads it when it runs; mLoadMenu decides whether populateData rebuilds the spinner
 * and menu or only the balance and usage sections.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dto.auth.PreLoginDetailsOutDTO;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;
import za.co.brivevik.android.app.ui.UsageProgressBar;

public class HomeActivity extends BrivevikActivity {
	/**
	 * Holds this activity; the fetch thread passes it to AuthDAO and populateData uses it to build
	 * views and adapters.
	 */
	private Context context;
	/**
	 * Dialog id used by showDialog and dismissDialog; onCreateDialog and onPrepareDialog switch on
	 * it, so showing this dialog is also what starts a fetch.
	 */
	private static final int GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG = 1;
	/**
	 * The ProgressDialog most recently built by onCreateDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity object is constructed, so the handler is tied to the looper of
	 * the thread that constructs it, which is where handleMessage then runs.
	 */
	private GetTokenHandler mGetTokenHandler = new GetTokenHandler(this);
	/**
	 * Most recent fetch thread; each fetch replaces it with a new thread, and the old one is
	 * neither joined nor stopped.
	 */
	private GetTokenThread mGetTokenThread;
	private ImageView splash;
	/**
	 * Details from the last successful fetch, or from the "preLoginData" extra; the bundles button
	 * passes it on, and it stays null until one of these arrives.
	 */
	private PreLoginDetailsOutDTO mPreLoginDetailsOutDTO;
	/**
	 * Number whose details are fetched; GetTokenThread reads it when run() executes, so the value
	 * at that moment decides which account is loaded.
	 */
	private String mNumberSelected;
	/**
	 * Stays true until the user picks another number in the spinner; once false, populateData
	 * redraws only the balance and usage parts and leaves the spinner, menu and section visibility
	 * as they were.
	 */
	private boolean mLoadMenu = true;
	/**
	 * Screen densityDpi; only a match with DENSITY_LOW changes anything, giving smaller usage bars
	 * and margins.
	 */
	private int mScreenType;
	
	/**
	 * Sets up the screen in a fixed order: tracking, density, layout, selected number, optional
	 * logout, data source, and then the listeners.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Records the page navigation and sends a tracking event before any layout work is done.
		OmnitureTracker.updatePageNavigation("summary");
		OmnitureTracker.sendOmniture(this, "Query");
        
		//Get the screen density
		DisplayMetrics vDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);
	    // For example, a low-density screen reports 120, which equals DENSITY_LOW, and
	    // populateData then uses 15-pixel bars with 5-pixel margins instead of 45 and 15.
	    mScreenType = vDisplayMetrics.densityDpi;
	    System.out.println("vDisplayMetrics.density: " + vDisplayMetrics.density);
	    System.out.println("vDisplayMetrics.densityDpi: " + vDisplayMetrics.densityDpi);
	    System.out.println("vDisplayMetrics.scaledDensity: " + vDisplayMetrics.scaledDensity);
	    
		setContentView(R.layout.home_page);
		
		//resolve the number for the page to be loaded with
		if (BrivevikApplication.getInstance().getVspUser() != null) {
			// Starts from the stored user's number, if there is one; the logout extra or a later
			// populateData call can replace it.
			mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
		}
		
		System.out.println("mNumberSelected at start: " + mNumberSelected);
		
		// A "logout" extra equal to "true" logs out and clears the selected number. This runs
		// before the fetch for this launch is requested.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String vLogout = getIntent().getExtras().getString("logout");
			if ("true".equals(vLogout)) {
				BrivevikApplication.getInstance().logout();
				mNumberSelected = null;
			}
		}
		
		// The first-load flag lives in the application singleton; the handler clears it after the
		// first result, so later launches take the else branch.
		System.out.println("BrivevikApplication.getInstance().isFirstLoad(): " + BrivevikApplication.getInstance().isFirstLoad());
		//if the first time running the application
		if (BrivevikApplication.getInstance().isFirstLoad()) {
			//show the loading screen
			AnimationDrawable animation = new AnimationDrawable();
			// Eighteen frames at 100 ms each make one loop last 1.8 seconds; setOneShot(false)
			// repeats it until the loading view is hidden.
			animation.addFrame(getResources().getDrawable(R.drawable.loading_01), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_02), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_03), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_04), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_05), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_06), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_07), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_08), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_09), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_10), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_11), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_12), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_13), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_14), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_15), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_16), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_17), 100);
			animation.addFrame(getResources().getDrawable(R.drawable.loading_18), 100);
			animation.setOneShot(false);
			splash = (ImageView)findViewById(R.id.home_loading_image);
			splash.setBackgroundDrawable(animation);
			// Posting the drawable as a Runnable starts the animation once the view's message
			// queue runs it, after the view is attached.
			splash.post(animation);
			 
			// On first load the fetch starts here without a progress dialog, which is why the
			// handler's first-load branch has no dialog to dismiss.
			mGetTokenThread = new GetTokenThread(mGetTokenHandler);
			mGetTokenThread.start();
		} else { //load the page
			//set the visibility of the different layouts
			findViewById(R.id.home_page_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.home_page_loading).setVisibility(View.GONE);
			findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			findViewById(R.id.home_scroll_view_layout).setVisibility(View.GONE);
			
			System.out.println("getting details");
			//if is has already been loaded (passed in through the intent)
			if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("preLoginData") != null) {
				mPreLoginDetailsOutDTO = (PreLoginDetailsOutDTO) getIntent().getExtras().getSerializable("preLoginData");
				System.out.println("mPreLoginDetailsOutDTO: " + mPreLoginDetailsOutDTO);
				//populate the data
				populateData(mPreLoginDetailsOutDTO);
			} else {
				//fetch the details
				System.out.println("loading data");
				// The first showDialog call makes the framework call onCreateDialog, and every
				// call reaches onPrepareDialog, which starts the fetch thread.
				showDialog(GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG);
			}
		}
		
		//set click listener for button
		TextView loginButton = (TextView) this.findViewById(R.id.header_change_number_text_view);
		// The change-number link opens the login screen on top of this one.
		loginButton.setClickable(true);
		loginButton.setOnClickListener(new OnClickListener() {
		
			public void onClick(View view) {
				Intent vLoginIntent = new Intent(HomeActivity.this, LoginActivity.class);
				HomeActivity.this.startActivity(vLoginIntent);
			}
		});
		
		//set selected value
		final Spinner mahSpinner = (Spinner) findViewById(R.id.home_mah_spinner);
		// Walks the linked numbers and selects the index of the first one equal to
		// mNumberSelected; with no match, or a null number, the selection is left unchanged.
		if (BrivevikApplication.getInstance().getLinkedUsers() != null) {
			int vCount = 0;
			for(String vMsisdn : BrivevikApplication.getInstance().getLinkedUsers()) {
				if (vMsisdn.equals(mNumberSelected)) {
					mahSpinner.setSelection(vCount);
					break;
				}
				vCount++;
			}
		}
		
		//add click listener for the mah spinner
		mahSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	                String vMsisdn = (String)mahSpinner.getSelectedItem();
	                System.out.println("vMsisdn: " + vMsisdn);
	                // Compares with the user saved by the last populateData, not with
	                // mNumberSelected, so choosing a number whose fetch has not yet finished can
	                // start another fetch.
	                if (!vMsisdn.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) {
		                mNumberSelected = vMsisdn;
		                mLoadMenu = false;
		                
		                //fetch the data for the selected number
		                System.out.println("mNumberSelected: " + mNumberSelected);
		                showDialog(GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG);
	                }
	        }

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		Button vViewBundlesButton = (Button) this.findViewById(R.id.home_view_bundles_button);
		vViewBundlesButton.setClickable(true);
		// Opens the balances screen with the header "My balances", the last details and the bill
		// amount.
		vViewBundlesButton.setOnClickListener(new OnClickListener() {
		
			public void onClick(View view) {
				Intent vLoginIntent = new Intent(HomeActivity.this, ViewAccountBalancesMenuActivity.class);
				vLoginIntent.putExtra("header", "My balances");
				vLoginIntent.putExtra("preLoginData", mPreLoginDetailsOutDTO);
				
				System.out.println("BrivevikApplication.getInstance().isLoggedIn(): " + BrivevikApplication.getInstance().isLoggedIn());
				//is not logged in then get the balances of all the accounts
				if (!BrivevikApplication.getInstance().isLoggedIn()) {
					System.out.println("setting balances");
					vLoginIntent.putExtra("accountBalances", mPreLoginDetailsOutDTO.getGetBalancesOutDTO());
				}
				vLoginIntent.putExtra("airtimeBalance", mPreLoginDetailsOutDTO.getBillAmount());
				HomeActivity.this.startActivity(vLoginIntent);
			}
		});
		
		TextView vTermConditions = (TextView) this.findViewById(R.id.home_terms_link);
		vTermConditions.setClickable(true);
		// Terms link from this page opens the web screen with the key "BrivevikHome".
		vTermConditions.setOnClickListener(new OnClickListener() {
		
			public void onClick(View pV) {
				Intent intent = new Intent(HomeActivity.this, WebScreenActivity.class);
				intent.putExtra("link", "BrivevikHome");
				HomeActivity.this.startActivity(intent);
			}
		});
		
		TextView vContactUsConditions = (TextView) this.findViewById(R.id.home_contact_us_link);
		vContactUsConditions.setClickable(true);
		// Contact and outlets links mark their source as "home", unlike the same screens opened
		// from showLink, which uses "login" or no source.
		vContactUsConditions.setOnClickListener(new OnClickListener() {
		
			public void onClick(View pV) {
				Intent intent = new Intent(HomeActivity.this, ContactUsActivity.class);
				intent.putExtra("header", "Contact us");
				intent.putExtra("fromScreen", "home");
				HomeActivity.this.startActivity(intent);
			}
		});
		
		TextView vBrivevikOutletsConditions = (TextView) this.findViewById(R.id.home_outlets_link);
		vBrivevikOutletsConditions.setClickable(true);
		vBrivevikOutletsConditions.setOnClickListener(new OnClickListener() {
		
			public void onClick(View pV) {
				Intent intent = new Intent(HomeActivity.this, BrivevikStoresActivity.class);
				intent.putExtra("header", "Brivevik outlets");
				intent.putExtra("fromScreen", "home");
				intent.putExtra("useGps", "true");
				HomeActivity.this.startActivity(intent);
			}
		});
    }
	
	/**
	 * Dispatches on the tapped TextView's exact visible text; text that matches none of the five
	 * labels does nothing, so changing a label's wording breaks its link.
	 */
	public void showLink(View pView) {
		if ("Register".equals(((TextView)pView).getText().toString())) {
			Intent intent = new Intent(this, WebScreenActivity.class);
			intent.putExtra("link", "Register");
			this.startActivity(intent);
		} else if ("Forgot your login details?".equals(((TextView)pView).getText().toString())) {
			Intent intent = new Intent(this, WebScreenActivity.class);
			intent.putExtra("link", "Forgot");
			this.startActivity(intent);
		} else if ("Brivevik outlets".equals(((TextView)pView).getText().toString())) {
			Intent intent = new Intent(this, BrivevikStoresActivity.class);
			intent.putExtra("header", "Brivevik outlets");
			intent.putExtra("fromScreen", "login");
			intent.putExtra("useGps", "true");
			this.startActivity(intent);
		} else if ("Terms and conditions".equals(((TextView)pView).getText().toString())) {
			Intent intent = new Intent(this, WebScreenActivity.class);
			// This terms link uses the key "Brivevik", while the home-page terms link above uses
			// "BrivevikHome".
			intent.putExtra("link", "Brivevik");
			this.startActivity(intent);
		} else if ("Contact us".equals(((TextView)pView).getText().toString())) {
			Intent intent = new Intent(this, ContactUsActivity.class);
			intent.putExtra("header", "Contact us");
			this.startActivity(intent);
		}
	}
	
	
	/*
	 * GetTokenHandler Class
	 */
	private class GetTokenHandler extends Handler {
		/**
		 * The activity, used for toasts, alert dialogs and tracking calls.
		 */
		private Context context;
		
		private GetTokenHandler(Context pContext) {
			context = pContext;
		}
		
		@Override
		public void handleMessage(Message msg) {
			System.out.println("(BrivevikApplication.getInstance().isFirstLoad()): " + BrivevikApplication.getInstance().isFirstLoad());
			//if the first time running the application
			if (BrivevikApplication.getInstance().isFirstLoad()) {
				//stop the loading screen from running
				if (splash != null) {
					splash.setAnimation(null);
				}
				
				BrivevikApplication.getInstance().setFirstLoad(false);
			} else {
				//stop the progress dialog
				try {
					// dismissDialog throws IllegalArgumentException when no dialog with this id
					// was shown, and in that case the result in msg is dropped without any further
					// handling.
					HomeActivity.this.dismissDialog(GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG);
				} catch (Exception e) {
					return;
				}
			}
			
			// The two specific exception types are checked before the general Exception branch, so
			// moving that branch up would send them down the generic path.
			if (msg.obj instanceof TimeoutException) {
				OmnitureTracker.sendOmnitureError(context, "Transaction", null, ((TimeoutException)msg.obj).getMessage());
				
				// Timeout: shows the exception's own message, clears the token and opens login.
				Toast.makeText(context, ((TimeoutException)msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				//clear out any tokens
				BrivevikApplication.getInstance().invalidateToken();
				//go to the login page
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				HomeActivity.this.startActivity(intent);
				
			} else if (msg.obj instanceof InvalidTokenException) {
				// Invalid token: same token clearing and move to login as a timeout, but without a
				// toast.
				OmnitureTracker.sendOmnitureError(context, "Transaction", null, ((InvalidTokenException)msg.obj).getMessage());
				//clear out any tokens
				BrivevikApplication.getInstance().invalidateToken();
				//go to the login page
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				HomeActivity.this.startActivity(intent);
				
			} else if (msg.obj instanceof Exception) {
				// Any other failure leaves the user on this page and shows the generic "service
				// unavailable" string.
				OmnitureTracker.sendOmnitureError(context, "Transaction", null, ((Exception)msg.obj).getMessage());
				
				Toast.makeText(context, HomeActivity.this.getResources().getString(R.string.error_msg_service_unavailable), Toast.LENGTH_LONG).show();
			} else {
				// Any object that is not an exception is treated as fetched details; only a
				// successful result is stored in the field and drawn.
				PreLoginDetailsOutDTO vPreLoginDetailsOutDTO = (PreLoginDetailsOutDTO) msg.obj;
				System.out.println("vPreLoginDetailsOutDTO: " + vPreLoginDetailsOutDTO);
				System.out.println("vPreLoginDetailsOutDTO.isSuccessfull(): " + vPreLoginDetailsOutDTO.isSuccessfull());
				System.out.println("vPreLoginDetailsOutDTO.getUserMessages().getMessage(): " + vPreLoginDetailsOutDTO.getUserMessages().getMessage());
				if (vPreLoginDetailsOutDTO.isSuccessfull()) {
					System.out.println("is successfull");
					mPreLoginDetailsOutDTO = vPreLoginDetailsOutDTO;
					//populate the data
					populateData(vPreLoginDetailsOutDTO);
				} else {
					System.out.println("BrivevikApplication.getInstance().isLoggedIn(): " + BrivevikApplication.getInstance().isLoggedIn());
					// Unsuccessful while logged out sends the user to login; while logged in it
					// shows an alert instead.
					if (!BrivevikApplication.getInstance().isLoggedIn()) {
						System.out.println("not successfull");
						Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
						HomeActivity.this.startActivity(intent);
					} else {
						sendOmnitureError("Query", null, getResources().getString(R.string.error_msg_function_unavailable));
						new AlertDialog.Builder(context)
							.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
							.setNeutralButton(HomeActivity.this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							
								public void onClick(DialogInterface pDialogInterface, int pClicked) {
									// On OK, the spinner goes back to the main account holder's
									// number; the position works because populateData filled the
									// adapter from this same linked-users list in the same order.
									Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.home_mah_spinner);
									for(int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers().size(); i++) {
										if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(BrivevikApplication.getInstance().getMAHMsisdn())) {
											// Changing the selection can fire the spinner listener
											// in onCreate, which starts a new fetch when that
											// number differs from the stored user's.
											vLinkedMsisdnsSpinner.setSelection(i);
											break;
										}
									}
								}})
							.show();
					}
				}
			}
		}
	}
		
	/*
	 * GetTokenThread Class
	 */
	private class GetTokenThread extends Thread {
		/**
		 * Target handler; every message obtained from it is delivered to
		 * GetTokenHandler.handleMessage.
		 */
		private Handler handler;
		
		GetTokenThread(Handler h) {
			handler = h;
		}
		
		public void run() {
			// The message is taken before the try so that one message is sent on both the success
			// and the failure path.
			Message message = handler.obtainMessage();
			AuthDAO authDAO = new AuthDAO();
			try {
				PreLoginDetailsOutDTO vPreLoginDetailsOutDTO = null;
				//call the pre or post login details rest call
				if (!BrivevikApplication.getInstance().isLoggedIn()) {
					System.out.println("pre login details");
					vPreLoginDetailsOutDTO = authDAO.getPreLoginDetails(context, mNumberSelected);
				} else {
					System.out.println("post login");
					vPreLoginDetailsOutDTO = authDAO.getPostLoginDetails(context, mNumberSelected);
				}
				System.out.println("after REST call: " + vPreLoginDetailsOutDTO.getMsisdn());
				message.obj = vPreLoginDetailsOutDTO;
			} catch (Exception e) {
				// The failure is reported and logged, and the exception itself becomes the message
				// payload for the handler.
				OmnitureTracker.sendOmnitureError(context, "Transaction", null, e.getMessage());
				Log.e(HomeActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
				// Still on the background thread, before the handler sees the message: if launched
				// with a "fromLogin" extra the activity closes and moves the task back; otherwise
				// login opens, and the handler may open login again for timeout or token errors.
				if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("fromLogin") != null) {
					HomeActivity.this.finish();
					HomeActivity.this.finish();
					HomeActivity.this.moveTaskToBack(true);
				} else {
					//go to the login page
					Intent vIntent = new Intent(HomeActivity.this, LoginActivity.class);
					HomeActivity.this.startActivity(vIntent);
				}
			}
			
			// Sent on every path, so the handler always runs once per fetch.
			handler.sendMessage(message);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		switch (id) {
		case GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG:
			progressDialog = this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
			break;
		}
		return progressDialog;
	}

	/**{@inheritDoc}**/
	@Override
	protected void onPrepareDialog(int pId, Dialog pDialog) {
		switch (pId) {
		case GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG:
			mGetTokenThread = new GetTokenThread(mGetTokenHandler);
			mGetTokenThread.start();
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		this.finish();
		this.finish();
		this.moveTaskToBack(true);
	}
	
	/**
	 * Saves the fetched user into the application singleton, rebuilds the spinner and menu when
	 * mLoadMenu is true, and on every call redraws the balance label, the usage rows and the
	 * last-updated line.
	 */
	private void populateData(final PreLoginDetailsOutDTO vPreLoginDetailsOutDTO) {
		int vCount;
		System.out.println("vPreLoginDetailsOutDTO.getVspUser(): " + vPreLoginDetailsOutDTO.getVspUser());
		//store values for user into application
		mNumberSelected = vPreLoginDetailsOutDTO.getVspUser().getMsisdn();
		BrivevikApplication.getInstance().setVspUser(vPreLoginDetailsOutDTO.getVspUser().getMsisdn());
		// Both setVspUser overloads are called: first with the number string, then with the whole
		// user object.
		BrivevikApplication.getInstance().setVspUser(vPreLoginDetailsOutDTO.getVspUser());
		
		System.out.println("BrivevikApplication.getInstance().getVspUser().getMAH(): " + BrivevikApplication.getInstance().getVspUser().getMAH());
		System.out.println("BrivevikApplication.getInstance().getVspUser().getMsisdn(): " + BrivevikApplication.getInstance().getVspUser().getMsisdn());
		// For the main account holder the response's menu, linked numbers and holder number
		// replace the stored ones; for any other number a menu is stored only if none exists yet,
		// so the holder's saved menu is kept.
		if (BrivevikApplication.getInstance().getVspUser().getMAH()) {
			BrivevikApplication.getInstance().setMenu(vPreLoginDetailsOutDTO.getMenu());
			BrivevikApplication.getInstance().setLinkedUsers(vPreLoginDetailsOutDTO.getVspUser().getLinkedMsisdn());
			BrivevikApplication.getInstance().setMAHMsisdn(vPreLoginDetailsOutDTO.getVspUser().getMsisdn());
		} else if (BrivevikApplication.getInstance().getMenu() == null) {
			BrivevikApplication.getInstance().setMenu(vPreLoginDetailsOutDTO.getMenu());
		}
		
		System.out.println("mLoadMenu: " + mLoadMenu);
		if (mLoadMenu) {
			//put spinner in with the user's msisdn in it
			System.out.println("BrivevikApplication.getInstance().getLinkedUsers(): " + BrivevikApplication.getInstance().getLinkedUsers());
			// With linked numbers the page shows a spinner of them; without them it shows the
			// user's number as plain text instead.
			if (BrivevikApplication.getInstance().getLinkedUsers() != null) {
				//populate spinner
				ArrayAdapter<String> mahAdapter = new ArrayAdapter<String>(context, R.layout.brivevik_spinner_item, BrivevikApplication.getInstance().getLinkedUsers());		
			    mahAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			    Spinner mahSpinner = (Spinner) findViewById(R.id.home_mah_spinner);
			    mahSpinner.setAdapter(mahAdapter);
				
				//set selected value
				vCount = 0;
				// The loop does not break, so with a repeated number the last matching index wins,
				// for example index 2 for [A, B, A] when A is selected.
				for(String vMsisdn : BrivevikApplication.getInstance().getLinkedUsers()) {
					if (mNumberSelected.equals(vMsisdn)) {
						mahSpinner.setSelection(vCount);
					}
					vCount++;
				}
				mahSpinner.setVisibility(View.VISIBLE);
			} else {
				//set the phone number up to non mah
				((TextView)findViewById(R.id.home_cell_number)).setText(BrivevikApplication.getInstance().getVspUser().getMsisdn());
				findViewById(R.id.home_cell_number).setVisibility(View.VISIBLE);
				mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
			}
			
			//add underlines to the change number
			TextView vChangeNumberLink = (TextView)findViewById(R.id.header_change_number_text_view);
			SpannableString content = new SpannableString(vChangeNumberLink.getText());
			// Underlines the whole link text, from character 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			vChangeNumberLink.setText(content);
		
			//note shown below the menu
			TextView vBalanceNoteText = new TextView(context);
			vBalanceNoteText.setText(getResources().getString(R.string.account_summary_note));
			vBalanceNoteText.setTextSize(12);
			vBalanceNoteText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));

			//get the user's menu
			try {
				// With no stored menu, vMenu.length throws, and the catch below leaves the menu
				// list empty, because its views were already removed.
				MenuOutDTO[] vMenu = BrivevikApplication.getInstance().getMenu();
				
				LinearLayout vMenuLayout = (LinearLayout)findViewById(R.id.menu_list);
				// Clearing first keeps repeated calls from stacking duplicate items.
				vMenuLayout.removeAllViews();
				
				for (int i = 0; i < vMenu.length; i++) {
					final MenuOutDTO vMenuOutDTO = vMenu[i];
					TextView vMenuItem = new TextView(context);
					// Items that have submenu entries get the "more" background; all others get
					// the plain one.
					if (vMenuOutDTO.getNumberOfSubMenuItems() > 0) {
						vMenuItem.setHeight(getResources().getDrawable(R.drawable.list_background_more).getBounds().height());
						vMenuItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background_more));
					} else {
						vMenuItem.setHeight(getResources().getDrawable(R.drawable.list_background).getBounds().height());
						vMenuItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background));
					}
					
					System.out.println("vMenuOutDTO.getMenuName(): " + vMenuOutDTO.getMenuName());
					// Icon looked up by the item's name; with no icon the item shows text only.
					Drawable img = getDrawable(vMenuOutDTO.getMenuName());
					if (img != null) {
						// Top offset is a quarter of the gap between background and icon heights;
						// for example, an 80-pixel background and a 40-pixel icon give (80 - 40) /
						// 4 = 10, so the bounds run from (5, 10) to the icon's width and height.
						int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
						img.setBounds(5, vTopMargin, img.getIntrinsicWidth(), img.getIntrinsicHeight());
						vMenuItem.setCompoundDrawables(img, null, null, null);
					}
					
					//if it is an item that needs to be hidden
					if ("My balances".equals(vMenuOutDTO.getMenuName()) || ("Logout".equals(vMenuOutDTO.getMenuName()) && !BrivevikApplication.getInstance().isLoggedIn())) {
						continue;
					}
					
					vMenuItem.setText(vMenuOutDTO.getMenuName());
					vMenuItem.setTextSize(17);
					vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
					vMenuItem.setTypeface(null, Typeface.BOLD);
					vMenuItem.setTextColor(Color.rgb(77, 77, 77));
					vMenuItem.setCompoundDrawablePadding(20);
					// Each known name opens its screen when logged in, or otherwise opens login
					// with the details as "preLoginData"; the header is always the item name.
					// "Recharge PIN" and "Recharge" open the same screen, and an unknown name
					// opens nothing.
					vMenuItem.setOnClickListener(new OnClickListener() {
						public void onClick(View pV) {
							Intent intent = null;
							if ("Account summary".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, AccountSummaryActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
								
							} else if ("Transfer airtime".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, TransferAirtimeActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Buy bundles".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, BuyBundlesActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Manage bundles".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, ManageBundlesActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Transfer data bundles".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, TransferDataBundlesActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("View PUK".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, PinAndPukActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Recharge PIN".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, PerformRechargeActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("My last recharge".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, RechargeHistoryActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Recharge".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, PerformRechargeActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Purchase data bundles".equals(vMenuOutDTO.getMenuName())) {
								if (BrivevikApplication.getInstance().isLoggedIn()) {
									intent = new Intent(HomeActivity.this, ViewPurchaseMenuActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, LoginActivity.class);
									intent.putExtra("preLoginData", vPreLoginDetailsOutDTO);
								}
								intent.putExtra("header", vMenuOutDTO.getMenuName());
							} else if ("Logout".equals(vMenuOutDTO.getMenuName())) {
								// Yes clears the selected number, logs out, closes this screen and
								// opens login; No only closes the prompt.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
								            //Yes button clicked
								        	mNumberSelected = null;
								            dialog.dismiss();
								            BrivevikApplication.getInstance().logout();
								            HomeActivity.this.finish();
											Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
											HomeActivity.this.startActivity(intent);
								            break;

								        case DialogInterface.BUTTON_NEGATIVE:
								            //No button clicked
								        	dialog.dismiss();
								            break;
								        }
								    }
								};
								// The confirmation prompt is also reported through the tracking
								// error call before it is shown.
								sendOmnitureError("Query", null, "Are you sure you want to logout?");
								new AlertDialog.Builder(context).setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
							    	.setNegativeButton("No", dialogClickListener).show();
							}
							
							// Every navigation intent carries "cellNumber", read at click time, so
							// it reflects any later spinner change.
							if (intent != null) {
								System.out.println("mNumberSelected: " + mNumberSelected);
								intent.putExtra("cellNumber", mNumberSelected);
								HomeActivity.this.startActivity(intent);
							}
						}
					});
					vMenuLayout.addView(vMenuItem);
				}
				vMenuLayout.addView(vBalanceNoteText);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			//set the visibility of the different layouts
			findViewById(R.id.home_page_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.home_page_loading).setVisibility(View.GONE);
			findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
			findViewById(R.id.home_scroll_view_layout).setVisibility(View.VISIBLE);
		}
	
		System.out.println("vPreLoginDetailsOutDTO.getVspUser().getSubscriberType(): " + vPreLoginDetailsOutDTO.getVspUser().getSubscriberType());
		TextView vBillSoFar = (TextView) findViewById(R.id.home_bill_so_far_value);
		// Any subscriber type other than "Contract" gets the airtime-balance label and "Contract"
		// gets the account-balance label; both show the same bill amount.
		if (!vPreLoginDetailsOutDTO.getVspUser().getSubscriberType().equals("Contract")) {
			((TextView)findViewById(R.id.home_bill_so_far)).setText(getResources().getString(R.string.account_summary_airtime_balance));
		} else {
			((TextView)findViewById(R.id.home_bill_so_far)).setText(getResources().getString(R.string.account_summary_acc_balance));
		}
		
		System.out.println("msisdn: " + vPreLoginDetailsOutDTO.getMsisdn());
		System.out.println("vPreLoginDetailsOutDTO.getBillAmount(): " + vPreLoginDetailsOutDTO.getBillAmount());
		vBillSoFar.setText(vPreLoginDetailsOutDTO.getBillAmount());
		
		// The usage section is rebuilt on every call, whatever mLoadMenu is, and clearing it first
		// avoids duplicate rows.
		LinearLayout vUsagesLayout = ((LinearLayout)HomeActivity.this.findViewById(R.id.home_usages_layout));
		vUsagesLayout.removeAllViews();
		
		//set the progress bar parameters 
		LayoutParams vProgressBarParams;

		// A single params object is shared by every bar: 15 pixels tall with a 5-pixel bottom
		// margin on low-density screens, and 45 with 15 on all others.
		if (mScreenType == DisplayMetrics.DENSITY_LOW) {
			vProgressBarParams = new LayoutParams(LayoutParams.FILL_PARENT, 15);
			vProgressBarParams.setMargins(0, 0, 0, 5);
		} else {
			vProgressBarParams = new LayoutParams(LayoutParams.FILL_PARENT, 45);
			vProgressBarParams.setMargins(0, 0, 0, 15);
		}
		
		// Becomes true once any usage block is added; a month heading is then inserted above the
		// rows.
		boolean vAddMonth = false;
		System.out.println("mScreenType: " + mScreenType);
		//minute details
		if (vPreLoginDetailsOutDTO.getFreeminutesTotalBean() != null && vPreLoginDetailsOutDTO.getFreeminutesTotalBean().length > 0) {
			LinearLayout vLinearLayout1 = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Label and value share these params with weight 1, so they split the row evenly, and
			// the value is right-aligned.
			params.weight = 1.0f;
			vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView vRemainingText = new TextView(this);
			vRemainingText.setText(getResources().getString(R.string.home_page_remaining_minutes));
			vRemainingText.setTextSize(12);
			vRemainingText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vRemainingText.setTypeface(null, Typeface.BOLD);
			vRemainingText.setPadding(0, 0, 0, 7);
			vRemainingText.setLayoutParams(params);
			
			TextView vUsedText = new TextView(this);
			vUsedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vUsedText.setTypeface(null, Typeface.BOLD);
			vUsedText.setPadding(0, 0, 0, 0);
			vUsedText.setLayoutParams(params);	
			vUsedText.setGravity(Gravity.RIGHT);
			vUsedText.setTextSize(12);
			
			vLinearLayout1.addView(vRemainingText);
			vLinearLayout1.addView(vUsedText);
			vUsagesLayout.addView(vLinearLayout1);
			if (!vPreLoginDetailsOutDTO.getFreeminutesTotalBean()[0].getAvailable().equals("Limitless")) {
				vUsedText.setText(vPreLoginDetailsOutDTO.getFreeminutesTotalBean()[0].getRemaining() + " of " + vPreLoginDetailsOutDTO.getFreeminutesTotalBean()[0].getAvailable());
				
				UsageProgressBar vMinutesProgressBar = new UsageProgressBar(context, null, R.drawable.green_progress_horizontal);
				vMinutesProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress_horizontal));
				if (mScreenType == DisplayMetrics.DENSITY_LOW) {
					// The minimum height is 20 on low-density screens and 50 elsewhere for
					// minutes; the other usage bars use 40.
					vMinutesProgressBar.setMinimumHeight(20);
				} else {
					vMinutesProgressBar.setMinimumHeight(50);
				}
				// The bar's maximum is the available metric value and its progress the remaining
				// one, so 40 remaining of 100 fills 40 percent.
				vMinutesProgressBar.setMax(vPreLoginDetailsOutDTO.getFreeminutesTotalBean()[0].getAvailableinmetric());
				vMinutesProgressBar.setProgress(vPreLoginDetailsOutDTO.getFreeminutesTotalBean()[0].getRemaininginmetric());
				vMinutesProgressBar.setLayoutParams(vProgressBarParams);
				vUsagesLayout.addView(vMinutesProgressBar);
			} else {
				vUsedText.setText(getResources().getString(R.string.limitless));
			}

			vAddMonth = true;
		}
		
		// SMS block works like the minutes block: first entry only, with the same "Limitless"
		// check.
		if (vPreLoginDetailsOutDTO.getSmsTotalBean() != null && vPreLoginDetailsOutDTO.getSmsTotalBean().length > 0) {
			LinearLayout vLinearLayout1 = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView vRemainingText = new TextView(this);
			vRemainingText.setText(getResources().getString(R.string.home_page_remaining_sms));
			vRemainingText.setTextSize(12);
			vRemainingText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vRemainingText.setTypeface(null, Typeface.BOLD);
			vRemainingText.setPadding(0, 0, 0, 7);
			vRemainingText.setLayoutParams(params);
			
			TextView vUsedText = new TextView(this);
			vUsedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vUsedText.setTextSize(12);
			vUsedText.setTypeface(null, Typeface.BOLD);
			vUsedText.setPadding(0, 0, 0, 0);
			vUsedText.setLayoutParams(params);
			vUsedText.setGravity(Gravity.RIGHT);
			
			vLinearLayout1.addView(vRemainingText);
			vLinearLayout1.addView(vUsedText);
			vUsagesLayout.addView(vLinearLayout1);
			if (!vPreLoginDetailsOutDTO.getSmsTotalBean()[0].getAvailable().equals("Limitless")) {
				vUsedText.setText(vPreLoginDetailsOutDTO.getSmsTotalBean()[0].getRemaining() + " of " + vPreLoginDetailsOutDTO.getSmsTotalBean()[0].getAvailable());
				
				UsageProgressBar vTextsProgressBar = new UsageProgressBar(context, null, R.drawable.green_progress_horizontal);
				vTextsProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress_horizontal));
				if (mScreenType == DisplayMetrics.DENSITY_LOW) {
					vTextsProgressBar.setMinimumHeight(20);
				} else {
					vTextsProgressBar.setMinimumHeight(40);
				}
				vTextsProgressBar.setMax(vPreLoginDetailsOutDTO.getSmsTotalBean()[0].getAvailableinmetric());
				vTextsProgressBar.setProgress(vPreLoginDetailsOutDTO.getSmsTotalBean()[0].getRemaininginmetric());
				vTextsProgressBar.setLayoutParams(vProgressBarParams);
				vUsagesLayout.addView(vTextsProgressBar);
			} else {
				vUsedText.setText(getResources().getString(R.string.limitless));
			}
		    
			vAddMonth = true;
		}
		
		System.out.println("vAddMonth: " + vAddMonth);
		// The MMS block has no "Limitless" check; it always shows the "remaining of available"
		// text and a bar.
		if (vPreLoginDetailsOutDTO.getMmsTotalBean() != null && vPreLoginDetailsOutDTO.getMmsTotalBean().length > 0) {
			LinearLayout vLinearLayout1 = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView vRemainingText = new TextView(this);
			vRemainingText.setText(getResources().getString(R.string.home_page_remaining_mms));
			vRemainingText.setTextSize(12);
			vRemainingText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vRemainingText.setTypeface(null, Typeface.BOLD);
			vRemainingText.setPadding(0, 0, 0, 7);
			vRemainingText.setLayoutParams(params);
			
			TextView vUsedText = new TextView(this);
			// Text is set when the view is created, from the first MMS entry.
			vUsedText.setText(vPreLoginDetailsOutDTO.getMmsTotalBean()[0].getRemaining() + " of " + vPreLoginDetailsOutDTO.getMmsTotalBean()[0].getAvailable());
			vUsedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vUsedText.setTypeface(null, Typeface.BOLD);
			vUsedText.setPadding(0, 0, 0, 0);
			vUsedText.setTextSize(12);
			vUsedText.setLayoutParams(params);	
			vUsedText.setGravity(Gravity.RIGHT);
			
			vLinearLayout1.addView(vRemainingText);
			vLinearLayout1.addView(vUsedText);
			vUsagesLayout.addView(vLinearLayout1);
			
			UsageProgressBar vTextsProgressBar = new UsageProgressBar(context, null, R.drawable.green_progress_horizontal);
			vTextsProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress_horizontal));
			if (mScreenType == DisplayMetrics.DENSITY_LOW) {
				vTextsProgressBar.setMinimumHeight(20);
			} else {
				vTextsProgressBar.setMinimumHeight(40);
			}
			vTextsProgressBar.setMax(vPreLoginDetailsOutDTO.getMmsTotalBean()[0].getAvailableinmetric());
			vTextsProgressBar.setProgress(vPreLoginDetailsOutDTO.getMmsTotalBean()[0].getRemaininginmetric());
			vTextsProgressBar.setLayoutParams(vProgressBarParams);
			vUsagesLayout.addView(vTextsProgressBar);
			vAddMonth = true;
		}
		
		// Data block works like MMS: the first entry always gets text and a bar scaled by the
		// metric values.
		if (vPreLoginDetailsOutDTO.getDataTotalBean() != null && vPreLoginDetailsOutDTO.getDataTotalBean().length > 0) {
			LinearLayout vLinearLayout1 = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			vLinearLayout1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView vRemainingText = new TextView(this);
			vRemainingText.setText(getResources().getString(R.string.home_page_remaining_data));
			vRemainingText.setTextSize(12);
			vRemainingText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vRemainingText.setTypeface(null, Typeface.BOLD);
			vRemainingText.setPadding(0, 0, 0, 7);
			vRemainingText.setLayoutParams(params);
			
			TextView vUsedText = new TextView(this);
			vUsedText.setText(vPreLoginDetailsOutDTO.getDataTotalBean()[0].getRemaining() + " of " + vPreLoginDetailsOutDTO.getDataTotalBean()[0].getAvailable());
			vUsedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			vUsedText.setTypeface(null, Typeface.BOLD);
			vUsedText.setPadding(0, 0, 0, 0);
			vUsedText.setTextSize(12);
			vUsedText.setLayoutParams(params);	
			vUsedText.setGravity(Gravity.RIGHT);
			
			vLinearLayout1.addView(vRemainingText);
			vLinearLayout1.addView(vUsedText);
			vUsagesLayout.addView(vLinearLayout1);
	        
			UsageProgressBar vDataProgressBar = new UsageProgressBar(context, null, R.drawable.green_progress_horizontal);
			vDataProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress_horizontal));
			if (mScreenType == DisplayMetrics.DENSITY_LOW) {
				vDataProgressBar.setMinimumHeight(20);
			} else {
				vDataProgressBar.setMinimumHeight(40);
			}
			vDataProgressBar.setMax(vPreLoginDetailsOutDTO.getDataTotalBean()[0].getAvailableinmetric());
			vDataProgressBar.setProgress(vPreLoginDetailsOutDTO.getDataTotalBean()[0].getRemaininginmetric());
			vDataProgressBar.setLayoutParams(vProgressBarParams);
			vUsagesLayout.addView(vDataProgressBar);
			vAddMonth = true;
		}
		
		if (vAddMonth) {
			TextView vMonth = new TextView(context);
			Date vCurrentDate = new Date(System.currentTimeMillis());
			// "MMMM" gives the full name of the device's current month in the default locale, not
			// the month of the fetched data.
			SimpleDateFormat vSimpleDateFormat = new SimpleDateFormat("MMMM");
			vMonth.setText(vSimpleDateFormat.format(vCurrentDate));
			vMonth.setTypeface(null, Typeface.BOLD);
			vMonth.setTextSize(12);
			vMonth.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			// Index 0 puts the month heading above every usage row added earlier.
			vUsagesLayout.addView(vMonth, 0);
		}
		
		//set the last update header
		TextView vLastUpdatedText = (TextView) findViewById(R.id.header_last_updated);
		// "HH:mm a" pairs a 24-hour hour with an AM/PM marker, so an afternoon update shows as
		// 14:05 PM.
		SimpleDateFormat vSimpleDateFormatTime = new SimpleDateFormat("HH:mm a");
		SimpleDateFormat vSimpleDateFormatDate = new SimpleDateFormat("dd MMMM yyyy");
		// Both parts come from the same last-updated value in the response: the time first, then
		// the day, full month name and year.
		vLastUpdatedText.setText("Last updated at " + vSimpleDateFormatTime.format(vPreLoginDetailsOutDTO.getLastUpdatedDate()) + " on " +
				vSimpleDateFormatDate.format(vPreLoginDetailsOutDTO.getLastUpdatedDate()));
		vLastUpdatedText.setTextSize(12);
		vLastUpdatedText.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
	}
}

/*
 * Shows a login form, checks it, and signs the user in on a background thread before sending them
 * to the next screen. The login button checks the network and that both fields are filled. It
 * stores the entered values in the username and password fields, then calls showDialog;
 * onPrepareDialog then starts a LoginThread. That thread authenticates, loads the user into the
 * application singletons, and posts either the result or the exception to LoginHandler. The
 * handler runs on the main thread, dismisses the spinner, then shows an error or routes on using
 * the launching intent's extras.
 */
package za.co.brivevik.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dto.auth.BasicAuthOutDTO;

/**
 * Uses the older managed-dialog API. showDialog calls onCreateDialog only the first time for an
 * id, but calls onPrepareDialog on every show, so each login attempt is started from
 * onPrepareDialog.
 */
public class LoginActivity extends BrivevikActivity {

    /**
     * The same id must be used by showDialog, onCreateDialog, onPrepareDialog and the handler's
     * dismissDialog, or the spinner and the login thread fall out of step.
     */
    private static final int LOGIN_PROGRESS_DIALOG = 1;
	//Rather than calling the onCreateDialog and onPrepareDialog methods directly, use these methods:
	//Call showDialog(int) to show a dialog.
	//Call dismissDialog(int) to dismiss it, or removeDialog(int) to dismiss and destroy the dialog.
	private ProgressDialog progressDialog;
    /**
     * Built while the activity is constructed on the main thread, so its no-argument Handler base
     * binds to the main looper and handleMessage can show toasts and start activities. The
     * activity itself is passed in as its context.
     */
    private LoginHandler loginHandler = new LoginHandler(this);
    /**
     * A new thread is created on each showDialog call, and the previous reference is overwritten.
     */
    private LoginThread loginThread;
    private Context context;
    /**
     * Written by the login button on the main thread and read by LoginThread. The handler also
     * compares it with the "cellNumber" extra after a successful login.
     */
    private String username = "";
    private String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Kept so the anonymous click listener and the worker thread can reach system services and
        // the content resolver.
        this.context = this;
        // Update new page viewed
        updatePageNavigation("my brivevik");

        //Omniture
        sendOmniture("Transaction");

        // A display wider than it is tall flags the app as a tablet. This method only ever sets
        // the flag to true and never clears it.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth(); // deprecated
        int screenHeight = display.getHeight();  // deprecated
        if (screenWidth > screenHeight) {
        	// Tablet
        	BrivevikApplication.getInstance().setIsTablet(true);
        } else if(screenWidth > screenHeight) {
        	// Guess it's a tablet
        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        		BrivevikApplication.getInstance().setIsTablet(true);
        	}
        }

        //// Check if it is a logout action
        if (getIntent() != null && getIntent().getExtras() != null) {
        	String vLogout = getIntent().getExtras().getString("logout");
        	if("true".equals(vLogout)) {
        		BrivevikApplication.getInstance().logout();
        	}
        }
        setContentView(R.layout.login_page);

        final Button loginButton = (Button) findViewById(R.id.login_screen_button);
        final EditText usernameEditText = (EditText) findViewById(R.id.username_edittext);
        // Pre-fills the username from a number passed by an earlier screen. The same extra later
        // decides post-login routing.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("cellNumber") != null) {
        	//get cell number passed from pre login pages
        	usernameEditText.setText(getIntent().getExtras().getString("cellNumber"));
        }
        usernameEditText.setRawInputType(2);
        final EditText passwordEditText = (EditText) findViewById(R.id.password_edittext);
        final CheckBox vShowPassword = (CheckBox) findViewById(R.id.login_show_password);
		//listen to change of check box
		vShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Passing null as the transformation shows the password as plain text. A fresh
			// PasswordTransformationMethod masks it again.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//check if check box is ticked
				if (vShowPassword.isChecked()) {
					// Show password
					passwordEditText.setTransformationMethod(null);
				} else {
					// Hide password
					passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});
        // Each link's visible text is passed to getDrawable. When an icon comes back, it is drawn
        // left of the text with a top offset of a quarter of the height difference from the list
        // background. For example, a background 80 high and an icon 40 high give (80-40)/4 = 10,
        // so setBounds gets left 5, top 10.
        Drawable img = null;
        TextView vRegister = (TextView) findViewById(R.id.register_link);
        img = getDrawable(vRegister.getText().toString());
        if (img != null) {
        	int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
            img.setBounds(5, vTopMargin, img.getIntrinsicWidth(),img.getIntrinsicHeight());
            vRegister.setCompoundDrawables(img, null, null, null);
        }
        // Padding is applied whether or not an icon was found, so every link's text lines up.
        vRegister.setCompoundDrawablePadding(20);
        
        // Same icon placement as the register link, keyed on this link's label.
        TextView vBrivevikOutlets = (TextView) findViewById(R.id.brivevik_outlets_link);
        img = getDrawable(vBrivevikOutlets.getText().toString());
        if (img != null) {
            int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
        	img.setBounds(5, vTopMargin, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        	vBrivevikOutlets.setCompoundDrawables(img, null, null, null);
        }
        vBrivevikOutlets.setCompoundDrawablePadding(20);
        
        // Same icon placement, keyed on the forgot-details label.
        TextView vForgotPassword = (TextView) findViewById(R.id.forgot_login_details_link);
        img = getDrawable(vForgotPassword.getText().toString());
        if (img != null) {
           int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
           img.setBounds(5, vTopMargin, img.getIntrinsicWidth(), img.getIntrinsicHeight());
           vForgotPassword.setCompoundDrawables(img, null, null, null);
        }
        vForgotPassword.setCompoundDrawablePadding(20);
        
        // Same icon placement, keyed on the terms label.
        TextView vTermConditions = (TextView) findViewById(R.id.brivevik_terms_link);
        img = getDrawable(vTermConditions.getText().toString());
        if (img != null) {
            int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
            img.setBounds(5, vTopMargin, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            vTermConditions.setCompoundDrawables(img, null, null, null);
        }
        vTermConditions.setCompoundDrawablePadding(20);
        
        // Same icon placement, keyed on the contact label.
        TextView vContactUsConditions = (TextView) findViewById(R.id.login_contact_us_link);
        img = getDrawable(vContactUsConditions.getText().toString());
        if (img != null) {
	        int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight()) / 4;
	        img.setBounds(5, vTopMargin, img.getIntrinsicWidth(), img.getIntrinsicHeight());
	        vContactUsConditions.setCompoundDrawables(img, null, null, null);
        }
        vContactUsConditions.setCompoundDrawablePadding(20);

        //// Listener for Login button
        loginButton.setOnClickListener(new View.OnClickListener() {
            // The steps run in order: hide the keyboard, check the network, check the username,
            // then the password. The first failing check sends an analytics error and a long
            // toast, and stops there, so the dialog and the thread are never reached.
            public void onClick(View view) {

            	// hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);

                //validate if there is either wifi or data access
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no default network, so that is
                // checked before isConnected.
                if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                	
                	//Omniture analytics
                    sendOmnitureError("Transaction",null, LoginActivity.this.getResources().getString(R.string.login_no_data));

                    Toast.makeText(context,
                    	    LoginActivity.this.getResources().getString(R.string.login_no_data), Toast.LENGTH_LONG).show();
                } else {

                	// Validate username field
                    username = usernameEditText.getText().toString();
                    if (username.length() == 0) {
                    	//Omniture
                    	sendOmnitureError("Transaction",null, LoginActivity.this.getResources().getString(R.string.login_validation_username));
                    	
                        Toast.makeText(context,
                        	    LoginActivity.this.getResources().getString(R.string.login_validation_username), Toast.LENGTH_LONG).show();
                    } else {

                    	// Validate password field
                        password = passwordEditText.getText().toString();
                        if (password.length() == 0) {
	                    	//Omniture
	                    	sendOmnitureError("Transaction",null, LoginActivity.this.getResources().getString(R.string.login_validation_password));
                        	
	                        Toast.makeText(context,
	                        	    LoginActivity.this.getResources().getString(R.string.login_validation_password), Toast.LENGTH_LONG).show();
                        } else {
                            // Show dialog to show logging in
                        	showDialog(LOGIN_PROGRESS_DIALOG);
                        }
                    }
                }
            }
        });
        
        // Gives initial focus to this layout, so neither EditText takes focus when the screen
        // opens.
        LinearLayout vLayout = (LinearLayout) findViewById(R.id.linearLayout5);
		vLayout.setFocusableInTouchMode(true);
		vLayout.requestFocus();
    }

	
	// Start the different link activities when the textview link buttons are clicked
	public void showLink(View view) {
		if("Register".equals(((TextView)view).getText().toString())) {
			Intent intent = new Intent(this, WebHistoryScreenActivity.class);
			intent.putExtra("link", "Register");
        	startActivity(intent);
		} else if("Forgot your login details?".equals(((TextView)view).getText().toString())) {
			Intent intent = new Intent(this, WebHistoryScreenActivity.class);
			intent.putExtra("link", "Forgot");
        	startActivity(intent);
		} else if("Brivevik outlets".equals(((TextView)view).getText().toString())) {
            Intent intent = new Intent(this, BrivevikStoresActivity.class);
            // The stores screen gets its header, a "login" origin marker and a "true" GPS flag,
            // all as string extras.
            intent.putExtra("header", "Brivevik outlets");
            intent.putExtra("fromScreen", "login");
            intent.putExtra("useGps", "true");
            startActivity(intent);
		} else if("Terms and conditions".equals(((TextView)view).getText().toString())) {
			// The terms link opens the plain web screen rather than the history variant, with link
			// "Brivevik".
			Intent intent = new Intent(this, WebScreenActivity.class);
			intent.putExtra("link", "Brivevik");
        	startActivity(intent);
        } else if("Contact us".equals(((TextView)view).getText().toString())) {
            Intent intent = new Intent(this, ContactUsActivity.class);
            intent.putExtra("header", "Contact us");
            intent.putExtra("fromScreen", "login");
            startActivity(intent);
		}
	}
	
	/**
     * Method to open dialogs.
     */
	@Override
    protected Dialog onCreateDialog(int id) {
        // Only the login spinner is known; any other id yields null.
        switch (id) {
            case LOGIN_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                // A tap outside the spinner does not dismiss it, so the handler's dismissDialog
                // stays matched to a dialog that is still showing.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.progress_msg_logging_in));
                return progressDialog;
            default:
                return null;
        }
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time the dialog is shown, including the first, so each
        // showDialog(LOGIN_PROGRESS_DIALOG) starts exactly one login thread.
        switch (id) {
            case LOGIN_PROGRESS_DIALOG:
                loginThread = new LoginThread(loginHandler);
                loginThread.start();
                break;
        }
    }

	/**
	 * Handler for logging into my brivevik
	 */
	private class LoginHandler extends Handler {

        /**
         * The activity, used only as the context for toasts.
         */
        private Context context;

        /**
         * Private constructor for Handler
         * @param context
         */
        private LoginHandler(Context context) {
            this.context = context;
        }

        /**
         * Method to handle messages passed onto the handler
         * @param msg message passed
         */
        @Override
        public void handleMessage(Message msg) {

            // dismissDialog throws when no dialog with this id has been shown. In that case the
            // result is discarded, and no toast or navigation happens.
            try {
               dismissDialog(LOGIN_PROGRESS_DIALOG);
            } catch(Exception ex) {
               return;
            }

        	// The specific exception types are tested before the general Exception branch, which
        	// would also match them.
        	if (msg.obj instanceof TimeoutException) {
            	//Omniture
            	sendOmnitureError("Transaction",null,((TimeoutException) msg.obj).getMessage());

                Toast.makeText(context,
                		((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                // After a timeout, the exception's own message is shown, the token is dropped, and
                // a fresh login screen is started.
                BrivevikApplication.getInstance().invalidateToken();
            	Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
            	startActivity(intent);
        	} else if (msg.obj instanceof InvalidTokenException) {
            	//Omniture
            	sendOmnitureError("Transaction",null,((InvalidTokenException) msg.obj).getMessage());

            	// An invalid token gets the same reset as a timeout, but without a toast.
            	BrivevikApplication.getInstance().invalidateToken();
            	Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
            	startActivity(intent);
            } else if (msg.obj instanceof Exception) {
            	//Omniture
            	sendOmnitureError("Transaction",null,((Exception) msg.obj).getMessage());

			    // Any other failure shows a fixed service-unavailable message instead of the
			    // exception text, although the text still goes to analytics.
			    Toast.makeText(context,
                        LoginActivity.this.getResources().getString(R.string.error_msg_service_unavailable), Toast.LENGTH_LONG).show();
            } else {

            	// Any non-exception object can only be the DTO the thread stored, so the cast
            	// assumes msg.obj was set.
            	BasicAuthOutDTO authOutDTO = (BasicAuthOutDTO) msg.obj;
            	if (authOutDTO.isSuccessfull()) {
                    
			        // The full name is available here because LoginThread loaded the user into
			        // BrivevikApplication before sending this message.
			        Toast.makeText(context,
			        		LoginActivity.this.getResources().getString(R.string.info_msg_hello, BrivevikApplication.getInstance().getVspUser().getFullName()), Toast.LENGTH_LONG).show();
			        
			        // Session flags are set on the main thread before routing, so the next screen
			        // sees a logged-in state.
			        BrivevikApplication.getInstance().setSkipMainMenu(true);
	                
				    //Omniture
				    updatePageNavigation("account login");
				    sendOmnitureLogin();
                    
                    BrivevikApplication.getInstance().setLoggedIn(true);
                    // The token was already stored by LoginThread; it is set again here on the
                    // main thread.
                    BrivevikApplication.getInstance().setToken(authOutDTO.getToken());
                    
                    // See is user should be logged in as MAH or should be re-routed to a sub menu
                    if(LoginActivity.this.getIntent() != null && LoginActivity.this.getIntent().getExtras() != null) {
                    	System.out.println("getIntent().getExtras().getString(cellNumber): " + LoginActivity.this.getIntent().getExtras().getString("cellNumber"));
                    	System.out.println("username: " + username);
                    	
                    	if(username.equals(LoginActivity.this.getIntent().getExtras().getString("cellNumber"))) {
                               if("Account summary".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, AccountSummaryActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("Buy bundles".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, BuyBundlesActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("Transfer airtime".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, TransferAirtimeActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("Manage bundles".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, ManageBundlesActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("Transfer data bundles".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, TransferDataBundlesActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("View PUK".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, PinAndPukActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("Recharge".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, PerformRechargeActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               } else if("My last recharge".equals(LoginActivity.this.getIntent().getExtras().getString("header"))) {
                                   Intent intent = new Intent(LoginActivity.this, RechargeHistoryActivity.class);
                                   intent.putExtra("header", LoginActivity.this.getIntent().getExtras().getString("header"));
                                   startActivity(intent);
                               }
                    	} else {
                            // A different number was typed than the one passed in, so the header
                            // is ignored and the main menu opens.
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                    	}
                    } else {
	                    // So re-route to main menu
	                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
	                    startActivity(intent);
                    }
            	} else {
            		//Omniture
            		sendOmnitureError("Transaction",null, LoginActivity.this.getResources().getString(R.string.login_validation_incorrect_credentials));

            		// Authentication returned an unsuccessful result without throwing, so an
            		// incorrect-credentials message is shown.
            		Toast.makeText(context,
                    LoginActivity.this.getResources().getString(R.string.login_validation_incorrect_credentials), Toast.LENGTH_LONG).show();
            	}
            }
        }
	}

	/**
	 * Thread for logging into my brivevik
	 */
	private class LoginThread extends Thread {

		/**
		 * The handler that receives the single result message; LoginHandler is passed in here.
		 */
		private Handler handler;

		LoginThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			// The message is obtained first. Both the success and failure paths fill obj, and it
			// is sent exactly once at the end.
			Message message = handler.obtainMessage();
			AuthDAO authDAO = new AuthDAO();
			try {
				// The device's secure Android ID is sent along with the credentials.
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				BasicAuthOutDTO authOutDTO = authDAO.basicAuth(context, username, password, androidId);

				// Application state is filled only on success. The token and MSISDN are set before
				// the account overview request, and the user is loaded before the linked numbers
				// are read from it. The handler later reads the full name from this loaded user.
				if (authOutDTO.isSuccessfull()) {
					// The DAOs send MyBrivevikApplication's number and token, and their secured posts read its account overview.
					MyBrivevikApplication.getInstance().setContextAfterLogin(authOutDTO);
					BrivevikApplication.getInstance().setToken(authOutDTO.getToken());
					BrivevikApplication.getInstance().setVspUser(username);
					BrivevikApplication.getInstance().setMAHMsisdn(username);
					new AccountDAO().getAccountOverviewDetails(context, "true");
					BrivevikApplication.getInstance().getVspUser(true);
					BrivevikApplication.getInstance().setMenu(null);
					BrivevikApplication.getInstance().setLinkedUsers(BrivevikApplication.getInstance().getVspUser().getLinkedMsisdn() );
				}

				// Holds the DTO whether or not it succeeded; the handler tells the two apart with
				// isSuccessfull.
				message.obj = authOutDTO;

			} catch (Exception e) {

				//Omniture
				sendOmnitureError("Transaction",null, e.getMessage());

				Log.e(LoginActivity.class.getName(), e.getMessage(), e);
				// A failure during any post-login loading also ends here, so the DTO is never
				// posted and the user sees an error instead of a login.
				message.obj = e;
			}

			// Sending from this worker thread delivers the message to LoginHandler on the main
			// thread.
			handler.sendMessage(message);
		}		
	}

	@Override
	public void onBackPressed() {
		System.out.println("login BrivevikApplication.getInstance().getVspUser(): " + BrivevikApplication.getInstance().getVspUser() );
		// With no loaded user, the activity finishes and the task goes to the background instead
		// of returning to an earlier screen.
		if(BrivevikApplication.getInstance().getVspUser() == null) {
			finish();
			finish();
			this.moveTaskToBack(true);
		} else {
            // With a user loaded, back goes to the main menu. It passes any "preLoginData" extra
            // through and adds a "fromLogin" marker.
            Intent intent = new Intent(this, HomeActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
            	intent.putExtra("preLoginData", getIntent().getExtras().getSerializable("preLoginData"));
            }
            intent.putExtra("fromLogin", "fromLogin");
            startActivity(intent);
		}
	}	
}

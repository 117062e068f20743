/*
 * Shows a menu of balance categories and opens the matching balance screen for whichever item is
 * tapped, passing the fetched balances along. onCreate takes the balances from the launching
 * intent's extras if present; otherwise, for a logged-in user, it shows a progress dialog whose
 * preparation starts a background thread. The thread posts its result or exception to a handler on
 * the UI thread, which dismisses the dialog, then either rebuilds the menu or sends the user to
 * login or home. A second dialog id drives a similar thread-and-handler pair that loads pre-login
 * or post-login details and copies them into this activity's intent extras.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.AccountSummaryDAO;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.auth.PreLoginDetailsOutDTO;
import za.co.brivevik.android.app.dto.menu.MenuItemLevel2DTO;

/**
 * View account balances menu 
 */
public class ViewAccountBalancesMenuActivity extends LoggedInActivity {
	
	/**
	 * Dialog ids: showing either one starts its background fetch in onPrepareDialog, and the
	 * matching handler dismisses the dialog by the same id before acting on the result.
	 */
	private static final int GET_ACC_BALANCES_PROGRESS_DIALOG = 1;
	private static final int GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG = 2;
	
	private GetTokenThread mGetTokenThread;
	/**
	 * Built while the activity is constructed on the UI thread, so handleMessage runs there even
	 * though the worker thread sends the message.
	 */
	private GetTokenHandler mGetTokenHandler = new GetTokenHandler(this);	
	
	private GetAccountBalancesThread getAccountBalancesThread;
	private GetAccountBalancesHandler getAccountBalancesHandler = new GetAccountBalancesHandler(this);
	private ProgressDialog progressDialog;
	
	/**
	 * Forwarded to every balance submenu; stays null until it comes from the extras, a successful
	 * balance fetch or successful details.
	 */
	private AccountBalancesOutDTO mAccountBalancesOutDTO;
	private String mMenuName;
	private Context mContext;
	/**
	 * Captured once at creation; the balance thread compares it with the current user to decide
	 * whether to switch users first.
	 */
	private String mNumberSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_account_balances_menu);
		// The header is both the heading text and the key changeMenu uses to load the level-2
		// menu; it is also forwarded to submenus as parentHeader.
		mMenuName = this.getIntent().getExtras().getString("header");
		mContext = this;
		mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
		System.out.println("number selected: " + mNumberSelected);
		
		updatePageNavigation("my balances");
	    sendOmniture("Query");
		
		Spinner vSpinner = (Spinner) findViewById(R.id.account_balances_mah_spinner);
		TextView vViewAccBalHeading = (TextView) findViewById(R.id.view_acc_bal_heading);
        vViewAccBalHeading.setText(mMenuName);
        
        System.out.println("AccountBalancesOutDTO) getIntent().getExtras().getSerializable(accountBalances)" + (AccountBalancesOutDTO) this.getIntent().getExtras().getSerializable("accountBalances"));
        // Balances already in the extras win and no network call is made; otherwise a logged-in
        // user triggers a fetch, and anyone else gets the unavailable message.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && 
        	(AccountBalancesOutDTO) this.getIntent().getExtras().getSerializable("accountBalances") != null) {
	        mAccountBalancesOutDTO = (AccountBalancesOutDTO) this.getIntent().getExtras().getSerializable("accountBalances");
	        changeMenu();
        } else if  (BrivevikApplication.getInstance().isLoggedIn()) {			 
			// The first showDialog calls onCreateDialog and then onPrepareDialog, which starts the
			// fetch; its result arrives in GetAccountBalancesHandler.
			showDialog(GET_ACC_BALANCES_PROGRESS_DIALOG);
		} else {
			sendOmnitureError("Query", null, getResources().getString(R.string.error_msg_function_unavailable));					
			new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface pDialogInterface, int pClicked) {
						Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, HomeActivity.class);
						if (ViewAccountBalancesMenuActivity.this.getIntent() != null &&
				         		ViewAccountBalancesMenuActivity.this.getIntent().getExtras() != null) {
				            	
				          		// Hands preLoginData back to the home screen so it does not need
				          		// to reload it.
				          		intent.putExtra("preLoginData", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getSerializable("preLoginData"));
				        }
				        ViewAccountBalancesMenuActivity.this.startActivity(intent);					
					}
				})
				.show();
		} 
    }

	
	
	/**
	 * Rebuilds the menu list from the level-2 menu for mMenuName; removeAllViews first means
	 * calling it again after a refetch replaces the items instead of appending duplicates.
	 */
	private void changeMenu() {
		LinearLayout vLinearLayout = (LinearLayout) ViewAccountBalancesMenuActivity.this.findViewById(R.id.view_account_balances_list);
		vLinearLayout.removeAllViews();
        MenuItemLevel2DTO[] vMenus = (MenuItemLevel2DTO[]) null;
		
		// On a protocol or IO failure the error is reported and the user logged out; vMenus stays
		// null, so the list is left empty by the early return.
		try {
			vMenus = BrivevikApplication.getInstance().getLevel2Menu(
							mMenuName);
		} catch (ClientProtocolException e) {
			sendOmnitureError("Query", null, e.getMessage());
			BrivevikApplication.getInstance().logout();
		} catch (IOException e) {
			sendOmnitureError("Query", null, e.getMessage());
			BrivevikApplication.getInstance().logout();
		}
		
		// menu could not be loaded
		if (vMenus == null) {
			return;
		}
		
		// One styled, clickable TextView is added per menu item, in the order the menu returns
		// them.
		for (int i = 0; i < vMenus.length; i++) {
			final MenuItemLevel2DTO vMenuItemLevel2DTO = vMenus[i];
			TextView vMenuItem = new TextView(this);
			Drawable img = getDrawable(vMenuItemLevel2DTO.getMenuName());
			if (img != null) {
				// Offsets the icon by a quarter of the height gap, e.g. background 80 and icon 40
				// give (80 - 40) / 4 = 10.
				int vTopMargin = (getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight() - img.getIntrinsicHeight())/4;
				img.setBounds(5, vTopMargin , img.getIntrinsicWidth(), img.getIntrinsicHeight());
				vMenuItem.setCompoundDrawables(img, null, null, null);
			}
			vMenuItem.setText(vMenuItemLevel2DTO.getMenuName());
			vMenuItem.setTextColor(Color.rgb(77, 77, 77));
			vMenuItem.setTextSize(17);
			vMenuItem.setHeight(getResources().getDrawable(R.drawable.list_background).getBounds().height());
			vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
			vMenuItem.setTypeface(null, Typeface.BOLD);
			vMenuItem.setTextColor(Color.rgb(77, 77, 77));
			vMenuItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background));
			vMenuItem.setCompoundDrawablePadding(20);
			// Each listener captures its own final menu item, so a tap routes by the name of the
			// row that was tapped.
			vMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pV) {
					Intent intent = null;
					// Routing is by exact, case-sensitive menu-name match; any renamed item falls
					// through to the error branch below.
					if ("View airtime balance".equals(vMenuItemLevel2DTO.getMenuName())) {
						intent = new Intent(ViewAccountBalancesMenuActivity.this, ViewAirtimeBalanceActivity.class);
						intent.putExtra("header", vMenuItemLevel2DTO.getMenuName());
			            intent.putExtra("parentHeader", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("header"));
			            System.out.println("getIntent().getExtras().getString(airtimeBalance): " + ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("airtimeBalance"));
			            if (ViewAccountBalancesMenuActivity.this.getIntent() != null &&
		                		ViewAccountBalancesMenuActivity.this.getIntent().getExtras() != null) {
		            	
		            		intent.putExtra("airtimeBalance", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("airtimeBalance"));
		            		// airtimeBalance may have been placed in this activity's own intent by
		            		// GetTokenHandler after the details load.
		            		intent.putExtra("accountBalances", mAccountBalancesOutDTO);
		            	}
			        } else if ("View free minutes balances".equals(vMenuItemLevel2DTO.getMenuName())) {
			        	intent = new Intent(ViewAccountBalancesMenuActivity.this, ViewMinuteBalancesMenuActivity.class);
			        	intent.putExtra("header", vMenuItemLevel2DTO.getMenuName());
			            intent.putExtra("parentHeader", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("header"));
			            intent.putExtra("accountBalances", mAccountBalancesOutDTO);
					} else if ("View messaging balances".equals(vMenuItemLevel2DTO.getMenuName())) {
						intent = new Intent(ViewAccountBalancesMenuActivity.this, ViewMessagingBalancesMenuActivity.class);
			        	intent.putExtra("header", vMenuItemLevel2DTO.getMenuName());
			            intent.putExtra("parentHeader", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("header"));
			            intent.putExtra("accountBalances", mAccountBalancesOutDTO);
					} else if ("View data balances".equals(vMenuItemLevel2DTO.getMenuName())) {
						intent = new Intent(ViewAccountBalancesMenuActivity.this, ViewDataBalancesMenuActivity.class);
			        	intent.putExtra("header", vMenuItemLevel2DTO.getMenuName());
			            intent.putExtra("parentHeader", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getString("header"));
			            intent.putExtra("accountBalances", mAccountBalancesOutDTO);
					} else if ("Back".equals(vMenuItemLevel2DTO.getMenuName())) {
						// Back opens the parent balances menu and carries no extras.
						intent = new Intent(ViewAccountBalancesMenuActivity.this, ViewBalancesMenuActivity.class);
					} 
					
					// A null intent means the name matched no known item; it is reported and shown
					// as a toast instead.
					if (intent != null) {
						ViewAccountBalancesMenuActivity.this.startActivity(intent);
					} else {
						sendOmnitureError("Query", null, "Error on menu: " + vMenuItemLevel2DTO.getMenuName());
						Toast.makeText(mContext, "Error on menu: " + vMenuItemLevel2DTO.getMenuName(), Toast.LENGTH_LONG).show();
					}
				}				
			});					
			vLinearLayout.addView(vMenuItem);	
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog vDialog = null;
		switch (id) {
		case GET_ACC_BALANCES_PROGRESS_DIALOG:			
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_loading));
			vDialog = progressDialog;
			break;
			
		case GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG:			
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_loading));
			vDialog = progressDialog;
			break;
		}
		return vDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case GET_ACC_BALANCES_PROGRESS_DIALOG:
			getAccountBalancesThread = new GetAccountBalancesThread(getAccountBalancesHandler);
			getAccountBalancesThread.start();
			break;
			
		case GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG:
			mGetTokenThread = new GetTokenThread(mGetTokenHandler);
			mGetTokenThread.start();
			break;						
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and goes home instead of returning to the previous activity,
		// forwarding any preLoginData.
		super.finish();			
		Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, HomeActivity.class);
		if (this.getIntent() != null &&
         		this.getIntent().getExtras() != null) {
            intent.putExtra("preLoginData", this.getIntent().getExtras().getSerializable("preLoginData"));
        }
        this.startActivity(intent);
	}
	
	/**
	 * Handles the balance thread's single message: an exception type selects login, error dialog
	 * or toast, and anything else is treated as the balances result.
	 */
	private class GetAccountBalancesHandler
         	extends Handler {
         
         	private Context context;
         	
         	private GetAccountBalancesHandler(Context pContext) {
         		context = pContext;
         	}
         	
         	@Override
         	public void handleMessage(Message msg) {
         		try {
         			// dismissDialog throws if that id was never shown, so the result is dropped in
         			// that case.
         			dismissDialog(GET_ACC_BALANCES_PROGRESS_DIALOG);
         		} catch (Exception e) {
         			return;
         		}
         		
         		// Timeout and invalid-token cases are checked before the generic Exception branch,
         		// so they lead to the login screen instead of the unavailable dialog.
         		if (msg.obj instanceof TimeoutException) {
         			sendOmnitureError("Query", null, ((TimeoutException)msg.obj).getMessage());
         			Toast.makeText(mContext, ((TimeoutException)msg.obj).getMessage(), Toast.LENGTH_LONG).show();
         			// The token is invalidated before opening login so the next request has to
         			// authenticate again.
         			BrivevikApplication.getInstance().invalidateToken();
         			Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
         			ViewAccountBalancesMenuActivity.this.startActivity(intent);
         		} else if (msg.obj instanceof InvalidTokenException) {     				
 					sendOmnitureError("Query", null, ((InvalidTokenException)msg.obj).getMessage());
         			BrivevikApplication.getInstance().invalidateToken();
 					Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
 					ViewAccountBalancesMenuActivity.this.startActivity(intent);
 				} else if (msg.obj instanceof Exception) {
 					 sendOmnitureError("Query", null, ((Exception)msg.obj).getMessage());
                     new AlertDialog.Builder(
                     		context).setMessage(
                     		        ViewAccountBalancesMenuActivity.this.getResources().getString(R.string.error_msg_function_unavailable))
                     		        .setNeutralButton(ViewAccountBalancesMenuActivity.this.getResources().getString(R.string.dialog_ok),
                     		        		 new DialogInterface.OnClickListener(){
                         					@Override
                         					public void onClick(DialogInterface pDialogInterface, int pClicked) {
                         						Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, HomeActivity.class);
                         				        if (ViewAccountBalancesMenuActivity.this.getIntent() != null &&
                         				        		ViewAccountBalancesMenuActivity.this.getIntent().getExtras() != null) {
                         				            
                         				            	intent.putExtra("preLoginData", ViewAccountBalancesMenuActivity.this.getIntent().getExtras().getSerializable("preLoginData"));
                         				            
                         				        }
                         				        ViewAccountBalancesMenuActivity.this.startActivity(intent);
                         					}
                     		        	}).show();
                 } else {
                	 AccountBalancesOutDTO vAccountBalancesOutDTO= (AccountBalancesOutDTO) msg.obj; 
                 	if (vAccountBalancesOutDTO.isSuccessfull()) {
                 		// Stored before changeMenu so the rebuilt items forward these balances
                 		// when tapped.
                 		mAccountBalancesOutDTO = vAccountBalancesOutDTO;
                 		changeMenu();	
                 	} else {
                 		// The server's user message is shown; OK goes home without forwarding
                 		// preLoginData.
                 		sendOmnitureError("Query", null, vAccountBalancesOutDTO.getUserMessages().getMessage());
                 		new AlertDialog.Builder(
                         		context).setMessage(
                         				vAccountBalancesOutDTO.getUserMessages().getMessage())
                         		        .setNeutralButton(ViewAccountBalancesMenuActivity.this.getResources().getString(R.string.dialog_ok),
                         		        		 new DialogInterface.OnClickListener(){
                             					@Override
                             					public void onClick(DialogInterface pDialogInterface, int pClicked) {
                             						Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, HomeActivity.class);
                             				        ViewAccountBalancesMenuActivity.this.startActivity(intent);
                             					}
                         		        	}).show();
                 	}	
                 }
         	}
     }

	 /**
	  * Switches to the selected user if needed, fetches balances for mNumberSelected, and always
	  * posts exactly one message to the handler.
	  */
	 private class GetAccountBalancesThread
	     	extends Thread {         
	     	private Handler handler;
	     	
	     	GetAccountBalancesThread(Handler pHandler) {
	     		handler = pHandler;
	     	}
	     	
	     	@Override
	     	public void run() {         		
				// Obtained before the try so every path, success or failure, sends this one
				// message.
				Message message = handler.obtainMessage();
	     		try {
	     			// The user is switched only when the number chosen at creation no longer
	     			// matches the current user. Failures here are sent to the handler, and the
	     			// balance fetch below is skipped.
	     			if (mNumberSelected != null && !mNumberSelected.equals(BrivevikApplication.getInstance()
							.getVspUser().getMsisdn())) {
						try {
							BrivevikApplication.getInstance().changeVspUser(mNumberSelected);
						} catch (TimeoutException e) {
							sendOmnitureError("Query", null, e.getMessage());
							// Sends and returns so the final sendMessage below is not reached a
							// second time.
							message.obj = e;
							handler.sendMessage(message);
							return;
						} catch (Exception e) {
							sendOmnitureError("Query", null, e.getMessage());
							Log.e(AccountSummaryActivity.class.getName(), e.getMessage(),
									e);
							message.obj = e;
							handler.sendMessage(message);
							return;
						}
					}
	     			
		        	AccountSummaryDAO vAccountSummaryDAO = new AccountSummaryDAO();
		        	BrivevikApplication.getInstance().getVspUser(true);
		        	// Balances are fetched for the number chosen at creation, not re-read from the
		        	// current user.
		        	AccountBalancesOutDTO vAccountBalancesOutDTO= vAccountSummaryDAO.getAccountBalances(mContext, 
			        		mNumberSelected);
	 				message.obj = vAccountBalancesOutDTO;
	     		} catch (Exception e) {
	     			sendOmnitureError("Query", null, e.getMessage());
	     			Log.e(ViewAccountBalancesMenuActivity.class.getName(),
	     					e.getMessage(), e);
	     			message.obj = e;
	     		}
	     		handler.sendMessage(message);
	     	}
	 }
	 
    /**
     * Handles the details result: on success it copies balances and details into this activity's
     * intent extras and rebuilds the menu; failures lead to login or a toast.
     */
    private class GetTokenHandler extends Handler {
		private Context context;
		
		private GetTokenHandler(Context pContext) {
			context = pContext;
		}
		
	    	@Override
         	public void handleMessage(Message msg) {
	    		try {
	    			dismissDialog(GET_PRE_LOGIN_DETAILS_PROGRESS_DIALOG);
	    		} catch (Exception e) {
	    			return;
	    		}
	    		
				if (msg.obj instanceof TimeoutException) {
					OmnitureTracker.sendOmnitureError(context, "Transaction", null,
							((TimeoutException) msg.obj).getMessage());
					Toast.makeText(context, ((TimeoutException) msg.obj).getMessage(),
							Toast.LENGTH_LONG).show();

					BrivevikApplication.getInstance().invalidateToken();
					Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
					ViewAccountBalancesMenuActivity.this.startActivity(intent);
				} else if (msg.obj instanceof InvalidTokenException) {
					OmnitureTracker.sendOmnitureError(context, "Transaction", null,
							((InvalidTokenException) msg.obj).getMessage());
					BrivevikApplication.getInstance().invalidateToken();
					Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
					ViewAccountBalancesMenuActivity.this.startActivity(intent);
				} else if (msg.obj instanceof Exception) {
					OmnitureTracker.sendOmnitureError(context, "Transaction", null,
							((Exception) msg.obj).getMessage());
					// A generic failure only shows a toast; the user stays on this screen with
					// whatever menu is already built.
					Toast.makeText(context,
							getResources().getString(R.string.error_msg_service_unavailable), Toast.LENGTH_LONG).show();
				} else {
					PreLoginDetailsOutDTO vPreLoginDetailsOutDTO = (PreLoginDetailsOutDTO) msg.obj;
					if (vPreLoginDetailsOutDTO.isSuccessfull()) {
						// Updates the field and the intent extras together, so later taps and back
						// navigation see the same data.
						mAccountBalancesOutDTO = vPreLoginDetailsOutDTO.getGetBalancesOutDTO();
						System.out.println("mAccountBalancesOutDTO" + mAccountBalancesOutDTO);
						// Written into this activity's own intent because the click listeners and
						// onBackPressed read airtimeBalance, accountBalances and preLoginData from
						// getIntent().
						getIntent().putExtra("airtimeBalance", vPreLoginDetailsOutDTO.getBillAmount());
					    getIntent().putExtra("accountBalances", vPreLoginDetailsOutDTO.getGetBalancesOutDTO());
					    getIntent().putExtra("preLoginData", vPreLoginDetailsOutDTO);
						changeMenu();
					} else {
						//must login
						Intent intent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
						ViewAccountBalancesMenuActivity.this.startActivity(intent);
					}
				} 			
    		}
	}

    
	/**
	 * Loads details for either the logged-out or logged-in case and posts the result or the
	 * exception to the handler.
	 */
	private class GetTokenThread extends Thread {
		private Handler handler;
	
		GetTokenThread(Handler pHandler) {
			handler = pHandler;
		}
		
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			AuthDAO authDAO = new AuthDAO();
			try {
				PreLoginDetailsOutDTO vPreLoginDetailsOutDTO;
				// Login state picks the call: pre-login details use mNumberSelected, post-login
				// details use the current user's getMsisdn value.
				if (!BrivevikApplication.getInstance().isLoggedIn()) {
					System.out.println("pre login details");
					vPreLoginDetailsOutDTO = authDAO
							.getPreLoginDetails(mContext, mNumberSelected);
				} else {
					System.out.println("post login");
					vPreLoginDetailsOutDTO = authDAO
							.getPostLoginDetails(mContext, BrivevikApplication.getInstance().getVspUser().getMsisdn());
				}
				
				message.obj = vPreLoginDetailsOutDTO;
			} catch (Exception e) {
				OmnitureTracker.sendOmnitureError(mContext, "Transaction", null, e.getMessage());
				Log.e(LoginActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
				// On failure this thread also opens the login screen directly, and still posts the
				// exception to the handler below.
				Intent vIntent = new Intent(ViewAccountBalancesMenuActivity.this, LoginActivity.class);
				ViewAccountBalancesMenuActivity.this.startActivity(vIntent);
			}
			handler.sendMessage(message);
		}
	}

}

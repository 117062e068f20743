/*
 * Shows the logged-in user's push notifications as a list of rows, each with a message and a
 * completed date. onCreate does one of three things: it sends a logged-out user to the login
 * screen, draws a notifications result the application already holds, or starts
 * GetNotificationsTask behind a progress dialog. The task's onPostExecute then calls populateData
 * or shows an error dialog. numberClicked clears the application cache and fetches notifications
 * again, and also fetches the account overview when none is held. Both populateData and the error
 * path rebuild the notifications_message_list container and keep its first two children in place.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.PushNotificationDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.pushnotifications.NotificationItemOutDTO;
import za.co.brivevik.android.app.dto.pushnotifications.NotificationsOutDTO;

public class NotificationsActivity extends BrivevikActivity {
	private String PAGE_NAME = "MyBrivevikNotifications";	

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Android only accepts window features requested before setContentView and throws if they
		// come later, so these calls must stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        setContentView(R.layout.notifications);       
        trackPageFullyCompleted(mContext, "Notifications", "Query", "Notifications Form", "notification(transaction)");
        
        setUpHeader(getWindow().getDecorView(), getString(R.string.notifications));
        setUpToolbar(getWindow().getDecorView());
        
        // A logged-out user sees the page and a dialog. Its OK button opens the login_logout
        // screen with Forced set to true and Name "notifications", then finishes this activity so
        // it is not kept under the login screen.
        if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
        	RelativeLayout rel = (RelativeLayout) findViewById(R.id.relParent);
    		rel.setVisibility(View.VISIBLE);
    		showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Bundle bun = new Bundle();
    				bun.putBoolean("Forced", true);
    				bun.putString("Name", "notifications");
    				Intent intent = getTheIntent("login_logout");
    				intent.putExtras(bun);
    				startTheActivity(intent);
    				finish();
    				
    				stopMessageDialog();
    			}
    		});
        } else {
        	// A result the application already holds is drawn at once with no network call. Only
        	// when it holds none is the list fetched, behind a progress dialog that the task's
        	// onPostExecute closes.
        	if (MyBrivevikApplication.getInstance().getNotificationOutDTO() != null) {
        		populateData(MyBrivevikApplication.getInstance().getNotificationOutDTO());
        	} else {
        		showProgressDialog(getString(R.string.loading), getString(R.string.notifications));
        		new GetNotificationsTask().execute();
        	}
        }
        
        applyVodafoneFont(getWindow().getDecorView());
    }

    /**
     * Fills the screen from a notifications result. It runs both for a cached result and after a
     * successful fetch, so it removes earlier rows before adding new ones.
     */
    private void populateData(NotificationsOutDTO pNotificationsOutDTO) {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		android.widget.RelativeLayout rel = (RelativeLayout) findViewById(R.id.relParent);
		rel.setVisibility(View.VISIBLE);
		
		// textViewP is shown when there is at least one message, and textViewE when the array is
		// null or empty, so exactly one of the two is visible afterwards.
		if (pNotificationsOutDTO.getPushMessages() != null && pNotificationsOutDTO.getPushMessages().length >= 1) {
			TextView txt = (TextView) findViewById(R.id.textViewP);
			txt.setVisibility(View.VISIBLE);
			txt = (TextView) findViewById(R.id.textViewE);
			txt.setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) findViewById(R.id.textViewP);
			txt.setVisibility(View.GONE);
			txt = (TextView) findViewById(R.id.textViewE);
			txt.setVisibility(View.VISIBLE);
		}
		
		NotificationItemOutDTO vNotificationItemOutDTO = null;
		RelativeLayout linRow = null;
		TextView txt1 = null;
		TextView txt2 = null;
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.notifications_message_list);
		
		// The first two children of the list container are kept, and every later child is a row
		// from an earlier fill. A container with 5 children drops 3 and is back to 2 before new
		// rows are added.
		if(vLinearLayout.getChildCount() > 2) {
		    vLinearLayout.removeViews(2, vLinearLayout.getChildCount()-2);
		}
		
		if (pNotificationsOutDTO.getPushMessages() != null && pNotificationsOutDTO.getPushMessages().length > 0) {
			for (int i = 0; i < pNotificationsOutDTO.getPushMessages().length; i++) {
				vNotificationItemOutDTO = pNotificationsOutDTO.getPushMessages()[i];

				// Each row is inflated without a parent and appended in array order, so the list
				// follows the order of getPushMessages().
				linRow = (RelativeLayout) inflater.inflate(R.layout.notifications_line,null);
				txt1 = (TextView) linRow.findViewById(R.id.textViewLine1);
				txt2 = (TextView) linRow.findViewById(R.id.textViewLine2);
				// Only the first row (i == 0) keeps its linLineTop view visible; every following
				// row hides it.
				if (i > 0) {
					LinearLayout lin = (LinearLayout) linRow.findViewById(R.id.linLineTop);
					lin.setVisibility(View.GONE);
				}
				txt1.setText(vNotificationItemOutDTO.getMessage());
				txt2.setText(vNotificationItemOutDTO.getCompletedDate());
				vLinearLayout.addView(linRow);
            }
		}

		rel = (RelativeLayout) findViewById(R.id.relParent);
		rel.setVisibility(View.VISIBLE);
		
		applyVodafoneFont(getWindow().getDecorView());
    }

	@Override
	protected void numberClicked(boolean fromRefresh) {
		// The application cache is cleared before anything is read from it, so the account
		// overview check below sees the cache as clearCache left it.
		MyBrivevikApplication.getInstance().clearCache(false, false);
		// Only a number change that is not a refresh redraws the header and toolbar and shows a
		// progress dialog naming the formatted mstrNumber. A refresh shows no dialog here, and
		// both tasks call stopRefreshing when they finish.
		if (!fromRefresh) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.notifications));
			setUpToolbar(getWindow().getDecorView());
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getResources().getString(R.string.notifications));
		}
		
		// The overview task runs only when no account overview is held. Notifications are fetched
		// in every case, and the two tasks can finish in either order.
		if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.notifications));
		} else {
			new GetAccountOverViewTask().execute();
		}
		
		new GetNotificationsTask().execute();
	}

	/**
	 * Loads the account overview in the background. When the application holds no pre-login
	 * account details, it also fetches those and stores them if the call succeeds. It requests
	 * balances too, but ignores their return value. Any exception is swallowed and leaves the
	 * result null.
	 */
	public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		@Override
		protected AccountOverviewOutDTO doInBackground(String... uri) {
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");
					if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}
				vAccountDAO.getAccountBalances(mContext, "false");
			} catch (Exception ex) {
			}
			return vAccountOverviewOutDTO;
		}

		/**
		 * Nothing happens if the activity is finishing. Otherwise refreshing stops, and the header
		 * is redrawn only for a successful overview, so a null or failed one leaves it unchanged.
		 */
		@Override
		protected void onPostExecute(AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);
			if (!isFinishing()) {
				stopRefreshing();
				
				if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
					setUpHeader(getWindow().getDecorView(), getString(R.string.notifications));
				}
			}
		}
	}
	
	/**
	 * Fetches notifications for the application's linked MSISDN, passing the fixed arguments "1"
	 * and "20". An exception is swallowed and returns null, which onPostExecute reports as an
	 * unknown error.
	 */
	private class GetNotificationsTask extends AsyncTask<String, String, NotificationsOutDTO> {

		@Override
		protected NotificationsOutDTO doInBackground(String... uri) {
			NotificationsOutDTO vNotificationsOutDTO = null;
			try {
				PushNotificationDAO vPushNotificationDAO = new PushNotificationDAO();
				vNotificationsOutDTO = vPushNotificationDAO.getNotificationsList(mContext, MyBrivevikApplication.getInstance().getLinkedMsisdn(), "1", "20");
			} catch (Exception ex) {
			}
			return vNotificationsOutDTO;
		}

		@Override
		protected void onPostExecute(final NotificationsOutDTO tNotificationsOutDTO) {
			super.onPostExecute(tNotificationsOutDTO);
			if (!isFinishing()) {
				stopRefreshing();
				
				// On success the list is drawn first and the progress dialog is closed after it.
				if (tNotificationsOutDTO != null && tNotificationsOutDTO.isSuccessfull()) {
					populateData(tNotificationsOutDTO);
					stopProgressDialog();
				} else {
					// A failed result that did arrive clears every row after the first two and
					// shows the page. It then reports the server message through sendOmnitureError
					// and shows it in a dialog.
					if (tNotificationsOutDTO != null) {
						LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.notifications_message_list);
						while(vLinearLayout.getChildCount() > 2) {
						    vLinearLayout.removeViewAt(2);
						}
						
						RelativeLayout rel = (RelativeLayout) findViewById(R.id.relParent);
						rel.setVisibility(View.VISIBLE);

						try {
							sendOmnitureError("Query", null, tNotificationsOutDTO.getMessages().getMessage(), "Notifications Form", "notification(transaction)");
							stopProgressDialog();
							showMessageDialog(tNotificationsOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View v) {
									// If the server message equals the please_login string,
									// ignoring case, OK sends the user to login with Forced set
									// and Name "notifications" and finishes this activity. Any
									// other message sends the user home.
									if (tNotificationsOutDTO.getMessages().getMessage() != null && tNotificationsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {
										Bundle bun = new Bundle();
										bun.putBoolean("Forced", true);
										bun.putString("Name", "notifications");
										Intent intent = getTheIntent("login_logout");
										intent.putExtras(bun);
										startTheActivity(intent);
										finish();
										
										stopMessageDialog();
									} else {
										goHome();
										stopMessageDialog();
									}
								}
							});
						} catch (Exception ex) {
						}
					} else {
						// A null result means the fetch threw. The user sees the generic
						// err_unknown text and OK returns home; rows already on screen stay as
						// they are in this branch.
						stopProgressDialog();
						stopRefreshing();
						RelativeLayout rel = (RelativeLayout) findViewById(R.id.relParent);
						rel.setVisibility(View.VISIBLE);
						try {
							sendOmnitureError("Query", null, getString(R.string.err_unknown), "Notifications Form", "notification(transaction)");
							showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View v) {
									stopMessageDialog();
									goHome();
								}
							});
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * The toolbar is set up again on every resume, not only in onCreate, so coming back from
	 * another screen redraws it.
	 */
	@Override
    public void onResume() {
    	super.onResume();
    	setUpToolbar(getWindow().getDecorView());
	}
	
}

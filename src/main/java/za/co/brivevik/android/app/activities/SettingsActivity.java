/*
 * Shows a settings screen with three toggles: push-notification opt-in, an automatic setting
 * stored on the server, and a theme switch. onCreate either sends a logged-out user to the login
 * screen, or wires the toggles and starts GetSettingsTask, whose result reveals the form through
 * populateData. Turning the push toggle on checks the device with GCMRegistrar, and when a
 * registration id already exists it reports it through RegisterPushNotificationsTask. Changing the
 * automatic toggle asks for confirmation, then runs UpdateSettingsTask, which logs the user out on
 * success. The change flags are read in onDestroy to go home or clear cached account data.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.PushNotificationDAO;
import za.co.brivevik.android.app.dao.SettingsDAO;
import za.co.brivevik.android.app.dto.pushnotifications.PushNotificationOutDTO;
import za.co.brivevik.android.app.dto.settings.SettingsOutDTO;
import za.co.brivevik.android.app.util.BrivevikUtils;

public class SettingsActivity extends BrivevikActivity {

	/**
	 * togNotify drives push opt-in; togAuto mirrors the server's injection flag, and changing it
	 * leads to an update that forces a fresh login.
	 */
	ToggleButton togNotify, togAuto;
	/**
	 * Both flags are read in onDestroy. mHasAutoChanged also stops the togAuto listener from
	 * reacting while a confirmation or update is pending, including the programmatic revert on
	 * cancel or failure.
	 */
	private boolean mHasThemeChanged = false, mHasAutoChanged = false;
	/**
	 * mRegistrationKey is read by RegisterPushNotificationsTask on its background thread; mNumber
	 * is the value from getStoredMsisdn passed to GetSettingsTask.
	 */
	private String mRegistrationKey, mNumber;
	private String PAGE_NAME = "MyBrivevikSettings";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		mContext = this;			
		
		// Window features must be requested before setContentView; Android throws if they are
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Prevents keyboard from appearing if user is trying to put in a number etc
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.settings);
		
		trackPageStart(mContext, "Settings", "Transaction", "Settings Form", "Settings (transaction)");
		
		setUpHeader(getWindow().getDecorView(), this.getString(R.string.settings), false);		
		setUpToolbar(getWindow().getDecorView());
		
		this.setHeaderBottomVisible(false);
		// The form stays hidden until the settings load or an error dialog is shown, so the
		// toggles can't be used before their real state is known.
		this.findViewById(R.id.relParent).setVisibility(View.INVISIBLE);

		togNotify = (ToggleButton) findViewById(R.id.toggleButton1);
		togAuto = (ToggleButton) findViewById(R.id.toggleButton2);
		
		// When the base URL resource matches this one address, both youth rows are hidden; any
		// other value shows them.
		if (this.getString(R.string.url_base).equalsIgnoreCase("https://www.carrier-portal.example/coza_rest_13_0")){
			((RelativeLayout) findViewById(R.id.relYouth)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linYouth)).setVisibility(View.GONE);
		} else {
			((RelativeLayout) findViewById(R.id.relYouth)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.linYouth)).setVisibility(View.VISIBLE);
		}
		
		// A logged-out user gets only this dialog, whose button opens login with Forced=true and
		// Name="settings" and closes this screen, so none of the toggle wiring below runs.
		if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
			((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
			sendOmnitureError("Transaction", null, getResources().getString(R.string.err_loggedon), "Settings Form", "Settings (transaction)");
			showMessageDialog(this.getString(R.string.err_loggedon), this.getString(R.string.ok), new View.OnClickListener() {
				public void onClick(View v) {  
					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "settings");
					Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
					stopMessageDialog();
				}
			});
		} else {

			// Only an exact "OPT_IN" counts as opted in; any other value shows the opt-in message
			// and an unchecked toggle. The state is set before the listener is attached, so this
			// setChecked call does not start registration.
			if (MyBrivevikApplication.getInstance().getPushNotificationStatus().equals("OPT_IN")) {
				((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_out_message));
				togNotify.setChecked(true);
			} else {
				((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));
				togNotify.setChecked(false);
			}
			
			togNotify.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (togNotify.isChecked()) {
						((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_out_message));
						try {		
							// These checks throw when the device or manifest can't support GCM.
							// The catch then unchecks the toggle, which re-enters this listener's
							// else branch, calls unregister and stores "OPT_OUT".
							GCMRegistrar.checkDevice(mContext);
							GCMRegistrar.checkManifest(mContext);
						
							// Status is stored as "OPT_IN" before the server call because
							// RegisterPushNotificationsTask sends the stored status; that task
							// resets it to "OPT_OUT" if the call fails.
							MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_IN");
							
							mRegistrationKey = GCMRegistrar.getRegistrationId(mContext);
							// An empty id means the device has no registration yet, so register
							// starts one with the sender id and no server update is sent from
							// here; otherwise the existing id is sent straight away.
							if (mRegistrationKey.equals("")) {
								GCMRegistrar.register(mContext, getResources().getString(R.string.gcm_sender_id));
							} else {							
								showProgressDialog(getString(R.string.loading), getString(R.string.settings));
								new RegisterPushNotificationsTask().execute();
							}
							
						} catch(Exception e) {
							((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));
							togNotify.setChecked(false);
						}
					} else {
						((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));
						try {
							// If unregister throws, the status keeps its previous value and the
							// error is dropped.
							GCMRegistrar.unregister(mContext);
							MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_OUT");
						} catch(Exception e) { }
					}
				}
			});
			
			// This is the cached value. populateData overwrites it with the server's value, and
			// togAuto gets its listener only there, so these early setChecked calls never prompt.
			togAuto.setChecked(MyBrivevikApplication.getInstance().getInjectionEnabled());;
			ToggleButton togTheme = (ToggleButton) findViewById(R.id.toggleButton3);
			togTheme.setChecked(MyBrivevikApplication.getInstance().isYouth());
			// The theme choice is stored at once but applied only in onDestroy, through setYouth
			// and goHome.
			togTheme.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MyBrivevikApplication.getInstance().setYouth(isChecked);
					mHasThemeChanged = true;
				}
			});
			
			mNumber = MyBrivevikApplication.getInstance().getStoredMsisdn();
			
			// Work in background
			
			showProgressDialog(getString(R.string.loading), getString(R.string.settings));
			// The result decides whether the form is shown or the user is redirected.
			new GetSettingsTask().execute();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A changed theme sends the user home as this screen is torn down.
		if (mHasThemeChanged) {
			goHome();
		}
		
		// The flag is still true here after a started update or an open confirmation dialog.
		// Clearing the cached pre-login, overview and balances data makes other screens fetch them
		// again.
		if (mHasAutoChanged) {
			mHasAutoChanged = false;
			MyBrivevikApplication.getInstance().setPreLoginAccountDetails(null);
			MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
			MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
		}
		
		//Ensure correct theme is in place
		this.setYouth(MyBrivevikApplication.getInstance().isYouth());
		
	}
	
	/**
	 * Runs only after a successful settings load. togAuto is set from the server before its
	 * listener is attached, so showing the stored state does not prompt.
	 */
	private void populateData(final SettingsOutDTO pSettingsOutDTO) {
		
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);		
		
		togAuto.setChecked(pSettingsOutDTO.getInjectionEnabled());
		togAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Cancel reverts the toggle with setChecked, which fires this listener again.
				// Because the flag is still true at that moment, the call is ignored, and the flag
				// is reset afterwards. The two branches differ only in the value passed on:
				// switching on calls continueLogoff(true), switching off calls
				// continueLogoff(false).
				if (!mHasAutoChanged) {
			    	if (togAuto.isChecked()) {
			    		mHasAutoChanged = true;
			    		showMessageDialog(getString(R.string.need_login), getString(R.string.docontinue), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
								continueLogoff(true);
							}				        
						}, getString(R.string.cancel), new View.OnClickListener() {
							public void onClick(View v) {
								togAuto.setChecked(!togAuto.isChecked());
								stopMessageDialog();
								mHasAutoChanged = false;
							}				        
						});
			    	} else {
			    		mHasAutoChanged = true;
			    		showMessageDialog(getString(R.string.need_login), getString(R.string.docontinue), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
								continueLogoff(false);
							}				        
						}, getString(R.string.cancel), new View.OnClickListener() {
							public void onClick(View v) {
								togAuto.setChecked(!togAuto.isChecked());
								stopMessageDialog();
								mHasAutoChanged = false;
							}				        
						});		    		
			    	}
				}
			}
		});
		
		this.applyVodafoneFont(getWindow().getDecorView());
		
	}
	
	/**
	 * val is the new injection setting; UpdateSettingsTask sends it and stores it locally only on
	 * success.
	 */
	private void continueLogoff(boolean val) {
		showProgressDialog(this.getResources().getString(R.string.settings_update), getString(R.string.settings));
		new UpdateSettingsTask().execute(val);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// Re-syncs with the stored status, which registration or the tasks may have changed.
		// setChecked fires the togNotify listener only when the state actually changes, so a
		// change to "OPT_IN" here runs the registration path again.
		if (MyBrivevikApplication.getInstance().getPushNotificationStatus().equals("OPT_IN")) {
			((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_out_message));
			togNotify.setChecked(true);
		} else {
			((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));
			togNotify.setChecked(false);
		}	
		
		setUpToolbar(getWindow().getDecorView());
	}
	
	/**
	 * Sends the device model, the stored status and mRegistrationKey to the server.
	 */
	private class RegisterPushNotificationsTask extends AsyncTask<String, String, PushNotificationOutDTO> {
		
		@Override
		protected PushNotificationOutDTO doInBackground(String... uri) {
			PushNotificationOutDTO vPushNotificationOutDTO = null;
			// Any exception leaves the result null, which onPostExecute treats as failure.
			try {
				PushNotificationDAO vPushNotificationDAO = new PushNotificationDAO();
				vPushNotificationOutDTO = vPushNotificationDAO.updateOptInStatus(mContext, Build.MODEL, MyBrivevikApplication.getInstance().getPushNotificationStatus(), mRegistrationKey);
			} catch (Exception e) {
			}
			return vPushNotificationOutDTO;
		}
		
		@Override
		protected void onPostExecute(PushNotificationOutDTO pPushNotificationOutDTO){			
			
			// Skips all dialog and view work once the activity is finishing.
			if (!isFinishing()) {

				stopProgressDialog();
				// Failure, including a null result, shows an error notification, stores "OPT_OUT"
				// and unchecks the toggle. Unchecking re-enters the togNotify listener, which
				// calls unregister.
				if (pPushNotificationOutDTO != null && pPushNotificationOutDTO.isSuccessfull()) {
					trackPageEnd(mContext, "Transaction", "Settings Form", "Settings (transaction)");
					
					MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_IN");
					
					BrivevikUtils vBrivevikUtils = new BrivevikUtils();
					vBrivevikUtils.generateNotification(mContext, getResources().getString(R.string.info_msg_push_notification_subscribe));
				} else {
					BrivevikUtils vBrivevikUtils = new BrivevikUtils();
					vBrivevikUtils.generateNotification(mContext, getResources().getString(R.string.error_msg_push_notification_subscribe));
					MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_OUT");
					togNotify.setChecked(false);
					((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));
				}
				
				// Any non-null response has its message sent to error tracking and shown, even on
				// success; a failed response repeats the opt-out reset.
				if (pPushNotificationOutDTO != null) {

					sendOmnitureError("Transaction", null, pPushNotificationOutDTO.getMessages().getMessage(), "Settings Form", "Settings (transaction)");
					showMessageDialog(pPushNotificationOutDTO.getMessages().getMessage());
					
					if (!pPushNotificationOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_OUT");
						((ToggleButton) findViewById(R.id.toggleButton1)).setChecked(false);
						((TextView) findViewById(R.id.textViewNotMess)).setText(getResources().getString(R.string.notifications_page_opt_in_message));							
					}
				}
			}
		}
	}

	/**
	 * Number selection does nothing on this screen.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {}
	
	
	private class GetSettingsTask extends AsyncTask<String, String, SettingsOutDTO> {

		@Override
		protected SettingsOutDTO doInBackground(String... params) {

			SettingsOutDTO vSettingsOutDTO = null;
			
			try {
				
				SettingsDAO vSettingsDAO = new SettingsDAO();
				// An exception leaves the result null, which onPostExecute reports as an unknown
				// error.
				vSettingsOutDTO = vSettingsDAO.getSettings(mContext, mNumber);
				
			} catch (Exception e) {
			}
			
			return vSettingsOutDTO;
		}

		@Override
		protected void onPostExecute(final SettingsOutDTO pSettingsOutDTO) {
			
			if (!isFinishing()) {
				
				findViewById(R.id.relParent).setVisibility(View.VISIBLE);				
				
				// A failed response whose message equals the please_login string sends the user to
				// login; any other message goes home. A null result shows the unknown-error text
				// and also goes home.
				if (pSettingsOutDTO == null || !pSettingsOutDTO.isSuccessfull()) {
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					
					if (pSettingsOutDTO != null) {
						sendOmnitureError("Transaction", null, pSettingsOutDTO.getMessages().getMessage(), "Settings Form", "Settings (transaction)");
						stopProgressDialog();
						showMessageDialog(pSettingsOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								
								// The message is null-checked before the comparison because it
								// comes straight from the response.
								if(pSettingsOutDTO.getMessages().getMessage() !=null
										&&pSettingsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))){
									Bundle bun = new Bundle();
									bun.putBoolean("Forced", true);
									bun.putString("Name", "settings");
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
					} else {
						sendOmnitureError("Transaction", null, getResources().getString(R.string.err_unknown), "Settings Form", "Settings (transaction)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {						    	
								stopMessageDialog();
								goHome();
							}				        
						});
					}
				} else {
					// The injection flag is cached before populateData so the app-wide value
					// matches the toggle.
					MyBrivevikApplication.getInstance().setInjectionEnabled(pSettingsOutDTO.getInjectionEnabled());
					populateData(pSettingsOutDTO);
					stopProgressDialog();
				}
			}
		}
	}
	
	private class UpdateSettingsTask extends AsyncTask<Boolean, String, SettingsOutDTO> {
		/**
		 * Holds the requested setting. It is written in doInBackground and read in onPostExecute,
		 * and AsyncTask runs these in that order.
		 */
		boolean logout = false;
		@Override
		protected SettingsOutDTO doInBackground(Boolean... params) {

			SettingsOutDTO vSettingsOutDTO = null;
			// execute must receive exactly one Boolean; continueLogoff always supplies it.
			logout = params[0];
			try {
				
				SettingsDAO vSettingsDAO = new SettingsDAO();
				vSettingsOutDTO = vSettingsDAO.updateSettings(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn(), params[0]);
				
			} catch (Exception e) {
			}
			
			return vSettingsOutDTO;
		}

		@Override
		protected void onPostExecute(SettingsOutDTO pSettingsOutDTO) {
			
			if (!isFinishing()) {
				
				// On success the new flag is stored, the user is marked logged out, the cached
				// data is cleared and login opens with backClose. finish then leads to onDestroy,
				// which clears more caches because mHasAutoChanged is still true.
				if (pSettingsOutDTO != null && pSettingsOutDTO.isSuccessfull()) {		
					trackPageEnd(mContext, "Transaction", "Settings Form", "Settings (transaction)");
										
					MyBrivevikApplication.getInstance().setInjectionEnabled(logout);
					MyBrivevikApplication.getInstance().setLoggedIn(false);	
					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
					MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
		
					Intent intent = getTheIntent("login_logout");
					intent.putExtra("backClose", true);
					startTheActivity(intent);
					finish();
					stopProgressDialog();
				} else if (pSettingsOutDTO != null) {
					sendOmnitureError("Transaction", null, pSettingsOutDTO.getMessages().getMessage(), "Settings Form", "Settings (transaction)");
					stopProgressDialog();
					showMessageDialog(pSettingsOutDTO.getMessages().getMessage());
					// On failure the toggle goes back to its old state. The listener fires but
					// ignores the change because mHasAutoChanged is still true, and the flag is
					// reset only afterwards.
					togAuto.setChecked(!logout);
					mHasAutoChanged = false;
				} else {
					sendOmnitureError("Transaction", null, getResources().getString(R.string.err_unknown), "Settings Form", "Settings (transaction)");
					stopProgressDialog();
					showMessageDialog(getString(R.string.err_unknown));
					togAuto.setChecked(!logout);
					mHasAutoChanged = false;
				}
				
			}
		}
	}
}

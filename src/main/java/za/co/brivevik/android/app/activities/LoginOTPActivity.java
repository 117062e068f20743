/*
 * Runs the one-time-password login for the number passed in the launching intent. On creation,
 * ResendTask asks the server for an OTP and keeps the reference number it returns. The login
 * button or the Enter key calls loginOTP, which starts LoginOTPTask to authenticate and fill the
 * MyBrivevikApplication singleton with session and account data. On success MenuTask then fetches
 * and rebuilds the menu, caches it and calls loginSuccess, which opens the forced target screen or
 * home and finishes this activity.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.YouthUsers;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dao.NewMenuDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.auth.AuthOutDTO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.util.InternalStorage;

@SuppressLint("InflateParams")
public class LoginOTPActivity extends BrivevikActivity
{

	/**
	 * Taken from the "number" extra; LoginOTPTask replaces it with the returned msisdn when it
	 * contains "@", so MenuTask and loginSuccess then use the number.
	 */
	private String mUsername = "";
	/**
	 * Stays "" until a ResendTask succeeds; LoginOTPTask sends it with the typed OTP.
	 */
	private String mReferenceNumber = "";
	/**
	 * Carries the successful auth result from LoginOTPTask's onPostExecute to MenuTask, which
	 * hands it to loginSuccess.
	 */
	private AuthOutDTO mAuthOutDTO;
	private Button mbtnLogin;
	private EditText medtOTP;
    RelativeLayout mrelMain;

	/**
	 * These three are set only when the intent carries "Forced" as true; loginSuccess then opens
	 * the screen named by mName with mBundle's extras instead of going home.
	 */
	private boolean mForcedLogin = false;
	private String mName = "";
	private Bundle mBundle = null;

    private String PAGE_NAME = "MyBrivevikOTP";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        mContext = this;

        trackPageStart(mContext,"Login OTP", "Transaction", "Login OTP Form", "Login OTP (transaction)");

		setContentView(R.layout.login_otp);

        // If the "number" extra is absent, mUsername becomes null here.
        mUsername = getIntent().getStringExtra("number");

		try
		{
			// An exception while reading these extras is swallowed, leaving the normal, non-forced
			// path.
			if(getIntent() != null && getIntent().hasExtra("Forced") && getIntent().getBooleanExtra("Forced", false))
			{
				mForcedLogin = true;
				mName = getIntent().getStringExtra("Name");
				mBundle = getIntent().getBundleExtra("Bundle");
			}
		}
		catch(Exception e)
		{
		}

		setUpToolbar(getWindow().getDecorView());

        mrelMain = (RelativeLayout) findViewById(R.id.relMain);

		// The OTP is requested as soon as the screen opens, without the progress dialog the resend
		// button shows; ResendTask still calls stopProgressDialog when it finishes.
		new ResendTask().execute();

        final Button btnResend = (Button) findViewById(R.id.login_resend_button);
		mbtnLogin = (Button) findViewById(R.id.login_login_button);
		medtOTP = (EditText) findViewById(R.id.login_otp);

		// Sets the "otp" flag in the default shared preferences every time the screen is created.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean("otp", true);
		editor.commit();

		applyVodafoneFont(getWindow().getDecorView());

		btnResend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The previously typed code is cleared because a new OTP is being requested.
				medtOTP.setText("");
				showProgressDialog(getString(R.string.resend_otp) + "...", getString(R.string.resend_otp));
				new ResendTask().execute();
			}
		});

		mbtnLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loginOTP();
			}
		});

		medtOTP.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Matching only ACTION_DOWN makes one Enter press start a single login instead of
				// one on key down and one on key up; returning true consumes the key.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(medtOTP.getWindowToken(), 0);

                    loginOTP();
					return true;
				}
				return false;
			}

		});
	}

	/**
	 * Called on the main thread from MenuTask's onPostExecute, on both the success and the failure
	 * path, to finish the session setup and leave this screen.
	 */
	public void loginSuccess(AuthOutDTO pAuthOutDTO)
	{

		MyBrivevikApplication.getInstance().setReloadAccountOverview(true);

		MyBrivevikApplication.getInstance().setLoggedIn(true);
		MyBrivevikApplication.getInstance().setStoredMsisdn(pAuthOutDTO.getVspUser().getMsisdn());
		// The linked number is filled with the user's msisdn only when it is null or shorter than
		// two characters, for example "".
		if(MyBrivevikApplication.getInstance().getLinkedMsisdn() == null
						|| MyBrivevikApplication.getInstance().getLinkedMsisdn().length() < 2)
		{
			MyBrivevikApplication.getInstance().setLinkedNumber(pAuthOutDTO.getVspUser().getMsisdn());
		}
		MyBrivevikApplication.getInstance().setVSPUser(pAuthOutDTO.getVspUser());
        // The subscriber profile is copied from any cached account overview; a failure here is
        // ignored.
        if(MyBrivevikApplication.getInstance().getAccountOverviewOutDTO()!=null) {
            try {
                MyBrivevikApplication.getInstance().setSubscriberProfile(MyBrivevikApplication.getInstance().getAccountOverviewOutDTO().getSubscriberProfile());
            } catch (Exception e) {

            }
        }

		MyBrivevikApplication.getInstance().setContextAfterLogin(pAuthOutDTO);

		// On a first login the user is added to the local youth store; the youth flag is then read
		// and applied to both the application and this activity.
		YouthUsers youthDB = new YouthUsers(mContext);
		if(!youthDB.isExists(mUsername))
		{
			youthDB.addUser(mUsername);
		}
		boolean youth = youthDB.isYouth(mUsername);
		MyBrivevikApplication.getInstance().setYouth(youth);
		setYouth(youth);

		if(mForcedLogin)
		{
			// Removing "Forced" means the extras passed on to the target screen no longer carry
			// the forced-login flag.
			if(mBundle != null)
			{
				mBundle.remove("Forced");
			}
			Intent intent = getTheIntent(mName);
			if(mBundle != null)
			{
				intent.putExtras(mBundle);
			}
			startTheActivity(intent);
			finish();
		}
		else
		{
			goHome();
			finish();
		}
	}

	/**
	 * Intentionally empty: tapping the number does nothing on this screen.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh)
	{
	}

	/**
	 * Only blank input is rejected (after trimming); any other text starts LoginOTPTask even if no
	 * reference number has been received yet.
	 */
	private void loginOTP()
	{
		String username = medtOTP.getText().toString().trim();
		if(username.length() == 0)
		{
            sendOmnitureError("Transaction", null, getString(R.string.error_message_invalid_otp),"Login OTP Form", "Login OTP (transaction)");

			showMessageDialog(getString(R.string.error_message_invalid_otp), getString(R.string.ok), new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					stopMessageDialog();
					medtOTP.requestFocus();
				}
			});
		}
		else
		{
			showProgressDialog(getString(R.string.logging_in), getString(R.string.logging_in));
			new LoginOTPTask().execute();
		}
	}

	/**
	 * The progress dialog is dismissed here, which also covers the success path where MenuTask
	 * never stops it before finish(); any exception is ignored.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			stopProgressDialog();
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * After the default back handling, the login screen is started explicitly.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(this, LoginActivity.class);
		startTheActivity(intent);
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // The toolbar is set up again on every resume.
        setUpToolbar(getWindow().getDecorView());
    }

	/**
	 * Authenticates in the background with the OTP and reference number, then prepares the
	 * session, cache and account data before the menu is loaded.
	 */
	private class LoginOTPTask extends AsyncTask<String, String, AuthOutDTO>
	{

		@Override
		protected AuthOutDTO doInBackground(String... params)
		{
			AuthOutDTO authOutDTO = null;
			try
			{
				AuthDAO vAuthDAO = new AuthDAO();
				// The EditText is read from the background thread.
				String otp = medtOTP.getText().toString().trim();
				authOutDTO = vAuthDAO.authUsingOTP(mContext, mUsername, otp, mReferenceNumber, MyBrivevikApplication.getInstance().getDeviceSerial());
				// Session setup runs only on a non-null, successful result; otherwise the DTO is
				// returned as-is so onPostExecute can show its message.
				if((authOutDTO != null) && authOutDTO.isSuccessfull())
				{
					trackLoginWithOTP(mContext,"Login OTP Form", "Login OTP (transaction)", mUsername);

					// With a missing or empty msisdn, none of the session state below is written,
					// yet the successful DTO is still returned and onPostExecute continues to
					// MenuTask.
					if(authOutDTO.getVspUser() != null && authOutDTO.getVspUser().getMsisdn() != null
									&& authOutDTO.getVspUser().getMsisdn().length() > 0)
					{
						MyBrivevikApplication.getInstance().setVSPUser(authOutDTO.getVspUser());
						MyBrivevikApplication.getInstance().setToken(mContext, authOutDTO.getToken());
						if(mUsername != null && mUsername.contains("@"))
						{
							mUsername = authOutDTO.getVspUser().getMsisdn();
						}
						MyBrivevikApplication.getInstance().setLinkedNumber("");

						// When a different user logs in, caches and cached DTOs are cleared; for
						// example, if the stored msisdn is 27...1 and mUsername is 27...2,
						// everything is cleared, while the same number keeps its cache.
						if(!mUsername.equals(MyBrivevikApplication.getInstance().getStoredMsisdn()))
						{
							try
							{
								InternalStorage.clearCachedObjects(mContext);
							}
							catch(IOException | ClassNotFoundException e)
							{
							}
							MyBrivevikApplication.getInstance().clearCache(false, true);
							MyBrivevikApplication.getInstance().setStoredMsisdn(authOutDTO.getVspUser().getMsisdn());
							MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
							MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
						}
						MyBrivevikApplication.getInstance().setStoredMsisdn(authOutDTO.getVspUser().getMsisdn());

						MyBrivevikApplication.getInstance().setLoggedIn(true);
						MyBrivevikApplication.getInstance().setContextAfterLogin(authOutDTO);
						final AccountDAO vAccountDAO = new AccountDAO();
						// The overview is fetched synchronously on this thread, but the balances
						// task below is not waited for and its result and errors are discarded.
						AccountOverviewOutDTO vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "true");
						// Balances are fetched separately in the background
						new AsyncTask<Void, Integer, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								try
								{
									vAccountDAO.getAccountBalances(mContext, "true");
								}
								catch(Exception e)
								{
								}
								return null;
							}

						}.execute((Void) null);

						if((vAccountOverviewOutDTO != null) && vAccountOverviewOutDTO.isSuccessfull())
						{
							MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(vAccountOverviewOutDTO);
							MyBrivevikApplication.getInstance().setLoggedInAccountOverviewOutDTO(vAccountOverviewOutDTO);
						}

						// The pre-login overview is also fetched, and only its account details are
						// kept.
						AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "true");
						if((vPreAccountOverviewOutDTO != null) && vPreAccountOverviewOutDTO.isSuccessfull())
						{
							MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
						}
					}
				}
			}
			catch(Exception e)
			{

			}
			// Exceptions above are swallowed after authOutDTO was assigned, so a successful auth
			// with a partly failed setup is still returned as success.
			return authOutDTO;
		}

		@Override
		protected void onPostExecute(AuthOutDTO vAuthOutDTO)
		{
			super.onPostExecute(vAuthOutDTO);

			// The isFinishing check skips UI work when the activity is already closing.
			if(!isFinishing())
			{
				if(vAuthOutDTO != null && vAuthOutDTO.isSuccessfull())
				{
					mAuthOutDTO = vAuthOutDTO;
					// On success the progress dialog stays up while MenuTask runs.
					refreshWidget("true");
					new MenuTask().execute();
				}
				else
				{
                    mrelMain.setVisibility(View.VISIBLE);
					stopProgressDialog();
					if(vAuthOutDTO != null)
					{
						String vErrorMessage = vAuthOutDTO.getMessages().getMessage();
                        sendOmnitureError("Transaction", null, vErrorMessage, "Login OTP Form","Login OTP (transaction)");
						showMessageDialog(vErrorMessage);
					}
					else
					{
                        sendOmnitureError("Transaction", null, getString(R.string.dialog_authentication_error), "Login OTP Form","Login OTP (transaction)");
						showMessageDialog(getString(R.string.dialog_authentication_error));
					}
				}
			}
		}
	}

	/**
	 * Loads the user's menu, swaps its login_logout entry for a fresh "Login" entry, caches it and
	 * completes the login through loginSuccess.
	 */
	private class MenuTask extends AsyncTask<String, String, NewMenuOutDTO>
	{

		@Override
		protected NewMenuOutDTO doInBackground(String... params)
		{
			NewMenuOutDTO vNewMenuOutDTO = null;
			try
			{
				NewMenuDAO vNewMenuDAO = new NewMenuDAO();
				vNewMenuOutDTO = vNewMenuDAO.getMenu(mContext, mUsername);

				// The menu without an msisdn is fetched only once and is then reused from the
				// application.
				if(MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO() == null)
				{
					NewMenuOutDTO vMenuOutDTO = vNewMenuDAO.getMenu(mContext);
					MyBrivevikApplication.getInstance().setNoMsisdnMenuOutDTO(vMenuOutDTO);
				}
			}
			catch(Exception e)
			{

			}

			return vNewMenuOutDTO;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(NewMenuOutDTO pNewMenuOutDTO)
		{
			if(!isFinishing())
			{
				mrelMain.setVisibility(View.INVISIBLE);
				if(pNewMenuOutDTO != null && pNewMenuOutDTO.isSuccessfull())
				{

					String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
					// Stays 0 when the server menu has no login_logout entry.
					int id = 0;
					for(int i = 0; i < pNewMenuOutDTO.getMenu().size(); i++)
					{
						if(pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout") || pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout") ||
								pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout"))
						{
							id = pNewMenuOutDTO.getMenu().get(i).getId();
							// Every matching entry is removed, and i-- makes the loop check the
							// element that moved into slot i.
							pNewMenuOutDTO.getMenu().remove(i);
							i--;
						}
					}

					// setting login logout menu button
					NewMenuOutDTO menu = new NewMenuOutDTO();
					menu.setMenuDisplayName("Login");
					menu.setDraggable(false);
					menu.setMenuKey("login_logout");
					menu.setId(id);

					// lst is the same list object that getMenu() returns, so the add below changes
					// pNewMenuOutDTO directly, and the size check counts the appended entry.
					List<NewMenuOutDTO> lst = new ArrayList<NewMenuOutDTO>();
					lst = pNewMenuOutDTO.getMenu();
					lst.add(menu);

					// Fall back to the debug menu when too few entries came back
					if(pNewMenuOutDTO.getMenu().size() < 3)
					{
						pNewMenuOutDTO = MyBrivevikApplication.getInstance().getDebugMenu();
					}
					else
					{
						pNewMenuOutDTO.setMenu(lst);
					}
					try
					{
						// Cached under the stored msisdn followed by "_menu", so each number keeps
						// its own menu.
						String pKey = MyBrivevikApplication.getInstance().getStoredMsisdn() + "_menu";
						InternalStorage.writeObject(mContext, pKey, pNewMenuOutDTO);
					}
					catch(Exception e)
					{
					}

					// Display correct menu
					MyBrivevikApplication.getInstance().setNewMenuOutDTO(pNewMenuOutDTO);
					// num was read before the menu was replaced.
					syncMenu(num);
					loginSuccess(mAuthOutDTO);
				}
				else
				{
					// If the menu call fails we still have to finish up the
					// setup for login, using the debug menu
					stopProgressDialog();
					// The debug menu is applied, and loginSuccess still runs, so a failed menu
					// call does not block login.
					try
					{
						String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
						NewMenuOutDTO vNewMenuOutDTO = MyBrivevikApplication.getInstance().getDebugMenu();
						MyBrivevikApplication.getInstance().setNewMenuOutDTO(vNewMenuOutDTO);
						syncMenu(num);
					}
					catch(Exception e)
					{
					}

					loginSuccess(mAuthOutDTO);
				}
			}
		}
	}

	/**
	 * Asks the server to generate an OTP for mUsername and, on success, stores the reference
	 * number that LoginOTPTask needs.
	 */
	private class ResendTask extends AsyncTask<String, String, AuthOutDTO>
	{

		@Override
		protected AuthOutDTO doInBackground(String... params)
		{
			AuthOutDTO authOutDTO = null;
			try
			{
				AuthDAO vAuthDAO = new AuthDAO();
				authOutDTO = vAuthDAO.generateOTP(mContext, mUsername, MyBrivevikApplication.getInstance().getDeviceSerial());
			}
			catch(Exception e)
			{

			}
			return authOutDTO;
		}

		@Override
		protected void onPostExecute(AuthOutDTO vAuthOutDTO)
		{
			super.onPostExecute(vAuthOutDTO);

			if(!isFinishing())
			{
                mrelMain.setVisibility(View.VISIBLE);
				stopProgressDialog();
				if(vAuthOutDTO != null && vAuthOutDTO.isSuccessfull())
				{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					Editor editor = preferences.edit();
					// The reference number is saved in shared preferences under "mReferenceNumber"
					// and kept in the field for LoginOTPTask.
					editor.putString("mReferenceNumber", vAuthOutDTO.getReferenceNumber());
					editor.commit();

					mReferenceNumber = vAuthOutDTO.getReferenceNumber();
					// Login is enabled and its text turned white only after an OTP has been
					// generated successfully.
					mbtnLogin.setEnabled(true);
					mbtnLogin.setTextColor(Color.WHITE);
				}
				else if(vAuthOutDTO != null)
				{
                    sendOmnitureError("Transaction", null, vAuthOutDTO.getMessages().getMessage(), "Login OTP Form", "Login OTP (transaction)");
					showMessageDialog(vAuthOutDTO.getMessages().getMessage());
				}
				else
				{
                    sendOmnitureError("Transaction", null, getResources().getString(R.string.otp_error), "Login OTP Form", "Login OTP (transaction)");
					showMessageDialog(getResources().getString(R.string.otp_error));
				}
			}
		}
	}
}

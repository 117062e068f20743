/*
 * Runs the app's sign-in screen, which takes a number or account name with a password, or a
 * held-down voice recording, and signs the user in through background tasks. The password path
 * runs login, then LoginTask, then MenuTask, then loginSuccess. The voice path runs the recorder
 * listener, then postLoginlData, then VoiceBioVerifyTask, then MenuTask, then loginSuccess. The
 * tasks pass data through activity fields such as mUsername, mPassword, mEncodedString and
 * mBasicAuthOutDTO. They also write the token, stored number, cached account data and menu into
 * the MyBrivevikApplication singleton. The intent extras "Forced", "Name", "Bundle" and
 * "backClose" decide where the user goes after success or on back.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import za.co.brivevik.android.app.dao.VoiceBioDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.auth.BasicAuthOutDTO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.util.InternalStorage;
import za.co.brivevik.android.app.util.Recorder;
import za.co.brivevik.android.app.util.RecorderListener;

/**
 * Lint's inflate-parameters warning is suppressed because the voice login dialog layout is
 * inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class LoginActivity extends BrivevikActivity {

	/**
	 * Written on the UI thread by login and the click listeners, then read by the background
	 * tasks. LoginTask may replace mUsername with the returned number when the typed name contains
	 * "@".
	 */
	private String mUsername, mPassword;
	private EditText mPasswordEditText, mUserNameEditText;
	/**
	 * Holds the last successful auth result. Both auth tasks set it before starting MenuTask,
	 * which later hands it to loginSuccess, so it must be filled before MenuTask runs.
	 */
	private BasicAuthOutDTO mBasicAuthOutDTO;
	/**
	 * True only when the "Forced" extra is true. It selects the forced layout, skips the youth
	 * styling, and sends a successful login to the screen named by mName with mBundle instead of
	 * home.
	 */
	private boolean mForcedLogin = false;
	private String mName = "";
	private Bundle mBundle = null;
	/**
	 * Set from the "backClose" extra. When true, back marks the app for closing and then goes
	 * home.
	 */
	private boolean mCloseOnBack;
	/**
	 * A new Recorder is created on each press of the record image, so each press records
	 * separately.
	 */
	private Recorder recorder;
	/**
	 * Base64 text of the last voice recording, written by postLoginlData and read by
	 * VoiceBioVerifyTask.
	 */
	private String mEncodedString;
	boolean initialised = false;
	/**
	 * Voice login button. Its click opens the recording dialog, and its touch listener swaps its
	 * image while it is pressed.
	 */
	ImageView mingVoice;
	private String PAGE_NAME = "MyBrivevikLogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that listeners and background tasks can reach system services and the DAOs
		// through mContext.
		mContext = this;

		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		trackPageStart(mContext, "Login", "Transaction", "Login Form", "Login (transaction)");

		/* get parameters passed into the activity */
		try {

			// Any exception while reading the extras is ignored. The fields then keep their
			// defaults, and the screen behaves as a normal, unforced login.
			if (getIntent() != null) {
				if (getIntent().hasExtra("backClose"))
					if (getIntent().getExtras().getBoolean("backClose"))
						mCloseOnBack = true;

				// A forced login needs "Forced" set to true. "Name" is later used as the key
				// passed to getTheIntent, and "Bundle" is forwarded as extras to that screen.
				if (getIntent().hasExtra("Forced")) {
					if (getIntent().getBooleanExtra("Forced", false)) {
						this.mForcedLogin = true;

						mName = getIntent().getStringExtra("Name");

						mBundle = getIntent().getBundleExtra("Bundle");
					}
				}
			}
		} catch (Exception ex) {

		}

		/* set the activity layout */
		setContentView(R.layout.login);

		/* check if this login was forced */
		if (this.mForcedLogin) {
			// The forced layout replaces the one set just above. It must contain the same view ids
			// used below, because listeners are attached to them without null checks.
			setContentView(R.layout.login_forced);
		} else {
			// The toolbar and version label exist only in the normal layout, so they are set up
			// only when the login is not forced.
			setUpToolbar(getWindow().getDecorView());
			String versionName = MyBrivevikApplication.getInstance().getVersionNumber();
			TextView mVersionNameTextView = (TextView) this.findViewById(R.id.textView4);
			mVersionNameTextView.setText("Version " + versionName);
		}

		// Focus goes to the login button, so neither text field starts focused, and the keyboard
		// stays hidden.
		this.findViewById(R.id.login_log_in_button).requestFocus();
		this.mPasswordEditText = (EditText) this.findViewById(R.id.login_password);
		this.mUserNameEditText = (EditText) this.findViewById(R.id.login_username);
		this.mingVoice = (ImageView) this.findViewById(R.id.login_voice_bio_login);

		this.mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		// A number stored from an earlier login fills the username field. The youth check then
		// runs on it and sets both the application flag and this activity's flag.
		if (MyBrivevikApplication.getInstance().getStoredMsisdn() != null) {
			this.mUsername = MyBrivevikApplication.getInstance().getStoredMsisdn();
			this.mUserNameEditText.setText(this.mUsername);

			YouthUsers user = new YouthUsers(mContext);
			boolean youth = user.isYouth(this.mUsername);
			MyBrivevikApplication.getInstance().setYouth(youth);
			setYouth(youth);
			
			if (MyBrivevikApplication.getInstance().isYouth() && !mForcedLogin) {
				((ImageView) this.findViewById(R.id.imageViewBG)).setImageResource(R.drawable.youth_login_background);

				LinearLayout lin1 = (LinearLayout) this.findViewById(R.id.lin1);
				LinearLayout lin2 = (LinearLayout) this.findViewById(R.id.lin2);

				// INVISIBLE keeps the space of these layouts, so the rest of the form does not
				// shift over the youth background.
				lin1.setVisibility(View.INVISIBLE);
				lin2.setVisibility(View.INVISIBLE);

			}
		}

		// Only the key-down of Enter is consumed, and that triggers the login. Every other key
		// returns false and reaches the field as usual.
		this.mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					result = true;
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);

					login(mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString());
				}

				return result;
			}
		});

		// A null transformation method shows the password as plain text. The show and hide buttons
		// are swapped so that exactly one of them is visible at a time.
		this.findViewById(R.id.login_show_password_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* show the password */
				mPasswordEditText.setTransformationMethod(null);

				/* place the cursor at the end of the string */
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());

				mPasswordEditText.requestFocus();

				LoginActivity.this.findViewById(R.id.login_show_password_button).setVisibility(View.GONE);
				LoginActivity.this.findViewById(R.id.login_hide_password_button).setVisibility(View.VISIBLE);
			}
		});

		// Restoring a PasswordTransformationMethod masks the text again and undoes the swap made
		// by the show button.
		this.findViewById(R.id.login_hide_password_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide the password
				mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

				// place the cursor at the end of the string
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());

				LoginActivity.this.findViewById(R.id.login_show_password_button).setVisibility(View.VISIBLE);
				LoginActivity.this.findViewById(R.id.login_hide_password_button).setVisibility(View.GONE);
			}
		});

		// Submits the current text of both fields through the same login method that the Enter key
		// uses.
		this.findViewById(R.id.login_log_in_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				login(mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString());
			}
		});

		// The OTP path needs only a number. It forwards the trimmed value, the forced flag and the
		// original "Name" extra to the screen keyed "login_logout_otp", and then closes this
		// screen.
		this.findViewById(R.id.login_otp).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mUsername = mUserNameEditText.getText().toString().trim();

				if (mUsername.length() == 0) {

					sendOmnitureError("Transaction", null, getString(R.string.login_validation_username), "Login Form",
							"Login (transaction)");

					showMessageDialog(LoginActivity.this.getString(R.string.login_validation_username),
							LoginActivity.this.getString(R.string.ok), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									stopMessageDialog();
									mUserNameEditText.requestFocus();
								}
							});
				} else {
					// The number must match Patterns.PHONE and be 6 to 13 characters long after
					// trimming. For example, "0821234567" (10 characters) passes, while "12345"
					// fails the length check.
					if (isValidPhoneNumber(mUsername) && mUsername.length() > 5 && mUsername.length() < 14) {

						// Hide keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);

						Bundle bun = new Bundle();
						bun.putBoolean("Forced", mForcedLogin);
						bun.putString("number", mUsername);
						// getStringExtra returns null when "Name" is absent, and that null is put
						// into the bundle as it is.
						if (getIntent() != null) {
							bun.putString("Name", getIntent().getStringExtra("Name"));
						}

						Intent intent = getTheIntent("login_logout_otp");
						intent.putExtras(bun);
						startTheActivity(intent);
						// Finishing here means back from the OTP screen does not return to this
						// form.
						finish();
					} else {
						showMessageDialog(LoginActivity.this.getResources()
								.getString(R.string.error_message_invalid_msisdn), LoginActivity.this.getString(R.string.ok),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										stopMessageDialog();
										mUserNameEditText.requestFocus();
									}
								});
					}
				}
			}
		});

		// Registering happens outside the app. OK closes the dialog and opens the registration
		// page through an ACTION_VIEW intent, while Cancel only closes the dialog.
		this.findViewById(R.id.login_register_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mess = "To Register, you will be redirected to our mobi site. You can then return to the app and login with the details you have captured.";

				showMessageDialog(mess, getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopMessageDialog();
						String url = "https://account.example/registration?INITIAL_STATE=INITIAL_STATE";
						// An ACTION_VIEW intent with an https Uri is handled by whichever app the
						// device uses for web links.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}

				}, getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopMessageDialog();
					}
				});
			}
		});

		// Password reset follows the same confirm-then-open-browser pattern as registration, using
		// a different page.
		this.findViewById(R.id.login_forgot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mess = "To reset your login details, you will be redirected to our mobi site. You can then return to the app and login with your new details.";

				showMessageDialog(mess, getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopMessageDialog();
						String url = "https://account.example/forgotpassword";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}

				}, getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopMessageDialog();
					}
				});
			}
		});

		// A click resets the icon and checks that a username was entered. It then shows a dialog
		// whose record image is held down to capture the voice sample.
		mingVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mingVoice.setImageResource(R.drawable.voice);

				mUsername = mUserNameEditText.getText().toString().trim();

				if (mUsername.length() == 0) {

					sendOmnitureError("Transaction", null, getString(R.string.login_validation_username), "Login Form",
							"Login (transaction)");

					showMessageDialog(LoginActivity.this.getString(R.string.login_validation_username),
							LoginActivity.this.getString(R.string.ok), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									stopMessageDialog();
									mUserNameEditText.requestFocus();
								}
							});
				} else {
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with a null root because the view goes into the message dialog
					// rather than into this window.
					View v1 = inflater.inflate(R.layout.voice_login, null);

					final ImageView imgRecord = (ImageView) v1.findViewById(R.id.imageViewRecordLogin);
					imgRecord.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							final int action = MotionEventCompat.getActionMasked(event);
							switch (action) {

							// Each press creates a new Recorder with a listener that passes the
							// audio bytes to postLoginlData on the UI thread. That method shows a
							// dialog and starts a task, both of which need the main thread.
							case (MotionEvent.ACTION_DOWN) :
								imgRecord.setImageResource(R.drawable.voice_bio_recording);
								recorder = new Recorder();
								recorder.addListener(new RecorderListener() {

									@Override
									public void recorderFinishedWithAudio(final byte[] pAudioBytes) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												postLoginlData(pAudioBytes);

											}

										});

									}

									@Override
									public void recorderFinishedError(String pError) {
									}

								});
								recorder.start();
								// Returning true for ACTION_DOWN is what lets this view receive
								// the later ACTION_UP. Without it, release would never stop the
								// recorder.
								return true;
							// Releasing stops the recorder, restores the speaker image and closes
							// the voice dialog.
							case (MotionEvent.ACTION_UP) :
								imgRecord.setImageResource(R.drawable.voice_bio_speaker);
								recorder.stopRecording();

								stopMessageDialog();
								return true;
							// Other actions, such as moves, fall through to return false and are
							// not consumed.
							default :

							}
							return false;
						}
					});

					// The font is applied to this inflated view separately, because the call at
					// the end of onCreate covers only views already in the window.
					applyVodafoneFont(v1);

					showMessageDialog("", v1, getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();

						}
					});
				}
			}
		});

		// Only swaps the icon while the button is pressed. It returns false, so the view still
		// handles the touch itself and the click listener above fires.
		mingVoice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int action = MotionEventCompat.getActionMasked(event);
				switch (action) {

				case (MotionEvent.ACTION_DOWN) :
					mingVoice.setImageResource(R.drawable.voice_bio_speaker);

					break;
				case (MotionEvent.ACTION_UP) :
					mingVoice.setImageResource(R.drawable.voice);

					break;
				default :

				}

				return false;
			}
		});

		// Both fields are cleared of the keyboard at the end of setup, alongside the hidden soft
		// input mode set on the window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);

		initialised = true;
		// Run last so that every view set up above gets the font.
		this.applyVodafoneFont(this.getWindow().getDecorView());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Null or empty input returns false without reaching the pattern. Otherwise the whole string
	 * must match Patterns.PHONE, so "0821234567" passes and "abc" does not.
	 */
	private boolean isValidPhoneNumber(CharSequence phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			return Patterns.PHONE.matcher(phoneNumber).matches();
		}
		return false;
	}

	/**
	 * Executes the basic auth task after performing very small amount of
	 * validation checks
	 */
	private void login(String pUserName, String pPassword) {
		// Here the username is used exactly as typed, without trimming. It is stored in the field
		// before validation because LoginTask reads it from there.
		this.mUsername = pUserName;

		if (this.mUsername.length() == 0) {
			sendOmnitureError("Transaction", null, getString(R.string.login_validation_username), "Login Form",
					"Login (transaction)");

			showMessageDialog(LoginActivity.this.getString(R.string.login_validation_username),
					LoginActivity.this.getString(R.string.ok), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();
							mUserNameEditText.requestFocus();
						}
					});
		} else {
			// The password is stored only after the username check passes. LoginTask reads both
			// from the fields, which is why execute gets an empty array.
			this.mPassword = pPassword;

			if (this.mPassword.length() == 0) {
				sendOmnitureError("Transaction", null, getString(R.string.login_validation_password), "Login Form",
						"Login (transaction)");

				showMessageDialog(LoginActivity.this.getString(R.string.login_validation_password),
						LoginActivity.this.getString(R.string.ok), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								stopMessageDialog();
								mPasswordEditText.requestFocus();
							}
						});
			} else {
				// LoginTask closes this progress dialog only on failure. On success it stays up
				// while MenuTask runs, and the activity then finishes.
				showProgressDialog(getString(R.string.logging_in), getString(R.string.logging_in));

				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);

				new LoginTask().execute(new String[]{});
			}
		}
	}

	/**
	 * Base64.DEFAULT wraps the output with line breaks every 76 characters and ends it with a
	 * newline. The result is kept in mEncodedString for VoiceBioVerifyTask to send, and any
	 * exception is ignored.
	 */
	protected void postLoginlData(final byte[] pAudio) {
		try {

			showProgressDialog(getString(R.string.logging_in), getString(R.string.logging_in));

			mEncodedString = Base64.encodeToString(pAudio, Base64.DEFAULT);

			new VoiceBioVerifyTask().execute(new String[]{});

		} catch (Exception ex) {

		}
	}

	/**
	 * Runs on the UI thread at the end of MenuTask and finishes both login paths. It marks the app
	 * as logged in, stores the user and number, updates the youth flag, and leaves the screen.
	 */
	public void loginSuccess(BasicAuthOutDTO pBasicAuthOutDTO) {
		MyBrivevikApplication.getInstance().setReloadAccountOverview(true);

		MyBrivevikApplication.getInstance().setLoggedIn(true);

		MyBrivevikApplication.getInstance().setStoredMsisdn(pBasicAuthOutDTO.getVspUser().getMsisdn());

		// The linked number is replaced only when it is null or shorter than 2 characters. Both
		// auth tasks set it to "" (length 0 < 2), so after a fresh login it becomes the user's own
		// number.
		if (MyBrivevikApplication.getInstance().getLinkedMsisdn() == null
				|| MyBrivevikApplication.getInstance().getLinkedMsisdn().length() < 2)
			MyBrivevikApplication.getInstance().setLinkedNumber(pBasicAuthOutDTO.getVspUser().getMsisdn());

		MyBrivevikApplication.getInstance().setVSPUser(pBasicAuthOutDTO.getVspUser());

		// A cached account overview supplies the subscriber profile. Any exception while reading
		// it is ignored.
		if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
			try {

				MyBrivevikApplication.getInstance().setSubscriberProfile(MyBrivevikApplication.getInstance()
						.getAccountOverviewOutDTO().getSubscriberProfile());
			} catch (Exception e) {

			}
		}

		mBasicAuthOutDTO = pBasicAuthOutDTO;

		MyBrivevikApplication.getInstance().setContextAfterLogin(pBasicAuthOutDTO);

		/* add the user to youth db */
		YouthUsers user = new YouthUsers(mContext);
		// The username is added to the youth store only if it is not there yet, so repeated logins
		// add no duplicates. The youth flag is then read back from the store.
		if (!user.isExists(this.mUsername))
			user.addUser(this.mUsername);

		boolean youth = user.isYouth(this.mUsername);
		MyBrivevikApplication.getInstance().setYouth(youth);
		setYouth(youth);

		// A forced login opens the screen named by the "Name" extra with the original bundle. A
		// normal login goes home. Both paths finish this activity.
		if (mForcedLogin) {
			Intent intent = getTheIntent(mName);
			if (mBundle != null)
				intent.putExtras(mBundle);
			startTheActivity(intent);
			finish();
		} else {
			/* go back to the home area */
			goHome();

			finish();
		}
	}

	/**************************************************************************
	 * /* BASIC AUTH TASK
	 **************************************************************************/
	private class LoginTask extends AsyncTask<String, String, BasicAuthOutDTO> {

		/**
		 * Runs off the UI thread. It calls basicAuth with the device serial, and only when that
		 * succeeds and returns a non-empty number does it set the token and session state and
		 * prefetch account data. If basicAuth throws, the method returns null and the UI shows the
		 * generic error. If a later step throws, it returns the auth result already obtained.
		 */
		@Override
		protected BasicAuthOutDTO doInBackground(String... params) {
			BasicAuthOutDTO vBasicAuthOutDTO = null;

			AuthDAO authDAO = new AuthDAO();

			try {
				vBasicAuthOutDTO = authDAO.basicAuth(mContext, mUsername, mPassword,
						MyBrivevikApplication.getInstance().getDeviceSerial());

				/* check the basic auth call for success */
				if (vBasicAuthOutDTO != null && vBasicAuthOutDTO.isSuccessfull()) {
					mBasicAuthOutDTO = vBasicAuthOutDTO;

					if (mBasicAuthOutDTO.getVspUser() != null && mBasicAuthOutDTO.getVspUser().getMsisdn() != null
							&& mBasicAuthOutDTO.getVspUser().getMsisdn().length() > 0) {
						/* set the VSP user details */
						MyBrivevikApplication.getInstance().setVSPUser(vBasicAuthOutDTO.getVspUser());

						/* set the token */
						MyBrivevikApplication.getInstance().setToken(mContext, vBasicAuthOutDTO.getToken());

						/*
						 * if account login then set the return MSISDN to the
						 * logged in
						 */
						if (mUsername != null && mUsername.contains("@") == true) {
							// An account name such as "name@host" is swapped for the number the
							// server returned. The comparison with the stored number below then
							// uses the number.
							mUsername = vBasicAuthOutDTO.getVspUser().getMsisdn();
						}

						/* set the last linked account to default */
						MyBrivevikApplication.getInstance().setLinkedNumber("");

						/* first compare the msisdn trying to login */
						if (!mUsername.equals(MyBrivevikApplication.getInstance().getStoredMsisdn())) {

							// A different number from the stored one drops cached objects, the
							// application cache, balances and overview, so data kept for the
							// previous number is not shown. Storage errors while clearing are
							// ignored.
							try {
								InternalStorage.clearCachedObjects(mContext);
							} catch (IOException e) {

							} catch (ClassNotFoundException e) {

							}

							MyBrivevikApplication.getInstance().clearCache(false, true);
							MyBrivevikApplication.getInstance().setStoredMsisdn(
									vBasicAuthOutDTO.getVspUser().getMsisdn());
							MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
							MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);

						}

						// The number is stored again outside the branch above, so it is also
						// refreshed when the same number logs in.
						MyBrivevikApplication.getInstance().setStoredMsisdn(
								vBasicAuthOutDTO.getVspUser().getMsisdn());

						/* set the logged in flag */
						MyBrivevikApplication.getInstance().setLoggedIn(true);

						MyBrivevikApplication.getInstance().setContextAfterLogin(vBasicAuthOutDTO);
						/* fetch the account overview details for the VSP user */
						final AccountDAO vAccountDAO = new AccountDAO();
						// The overview is fetched synchronously on this thread. Balances are
						// requested in a separate task whose return value is not used here.
						AccountOverviewOutDTO vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "true");

						/* call account balances in thread */
						new AsyncTask<Void, Integer, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								try {
									vAccountDAO.getAccountBalances(mContext, "true");
								} catch (Exception e) {

								}
								return null;
							}
						}.execute((Void) null);

						// Only a successful overview replaces the cached one. It is kept both as
						// the current overview and as the logged-in one.
						if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
							MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(vAccountOverviewOutDTO);

							// USER INITIATED
							MyBrivevikApplication.getInstance().setLoggedInAccountOverviewOutDTO(vAccountOverviewOutDTO);

						}

						AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(
								mContext, "true");

						if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
							MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO
									.getAccountDetails());
						}

					}
				}
			} catch (Exception ex) {
			}

			// Null only when basicAuth threw or returned null. An unsuccessful result is returned
			// as it is, so its message can be shown.
			return vBasicAuthOutDTO;
		}

		/**
		 * Skipped when the activity is finishing. On success it clears the password, hides
		 * relParent and starts MenuTask while the progress dialog stays up. On failure it shows
		 * the server message, or err_unknown when no result came back.
		 */
		@Override
		protected void onPostExecute(final BasicAuthOutDTO pBasicAuthOutDTO) {
			/* make sure the activity has not closed */
			if (!isFinishing()) {
				/* check for a result */
				if (pBasicAuthOutDTO != null) {
					if (pBasicAuthOutDTO.isSuccessfull()) {
						mPasswordEditText.setText("");

						/* track everything om omniture */
						trackLogin(mContext, "Login Form", "Login (transaction)", mUserNameEditText.getText().toString());

						((RelativeLayout) findViewById(R.id.relParent)).setVisibility(RelativeLayout.INVISIBLE);

						refreshWidget("true");

						MyBrivevikApplication.getInstance().setSmsOutDTO(null);

						new MenuTask().execute(new String[]{});
					} else {
						/* cancel the progress dialog */
						stopProgressDialog();

						String vErrorMessage = pBasicAuthOutDTO.getUserMessages().getMessage();

						/* track the exception in omniture */
						sendOmnitureError("Transaction", null, vErrorMessage, "Login Form", "Login (transaction)");

						/* show an error message */
						showMessageDialog(vErrorMessage);
					}
				} else {
					/* cancel the progress dialog */
					stopProgressDialog();

					/* track the exception in omniture */
					sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Login Form",
							"Login (transaction)");

					/* show a generic error */
					showMessageDialog(getString(R.string.err_unknown));
				}
			}
		}
	}

	/**
	 * Voice counterpart of LoginTask. It differs in four ways: it sends the recording instead of a
	 * password, does no "@" conversion, fetches the overview only when none is cached, and fetches
	 * pre-login details only when fewer than 2 are held.
	 */
	private class VoiceBioVerifyTask extends AsyncTask<String, String, BasicAuthOutDTO> {

		@Override
		protected BasicAuthOutDTO doInBackground(String... params) {
			BasicAuthOutDTO vBasicAuthOutDTO = null;

			try {
				VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();

				// Sends the username as typed in the field, the format label "PCM16" and the
				// Base64 audio from postLoginlData.
				vBasicAuthOutDTO = vVoiceBioDAO.verify(mContext, mUserNameEditText.getText().toString(), "PCM16",
						mEncodedString);

				/* check the basic auth call for success */
				if (vBasicAuthOutDTO != null && vBasicAuthOutDTO.isSuccessfull()) {
					mBasicAuthOutDTO = vBasicAuthOutDTO;

					if (mBasicAuthOutDTO.getVspUser() != null && mBasicAuthOutDTO.getVspUser().getMsisdn() != null
							&& mBasicAuthOutDTO.getVspUser().getMsisdn().length() > 0) {

						refreshWidget("true");

						/* set the VSP user details */
						MyBrivevikApplication.getInstance().setVSPUser(vBasicAuthOutDTO.getVspUser());

						/* set the token */
						MyBrivevikApplication.getInstance().setToken(mContext, vBasicAuthOutDTO.getToken());

						/* set the last linked account to default */
						MyBrivevikApplication.getInstance().setLinkedNumber("");

						/* first compare the msisdn trying to login */
						if (!mUsername.equals(MyBrivevikApplication.getInstance().getStoredMsisdn())) {
							// Compares the server's account against the trimmed username from the
							// voice click. A different number clears cached data just as the
							// password path does.
							try {
								InternalStorage.clearCachedObjects(mContext);
							} catch (IOException e) {

							} catch (ClassNotFoundException e) {

							}

							MyBrivevikApplication.getInstance().clearCache(false, true);
							MyBrivevikApplication.getInstance().setStoredMsisdn(
									vBasicAuthOutDTO.getVspUser().getMsisdn());
							MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
							MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);

						}

						/* set the logged in flag */
						MyBrivevikApplication.getInstance().setLoggedIn(true);

						MyBrivevikApplication.getInstance().setContextAfterLogin(vBasicAuthOutDTO);

						MyBrivevikApplication.getInstance().setStoredMsisdn(
								vBasicAuthOutDTO.getVspUser().getMsisdn());

						/* fetch the account overview details for the VSP user */
						AccountDAO vAccountDAO = new AccountDAO();

						/* only fetch the overview when none is stored */
						if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() == null) {

							AccountOverviewOutDTO vAccountOverviewOutDTO = vAccountDAO
									.getAccountOverviewDetails(mContext, "true");

							if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {

								MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(vAccountOverviewOutDTO);
							}
						}

						// A missing or short list triggers a refetch. For example, one stored
						// pre-login account (length 1 < 2) fetches them again.
						if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null
								|| MyBrivevikApplication.getInstance().getPreLoginAccountDetails().length < 2) {

							AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO
									.getPreLoginAccountOverviewDetails(mContext, "true");

							if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
								MyBrivevikApplication.getInstance()
										.setPreLoginAccountDetails(vPreAccountOverviewOutDTO
												.getAccountDetails());
							}

						}
					}
				}
			} catch (Exception ex) {
			}

			return vBasicAuthOutDTO;
		}

		/**
		 * Closes the voice dialog if it is still open. On success it stores the number and starts
		 * MenuTask. On failure a message of "failed", in any case such as "FAILED", is replaced by
		 * the unable_voice text, and other messages are shown as they are. A null result also
		 * shows unable_voice.
		 */
		@Override
		protected void onPostExecute(final BasicAuthOutDTO pBasicAuthOutDTO) {
			/* make sure the activity has not closed */
			if (!isFinishing()) {
				stopMessageDialog();

				/* check for a result */
				if (pBasicAuthOutDTO != null) {

					if (pBasicAuthOutDTO.isSuccessfull()) {

						/* track everything om omniture */
						trackLoginWithVoice(mContext, "Login Voice Form", "Login Voice (transaction)",
								mUserNameEditText.getText().toString());

						mBasicAuthOutDTO = pBasicAuthOutDTO;

						MyBrivevikApplication.getInstance().setStoredMsisdn(pBasicAuthOutDTO.getVspUser().getMsisdn());

						new MenuTask().execute(new String[]{});

					} else {
						stopProgressDialog();

						if (pBasicAuthOutDTO != null) {

							if (pBasicAuthOutDTO.getMessages().getMessage().equalsIgnoreCase("failed")) {
								String msg = getString(R.string.unable_voice);
								showMessageDialog(msg);
							} else
								showMessageDialog(pBasicAuthOutDTO.getMessages().getMessage());
						} else {
							String msg = getString(R.string.unable_voice);
							showMessageDialog(msg);
						}
					}
				} else {
					stopProgressDialog();

					String msg = getString(R.string.unable_voice);
					showMessageDialog(msg);
				}
			}
		}
	}

	/**************************************************************************
	 * /* MENU TASK
	 **************************************************************************/
	private class MenuTask extends AsyncTask<String, String, NewMenuOutDTO> {

		/**
		 * Loads the menu for the stored number. The menu without a number is fetched only once,
		 * while none is cached. Any exception yields null, which takes the failure path.
		 */
		@Override
		protected NewMenuOutDTO doInBackground(String... params) {
			NewMenuOutDTO vNewMenuOutDTO = null;

			try {
				NewMenuDAO vNewMenuDAO = new NewMenuDAO();

				String num = MyBrivevikApplication.getInstance().getStoredMsisdn();

				vNewMenuOutDTO = vNewMenuDAO.getMenu(mContext, num);

				if (MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO() == null) {
					NewMenuOutDTO vMenuOutDTO = vNewMenuDAO.getMenu(mContext);

					// set the menu here
					MyBrivevikApplication.getInstance().setNoMsisdnMenuOutDTO(vMenuOutDTO);
				}

			} catch (Exception ex) {
			}

			return vNewMenuOutDTO;
		}

		/**
		 * On success, every "login_logout" item is removed, and a new non-draggable "Login" item
		 * reusing the last removed id is appended. The result is saved under the key
		 * "<number>_menu" and published before loginSuccess. If fewer than 3 items remain at the
		 * size check, the application's debug menu is used instead.
		 */
		@Override
		protected void onPostExecute(NewMenuOutDTO pNewMenuOutDTO) {
			if (!isFinishing()) {
				((RelativeLayout) findViewById(R.id.relParent)).setVisibility(RelativeLayout.INVISIBLE);
				if (pNewMenuOutDTO != null && pNewMenuOutDTO.isSuccessfull()) {

					String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
					// Stays 0 when the server menu has no "login_logout" item, so the added Login
					// item then gets id 0.
					int id = 0;

					for (int i = 0; i < pNewMenuOutDTO.getMenu().size(); i++) {
						if (pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout")
								|| pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout")) {
							id = pNewMenuOutDTO.getMenu().get(i).getId();
							pNewMenuOutDTO.getMenu().remove(i);
							// Stepping back after a removal re-checks the item that shifted into
							// this index. For keys [a, login_logout, login_logout], index 1 is
							// removed, and the next pass checks the second login item instead of
							// skipping it.
							i--;
						}
					}

					NewMenuOutDTO menu = new NewMenuOutDTO();
					menu.setMenuDisplayName("Login");
					menu.setDraggable(false);
					menu.setMenuKey("login_logout");
					menu.setId(id);

					List<NewMenuOutDTO> lst = new ArrayList<NewMenuOutDTO>();
					lst = pNewMenuOutDTO.getMenu();
					lst.add(menu);

					if (pNewMenuOutDTO.getMenu().size() < 3)
						pNewMenuOutDTO = MyBrivevikApplication.getInstance().getDebugMenu();
					else
						pNewMenuOutDTO.setMenu(lst);

					try {
						// With a stored number of 0821234567, the key is "0821234567_menu". Write
						// failures are ignored.
						String pKey = MyBrivevikApplication.getInstance().getStoredMsisdn() + "_menu";
						InternalStorage.writeObject(mContext, pKey, pNewMenuOutDTO);
					} catch (Exception ex) {
					}

					MyBrivevikApplication.getInstance().setNewMenuOutDTO(pNewMenuOutDTO);

					syncMenu(num);

					loginSuccess(mBasicAuthOutDTO);
				}

				else {

					// On failure the error is still reported and the debug menu is installed.
					// loginSuccess then runs anyway, so the auth result alone completes the login.
					if (pNewMenuOutDTO != null)
						sendOmnitureError("Transaction", null, pNewMenuOutDTO.getMessages().getMessage(), "Login Form",
								"Login (transaction)");
					else
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Login Form",
								"Login (transaction)");

					try {

						String num = MyBrivevikApplication.getInstance().getStoredMsisdn();

						NewMenuOutDTO vNewMenuOutDTO = MyBrivevikApplication.getInstance().getDebugMenu();

						MyBrivevikApplication.getInstance().setNewMenuOutDTO(vNewMenuOutDTO);

						syncMenu(num);
					} catch (Exception ex) {
					}

					loginSuccess(mBasicAuthOutDTO);
				}
			}
		}
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {

	}

	/**
	 * With "backClose", the app is marked for closing and then sent home. Separately, when a
	 * number is stored, back closes the app if injection is disabled and nobody is logged in, and
	 * otherwise goes home. With no stored number, back always marks the app closed and finishes.
	 */
	@Override
	public void onBackPressed() {
		if (mCloseOnBack)
			/* close everything */
			MyBrivevikApplication.getInstance().setCloseApp(true);

		super.onBackPressed();

		if (mCloseOnBack) {
			goHome();
		}

		if (isStoredMsisdnEmpty() == false) {
			if (!MyBrivevikApplication.getInstance().getInjectionEnabled()
					&& !MyBrivevikApplication.getInstance().isLoggedIn()) {
				MyBrivevikApplication.getInstance().setCloseApp(true);

				finish();
			} else {

				goHome();

			}

		} else {
			/* close everything */
			MyBrivevikApplication.getInstance().setCloseApp(true);

			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The toolbar is set up again on resume only for the normal layout, and any exception is
		// ignored.
		if (!this.mForcedLogin) {
			try {
				setUpToolbar(getWindow().getDecorView());
			} catch (Exception ex) {

			}
		}
	}

}

/*
 * Startup activity that shows a splash on first launch, fetches the navigation menu and routes to
 * login or the account overview. onCreate resets youth state in production, registers itself as
 * main context, starts the application timer and warns when there is no network. On the first
 * launch a splash GIF is shown and, after 2.5 seconds, the anonymous menu is fetched if none is
 * cached, else the number-specific menu if a number is stored. Both menu tasks replace any
 * login_logout entries with one Login entry, save the menu to internal storage and cache it on the
 * application before routing.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage1;
import za.co.brivevik.android.app.activities.LoginActivity;
import za.co.brivevik.android.app.controls.MyDialog;
import za.co.brivevik.android.app.controls.YouthUsers;
import za.co.brivevik.android.app.dao.NewMenuDAO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.util.InternalStorage;

public class MainActivity extends BrivevikActivity {

	private String PAGE_NAME = "MyBrivevikMain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		
		mContext = this;
		
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				AppEventsLogger.activateApp(mContext, "YOUR_FACEBOOK_APP_ID"); // with the app ID
				return null;
			}
		}.execute((Void) null);
		
		try {
			// Only in production are stored youth users wiped and the youth flag cleared; any
			// failure here is ignored so startup continues.
			if (MyBrivevikApplication.getInstance().isProd(mContext)) {
				YouthUsers db = new YouthUsers(mContext);
				db.deleteAll();
				MyBrivevikApplication.getInstance().setYouth(false);
			}
		} catch (Exception e) {
		}
		
		MyBrivevikApplication.getInstance().setMainContext(this);
		MyBrivevikApplication.getInstance().startTimer();
		
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or one not connected, shows a dialog whose OK stops the application
		// timer; startup below still proceeds.
		if (cm.getActiveNetworkInfo() == null
				|| !cm.getActiveNetworkInfo().isConnected()) {
			final MyDialog dlg = new MyDialog(this,
					R.style.Theme_Dialog_Translucent);
			dlg.setTitle(getString(R.string.error_message_heading_no_data));
			dlg.setMessage(getString(R.string.error_message_no_data));
			dlg.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							doFinish();
						}
					});
			dlg.show();
		}

		// Routing runs only on a fresh start; a recreated activity with saved state does nothing
		// further here.
		if (savedInstanceState == null) {
			// A restart extra set true skips the splash and menu fetch.
			if (getIntent() != null && getIntent().hasExtra("restart")
					&& getIntent().getBooleanExtra("restart", false)) {
				continueStart();
			} else {
				MyBrivevikApplication.getInstance().setMainContext(this);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The preference defaults to true and is set false below, so the splash appears on
				// the first launch alone.
				boolean showSplash = prefs.getBoolean("showsplash", true);
				if (!showSplash) {
					continueStart();
				} else {

					Handler handle = new Handler();
					// After the delay: with no anonymous menu cached, MenuTask1 fetches it;
					// otherwise a stored number with no number menu cached runs
					// MenuTaskWithMsisdn, and every other case goes straight to continueStart.
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (MyBrivevikApplication.getInstance()
									.getNoMsisdnMenuOutDTO() == null) {
								new MenuTask1().execute();
							} else {
								if (!isStoredMsisdnEmpty()) {
									if (MyBrivevikApplication.getInstance()
											.getNewMenuOutDTO() == null) {
										new MenuTaskWithMsisdn().execute();
									} else {
										continueStart();
									}
								} else {
									continueStart();
								}
							}
						}
					}, 2500);

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					editor.putBoolean("showsplash", false);
					// commit writes synchronously, so the flag is saved before the splash is
					// drawn.
					editor.commit();

					WebView web = (WebView) findViewById(R.id.webView1);
					web.setVisibility(View.VISIBLE);
					web.clearCache(true);
					web.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Consuming move events stops the splash from scrolling while taps
							// still pass through.
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								return true;
							}
							return false;
						}
					});
					String pPath = "file:///android_res/drawable/home_screen1.gif";
					// Splitting at the last slash loads the image by bare file name relative to
					// the drawable resource directory.
					String baseurl = pPath
							.substring(0, pPath.lastIndexOf("/") + 1);
					String resourceName = pPath
							.substring(pPath.lastIndexOf("/") + 1);
					StringBuilder strBuilder = new StringBuilder();
					strBuilder
							.append("<html><head><style type='text/css'>body{margin:auto auto;text-align:center;} img{width:100%25;} </style>");
					strBuilder.append("</head><body>");
					strBuilder.append("<img src=\"" + resourceName
							+ "\" width=\"100%\" />");
					strBuilder.append("</body></html>");
					String data = strBuilder.toString();
					web.loadDataWithBaseURL(baseurl, data, "text/html",
							"utf-8", null);
					web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
					web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					// API 19 and above draws the WebView on a hardware layer; earlier versions use
					// a software layer.
					if (Build.VERSION.SDK_INT >= 19) {
						web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					} else {
						web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
					web.invalidate();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A close request is consumed once: the flag is cleared before finishing so the next
		// resume proceeds normally.
		if (MyBrivevikApplication.getInstance().isCloseApp()) {
			MyBrivevikApplication.getInstance().setCloseApp(false);
			finish();
		} else {
			MyBrivevikApplication.getInstance().setMainContext(this);
		}
	}

	private class MenuTask1 extends AsyncTask<String, String, NewMenuOutDTO> {

		@Override
		protected NewMenuOutDTO doInBackground(String... params) {

			NewMenuOutDTO vNewMenuOutDTO = null;
			try {
				NewMenuDAO vNewMenuDAO = new NewMenuDAO();
				vNewMenuOutDTO = vNewMenuDAO.getMenu(mContext);

			} catch (Exception pException) {

			}

			return vNewMenuOutDTO;
		}

		@Override
		protected void onPostExecute(NewMenuOutDTO pNewMenuOutDTO) {
			// Results arriving once the activity is finishing are dropped without routing.
			if (!isFinishing()) {
				if (pNewMenuOutDTO != null && pNewMenuOutDTO.isSuccessfull()) {
					if (pNewMenuOutDTO.getMenu() != null) {
						int id = 0;
						// Removing at i and stepping i back keeps the next entry from being
						// skipped; the last removed entry's id is kept, or zero when none existed.
						for (int i = 0; i < pNewMenuOutDTO.getMenu().size(); i++) {
							if (pNewMenuOutDTO.getMenu().get(i).getMenuKey()
									.equals("login_logout")
									|| pNewMenuOutDTO.getMenu().get(i)
											.getMenuKey().equals("login_logout")) {
								id = pNewMenuOutDTO.getMenu().get(i).getId();
								pNewMenuOutDTO.getMenu().remove(i);
								i--;
							}
						}
						// The replacement Login entry goes at the end, not draggable, reusing that
						// id.
						NewMenuOutDTO menu = new NewMenuOutDTO();
						menu.setMenuDisplayName("Login");
						menu.setDraggable(false);
						menu.setMenuKey("login_logout");
						menu.setId(id);
						List<NewMenuOutDTO> lst = new ArrayList<NewMenuOutDTO>();
						lst = pNewMenuOutDTO.getMenu();
						lst.add(menu);
						pNewMenuOutDTO.setMenu(lst);
						try {
							// The anonymous menu uses a fixed key, while the number-specific task
							// keys by the stored number plus _menu.
							String pKey = "logout_menu";
							InternalStorage.writeObject(mContext, pKey,
									pNewMenuOutDTO);
						} catch (Exception e) {
						}
						MyBrivevikApplication.getInstance().setNoMsisdnMenuOutDTO(pNewMenuOutDTO);
					}
				}
				// Routing happens even when the fetch failed: no stored number leads to login,
				// otherwise continueStart.
				if (isStoredMsisdnEmpty()) {
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startTheActivity(intent);
				} else {
					continueStart();
				}
			}
		}
	}

	private class MenuTaskWithMsisdn extends
			AsyncTask<String, String, NewMenuOutDTO> {

		@Override
		protected NewMenuOutDTO doInBackground(String... params) {

			NewMenuOutDTO vNewMenuOutDTO = null;

			try {
				NewMenuDAO vNewMenuDAO = new NewMenuDAO();
				vNewMenuOutDTO = vNewMenuDAO.getMenu(mContext, 
						MyBrivevikApplication.getInstance().getStoredMsisdn());

			} catch (Exception pException) {

			}

			return vNewMenuOutDTO;
		}

		@Override
		protected void onPostExecute(NewMenuOutDTO pNewMenuOutDTO) {
			if (!isFinishing()) {
				if (pNewMenuOutDTO != null && pNewMenuOutDTO.isSuccessfull()) {
					if (pNewMenuOutDTO.getMenu() != null) {
						int id = 0;
						for (int i = 0; i < pNewMenuOutDTO.getMenu().size(); i++) {
							if (pNewMenuOutDTO.getMenu().get(i).getMenuKey()
									.equals("login_logout")
									|| pNewMenuOutDTO.getMenu().get(i)
											.getMenuKey().equals("login_logout")) {
								id = pNewMenuOutDTO.getMenu().get(i).getId();
								pNewMenuOutDTO.getMenu().remove(i);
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
						pNewMenuOutDTO.setMenu(lst);
						try {
							String pKey = MyBrivevikApplication.getInstance().getStoredMsisdn()
									+ "_menu";
							InternalStorage.writeObject(mContext, pKey,
									pNewMenuOutDTO);
						} catch (Exception e) {
						}
						MyBrivevikApplication.getInstance().setNewMenuOutDTO(pNewMenuOutDTO);
					}
				}
				// With no stored number this task ends without starting any screen.
				if (!isStoredMsisdnEmpty()) {
					continueStart();
				}
			}
		}
	}

	private void continueStart() {
		// Login is shown when no number is stored, when the injection flag is false, or when
		// reading it throws.
		if (isStoredMsisdnEmpty()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startTheActivity(intent);
		} else {
			try {
				boolean tempYouth = MyBrivevikApplication.getInstance().getInjectionEnabled();
				if (tempYouth) {
					if (getIntent() != null && getIntent().hasExtra("fromPage")) {
						getIntent().getStringExtra("fromPage").equals("widget");
					}
					// Only a buyBundle extra set true opens bundle purchase; otherwise the account
					// overview opens without finishing this activity.
					if (getIntent() != null && getIntent().hasExtra("buyBundle")
							&& getIntent().getBooleanExtra("buyBundle", false)) {
						Intent intent = new Intent(this,
								BuyBundlesActivityPage1.class);
						startTheActivity(intent);
					} else {
						goHomeNoFinish();
					}
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startTheActivity(intent);
				}
			} catch (Exception e) {
				Intent intent = new Intent(this, LoginActivity.class);
				startTheActivity(intent);
			}
		}
	}



	public void goHomeNoFinish() {
		Intent intent = new Intent(mContext, AccountOverview.class);
		intent.putExtra("noprog", true);
		startActivity(intent);
	}

	/**
	 * A missing WebView throws inside the try and counts as not showing.
	 */
	public boolean isSplashShowing() {
		boolean showing = false;
		try {
			WebView web = (WebView) findViewById(R.id.webView1);
			showing = web.getVisibility() == View.VISIBLE;
		} catch (Exception e) {
		}
		return showing;
	}

	@Override
	protected void numberClicked(boolean isSMS) {
	}

	@Override
	public void setYouth(boolean youth) {
		// Youth mode uses a black theme and background; otherwise a light theme and the background
		// drawable, via the pre-API-16 setter on older devices.
		if (youth) {
			setTheme(android.R.style.Theme_Black);
			((RelativeLayout) findViewById(R.id.mainScreen))
					.setBackgroundColor(0xFF000000);
		} else {
			setTheme(android.R.style.Theme_Light);
			if (android.os.Build.VERSION.SDK_INT < 16) {
				((RelativeLayout) findViewById(R.id.mainScreen))
				.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background));
			} else {
				((RelativeLayout) findViewById(R.id.mainScreen))
				.setBackground(this.getResources().getDrawable(R.drawable.background));
			}
		}
	}

	public void doFinish() {
		// Only the application timer is stopped; called from onDestroy and from the no-network
		// dialog.
		MyBrivevikApplication.getInstance().destroyTimer();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		doFinish();
	}
}

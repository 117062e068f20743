/*
 * Holds app-wide state for the Android app as a single Application subclass reached through the
 * static getInstance(). Login values such as the number, token and linked number live in the
 * default SharedPreferences. Most server data is cached as serialized DTOs through
 * InternalStorage, under keys built from getMsisdn() (the linked number if set, else the stored
 * number) plus a fixed suffix. Purchase-flow values are kept only in memory and are dropped by
 * clearCache. setMainContext must run before the session timer, goHome, restartApp and startApp
 * can reach a screen, because they all use the context it stores.
 */
package za.co.brivevik.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.controls.YouthUsers;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.account.FreeChangeOutDTO;
import za.co.brivevik.android.app.dto.account.TopTenLinesOutDTO;
import za.co.brivevik.android.app.dto.account.WidgetDetailsOutDTO;
import za.co.brivevik.android.app.dto.auth.AuthOutDTO;
import za.co.brivevik.android.app.dto.auth.BasicAuthOutDTO;
import za.co.brivevik.android.app.dto.auth.WidgetPreLoginDetailsOutDTO;
import za.co.brivevik.android.app.dto.balances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleBean;
import za.co.brivevik.android.app.dto.bundles.BundleOptionsOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleTypeOptionsOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;
import za.co.brivevik.android.app.dto.bundles.PaymentSummaryOutDTO;
import za.co.brivevik.android.app.dto.bundles.PurchaseHistoryOutDTO;
import za.co.brivevik.android.app.dto.bundles.SavedCreditCardsOutDTO;
import za.co.brivevik.android.app.dto.faq.FaqOutDTO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.dto.promotions.PromotionGiftDataOutDTO;
import za.co.brivevik.android.app.dto.promotions.PromotionMenuOutDTO;
import za.co.brivevik.android.app.dto.pushnotifications.NotificationsOutDTO;
import za.co.brivevik.android.app.dto.pushnotifications.PushNotificationOutDTO;
import za.co.brivevik.android.app.dto.sms.SendSmsResultOutDTO;
import za.co.brivevik.android.app.dto.talkingpoints.TalkingPointsDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesGroupOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesListOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.TownsOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioIsEnrolledOutDTO;
import za.co.brivevik.android.app.dto.vspuser.LinkedNumbersOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;
import za.co.brivevik.android.app.util.InternalStorage;

/**
 * The framework creates this object once per process, and callers then share its fields and
 * preference-backed values through getInstance().
 */
public class MyBrivevikApplication extends Application {
	/**
	 * Starts as a plain object with no attached context; onCreate swaps in the framework-created
	 * instance, so calls that need resources or preferences only work through getInstance() after
	 * onCreate.
	 */
	private static MyBrivevikApplication instance = new MyBrivevikApplication();
	/**
	 * Shared countdown for the session timeout. It is created only in setMainContext and is driven
	 * through startTimer, stopTimer and destroyTimer.
	 */
	private static CountDownTimer timer = null;

	/**
	 * Context handed to setMainContext. The timeout's goHome call, restartApp and startApp launch
	 * their activities from it, so it must be set before any of them runs.
	 */
	private Context mainView;

	public static MyBrivevikApplication getInstance() {
		return instance;
	}

	/**
	 * Typefaces loaded from the assets folder on the first getter call and reused after that; null
	 * means not yet loaded.
	 */
	private Typeface mVodafoneFont;
	private Typeface mVodafoneFontLt;
	private Typeface mVodafoneFontBold;
	private Typeface mVodafoneFontExb;

	private PaymentSummaryOutDTO mPaymentSummaryOutDTO;
	private VSPUser mVSPUser;
	/**
	 * Set once in onCreate by comparing the url_realm resource with a fixed literal; isProd just
	 * returns it.
	 */
	private boolean mIsProd;
	private boolean mBlackBerry = false;
	/**
	 * An empty or null value makes getPushNotificationStatus look up the opt-in status from the
	 * cached account overview.
	 */
	private String mPushNotificationStatus = "";
	/**
	 * Screen diagonal in inches; 0 means not yet measured, and getInches or the ad download fills
	 * it in the first time.
	 */
	private double mInches = 0;
	private String mOrderType;
	/**
	 * Kept in memory only, so it is false again after the process restarts; the timeout's onFinish
	 * reads it to decide whether to log out.
	 */
	private boolean isLoggedIn;
	/**
	 * Mirror of the "token" preference. getToken reloads it from preferences on every call, so
	 * this field is only the last value seen.
	 */
	private String token;
	private String secondaryToken;
	/**
	 * Cache of the "msisdn" preference. getStoredMsisdn reloads it whenever it is null or shorter
	 * than two characters.
	 */
	private String mMsisdn;
	/**
	 * getLinkedMsisdn overwrites this from preferences on each call, so clearing it does not
	 * change what getMsisdn returns.
	 */
	private String mLinkedMsisdn;

	/**
	 * In-memory ad bitmaps. They are backed by the private files MyBrivevikAdImage and
	 * MyBrivevikAdImageLarge, which the ad download writes and the public getters read back.
	 */
	private Bitmap mAdImage;
	private Bitmap mAdImageLarge;
	private String mPackage = "";

	private WidgetPreLoginDetailsOutDTO mWidgetPreLoginDetailsOutDTO;
	/**
	 * Bundle purchase-flow state set by screens during a purchase; clearCache(false, ...) drops
	 * all of it.
	 */
	private BundleBean mBundleBean;
	private BundlesOutDTO mBundlesOutDTO;
	private BundleTypeOptionsOutDTO mBundleTypeOptionsOutDTO;
	private BundleOptionsOutDTO mBundleOptionsOutDTO;
	private KeyValuePairOutDTO mBundleOptions;
	private KeyValuePairOutDTO mBundleTypeOptions;
	private String mBuyBundlesNumber;

	/**
	 * Plain in-memory values with no persistence; 0 is both the default and the value after a
	 * restart.
	 */
	private int mAirtimeAmount = 0;
	private int mMenuSelectedIndex = 0;

	private PromotionGiftDataOutDTO mPromotionGiftDataOutDTO;
	/**
	 * Starts as an empty string, not null, so getSubscriberProfile returns "" rather than
	 * "Prepaid" until something sets it. Loading an account overview sets it, and so does
	 * setSubscriberProfile.
	 */
	private String mSubscriberProfile = "";

	private VoiceBioIsEnrolledOutDTO mVoiceBioIsEnrolledOutDTO;
	private String mVoiceBioSessionId;

	/**
	 * Last value read from YouthUsers for mMsisdn; isYouth refreshes it on every call.
	 */
	private boolean mYouth;

	private String PAGE_NAME = "MyVodaconVA";
	private boolean mCloseApp;
	/**
	 * Set by the session timeout and consumed once by goHome, which then starts the overview in a
	 * fresh task.
	 */
	private boolean mReloadAccountOverview;
	/**
	 * Mirror of the per-number "<msisdn>_injection" preference, which defaults to true when
	 * absent.
	 */
	private boolean mInjectionEnabled = true;

	/**
	 * Screen density in dpi; 0 means not read yet.
	 */
	private int mDensity;
	/**
	 * Static so it outlives any one activity. setMainContext acquires it and destroyTimer releases
	 * it.
	 */
	private static PowerManager.WakeLock mWakeLock = null;

	@Override
	public final void onCreate() {
		// Sets the shared instance, detects the platform from os.name, and decides whether this is
		// a production build. Any failure in that check counts as production.
		super.onCreate();
		// Must come first, so that getInstance() returns the attached instance before anything
		// else in onCreate runs.
		instance = this;
		final String vBb = "qnx";

		// Calling equals on the literal means a missing os.name property simply counts as no
		// match.
		if (vBb.equals(System.getProperty("os.name"))) {
			mBlackBerry = true;
		} else {
			mBlackBerry = false;
		}


		try {
			final String vRelease = "https://www.carrier.example";
			final String vRealm = getResources().getString(R.string.url_realm);

			if (vRelease.equals(vRealm)) {
				mIsProd = true;

			} else {
				mIsProd = false;

			}

		} catch (Exception e) {
			// A missing resource or any other failure defaults to production behaviour.
			mIsProd = true;

		}
	}

	public void logError(String pFrom, String pMessage, Exception e) {
	}

	/**
	 * Returns the platform's Settings.Secure ANDROID_ID value read through the content resolver,
	 * not a hardware serial number.
	 */
	public String getDeviceSerial() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean isBlackBerry() {
		return mBlackBerry;
	}

	public boolean isProd(Context pContext) {
		// The context argument plays no part; the value comes from onCreate.
		return mIsProd;
	}

	public String getRealm() {

		return getResources().getString(R.string.url_realm);
	}

	public String getHttpRealm() {

		return getResources().getString(R.string.url_realm_http);
	}

	public void invalidateToken() {
		// Removes the token key and blanks the field; getToken returns "" afterwards. The separate
		// "stored_token" key stays in place.
		SharedPreferences vPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor vEtor = vPrefs.edit();
		vEtor.remove("token");
		// commit writes synchronously, so a getToken right after this already sees the removal.
		vEtor.commit();
		token = null;
	}

	public String getToken() {

		SharedPreferences vPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Re-reading on every call picks up the token written by setContextAfterLogin, which
		// writes the preference directly and skips this field.
		token = vPrefs.getString("token", null);
		// A missing token becomes "", so callers can build headers or strings without a null
		// check.
		if (token == null)
			return "";
		return token;
	}

	public void setToken(Context pContext, String token) {
		// Null is stored as "", so the key exists afterwards; getToken returns "" either way.
		if (token == null)
			token = "";
		SharedPreferences vPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor vEtor = vPrefs.edit();
		vEtor.putString("token", token);
		vEtor.commit();
		this.token = token;
	}

	public void setSecondaryToken(String pSecondaryToken) {
		this.secondaryToken = pSecondaryToken;
	}

	public String getSecondaryToken() {
		return secondaryToken;
	}

	/**
	 * Reads "stored_token", which only setContextAfterLogin writes and invalidateToken leaves
	 * untouched, so it survives a token invalidation.
	 */
	public String getStoredToken() {
		String vToken = "";
		SharedPreferences vPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		vToken = vPrefs.getString("stored_token", "");
		return vToken;
	}

	public String getStoredMsisdn() {
		// The length check treats a one-character value as missing. For example, a cached "7"
		// triggers a reload. When nothing is stored, the result is "" rather than null.
		if (mMsisdn == null || mMsisdn.length() < 2) {
			SharedPreferences vPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			mMsisdn = vPrefs.getString("msisdn", "");
		}

		return mMsisdn;
	}

	public void setStoredMsisdn(String msisdn) {
		// Cache and preference are updated together, so later getStoredMsisdn calls return this
		// value without reading preferences.
		mMsisdn = msisdn;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor etor = prefs.edit();
		etor.putString("msisdn", msisdn);
		etor.commit();
	}

	public String getLinkedMsisdn() {

		// Always read from preferences; the field is overwritten each time. An absent key gives
		// "".
		mLinkedMsisdn = PreferenceManager.getDefaultSharedPreferences(this).getString("linked_msisdn", "");

		return mLinkedMsisdn;
	}

	/**
	 * Persists the number that getMsisdn prefers over the stored one, which redirects every
	 * getMsisdn-keyed cache to this number.
	 */
	public void setLinkedNumber(String pLinkedNumber) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor etor = prefs.edit();
		etor.putString("linked_msisdn", pLinkedNumber);
		etor.commit();
		mLinkedMsisdn = pLinkedNumber;
	}

	public void setVSPUser(VSPUser vVSPUser) {
		this.mVSPUser = vVSPUser;
	}

	public VSPUser getVSPUser() {
		return mVSPUser;
	}

	public AccountOverviewOutDTO getAccountOverviewOutDTO() {
		// Reads the cached overview under "<number>_account_overview", remembers its subscriber
		// profile, and starts a background ad download. It returns null when the read fails.
		final AccountOverviewOutDTO mAccountOverviewOutDTO;

		try {
			String vMsisdn = getLinkedMsisdn();
			// Unlike getMsisdn, any non-empty linked number is used here, even a one-character
			// one.
			if (vMsisdn == null || vMsisdn.length() == 0) {
				vMsisdn = getStoredMsisdn();
			}
			mAccountOverviewOutDTO = ((AccountOverviewOutDTO) InternalStorage.readObject(this, vMsisdn + "_account_overview"));

			if (mAccountOverviewOutDTO != null) {
				mSubscriberProfile = mAccountOverviewOutDTO.getSubscriberProfile();
			}

			// Runs getAdImage off the UI thread because it opens network connections. It is
			// started on every successful read, including when the DTO is null, in which case
			// getAdImage deletes the stored ad files.
			AsyncTask<Void, Integer, Void> vAsyncLoad = new AsyncTask<Void, Integer, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {

					getAdImage(instance, mAccountOverviewOutDTO);
					return null;
				}
			};

			vAsyncLoad.execute((Void) null);

		} catch (IOException e) {
			// The task is not started on a read failure, because the exception is thrown before it
			// is created.
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}

		return mAccountOverviewOutDTO;
	}

	public void setLoggedInAccountOverviewOutDTO(AccountOverviewOutDTO pAccountOverviewOutDTO) {
		// Saving data
		try {
			// Keyed by the stored number, not the linked one, so switching the linked number does
			// not change which copy this reads back.
			InternalStorage.writeObject(this, getStoredMsisdn() + "_logged_in_account_overview", pAccountOverviewOutDTO);
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	public AccountOverviewOutDTO getLoggedInAccountOverviewOutDTO() {
		// Falls back to the per-number overview. On IOException or a null read it returns
		// getAccountOverviewOutDTO(). On ClassNotFoundException it calls that method only for its
		// side effects (subscriber profile and ad download) and returns null.
		boolean vHasError = false;
		AccountOverviewOutDTO pAccountOverviewOutDTO = null;
		try {
			pAccountOverviewOutDTO = (AccountOverviewOutDTO) InternalStorage.readObject(this, getStoredMsisdn() + "_logged_in_account_overview");
		} catch (IOException e) {
			vHasError = true;
		} catch (ClassNotFoundException e) {
			getAccountOverviewOutDTO();
			return null;
		}

		if (vHasError) {
			return getAccountOverviewOutDTO();
		} else {
			if (pAccountOverviewOutDTO == null) {
				pAccountOverviewOutDTO = getAccountOverviewOutDTO();
			}
			return pAccountOverviewOutDTO;
		}
	}

	public KeyValuePairOutDTO[] getPreLoginAccountDetails() {
		KeyValuePairOutDTO[] pPreLoginAccountDetails = null;

		try {
			pPreLoginAccountDetails = ((KeyValuePairOutDTO[]) InternalStorage.readObject(this, getMsisdn() + "_account_overview_pre"));

		} catch (ClassCastException e) {
			try {
				// Overwrites an entry of the wrong type with null, so the next read gets null
				// instead of the same ClassCastException.
				InternalStorage.writeObject(this, getMsisdn() + "_account_overview_pre", null);
			} catch (IOException e1) {
			}
		} catch (IOException e) {

		} catch (ClassNotFoundException e) {

		}
		return pPreLoginAccountDetails;
	}

	public void setPreLoginAccountDetails(KeyValuePairOutDTO[] pPreLoginAccountDetails) {

		// A null argument deletes the entry instead of writing null into it.
		if (pPreLoginAccountDetails == null) {

			try {
				InternalStorage.clearObject(this, getMsisdn() + "_account_overview_pre");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_account_overview_pre", pPreLoginAccountDetails);
			} catch (IOException e) {
			}
		}
	}

	public String getMsisdn() {
		// Prefers the linked number and falls back to the stored one when the linked value is
		// shorter than two characters. For example, an empty linked value with stored number
		// "11111" gives "11111". Most cache keys in this class start with this result.
		String msisdn;
		msisdn = getLinkedMsisdn();
		if (msisdn == null || msisdn.length() < 2) {

			msisdn = getStoredMsisdn();
		}
		return msisdn;
	}

	public void setAccountOverviewOutDTO(AccountOverviewOutDTO pAccountOverviewOutDTO) {
		// Saving data

		String vMsisdn = getMsisdn();
		if (vMsisdn == null || vMsisdn.length() == 0) {
			vMsisdn = getStoredMsisdn();
		}

		// Null removes the cached overview for the current number. Any other value is serialized
		// under "<number>_account_overview".
		if (pAccountOverviewOutDTO == null) {

			try {
				InternalStorage.clearObject(this, vMsisdn + "_account_overview");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, vMsisdn + "_account_overview", pAccountOverviewOutDTO);
			} catch (IOException e) {
			}
		}

	}

	public WidgetDetailsOutDTO getWidgetDetailsOutDTO() {
		WidgetDetailsOutDTO pWidgetDetailsOutDTO = null;
		try {
			// Read-only access; a missing or unreadable entry gives null.
			pWidgetDetailsOutDTO = (WidgetDetailsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_widget");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pWidgetDetailsOutDTO;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean pIsLoggedIn) {

		this.isLoggedIn = pIsLoggedIn;
	}

	public Typeface getVodafoneFont() {

		if (mVodafoneFont == null) {
			// Created once per process and reused, because the same Typeface object can be shared
			// by every view.
			mVodafoneFont = Typeface.createFromAsset(getAssets(), "fonts/vodafone_rg.ttf");
		}
		return mVodafoneFont;
	}

	public Typeface getVodafoneLtFont() {

		if (mVodafoneFontLt == null) {
			mVodafoneFontLt = Typeface.createFromAsset(getAssets(), "fonts/vodafone_lt.ttf");
		}
		return mVodafoneFontLt;
	}

	public Typeface getVodafoneFontBold() {

		if (mVodafoneFontBold == null) {
			mVodafoneFontBold = Typeface.createFromAsset(getAssets(), "fonts/vodafone_rgbd.ttf");
		}
		return mVodafoneFontBold;
	}

	public Typeface getVodafoneExbFont() {

		if (mVodafoneFontExb == null) {
			mVodafoneFontExb = Typeface.createFromAsset(getAssets(), "fonts/vodafone_exb.ttf");
		}
		return mVodafoneFontExb;
	}

	public void setAccountBalancesOutDTO(AccountBalancesOutDTO pAccountBalancesOutDTO) {

		String vMsisdn = getMsisdn();

		if (vMsisdn == null || vMsisdn.length() == 0) {
			vMsisdn = getStoredMsisdn();
		}

		if (pAccountBalancesOutDTO == null) {

			try {
				InternalStorage.clearObject(this, vMsisdn + "_account_balances");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, vMsisdn + "_account_balances", pAccountBalancesOutDTO);
			} catch (IOException e) {
			}
		}

	}

	public AccountBalancesOutDTO getAccountBalancesOutDTO() {
		AccountBalancesOutDTO pAccountBalancesOutDTO = null;
		// Uses the linked number whenever it is non-empty, and otherwise the stored one, then
		// reads "<number>_account_balances".
		String vMsisdn = getLinkedMsisdn();

		if (vMsisdn == null || vMsisdn.length() == 0) {
			vMsisdn = getStoredMsisdn();
		}
		try {

			pAccountBalancesOutDTO = ((AccountBalancesOutDTO) InternalStorage.readObject(this, vMsisdn + "_account_balances"));
		} catch (IOException e) {

		} catch (ClassNotFoundException e) {

		}
		return pAccountBalancesOutDTO;
	}

	public void setContextAfterLogin(BasicAuthOutDTO pBasicAuthOutDTO) {

		// Clears the in-memory number, linked-number and token caches so that the next getters
		// reload them from preferences. The "linked_msisdn" preference itself is left as it was.
		mMsisdn = null;
		mLinkedMsisdn = null;
		token = null;

		// Writes number, both token keys and subscriber type only when the response has a user
		// with a non-empty number.
		if (pBasicAuthOutDTO.getVspUser() != null && pBasicAuthOutDTO.getVspUser().getMsisdn() != null && pBasicAuthOutDTO.getVspUser().getMsisdn().length() > 0) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor etor = prefs.edit();
			etor.putString("msisdn", pBasicAuthOutDTO.getVspUser().getMsisdn());
			etor.putString("stored_token", pBasicAuthOutDTO.getToken());
			etor.putString("token", pBasicAuthOutDTO.getToken());
			etor.putString("subscriber", pBasicAuthOutDTO.getVspUser().getSubscriberType());
			etor.commit();
		}

		// Since the stored number was just set to the user's number, the two match whenever the
		// block above ran. The cached balances and overview are cleared only when there is no user
		// or the user's number is null or empty. In that case they are cleared under getMsisdn(),
		// which still points at the previous number.
		if (pBasicAuthOutDTO.getVspUser() == null || !MyBrivevikApplication.getInstance().getStoredMsisdn().equals(pBasicAuthOutDTO.getVspUser().getMsisdn())) {
			setAccountBalancesOutDTO(null);
			setAccountOverviewOutDTO(null);
		}
	}

	public void setContextAfterLogin(AuthOutDTO pAuthOutDTO) {

		mMsisdn = null;
		mLinkedMsisdn = null;
		token = null;

		// Same preference writes as the BasicAuthOutDTO variant, taken from this response's user.
		if (pAuthOutDTO.getVspUser() != null && pAuthOutDTO.getVspUser().getMsisdn() != null && pAuthOutDTO.getVspUser().getMsisdn().length() > 0) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor etor = prefs.edit();
			etor.putString("msisdn", pAuthOutDTO.getVspUser().getMsisdn());
			etor.putString("stored_token", pAuthOutDTO.getToken());
			etor.putString("token", pAuthOutDTO.getToken());
			etor.putString("subscriber", pAuthOutDTO.getVspUser().getSubscriberType());
			etor.commit();
		}

		// Compares with the response's own top-level number rather than the user's. If the two
		// differ, or the top-level number is null, the cached balances and overview for
		// getMsisdn() are cleared.
		if (!MyBrivevikApplication.getInstance().getStoredMsisdn().equals(pAuthOutDTO.getMsisdn())) {
			setAccountBalancesOutDTO(null);
			setAccountOverviewOutDTO(null);
		}
	}

	public int getScreenSize(Context pContext) {

		// Returns densityDpi, not a size. It is read once and cached, and the context must be an
		// Activity because of the cast. For example, a 480 dpi screen returns 480 on every later
		// call.
		if (mDensity == 0) {

			DisplayMetrics vDisplayMetrics = new DisplayMetrics();

			Activity pActivity = (Activity) pContext;
			pActivity.getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);

			mDensity = vDisplayMetrics.densityDpi;

		}

		return mDensity;
	}

	public VasServicesListOutDTO getVasServicesListOutDTO() {
		VasServicesListOutDTO pVasServicesListOutDTO = null;
		try {
			pVasServicesListOutDTO = (VasServicesListOutDTO) InternalStorage.readObject(this, getMsisdn() + "_vas_services_list");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pVasServicesListOutDTO;
	}

	public List<VasServicesGroupOutDTO> getVasServicesGroupOutDTO(VasServicesListOutDTO pLraVasServicesListOutDTO) {
		// Builds a list with one group per service key, read from
		// "<number>_<key>_vas_services_group". Reads that throw are skipped. For example, three
		// keys with two failing reads give a one-element list.
		List<VasServicesGroupOutDTO> pLraVasServicesGroupOutDTO = new ArrayList<VasServicesGroupOutDTO>();
		VasServicesGroupOutDTO vVasServicesGroupOutDTO;
		for (int vCounter = 0; vCounter < pLraVasServicesListOutDTO.getVasServiceList().size(); vCounter++) {
			String pGroupCode = pLraVasServicesListOutDTO.getVasServiceList().get(vCounter).getKey();
			try {

				vVasServicesGroupOutDTO = (VasServicesGroupOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pGroupCode
						+ "_vas_services_group");
				pLraVasServicesGroupOutDTO.add(vVasServicesGroupOutDTO);
			} catch (Exception e) {
			}
		}
		// An empty result becomes null, so callers must check for null rather than isEmpty.
		if (pLraVasServicesGroupOutDTO.size() < 1) pLraVasServicesGroupOutDTO = null;
		return pLraVasServicesGroupOutDTO;
	}

	public VasServicesGroupOutDTO getVasServicesGroupOutDTO(String pGroupCode) {
		VasServicesGroupOutDTO vVasServicesGroupOutDTO = null;
		try {
			vVasServicesGroupOutDTO = (VasServicesGroupOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pGroupCode
					+ "_vas_services_group");
		} catch (Exception e) {
			vVasServicesGroupOutDTO = null;
		}
		return vVasServicesGroupOutDTO;
	}

	public void clearVasServicesGroup(String pGroupCode) {
		try {
			// Removes one group's cache entry; other groups and the service list stay cached.
			InternalStorage.clearObject(this, getMsisdn() + "_" + pGroupCode + "_vas_services_group");
		} catch (Exception e) {
		}
	}

	public OutletsOutDTO getOutletsOutDTO() {
		OutletsOutDTO pOutletsOutDTO = null;
		try {
			pOutletsOutDTO = (OutletsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_store_nearest");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pOutletsOutDTO;
	}

	public ProvincesOutDTO getProvincesOutDTO() {
		ProvincesOutDTO pProvincesOutDTO = null;
		try {
			pProvincesOutDTO = (ProvincesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_store_provinces");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pProvincesOutDTO;
	}

	public TownsOutDTO getTownsOutDTO(String pProvinceCode) {
		TownsOutDTO pTownsOutDTO = null;
		try {
			// The key includes the province code. For example, province "P1" reads
			// "<number>_P1_store_towns".
			pTownsOutDTO = (TownsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pProvinceCode + "_store_towns");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTownsOutDTO;
	}

	public OutletsOutDTO getOutletsOutListDTO(String pProvinceCode, String pTownDescr) {
		OutletsOutDTO pOutletsOutDTO = null;
		try {
			// The key includes province and town. For example, "P1" and "T1" read
			// "<number>_P1_T1_store_outlets".
			pOutletsOutDTO = (OutletsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pProvinceCode + "_"
					+ pTownDescr + "_store_outlets");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pOutletsOutDTO;
	}

	public PushNotificationOutDTO getPushNotificationOutDTO() {
		PushNotificationOutDTO pPushNotificationOutDTO = null;
		try {
			// Uses the "_notifications" key, which is separate from the "_notifications_main"
			// entry read by getNotificationOutDTO.
			pPushNotificationOutDTO = (PushNotificationOutDTO) InternalStorage.readObject(this, getMsisdn() + "_notifications");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pPushNotificationOutDTO;
	}

	public NotificationsOutDTO getNotificationOutDTO() {
		NotificationsOutDTO pNotificationsOutDTO = null;
		try {
			pNotificationsOutDTO = (NotificationsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_notifications_main");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pNotificationsOutDTO;
	}

	public String getPushNotificationStatus() {
		// Looks up the opt-in status lazily. Each lookup calls getAccountOverviewOutDTO twice, and
		// each call schedules another background ad download. The lookup repeats on every call
		// until a non-empty status is found.
		if ((mPushNotificationStatus == null || mPushNotificationStatus.length() == 0) && getAccountOverviewOutDTO() != null) {
			mPushNotificationStatus = getAccountOverviewOutDTO().getOptInStatus();
		}
		return mPushNotificationStatus;
	}

	public void setPushNotificationStatus(String pPushNotificationStatus) {
		mPushNotificationStatus = pPushNotificationStatus;
	}

	public PurchaseHistoryOutDTO getPurchaseHistoryOutDTO() {
		PurchaseHistoryOutDTO pPurchaseHistoryOutDTO = null;
		try {
			pPurchaseHistoryOutDTO = (PurchaseHistoryOutDTO) InternalStorage.readObject(this, getMsisdn() + "_purchase_history");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pPurchaseHistoryOutDTO;
	}

	public TopTenLinesOutDTO getTopTenLinesOutDTO() {
		TopTenLinesOutDTO pTopTenLinesOutDTO = null;
		try {
			pTopTenLinesOutDTO = (TopTenLinesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_top_ten");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTopTenLinesOutDTO;
	}

	public TransferServicesOutDTO getTransferServicesOutDTO() {
		TransferServicesOutDTO pTransferServicesOutDTO = null;
		try {
			// Reads the same "_allowed_airtime" key as getAirtimeTransferServicesOutDTO and
			// setAirtimeTransferServicesOutDTO.
			pTransferServicesOutDTO = (TransferServicesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_allowed_airtime");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTransferServicesOutDTO;
	}

	public TransferServicesOutDTO getDataTransferServicesOutDTO() {
		TransferServicesOutDTO pDataTransferServicesOutDTO = null;
		try {
			// Reads "_allowed_bundle" (singular). This is a different key from the
			// "_allowed_bundles" entry written by setBundleTransferServicesOutDTO.
			pDataTransferServicesOutDTO = (TransferServicesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_allowed_bundle");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pDataTransferServicesOutDTO;
	}

	public SendSmsResultOutDTO getSmsOutDTO() {
		SendSmsResultOutDTO pSmsOutDTO = null;
		try {
			pSmsOutDTO = (SendSmsResultOutDTO) InternalStorage.readObject(this, getMsisdn() + "_sms_remaining");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pSmsOutDTO;
	}

	public void setSmsOutDTO(SendSmsResultOutDTO vSmsOutDTO) {

		// A null argument deletes the remaining-SMS entry; anything else replaces it.
		if (vSmsOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_sms_remaining");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}

		} else {

			try {
				InternalStorage.writeObject(this, getMsisdn() + "_sms_remaining", vSmsOutDTO);
			} catch (IOException e) {
			}

		}

	}

	public double getInches(Context pContext) {

		// Computes the diagonal as sqrt(width² + height²) / densityDpi. For example, 1080×1920
		// pixels at 480 dpi gives sqrt(4852800) ≈ 2202.9, or about 4.59 inches. The result is
		// cached once non-zero, and the context must be an Activity.
		if (mInches == 0) {

			DisplayMetrics vDisplayMetrics = new DisplayMetrics();

			Activity pActivity = (Activity) pContext;
			pActivity.getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);

			mInches = Math.sqrt(vDisplayMetrics.widthPixels * vDisplayMetrics.widthPixels + vDisplayMetrics.heightPixels * vDisplayMetrics.heightPixels)
					/ vDisplayMetrics.densityDpi;
		}

		return mInches;
	}

	/**
	 * Downloads the ad matching the screen size and keeps both a bitmap and a private JPEG copy.
	 * It also clears both when the overview has no URL of that size. Only one of the two images is
	 * refreshed per call, chosen by screen size.
	 */
	private void getAdImage(Context pContext, AccountOverviewOutDTO pAccountOverviewOutDTO) {

		if (mInches == 0) {

			DisplayMetrics metrics = new DisplayMetrics();
			// Uses the window service rather than an Activity, because this runs from a background
			// task that holds only the application instance.
			WindowManager pWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			pWindowManager.getDefaultDisplay().getMetrics(metrics);

			mInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
		}
		// Large screens use the large ad image, the download is retried once on failure
		if (mInches > 8) {

			if (pAccountOverviewOutDTO != null && pAccountOverviewOutDTO.getAdAndoidUrlLarge() != null && pAccountOverviewOutDTO.getAdAndoidUrlLarge().length() > 0) {
				try {
					URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrlLarge());
					setAdImageLarge(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
				} catch (MalformedURLException e) {
					try {
						URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrlLarge());
						setAdImageLarge(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
					} catch (MalformedURLException e1) {
					} catch (IOException e1) {
					}
				} catch (IOException e) {
					try {
						URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrlLarge());
						setAdImageLarge(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
					} catch (MalformedURLException e1) {
					} catch (IOException e1) {
					}
				}

				try {
					// Saves the image at JPEG quality 100, so getAdImageLarge can load it after a
					// restart while the bitmap field is null.
					FileOutputStream vFileOutputStream = pContext.openFileOutput("MyBrivevikAdImageLarge", Context.MODE_PRIVATE);
					Bitmap vIamge = mAdImageLarge;
					if (vIamge != null) {
						vIamge.compress(Bitmap.CompressFormat.JPEG, 100, vFileOutputStream);
					}
				} catch (FileNotFoundException e) {

				}
			} else {

				// With no large URL, clears both the bitmap and the file, so getAdImageLarge
				// cannot reload an old ad.
				mAdImageLarge = null;
				pContext.deleteFile("MyBrivevikAdImageLarge");
			}
		} else if (pAccountOverviewOutDTO != null && pAccountOverviewOutDTO.getAdAndoidUrl() != null && pAccountOverviewOutDTO.getAdAndoidUrl().length() > 0) {
			try {
				URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrl());
				setAdImage(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
			} catch (MalformedURLException e) {
				try {
					URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrl());
					setAdImage(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
				} catch (MalformedURLException e1) {
				} catch (IOException e1) {
				}

			} catch (IOException e) {
				try {
					URL url = new URL(pAccountOverviewOutDTO.getAdAndoidUrl());
					setAdImage(BitmapFactory.decodeStream(url.openConnection().getInputStream()));
				} catch (MalformedURLException e1) {
				} catch (IOException e1) {
				}

			}

			FileOutputStream vFileOutputStream = null;
			try {
				// Same persistence step as the large image, for the regular ad file.
				vFileOutputStream = pContext.openFileOutput("MyBrivevikAdImage", Context.MODE_PRIVATE);
				Bitmap vIamge = mAdImage;
				vIamge.compress(Bitmap.CompressFormat.JPEG, 100, vFileOutputStream);
			} catch (Exception e) {

			} finally {
				// The stream is closed in finally, whether or not compressing worked.
				if (vFileOutputStream != null) {

					try {
						vFileOutputStream.close();
					} catch (IOException e) {

					}
				}
			}

		} else {

			// With no regular URL, clears the bitmap and file so getAdImage cannot return an old
			// ad.
			mAdImage = null;
			pContext.deleteFile("MyBrivevikAdImage");
		}
	}

	public Bitmap getAdImage(Context pContext) {

		// Memory comes first, then the file. A missing file leaves null, and every later call
		// tries the file again until a bitmap loads.
		if (mAdImage == null) {

			FileInputStream vFileInputStream;
			try {
				vFileInputStream = pContext.openFileInput("MyBrivevikAdImage");
				mAdImage = BitmapFactory.decodeStream(vFileInputStream);
			} catch (NullPointerException e) {
			} catch (FileNotFoundException e) {

			}
		}
		return mAdImage;
	}

	public void setAdImage(Bitmap pAdImage) {
		mAdImage = pAdImage;
	}

	public Bitmap getAdImageLarge(Context pContext) {

		// Same memory-then-file lookup for the large ad.
		if (mAdImageLarge == null) {

			FileInputStream vFileInputStream;
			try {
				vFileInputStream = pContext.openFileInput("MyBrivevikAdImageLarge");
				mAdImageLarge = BitmapFactory.decodeStream(vFileInputStream);
			} catch (FileNotFoundException e) {

			}
		}
		return mAdImageLarge;
	}

	public void setAdImageLarge(Bitmap pAdImageLarge) {
		mAdImageLarge = pAdImageLarge;
	}

	/**
	 * pBundles is set to True if you want to keep your bundles in cache
	 * 
	 * @param pBundles
	 *            is set to True if you want to keep your bundles in cache
	 * @param pClearInternalCache
	 *            is Set to true if you want to clear all local cahces
	 */
	public void clearCache(boolean pBundles, boolean pClearInternalCache) {
		// Payment summary, voice-bio state and the user object are cleared whatever the flags.
		mPaymentSummaryOutDTO = null;
		mVoiceBioIsEnrolledOutDTO = null;
		mVoiceBioSessionId = null;
		mVSPUser = null;

		if (!pBundles) {
			mBundleTypeOptionsOutDTO = null;
			mBundleTypeOptions = null;
			mBundleOptions = null;
			mBuyBundlesNumber = null;
			mOrderType = null;
			mBundlesOutDTO = null;
			mBundleBean = null;
			mBundleOptionsOutDTO = null;

		}

		if (pClearInternalCache) {
			try {
				// Any failure here is ignored; the in-memory fields above have already been
				// cleared by then.
				InternalStorage.clearCachedObjects(this);
			} catch (ClassNotFoundException e) {
			} catch (IOException e) {

			} catch (Exception e) {

			}
		}
	}

	public void setPackage(String pPackage) {
		mPackage = pPackage;
	}

	public String getPackage() {
		return mPackage;
	}

	public FaqOutDTO getFaqOutMainDTO() {
		FaqOutDTO pFaqOutMainDTO = null;
		try {
			pFaqOutMainDTO = (FaqOutDTO) InternalStorage.readObject(this, getMsisdn() + "_faq_main");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pFaqOutMainDTO;
	}

	public FaqOutDTO getFaqOutListDTO(String pTopicId) {
		FaqOutDTO pFaqOutListDTO = null;
		try {
			// Topic lists are cached per topic, as "<number>_<topic>_faq_list".
			pFaqOutListDTO = (FaqOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pTopicId + "_faq_list");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pFaqOutListDTO;
	}

	public FaqOutDTO getFaqOutItemDTO(String pTopicId, String pArticleId) {
		FaqOutDTO pFaqOutListDTO = null;
		try {
			// Articles are cached per topic and article, as "<number>_<topic>_<article>_faq_item".
			pFaqOutListDTO = (FaqOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pTopicId + "_" + pArticleId + "_faq_item");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pFaqOutListDTO;
	}

	public void setTalkingPointsDTO(TalkingPointsDTO pTalkingPointsOutDTO) {

		// Null deletes the talking points entry; any other value overwrites it.
		if (pTalkingPointsOutDTO == null) {

			try {
				InternalStorage.clearObject(this, getMsisdn() + "_talking_points");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_talking_points", pTalkingPointsOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public TalkingPointsDTO getTalkingPointsDTO() {
		TalkingPointsDTO pTalkingPointsOutDTO = null;
		try {
			pTalkingPointsOutDTO = (TalkingPointsDTO) InternalStorage.readObject(this, getMsisdn() + "_talking_points");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTalkingPointsOutDTO;
	}

	public void setNewMenuOutDTO(NewMenuOutDTO pNewMenuOutDTO) {
		// Saving data
		try {
			// Keyed by the stored number, so the menu stays the same when a different linked
			// number is selected. Null is written as a value rather than cleared.
			InternalStorage.writeObject(this, getStoredMsisdn() + "_menu", pNewMenuOutDTO);
		} catch (IOException e) {

		}
	}

	public NewMenuOutDTO getNewMenuOutDTO() {
		NewMenuOutDTO pNewMenuOutDTO = null;

		try {

			pNewMenuOutDTO = (NewMenuOutDTO) InternalStorage.readObject(this, getStoredMsisdn() + "_menu");

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return pNewMenuOutDTO;
	}

	public void setNoMsisdnMenuOutDTO(NewMenuOutDTO pMenuOutDTO) {
		// Saving data
		try {
			// Stored under a fixed key with no number, so it can be read before anyone has logged
			// in.
			InternalStorage.writeObject(this, "logout_menu", pMenuOutDTO);
		} catch (IOException e) {

		}
	}

	public NewMenuOutDTO getNoMsisdnMenuOutDTO() {
		NewMenuOutDTO pMenuOutDTO = null;

		try {
			pMenuOutDTO = (NewMenuOutDTO) InternalStorage.readObject(this, "logout_menu");
			// When the url_base resource matches this fixed literal, ignoring case, menu entries
			// keyed "nxtlvl" are removed from the loaded copy only; the stored file keeps them.
			if (getString(R.string.url_base).equalsIgnoreCase("https://www.carrier.example/coza_rest_13_0")) {
				if (pMenuOutDTO != null && pMenuOutDTO.getMenu() != null) {
					for (int vCounter = 0; vCounter < pMenuOutDTO.getMenu().size(); vCounter++) {
						if (pMenuOutDTO.getMenu().get(vCounter).getMenuKey().equals("nxtlvl")) {
							pMenuOutDTO.getMenu().remove(vCounter);
							// Stepping the index back after a removal checks the element that slid
							// into this slot. For example, keys [a, nxtlvl, nxtlvl, b] end as [a,
							// b].
							vCounter--;
						}
					}
				}
			}
		} catch (IOException e) {

		} catch (ClassNotFoundException e) {

		}

		return pMenuOutDTO;
	}

	public LinkedNumbersOutDTO getLinkedNumbersOutDTO() {
		LinkedNumbersOutDTO pLinkedNumbersOutDTO = null;
		try {
			pLinkedNumbersOutDTO = (LinkedNumbersOutDTO) InternalStorage.readObject(this, getMsisdn() + "_linked_numbers");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pLinkedNumbersOutDTO;
	}

	public void setLinkedNumbersOutDTO(LinkedNumbersOutDTO pLinkedNumbersOutDTO) {

		// Null deletes the linked-numbers list for the current number; any other value replaces
		// it.
		if (pLinkedNumbersOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_linked_numbers");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_linked_numbers", pLinkedNumbersOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public SavedCreditCardsOutDTO getSavedCreditCardsOutDTO() {
		SavedCreditCardsOutDTO pSavedCreditCardsOutDTO = null;
		try {
			// Read-only here; a missing entry gives null.
			pSavedCreditCardsOutDTO = (SavedCreditCardsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_saved_cc");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pSavedCreditCardsOutDTO;
	}

	public void setBuyBundlesNumber(String pBuyBundlesNumber) {

		// Number chosen for a bundle purchase; kept in memory only and cleared by
		// clearCache(false, ...).
		this.mBuyBundlesNumber = pBuyBundlesNumber;
	}

	public String getBuyBundlesNumber() {
		return mBuyBundlesNumber;
	}

	public void setBundleOptions(KeyValuePairOutDTO vBundleOptions) {
		this.mBundleOptions = vBundleOptions;
	}

	public KeyValuePairOutDTO getBundleOptions() {
		return mBundleOptions;
	}

	public void setBundleTypeOptionsOutDTO(BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO) {
		mBundleTypeOptionsOutDTO = vBundleTypeOptionsOutDTO;
	}

	public BundleTypeOptionsOutDTO getBundleTypeOptionsOutDTO() {
		return mBundleTypeOptionsOutDTO;
	}

	public void setBundleTypeOptions(KeyValuePairOutDTO vBundleTypeOptions) {
		mBundleTypeOptions = vBundleTypeOptions;
	}

	public KeyValuePairOutDTO getBundleTypeOptions() {
		return mBundleTypeOptions;
	}

	public void setBundlesOutDTO(BundlesOutDTO vBundlesOutDTO) {
		this.mBundlesOutDTO = vBundlesOutDTO;
	}

	public BundlesOutDTO getBundlesOutDTO() {
		return mBundlesOutDTO;
	}

	public void setBundleBean(BundleBean vBundleBean) {
		this.mBundleBean = vBundleBean;
	}

	public BundleBean getBundleBean() {
		return mBundleBean;
	}

	public void setPaymentSummaryOutDTO(PaymentSummaryOutDTO vPaymentSummaryOutDTO) {
		this.mPaymentSummaryOutDTO = vPaymentSummaryOutDTO;
	}

	public PaymentSummaryOutDTO getPaymentSummaryOutDTO() {
		return mPaymentSummaryOutDTO;
	}

	public void setBundleOptionsOutDTO(BundleOptionsOutDTO vBundleOptionsOutDTO) {
		mBundleOptionsOutDTO = vBundleOptionsOutDTO;
	}

	public BundleOptionsOutDTO getBundleOptionsOutDTO() {
		return mBundleOptionsOutDTO;
	}

	public void setOrderType(String pOrderType) {
		// Part of the purchase flow; cleared together with the bundle fields in clearCache.
		this.mOrderType = pOrderType;
	}

	public String getOrderType() {
		return mOrderType;
	}

	public void setAirtimeAmount(int pAirtimeAmount) {
		this.mAirtimeAmount = pAirtimeAmount;
	}

	public int getAirtimeAmount() {
		return mAirtimeAmount;
	}

	public void applyVodafoneFont(View pView, ArrayList<View> pVodafoneLtList) {
		// Walks the whole view tree first, then gives the light font to each view in the list.
		// Doing it in that order makes the light font win for those views, which must all be
		// TextViews because of the cast.
		if (pView instanceof ViewGroup) {
			ViewGroup vLayout = (ViewGroup) pView;
			getViewGroupItems(vLayout);
		}

		if (pVodafoneLtList != null) {
			Iterator<View> vIterator = pVodafoneLtList.iterator();

			while (vIterator.hasNext()) {
				TextView vTextView = (TextView) vIterator.next();
				vTextView.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());
			}
		}
	}

	public void applyVodafoneFont(View pView) {
		// Refreshes mYouth from YouthUsers; the return value is not used.
		MyBrivevikApplication.getInstance().isYouth();
		applyVodafoneFont(pView, null);
	}

	public void getViewGroupItems(ViewGroup vLayout) {
		// Depth-first walk that switches each text view to the regular or bold asset font,
		// depending on whether its current typeface is bold.
		for (int vCount = 0; vCount < vLayout.getChildCount(); vCount++) {
			View vChildView = vLayout.getChildAt(vCount);
			if (vChildView instanceof ViewGroup) {
				getViewGroupItems((ViewGroup) vChildView);
			} else if (vChildView instanceof EditText) {
				EditText vEditText = ((EditText) vChildView);
				if (vEditText.getTypeface() != null && vEditText.getTypeface().isBold()) {
					vEditText.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
				} else {
					vEditText.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
				}

			} else if (vChildView instanceof TextView) {

				TextView vTextView = ((TextView) vChildView);

				boolean currentYouth = true;

				Object vTag = vTextView.getTag();

				// A view tagged "NOCOLOUR" keeps its colour even for youth users.
				if (vTag != null && vTag.toString().equals("NOCOLOUR")) {
					currentYouth = false;
				}

				// isYouth() builds a new YouthUsers and reads it for every text view visited.
				if (isYouth() && currentYouth) {
					vTextView.setTextColor(0xFFFFFFFF);
				}

				if (vTextView.getTypeface() != null && vTextView.getTypeface().isBold()) {
					vTextView.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
				} else {
					vTextView.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
				}

			}
		}
	}

	public void setVoiceBioIsEnrolledOutDTO(VoiceBioIsEnrolledOutDTO pVoiceBioIsEnrolledOutDTO) {
		this.mVoiceBioIsEnrolledOutDTO = pVoiceBioIsEnrolledOutDTO;
	}

	public VoiceBioIsEnrolledOutDTO getVoiceBioIsEnrolledOutDTO() {
		return mVoiceBioIsEnrolledOutDTO;
	}

	public String getVoiceBioSessionId() {
		return mVoiceBioSessionId;
	}

	public void setVoiceBioSessionId(String pVoiceBioSessionId) {
		this.mVoiceBioSessionId = pVoiceBioSessionId;
	}

	public void setYouth(boolean pIsYouth) {
		// Updates the field first, so the in-memory value holds even if persisting fails.
		mYouth = pIsYouth;

		try {
			YouthUsers vYouth = new YouthUsers(getApplicationContext());
			// Keyed by the mMsisdn field itself, not getStoredMsisdn(). After setContextAfterLogin
			// clears that field, the key is null until getStoredMsisdn reloads it.
			vYouth.setYouth(mMsisdn, pIsYouth);
		} catch (Exception e) {

		}
	}

	public boolean isYouth() {

		try {
			YouthUsers vYouth = new YouthUsers(getApplicationContext());
			// On failure the previous cached value is returned unchanged.
			mYouth = vYouth.isYouth(mMsisdn);
		} catch (Exception e) {

		}
		return mYouth;
	}

	public WidgetPreLoginDetailsOutDTO getWidgetDetailsFromCache(Context pContext) {

		try {
			String vMsisdn = getStoredMsisdn();
			String vLinked = getLinkedMsisdn();

			// A linked value shorter than five characters counts as no linked number.
			if (vLinked == null || vLinked.length() < 5) {
				vLinked = vMsisdn;
			}

			String vKey = vMsisdn + "_";
			// The key holds the stored number and, if different, the linked one. For example,
			// stored "11111" with no linked number reads "11111_widget_details", and linked
			// "22222" reads "11111_22222_widget_details".
			if (vLinked != null && !vMsisdn.equals(vLinked)) {
				vKey += vLinked + "_";
			}
			vKey += "widget_details";

			// On a read failure the field keeps its previous value, so this may return the last
			// loaded details rather than null.
			mWidgetPreLoginDetailsOutDTO = (WidgetPreLoginDetailsOutDTO) InternalStorage.readObject(pContext, vKey);
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return mWidgetPreLoginDetailsOutDTO;
	}

	public WidgetPreLoginDetailsOutDTO getWidgetPreLoginDetailsOutDTO(Context pContext, String pLoad) throws IOException {
		AuthDAO vAuthDAO = new AuthDAO();

		// get stored msisdn
		String vMsisdn = getStoredMsisdn();

		// get linked
		String vLinked = getLinkedMsisdn();

		// if linked is missing or too short use stored msisdn
		if (vLinked == null || vLinked.length() < 5) {
			vLinked = vMsisdn;
		}

		// get details from api
		mWidgetPreLoginDetailsOutDTO = vAuthDAO.getWidgetPreLoginDetails(pContext, vMsisdn, vLinked, pLoad);

		return mWidgetPreLoginDetailsOutDTO;
	}

	public void setFreeChangeOutDTO(FreeChangeOutDTO mFreeChangeOutDTO) {
		// Saving data
		try {
			InternalStorage.writeObject(this, getMsisdn() + "_free_change", mFreeChangeOutDTO);
		} catch (IOException e) {
		} catch (Exception e) {
		}

	}

	public FreeChangeOutDTO getFreeChangeOutDTO() {
		FreeChangeOutDTO pFreeChangeOutDTO = null;
		try {
			// ArrayIndexOutOfBoundsException from the read is also treated as "no cached value".
			pFreeChangeOutDTO = (FreeChangeOutDTO) InternalStorage.readObject(this, getMsisdn() + "_free_change");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return pFreeChangeOutDTO;
	}

	public NewMenuOutDTO getDebugMenu() {
		NewMenuOutDTO pNewMenuOutDTO = null;
		try {
			// Read in the object from stream (file)
			AssetManager.AssetInputStream vFileInputStream = (AssetManager.AssetInputStream) getAssets().open("debug/DEBUG_MENU");
			ObjectInputStream vObjectInputStream = new ObjectInputStream(vFileInputStream);
			pNewMenuOutDTO = (NewMenuOutDTO) vObjectInputStream.readObject();

		} catch (Exception e) {
		}
		return pNewMenuOutDTO;
	}

	public NewMenuOutDTO getLoggedOutMenu() {
		NewMenuOutDTO pNewMenuOutDTO = null;
		try {
			// Read in the object from stream (file)
			AssetManager.AssetInputStream vFileInputStream = (AssetManager.AssetInputStream) getAssets().open("logout_menu");
			ObjectInputStream vObjectInputStream = new ObjectInputStream(vFileInputStream);
			pNewMenuOutDTO = (NewMenuOutDTO) vObjectInputStream.readObject();
		} catch (Exception e) {
		}
		return pNewMenuOutDTO;
	}

	public void setMenuSelectedIndex(int pMenuSelectedIndex) {

		this.mMenuSelectedIndex = pMenuSelectedIndex;
	}

	public int getMenuSelectedIndex() {
		return mMenuSelectedIndex;
	}

	public void setSubscriberProfile(String pSubscriberProfile) {

		mSubscriberProfile = pSubscriberProfile;
	}

	public String getSubscriberProfile() {
		String rtn = "Prepaid";
		// Only a null field triggers the overview lookup, with "Prepaid" as the fallback. The
		// initial "" is returned as is.
		if (mSubscriberProfile == null) {

			// Loading the overview here also schedules a background ad download and may set the
			// field to null.
			AccountOverviewOutDTO mAccountOverviewOutDTO = getAccountOverviewOutDTO();
			if (mAccountOverviewOutDTO != null && mAccountOverviewOutDTO.getSubscriberProfile() != null) {
				mSubscriberProfile = mAccountOverviewOutDTO.getSubscriberProfile();
				rtn = mSubscriberProfile;
			} else {
				rtn = "Prepaid";
			}
		} else {
			rtn = mSubscriberProfile;
		}
		return rtn;
	}

	public boolean getInjectionEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is stored per stored number, as "<number>_injection", and is true when never
		// set.
		mInjectionEnabled = prefs.getBoolean(MyBrivevikApplication.getInstance().getStoredMsisdn() + "_injection", true);
		return mInjectionEnabled;
	}

	public void setInjectionEnabled(boolean pInjectionEnabled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor etor = prefs.edit();
		etor.putBoolean(MyBrivevikApplication.getInstance().getStoredMsisdn() + "_injection", pInjectionEnabled);
		etor.commit();
		mInjectionEnabled = pInjectionEnabled;
	}

	public PromotionMenuOutDTO getPromotionMenuOutDTO() {
		PromotionMenuOutDTO pPromotionMenuOutDTO = null;
		try {
			pPromotionMenuOutDTO = (PromotionMenuOutDTO) InternalStorage.readObject(this, getMsisdn() + "_promotions_menu");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pPromotionMenuOutDTO;
	}

	public void setPromotionGiftDataOutDTO(PromotionGiftDataOutDTO pPromotionGiftDataOutDTO) {
		this.mPromotionGiftDataOutDTO = pPromotionGiftDataOutDTO;
	}

	public PromotionGiftDataOutDTO getPromotionGiftDataOutDTO() {
		return mPromotionGiftDataOutDTO;
	}

	public void goHome(Context context) {
		// check if app is working in background
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;
		// Treats the app as in front when the top activity of the first running task belongs to
		// this package.
		if (services.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(context.getPackageName().toString())) {
			isActivityFound = true;
		}

		Intent myIntent = new Intent(context, AccountOverview.class);
		// A pending reload is consumed here: the overview starts in a new, cleared task, and the
		// flag is reset so the next call does not clear the task again.
		if (MyBrivevikApplication.getInstance().isReloadAccountOverview()) {
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			MyBrivevikApplication.getInstance().setReloadAccountOverview(false);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Once the session timeout has set "showsplash", the "background" extra is never added.
		if (prefs.getBoolean("showsplash", false) == true) {
			isActivityFound = true;
		}

		if (!isActivityFound) {
			myIntent.putExtra("background", true);
		}

		context.startActivity(myIntent);
	}

	public void setMainContext(Context pContext) {
		// Always replaces the stored context. The wake lock and timer are created only when no
		// lock is held, so repeated calls during a session do not restart the countdown.
		mainView = pContext;

		if (mWakeLock == null || !mWakeLock.isHeld()) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyBrivevik");

			// A partial wake lock keeps the CPU running so the countdown can finish while the
			// screen is off.
			mWakeLock.acquire();

			// Session timeout: after 15 minutes the user is logged out and sent home
			timer = new CountDownTimer(900000, 10000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor etor = prefs.edit();
					// Sets the "showsplash" flag that goHome later reads to skip the "background"
					// extra.
					etor.putBoolean("showsplash", true);
					etor.commit();
					// The lock is released inside destroyTimer before the reference is dropped;
					// nulling it lets the next setMainContext create a new lock and timer.
					destroyTimer();
					mWakeLock = null;
					try {
						if (isLoggedIn) {
							// Logs out in memory and flags a reload, so goHome opens the overview
							// in a cleared task.
							setLoggedIn(false);
							setReloadAccountOverview(true);
							goHome(mainView);
						}
					} catch (Exception e) {
						// Any exception while returning home ends the process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};
			startTimer();
		}
	}

	public Context getMainContext() {
		return mainView;
	}

	public void startTimer() {
		// CountDownTimer.start() counts from the full duration again, so this also resets a
		// running session.
		if (timer != null) {
			MyBrivevikApplication.timer.start();
		}
	}

	public void stopTimer() {
		if (timer != null) {
			// Pauses the timeout without releasing the wake lock; only destroyTimer does both.
			timer.cancel();
		}
	}

	public void destroyTimer() {

		if (timer != null) {
			timer.cancel();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public void restartApp() {
		try {
			// Needs setMainContext to have run; any failure, such as a missing context, is ignored
			// silently.
			Intent i = new Intent(mainView, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The "restart" extra lets MainActivity tell this launch apart from startApp.
			i.putExtra("restart", true);
			mainView.startActivity(i);
		} catch (Exception e) {
		}
	}

	public void startApp() {
		try {
			Intent i = new Intent(mainView, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NO_HISTORY keeps this launch of MainActivity off the back stack once the user leaves
			// it.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mainView.startActivity(i);
		} catch (Exception e) {
		}
	}

	public TransferServicesOutDTO getBundleTransferServicesOutDTO() {
		TransferServicesOutDTO pTransferServicesOutDTO = null;
		try {
			// The plural "_allowed_bundles" key, which matches setBundleTransferServicesOutDTO.
			pTransferServicesOutDTO = (TransferServicesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_allowed_bundles");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTransferServicesOutDTO;
	}

	public TransferServicesOutDTO getAirtimeTransferServicesOutDTO() {
		TransferServicesOutDTO pTransferServicesOutDTO = null;
		try {
			pTransferServicesOutDTO = (TransferServicesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_allowed_airtime");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pTransferServicesOutDTO;
	}

	public void setBundleTransferServicesOutDTO(TransferServicesOutDTO pTransferServicesOutDTO) {

		// Null deletes the bundle-transfer entry; any other value replaces it.
		if (pTransferServicesOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_allowed_bundles");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_allowed_bundles", pTransferServicesOutDTO);
			} catch (IOException e) {
			}
		}

	}

	public void setAirtimeTransferServicesOutDTO(TransferServicesOutDTO pTransferServicesOutDTO) {

		// Null deletes the airtime-transfer entry; any other value replaces it.
		if (pTransferServicesOutDTO == null) {

			try {
				InternalStorage.clearObject(this, getMsisdn() + "_allowed_airtime");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_allowed_airtime", pTransferServicesOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public void setVasServicesListOutDTO(VasServicesListOutDTO pVasServicesListOutDTO) {

		// Null deletes the VAS list; group entries stored under their own keys stay.
		if (pVasServicesListOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_vas_services_list");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_vas_services_list", pVasServicesListOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public BundleOptionsOutDTO getManageBundleOptionsOutDTO() {
		BundleOptionsOutDTO pBundleOptionsOutDTO = null;
		try {
			pBundleOptionsOutDTO = (BundleOptionsOutDTO) InternalStorage.readObject(this, getMsisdn() + "_bundle_manage");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pBundleOptionsOutDTO;
	}

	public void setManageBundleOptionsOutDTO(BundleOptionsOutDTO pBundleOptionsOutDTO) {
		// Null deletes the manage-bundle options; any other value replaces them.
		if (pBundleOptionsOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_bundle_manage");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}

		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_bundle_manage", pBundleOptionsOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public BundlesOutDTO getActiveBundlesOutDTO(String pTypeKey) {
		BundlesOutDTO pBundlesOutDTO = null;
		try {
			// Active bundles are cached per bundle type. For example, type "T" reads
			// "<number>_T_bundle_active".
			pBundlesOutDTO = (BundlesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pTypeKey + "_bundle_active");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pBundlesOutDTO;
	}

	public void setActiveBundlesOutDTO(String pTypeKey, BundlesOutDTO pBundlesOutDTO) {
		// Null deletes only this type's active-bundle entry.
		if (pBundlesOutDTO == null) {
			try {
				InternalStorage.clearObject(this, getMsisdn() + "_" + pTypeKey + "_bundle_active");
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}

		} else {
			try {
				InternalStorage.writeObject(this, getMsisdn() + "_" + pTypeKey + "_bundle_active", pBundlesOutDTO);
			} catch (IOException e) {
			}
		}
	}

	public BundlesOutDTO getAvailableBundlesOutDTO(String pTypeKey) {
		BundlesOutDTO pBundlesOutDTO = null;
		try {
			// Available bundles use the "_bundle_available" suffix per type; only a reader exists
			// for them here.
			pBundlesOutDTO = (BundlesOutDTO) InternalStorage.readObject(this, getMsisdn() + "_" + pTypeKey + "_bundle_available");
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return pBundlesOutDTO;
	}

	public boolean isCloseApp() {
		return mCloseApp;
	}

	public void setCloseApp(boolean pCloseApp) {
		this.mCloseApp = pCloseApp;
	}

	public String getGcmId() {
		// Returns the sender id from the gcm_sender_id resource string.
		return getResources().getString(R.string.gcm_sender_id);
	}

	public boolean isReloadAccountOverview() {
		return mReloadAccountOverview;
	}

	public void setReloadAccountOverview(boolean pReloadAccountOverview) {
		this.mReloadAccountOverview = pReloadAccountOverview;
	}

	public String getVersionNumber() {
		// Returns the installed package's versionName, or the fixed fallback if the package lookup
		// fails.
		String versionName = "7.2";
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
		
	}

}

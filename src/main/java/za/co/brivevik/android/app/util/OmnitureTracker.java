/*
 * Builds analytics hits with the Omniture AppMeasurement library and sends them with track().
 * Before a screen is tracked, its name goes to updatePageNavigation, which shifts a three-deep
 * page history held in static fields. Each track or send method then gets a new AppMeasurement
 * from populateOmnitureVariables, which fills it from that history and from MyBrivevikApplication
 * (login state, MSISDN, device serial, subscriber profile, version). The method then sets its own
 * events list and extra values before sending. The widget install path builds its object from
 * explicit arguments through populateOmnitureVariablesWidget, with no page history.
 */
package za.co.brivevik.android.app.util;

import android.content.Context;
import android.os.Build;

import com.omniture.AppMeasurement;

import za.co.brivevik.android.app.MyBrivevikApplication;

/**
 * All members are static, so the page history and cached device name are shared by every caller in
 * the process. Of the string constants, this class itself uses only the two page types:
 * TRANSACTION in the login, logout, terminate, purchase and transfer calls, and QUERY in the
 * widget path.
 */
public class OmnitureTracker {

	//Page Names
	public static final String OMNITURE_PAGE_NAME_LOGIN = "Login";
	public static final String OMNITURE_PAGE_NAME_LOGIN_OTP = "Login OTP";
	public static final String OMNITURE_PAGE_NAME_REGISTER = "Register";
	public static final String OMNITURE_PAGE_NAME_FORGOT_PASSWORD = "Forgot password";
	public static final String OMNITURE_PAGE_NAME_MENU = "Menu";
	public static final String OMNITURE_PAGE_NAME_ACCOUNT_OVERVIEW = "Account overview";
	public static final String OMNITURE_PAGE_NAME_PAYMENT_SUMMARY = "Payment summary";
	public static final String OMNITURE_PAGE_NAME_BUY_BUNDLES_PAYMENT_SUMMARY = "Buy bundles:Payment summary";
	public static final String OMNITURE_PAGE_NAME_VIEW_PUK = "View puk";
	public static final String OMNITURE_PAGE_NAME_VIEW_AIRTIME_BALANCE = "View airtime balance";
	public static final String OMNITURE_PAGE_NAME_VIEW_FREE_MINUTES_BALANCES = "View free minutes balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_DATA_BALANCES = "View data balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_MMS_BALANCES = "View MMS balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_SMS_BALANCES = "View SMS balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_PROMOTIONAL_BALANCES = "View promo bundle balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_WIFI_BALANCES = "View Wi-Fi balances";
	public static final String OMNITURE_PAGE_NAME_VIEW_SERVICES_BALANCES = "View services bundle balances";
	public static final String OMNITURE_PAGE_NAME_SETTINGS = "Settings";
	public static final String OMNITURE_PAGE_NAME_RECHARGE = "Recharge";
	public static final String OMNITURE_PAGE_NAME_BUY_BUNDLES = "Buy bundles";
	public static final String OMNITURE_PAGE_NAME_MANAGE_BUNDLES = "Manage bundles";
	public static final String OMNITURE_PAGE_NAME_MY_SERVICES = "My services";
	public static final String OMNITURE_PAGE_NAME_TRANSFER_AIRTIME = "Transfer airtime";
	public static final String OMNITURE_PAGE_NAME_TRANSFER_DATA = "Transfer data bundles";
	public static final String OMNITURE_PAGE_NAME_SEND_FREE_SMS = "Send free SMSs";
	public static final String OMNITURE_PAGE_NAME_FREE_CHANGE = "Free Change";
	public static final String OMNITURE_PAGE_NAME_ACCOUNT_SUMMARY = "Account summary";
	public static final String OMNITURE_PAGE_NAME_ACCOUNT_BALANCES = "Account balances";
	public static final String OMNITURE_PAGE_NAME_PROMO_MENU = "Promo:View promo menu";
	public static final String OMNITURE_PAGE_NAME_PROMO_SMS = "Promo:Promo sms";
	public static final String OMNITURE_PAGE_NAME_PROMO_DETAILS = "Promo:View promo details";
	public static final String OMNITURE_PAGE_NAME_EXTRA_AIRTIME_BANNER = "Extraairtimebanner";
	public static final String OMNITURE_PAGE_NAME_MY_SAVED_CARDS = "My saved cards";
	public static final String OMNITURE_PAGE_NAME_TOP_TEN_CELLPHONE = "Top 10 dialled numbers:Cellphone numbers";
	public static final String OMNITURE_PAGE_NAME_TOP_TEN_LANDLINE = "Top 10 dialled numbers:Landline numbers";
	public static final String OMNITURE_PAGE_NAME_FAQ = "Help";
	public static final String OMNITURE_PAGE_NAME_VODAFONE_APPS = "Vodafone Apps";
	public static final String OMNITURE_PAGE_NAME_CONTACT_US = "Contact us";
	public static final String OMNITURE_PAGE_NAME_VOUCHER_CLOUD = "Voucher cloud";
	public static final String OMNITURE_PAGE_NAME_TERMS_AND_CONDITIONS = "Terms and conditions";
	public static final String OMNITURE_PAGE_NAME_BRIVEVIK_OUTLETS = "Brivevik outlets";
	public static final String OMNITURE_PAGE_NAME_BRIVEVIK_OUTLETS_PROVINCES = "Brivevik outlets:Provinces";
	public static final String OMNITURE_PAGE_NAME_BRIVEVIK_OUTLETS_TOWNS = "Brivevik outlets:Towns";
	public static final String OMNITURE_PAGE_NAME_BRIVEVIK_OUTLETS_SEARCH_RESULTS = "Brivevik outlets:Search result";
	public static final String OMNITURE_PAGE_NAME_BRIVEVIK_OUTLETS_OUTLET_DETAIL = "Brivevik outlets:Outlet detail";
	public static final String OMNITURE_PAGE_NAME_MY_LINKED_NUMBERS = "My linked numbers";
	public static final String OMNITURE_PAGE_NAME_PURCHASE_HISTORY = "Purchase history";

	public static final String OMNITURE_PAGE_NAME_NOTIFICATIONS = "Notifications";

	public static final String OMNITURE_PAGE_NAME_MANAGE_VOICE_LOGIN = "Manage voice login";
	public static final String OMNITURE_PAGE_NAME_NXTLVL_REGISTER = "NxtLvl Register";
	public static final String OMNITURE_PAGE_NAME_EXCHANGE_TALKING_POINTS = "Exchange talking points";
	public static final String OMNITURE_PAGE_NAME_UPDATE_EBILLING = "Account overview:Update eBilling";

	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS = "Subscriber Collections";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_OPTIONS = "Subscriber Collections:Options";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_UNLOCK = "Subscriber Collections:Unlock my line";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_RESUBMIT = "Subscriber Collections:Resubmit debit order";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_PROMISE = "Subscriber Collections:Promise to pay";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_CALLBACK = "Subscriber Collections:Callback";
	public static final String OMNITURE_PAGE_NAME_SUBSCRIBER_COLLECTIONS_DECLARE = "Subscriber Collections:Declare payment notifications";


	//App Names
	public static final String OMNITURE_APPLICATION_LOGIN = "Login (transaction)";
	/**
	 * Application names reach the hit as eVar18, but only when a non-null application name is
	 * passed to populateOmnitureVariables.
	 */
	public static final String OMNITURE_APPLICATION_LOGIN_OTP = "Login OTP (transaction)";
	public static final String OMNITURE_APPLICATION_REGISTER = "Register (transaction)";
	public static final String OMNITURE_APPLICATION_FORGOT_PASSWORD = "Forgot password (transaction)";
	public static final String OMNITURE_APPLICATION_MENU = "Menu (query)";
	public static final String OMNITURE_APPLICATION_ACCOUNT_OVERVIEW = "Account overview (query)";
	public static final String OMNITURE_APPLICATION_PAYMENT_SUMMARY = "Payment summary (transaction)";
	public static final String OMNITURE_APPLICATION_PIN_PUK = "view puk(query)";
	public static final String OMNITURE_APPLICATION_VIEW_AIRTIME_BALANCES = "View airtime balance (query)";
	public static final String OMNITURE_APPLICATION_VIEW_MINUTES_BALANCES = "View free minutes balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_DATA_BALANCES = "View data balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_MMS_BALANCES = "View MMS balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_SMS_BALANCES = "View SMS balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_PROMO_BALANCES = "View promo bundle balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_WIFI_BALANCES = "View Wi-Fi balances (query)";
	public static final String OMNITURE_APPLICATION_VIEW_SERVICES_BALANCES = "View services bundle balances (query)";
	public static final String OMNITURE_APPLICATION_SETTINGS = "Settings (transaction)";
	public static final String OMNITURE_APPLICATION_RECHARGE = "Recharge (transaction)";
	public static final String OMNITURE_APPLICATION_BUY_BUNDLES = "Buy bundles (transaction)";
	public static final String OMNITURE_APPLICATION_MANAGE_BUNDLES = "Manage bundles (transaction)";
	public static final String OMNITURE_APPLICATION_MY_SERVICES = "My services (transaction)";
	public static final String OMNITURE_APPLICATION_TRANSFER_AIRTIME = "Transfer airtime (transaction)";
	public static final String OMNITURE_APPLICATION_TRANSFER_BUNDLES = "Transfer data bundles (transaction)";
	public static final String OMNITURE_APPLICATION_SEND_FREE_SMS = "Send free SMSs (transaction)";
	public static final String OMNITURE_APPLICATION_FREE_CHANGE = "Free Change (transaction)";
	public static final String OMNITURE_APPLICATION_PROMOTIONS = "Promo:View promo menu (query)";
	public static final String OMNITURE_APPLICATION_PROMOTION_DETAILS = "Promo:View promo details (query)";
	public static final String OMNITURE_APPLICATION_ACCOUNT_BALANCES = "Account balances (query)";
	public static final String OMNITURE_APPLICATION_MY_SAVED_CARDS = "My saved cards (query)";
	public static final String OMNITURE_APPLICATION_TOP_TEN_CELLPHONE = "Top 10 Cellphone numbers (query)";
	public static final String OMNITURE_APPLICATION_TOP_TEN_LANDLINE = "Top 10 Landline numbers (query)";
	public static final String OMNITURE_APPLICATION_FAQ = "Help (query)";
	public static final String OMNITURE_APPLICATION_VODAFONE_APPS = "Vodafone Apps (query)";
	public static final String OMNITURE_APPLICATION_CONTACT_US = "Contact us (query)";
	public static final String OMNITURE_APPLICATION_VOUCHER_CLOUD = "Voucher cloud (query)";
	public static final String OMNITURE_APPLICATION_TERMS_AND_CONDITIONS = "Terms and conditions (query)";
	public static final String OMNITURE_APPLICATION_ACCOUNT_SUMMARY = "Account summary(query)";
	public static final String OMNITURE_APPLICATION_STORE_LOCATOR = "Brivevik outlets (query)";
	public static final String OMNITURE_APPLICATION_MY_LINKED_NUMBERS = "My linked numbers (transaction)";
	public static final String OMNITURE_APPLICATION_SAVED_CC = "Saved credit cards (query)";
	public static final String OMNITURE_APPLICATION_PURCHASE_HISTORY = "Purchase history (query)";


	public static final String OMNITURE_APPLICATION_NOTIFICATIONS = "notification(transaction)";

	public static final String OMNITURE_APPLICATION_COLLECTIONS = "collections(transaction)";
	public static final String OMNITURE_APPLICATION_NXTLVL_REGISTER = "NxtLvl Register (transaction)";
	public static final String OMNITURE_APPLICATION_LOGIN_VOICE = "Login Voice (transaction)";
	public static final String OMNITURE_APPLICATION_REGISTER_VOICE = "Register Voice Login (transaction)";
	public static final String OMNITURE_APPLICATION_EXCHANGE_TALKING_POINTS = "Exchange talking points (transaction)";
	public static final String OMNITURE_APPLICATION_UPDATE_EBILLING = "Update eBilling (transaction)";
	public static final String OMNITURE_APPLICATION_COLLECTIONS_UNLOCK = "Unlock my line (transaction)";
	public static final String OMNITURE_APPLICATION_COLLECTIONS_RESUBMIT = "Resubmit debit order (transaction)";
	public static final String OMNITURE_APPLICATION_COLLECTIONS_PROMISE = "Promise to pay (transaction)";
	public static final String OMNITURE_APPLICATION_COLLECTIONS_CALLBACK = "Callback (transaction)";
	public static final String OMNITURE_APPLICATION_COLLECTIONS_DECLARE = "Declare payment notifications (transaction)";


	//Form Names
	public static final String OMNITURE_FORM_NAME_LOGIN = "Login Form";
	/**
	 * Form names are written to eVar20 when non-null. A non-null form name also adds event29,
	 * event14 or event10 in the page tracking methods.
	 */
	public static final String OMNITURE_FORM_NAME_LOGIN_OTP = "Login OTP Form";
	public static final String OMNITURE_FORM_NAME_LOGIN_VOICE = "Login Voice Form";
	public static final String OMNITURE_FORM_NAME_REGISTER_VOICE = "Register Voice Login Form";
	public static final String OMNITURE_FORM_NAME_RECHARGE = "Recharge Form";
	public static final String OMNITURE_FORM_NAME_MANAGE_BUNDLES = "Manage bundles Form";
	public static final String OMNITURE_FORM_NAME_BUY_BUNDLES = "Buy Bundles Form";
	public static final String OMNITURE_FORM_NAME_MY_SERVICES = "My services Form";
	public static final String OMNITURE_FORM_NAME_TRANSFER_AIRTIME = "Transfer airtime Form";
	public static final String OMNITURE_FORM_NAME_FREE_CHANGE = "Free Change Form";
	public static final String OMNITURE_FORM_NAME_PROMO_SMS = "Send Promo SMS Form";
	public static final String OMNITURE_FORM_NAME_TRANSFER_BUNDLES = "Transfer data bundles Form";
	public static final String OMNITURE_FORM_NAME_SEND_FREE_SMS = "Send free SMSs Form";
	public static final String OMNITURE_FORM_NAME_SETTINGS = "Settings Form";
	public static final String OMNITURE_FORM_NAME_FAQ = "Help Form";
	public static final String OMNITURE_FORM_NAME_MY_LINKED_NUMBERS = "My linked numbers Form";
	public static final String OMNITURE_FORM_NAME_SAVED_CC = "Saved credit cards Form";
	public static final String OMNITURE_FORM_NAME_BRIVEVIK_OUTLETS = "Brivevik outlets Form";

	public static final String OMNITURE_FORM_NAME_NOTIFICATIONS = "Notifications Form";

	public static final String OMNITURE_FORM_NAME_NXTLVL_REGISTER = "NxtLvl Register Form";
	public static final String OMNITURE_FORM_NAME_ACTIVATE_VAS = "Activate VAS Form";
	public static final String OMNITURE_FORM_NAME_DEACTIVATE_VAS = "Terminate VAS Form";
	public static final String OMNITURE_FORM_NAME_CALL_BACK = "Call Back Form";
	public static final String OMNITURE_FORM_NAME_EXCHANGE_TALKING_POINTS = "Exchange talking points Form";
	public static final String OMNITURE_FORM_NAME_UPDATE_EBILLING_DETAILS = "Update eBilling Form";

	public static final String OMNITURE_FORM_NAME_COLLECTIONS_UNLOCK = "Unlock my line Form";
	public static final String OMNITURE_FORM_NAME_COLLECTIONS_RESUBMIT = "Resubmit debit order Form";
	public static final String OMNITURE_FORM_NAME_COLLECTIONS_PROMISE = "Promise to pay Form";
	public static final String OMNITURE_FORM_NAME_COLLECTIONS_CALLBACK = "Callback Form";
	public static final String OMNITURE_FORM_NAME_COLLECTIONS_DECLARE = "Declare payment notifications Form";

	//Page Types
	public static final String OMNITURE_PAGE_TYPE_QUERY = "Query";
	/**
	 * A page type is sent as eVar19 only alongside a non-null application name. Without one,
	 * populateOmnitureVariables ignores the page type.
	 */
	public static final String OMNITURE_PAGE_TYPE_TRANSACTION = "Transaction";
	
	/**
	 * Name of the current page, set by updatePageNavigation. It feeds pageName, hier1 and prop5 of
	 * every hit that populateOmnitureVariables builds.
	 */
	private static String mPageName;
	/**
	 * Previous page name, sent as prop22. It stays null after the first page load.
	 */
	private static String m2ndLastPage;
	/**
	 * Page before the previous one, sent as prop21. On the first two loads it is filled from a
	 * newer page so that it is not sent empty.
	 */
	private static String m3rdLastPage;

	/*
	 * This method should be called before every page load. The nth - 3 page name is also tracked.  
	 */
	public static void updatePageNavigation(String pPageName){
		// The shift must run before the null checks, because the checks inspect the values that
		// have just moved down. Trace with pages A, B, C. After A, history is (A, null, A), giving
		// current, 2nd last and 3rd last. After B, it is (B, A, A). After C, it is (C, B, A), and
		// from then on names move down one slot per call.
		m3rdLastPage = m2ndLastPage;
		m2ndLastPage = mPageName;
		mPageName = pPageName;

		//need to set these variables in order to have them sent together in every call
		if(m3rdLastPage == null && m2ndLastPage == null){
			//First page load
			m3rdLastPage = pPageName;
		}else if(m3rdLastPage == null){
			//Second page load
			m3rdLastPage = m2ndLastPage;
		}else if(m2ndLastPage == null){
			// This branch runs only when the page before this one was registered as null. The new
			// name then fills the 2nd-last slot so that prop22 is not sent empty.
			m2ndLastPage = pPageName;
		}
	}

	//Events3: Page Load Successful
	//Events8: Page Load
	//Events7: Page View
	public static void trackPageFullyCompleted(Context pContext, String pPageType, String pFormName, String mApplicationName){
		// The hit carries whatever page history exists at this moment. If updatePageNavigation has
		// not been called for the new screen, the previous screen's name is sent.
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType, pFormName, mApplicationName);

		if(pFormName != null){
			// With a form, event29 is added to event3, event7 and event8. Without one, only those
			// three events are sent.
			s.events="event3,event7,event8,event29";		
		}else{
			s.events ="event3,event7,event8";
		}
		
		// Each call sends exactly one hit, and the AppMeasurement object is not reused.
		s.track();
	}
	
	//Events3: Page Load Successful
	public static void trackPageFullyCompletedNoApplication(Context pContext, String pPageType, String pFormName, String mApplicationName){
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType, pFormName, mApplicationName);

		// Only event3 is set. This differs from trackPageFullyCompleted, which also sends event7
		// and event8.
		s.events="event3";		
		
		s.track();
	}

	public static void trackWidgetInstall(Context pContext, String pMsisdn, String pPageName, String pSubscriberType){
		// The page name, MSISDN and subscriber type come from the arguments, not from the static
		// page history or the stored application state.
		AppMeasurement s = populateOmnitureVariablesWidget(pContext, pMsisdn, pPageName, pSubscriberType);
		// Sends the same event list as a form-less trackPageFullyCompleted.
		s.events ="event3,event7,event8";		
		s.track();
	}

	//Events7: Page View
	//Events14: Page Load Started
	public static void trackPageAndPageStart(Context pContext, String pPageType, String pFormName, String mApplicationName){
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType, pFormName, mApplicationName);

		// event3 and event7 are always sent. event14 is added only when a form name is given.
		if(pFormName == null){
			s.events="event3,event7";		
		}else{
			s.events ="event3,event7,event14";
		}

		s.track();

	}

	//Events8: Page Load
	//If a form is sent with the page then event10 is sent as well
	public static void trackPageEnd(Context pContext, String pPageType, String pFormName, String mApplicationName){
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType, pFormName, mApplicationName);

		// event8 is sent alone for a plain page. With a form, it becomes event8 plus event10.
		if(pFormName == null){		
			s.events ="event8";
		}else{
			s.events = "event8,event10";
		}

		s.track();

	}

	private static AppMeasurement populateOmnitureVariables(Context pContext, String pPageType, String pFormName, String mApplicationName){
		// A new AppMeasurement is created on every call, so values set by one tracking method
		// never carry over into the next hit.
		AppMeasurement s = new AppMeasurement(pContext);
		// Selects the report suite by environment, so development builds report to a separate
		// account.
		if(MyBrivevikApplication.getInstance().isProd(pContext)){
			s.account = "YOUR_PROD_REPORT_SUITE_ID";
		}else{
			s.account = "YOUR_DEV_REPORT_SUITE_ID";
		}
		s.visitorNamespace = "brivevik";
		s.charSet="UTF-8";
		s.currencyCode="ZAR";
		s.cookieDomainPeriods = 3;
		// Uses the static history, not an argument. The page name therefore depends on the last
		// updatePageNavigation call.
		s.pageName = mPageName;
		// D= values are dynamic variables resolved by the collection server. Here eVar52 copies
		// pageName, so the name is not sent twice.
		s.eVar52 = "D=pageName";

		// eVar18 and eVar19 are set together or not at all. A null application name drops the page
		// type too.
		if(mApplicationName != null){
			s.eVar18 = mApplicationName;
			s.eVar19 = pPageType;
		}
		s.channel="self service";
		// prop21 holds the 3rd-last page and prop22 the 2nd-last page. Both can repeat an earlier
		// name during the first loads.
		s.prop21 = m3rdLastPage;
		s.prop22 = m2ndLastPage;
		s.hier1=mPageName;
		s.prop5="Self Service:" + mPageName;
		s.prop6="ZA";
		// D=cN copies propN on the server. eVar5 copies prop6 (country) and eVar8 copies prop9
		// (subscriber profile), which is set further down.
		s.eVar5="D=c6";
		s.eVar8="D=c9";
		// getDeviceName caches its result, so only the first hit reads the Build fields.
		s.prop19 = getDeviceName();
		s.eVar62="D=c19";
		//Check if this phone is a BlackBerry
		if(MyBrivevikApplication.getInstance().isBlackBerry()){
			s.eVar32 = "BlackBerry";
			s.prop29 = "BlackBerry";
		}else{
			s.prop28 = "Android";
			s.eVar32 = "Android";
		}
		// Copies prop28, which is set only in the Android branch above.
		s.eVar23="D=c28";
		// Asks the server to take the request's User-Agent header for prop75.
		s.prop75="D=User-Agent";
		// pageURL is set to an empty string rather than left unset.
		s.pageURL = "";
		// eVar69 below copies this value as "D=c25", so the "My Brivevik App <version>" format
		// shows up in both.
		s.prop25 = "My Brivevik App " + MyBrivevikApplication.getInstance().getVersionNumber();

		//check if the user has logged in yet or not
		if(MyBrivevikApplication.getInstance().isLoggedIn()){
			// Login state is read at send time. Login and logout calls later overwrite prop7 to
			// match the event they report.
			s.prop7="logged in";
		}else{
			s.prop7="logged out";
		}
		// eVar69 mirrors prop25, the "My Brivevik App <version>" string.
		s.eVar69 = "D=c25";
		s.prop8="consumer";

		//form
		if(pFormName != null){
			s.eVar20 = pFormName;
		}

		// The stored MSISDN fills both eVar15 and prop46. Login calls replace both with the number
		// passed in.
		s.eVar15=MyBrivevikApplication.getInstance().getStoredMsisdn();
		s.prop46=MyBrivevikApplication.getInstance().getStoredMsisdn();

		//set eVar16 and prop9
		try{
			// An exception from getDeviceSerial is swallowed, so eVar16 stays unset and the hit is
			// still sent.
			s.eVar16=MyBrivevikApplication.getInstance().getDeviceSerial();
		}catch(Exception e){
			//Failed to set the device serial so leave null
		}

		try{
			// Same pattern for the subscriber profile. If it fails, prop9 stays unset, and eVar8
			// then has nothing to copy.
			s.prop9 = MyBrivevikApplication.getInstance().getSubscriberProfile();
		}catch(Exception e){
			//Failed to set the subscriber profile so leave null
		}

		// All three server fields point at the same host for plain, secure and general tracking.
		s.trackingServer = "tracking.example";
		s.trackingServerSecure = "tracking.example";
		s.server = "tracking.example";

		// The caller still has to set events and call track(). This method only fills the shared
		// variables.
		return s;
	}

	/*
	 * Same variables as populateOmnitureVariables, but the page name, MSISDN and
	 * subscriber type are passed in and no page navigation history is sent.
	 */
	private static AppMeasurement populateOmnitureVariablesWidget(Context pContext, String pMsisdn, String pPageName, String pSubscriberType){
		AppMeasurement s = new AppMeasurement(pContext);
		if(MyBrivevikApplication.getInstance().isProd(pContext)){
			s.account = "YOUR_PROD_REPORT_SUITE_ID";
		}else{
			s.account = "YOUR_DEV_REPORT_SUITE_ID";
		}
		s.visitorNamespace = "brivevik";
		s.charSet="UTF-8";
		s.currencyCode="ZAR";
		s.cookieDomainPeriods = 3;
		// The page name comes from the argument. pageName, eVar18, hier1 and prop5 all use it.
		s.pageName = pPageName;
		s.eVar52 = "D=pageName";

		// eVar18 takes the page name here, where the other path uses the application name.
		s.eVar18 = pPageName;

		s.channel="self service";
		// The history props are cleared on purpose, so a widget hit never carries the app's page
		// history.
		s.prop21 = null;
		s.prop22 = null;
		s.hier1=pPageName;
		s.prop5="Self Service:" + pPageName;
		s.prop6="ZA";
		s.eVar5="D=c6";
		s.eVar8="D=c9";
		s.prop19 = getDeviceName();
		s.eVar62="D=c19";
		//Check if this phone is a BlackBerry
		if(MyBrivevikApplication.getInstance().isBlackBerry()){
			s.eVar32 = "BlackBerry";
			s.prop29 = "BlackBerry";
		}else{
			s.prop28 = "Android";
			s.eVar32 = "Android";
		}
		s.eVar23="D=c28";
		s.prop75="D=User-Agent";

		s.pageURL = "";

		// Produces the same prop25 format as populateOmnitureVariables.
		String versionName = MyBrivevikApplication.getInstance().getVersionNumber();
		s.prop25 = "My Brivevik App " + versionName;

		s.eVar69 = "D=c25";

		s.prop8="consumer";

		// The MSISDN argument is used instead of the stored one.
		s.eVar15=pMsisdn;
		s.prop46=pMsisdn;

		// Not wrapped in try, unlike populateOmnitureVariables, so an exception here propagates to
		// trackWidgetInstall's caller.
		s.eVar16=MyBrivevikApplication.getInstance().getDeviceSerial();
		// The subscriber type argument fills prop9, which eVar8 copies through D=c9.
		s.prop9 = pSubscriberType;

		// The page type is always QUERY for widget hits, and there is no form value.
		s.eVar19 = OmnitureTracker.OMNITURE_PAGE_TYPE_QUERY;

		s.trackingServer = "tracking.example";
		s.trackingServerSecure = "tracking.example";
		s.server = "tracking.example";

		return s;
	}

	/*
	 * Prop7:Logged in
	 * eVar25: password
	 * Events 6, 29, 8, 10
	 */
	public static void trackLogin(Context pContext, String pFormName, String mApplicationName, String msisdn){
		// The page type is fixed to TRANSACTION. The shared variables are filled first and then
		// overridden below.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		//update the MSISDN 
		s.eVar15 = msisdn;
		s.prop46 = msisdn;
		// event8 and event10 are sent whether or not a form name is given, unlike trackPageEnd,
		// which adds event10 only with a form.
		s.events="event6,event29,event8,event10";		
		// Forced to logged in because the hit reports the login itself, regardless of what
		// isLoggedIn returned when the variables were filled.
		s.prop7="logged in";
		//fields
		s.eVar25 = "password";

		s.track();
	}

	/*
	 * Prop7:Logged in
	 * eVar25: voice
	 * Events 6, 29, 8, 10
	 */
	public static void trackLoginWithVoice(Context pContext, String pFormName, String mApplicationName, String msisdn){
		// Builds the same hit as trackLogin, except that linkName is set and eVar25 records voice
		// as the login method.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		//update the MSISDN 
		s.eVar15 = msisdn;
		s.prop46 = msisdn;
		s.events="event6,event29,event8,event10";		
		s.prop7="logged in";
		// linkName is set on this hit. trackLogin leaves it unset.
		s.linkName="Voice";
		//fields
		s.eVar25 = "voice";

		s.track();
	}

	/*
	 * Prop7:Logged in
	 * eVar25: otp
	 * Events 6, 29, 8, 10
	 */
	public static void trackLoginWithOTP(Context pContext, String pFormName, String mApplicationName, String msisdn){
		// Builds the same hit as the voice login, but eVar25 records otp.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		//update the MSISDN 
		s.eVar15 = msisdn;
		s.prop46 = msisdn;
		s.events="event6,event29,event8,event10";		
		s.prop7="logged in";
		s.linkName="Voice";
		//fields
		s.eVar25 = "otp";

		s.track();
	}

	/*
	 * Prop 7: Logged out
	 * eVar16: UDID
	 * No events
	 */
	public static void sendOmnitureLogout(Context pContext, String pProduct, String pFormName, String mApplicationName){

		// No events are assigned before track(), so the hit carries only the shared variables and
		// the overrides below.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		// Reads the serial again outside any try. An exception here propagates, whereas the
		// earlier failure inside populateOmnitureVariables was swallowed.
		s.eVar16=MyBrivevikApplication.getInstance().getDeviceSerial();
		// Overrides the login state read during population, so the hit always reports logged out.
		s.prop7="logged out";
		s.track();
	}

	/*
	 * eVar9: termination
	 * Events: 16 Terminate
	 */
	public static void trackTerminate(Context pContext, String pProduct, String pFormName, String mApplicationName){
		// Uses the shared TRANSACTION setup, then adds the terminate event.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);		
		s.events="event16";	
		// The products string is passed to AppMeasurement unchanged.
		s.products = pProduct;
		s.eVar9 = "Termination";

		s.track();
	}

	/*
	 * Events: Purchase
	 * eVar4 and purchase ID: timestamp without its first 3 digits + MSISDN
	 * eVar9: revenue type
	 */
	public static void trackPurchase(Context pContext, String pProduct, String pRevenueType, String pFormName, String mApplicationName){
		// Uses the current time in milliseconds as the base of the purchase ID.
		String generatedId = String.valueOf(System.currentTimeMillis());
		// Drops the first three digits and appends the stored MSISDN. For example, 1234567890123
		// becomes "4567890123" followed by the MSISDN. A null MSISDN is appended as the text
		// "null". Two purchases in the same millisecond for the same MSISDN get the same ID.
		String firstGeneratedId = generatedId.substring(3, generatedId.length()) + MyBrivevikApplication.getInstance().getStoredMsisdn();

		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		s.events="purchase";
		s.products = pProduct;
		s.purchaseID = firstGeneratedId;
		// eVar4 repeats the purchase ID, so the ID is also available as a conversion variable.
		s.eVar4 = s.purchaseID;

		// The revenue type comes from the caller, whereas terminate, transfer and error hits set
		// fixed eVar9 values.
		s.eVar9 = pRevenueType;

		s.track();
	}

	/*
	 * Events: 17 Transfer
	 * EVar9: Once off
	 */
	public static void trackTransfer(Context pContext, String pProduct, String pFormName, String mApplicationName){
		// Same shape as trackTerminate, but sends event17 and a fixed once-off revenue type.
		AppMeasurement s = populateOmnitureVariables(pContext, OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, pFormName, mApplicationName);
		s.events="event17";	
		s.products = pProduct;

		// This spelling, "Once-Off", is also used by sendOmnitureError.
		s.eVar9 = "Once-Off";

		s.track();
	}

	/*
	 * Events: 11 Error
	 * eVar9: Once-Off
	 * Prop16: error
	 */
	public static void sendOmnitureError(Context pContext, String pPageType, String pErrorCode, String pErrorMessage, String pFormName, String mApplicationName){

		// Unlike the other transaction calls, the page type comes from the caller.
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType, pFormName, mApplicationName);
		s.events="event11";	
		//prop16
		if(pErrorCode != null){
			// Produces "code:message", for example "E42:Timeout". A null message appears as the
			// text "null" after the colon.
			s.prop16 = pErrorCode + ":" + pErrorMessage;
		}else{
			// Without a code, prop16 is just the message, which may itself be null.
			s.prop16 = pErrorMessage;
		}
		//field
		s.eVar9 = "Once-Off";
		s.track();
	}

	/**
	 * Cache for getDeviceName, filled on the first call and kept for the life of the process.
	 */
	private static String mModelName;
	/** Returns the consumer friendly device name */
	public static String getDeviceName() {
		// Returns the cached name, so later calls skip the Build lookups.
		if(mModelName != null){
			return mModelName;
		}
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive. With manufacturer "acme" and model "acme X1", the result is
		// "Acme X1". With manufacturer "acme" and model "Phone 5", it is "Acme Phone 5".
		if (model.startsWith(manufacturer)) {
			mModelName = capitalize(model);
		}else{
			// Only the manufacturer is capitalized here. The model is kept as given.
			mModelName =  capitalize(manufacturer) + " " + model;
		}
		return mModelName;
	}
	/**
	 * Uppercases only the first character and leaves the rest unchanged.
	 */
	private static String capitalize(String s) {
		// Null and empty input both give an empty string instead of throwing.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		// Returns the same string when the first character is already uppercase, so no new string
		// is built.
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			// For example, "acme" becomes "Acme".
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 

}

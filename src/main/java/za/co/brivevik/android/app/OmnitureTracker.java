/*
 * Builds and sends AppMeasurement tracking calls for page views, login, logout, purchases,
 * transfers, terminations and errors. Page history lives in static fields that
 * updatePageNavigation shifts on each page change. populateOmnitureVariables copies that history,
 * device details and the current user's msisdn into a new AppMeasurement on every call. Each
 * public send method then adds its own events and variables before calling track().
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.os.Build;

import com.omniture.AppMeasurement;

@SuppressWarnings("unused")
public class OmnitureTracker {

	/**
	 * Page-type values; populateOmnitureVariables stores the one passed in as eVar19.
	 */
	public static final String OMNITURE_PAGE_TYPE_QUERY = "Query";
	public static final String OMNITURE_PAGE_TYPE_TRANSACTION = "Transaction";
	
	/**
	 * The last three page names, newest first; only updatePageNavigation writes them.
	 */
	private static String mPageName = null;
	private static String m2ndLastPage = null;
	private static String m3rdLastPage = null;
	
	/**
	 * Cached result of getDeviceName, filled on first use.
	 */
	private static String mModelName = null;
	private static String vProd = "www.carrier.example";

	
	/**
	 * Shifts the history by one and fills empty slots by repeating a known page. Starting empty,
	 * "A" gives current A, 2nd last null, 3rd last A. Then "B" gives B, A, A, and then "C" gives
	 * C, B, A.
	 */
	public static void updatePageNavigation(String pPageName) {
		m3rdLastPage = m2ndLastPage;
		m2ndLastPage = mPageName;
		mPageName = pPageName;
		if (m3rdLastPage == null && m2ndLastPage == null) {
			m3rdLastPage = pPageName;
		} else if (m3rdLastPage == null) {
			m3rdLastPage = m2ndLastPage;
		} else if (m2ndLastPage == null) {
			m2ndLastPage = pPageName;
		}
	}
	
	/**
	 * Sends three separate tracking calls from one populated object, with event3, event7 and
	 * event8 in that order.
	 */
	public static void sendOmniture(Context pContext, String pPageType) {
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType);
		s.events = "event3";
		s.track();
		s.events = "event7";
		s.track();
		
		s.events = "event8";
		s.track();	
	}
	
	private static AppMeasurement populateOmnitureVariables(Context pContext, String pPageType) {
		
		// A new object per call, so variables set by one send method never carry into the next.
		AppMeasurement s = new AppMeasurement(pContext);
		pContext.getResources().getString(R.string.url_base);
		
		//*** Report Suite ID *** //
    	s.account = "YOUR_REPORT_SUITE_ID";

		s.visitorNamespace = "YOUR_VISITOR_NAMESPACE";
		s.charSet = "UTF-8";
		s.currencyCode = "ZAR";
		//**** Number of periods in the cookie domain ****//
		s.cookieDomainPeriods = 3;

		// Page variables come from the static history, so updatePageNavigation must run before a
		// send for the new page to be reported.
		s.pageName = mPageName;
		s.eVar52 = "D=pageName"; /***** Page Name Data Sourcing *****/
		s.eVar18 = mPageName;
		s.channel = "self service";  /***** Site Section ****/
		s.prop21 = m3rdLastPage; /**** Third last page ****/
		s.prop22 = m2ndLastPage; /**** Second last page ****/
		s.hier1 = mPageName;  /**** Path/ Hierarchy *****/
		s.prop5 = "Self Service:" + mPageName;
		s.prop6 = "ZA"; /**** Country ****/
		s.eVar5 = "D=c6";
		s.eVar8 = "D=c9";
		s.prop19 = getDeviceName(); /**** Device Description/Model  ****/
		s.eVar62 = "D=c19";
		s.prop28 = "Android";  /**** Device OS ****/
		s.eVar23 = "D=c28";
		s.prop75 = "D=User-Agent";  /**** HTTP header 'User-Agent' ****/
		s.pageURL = "";

		s.eVar32 = "Android";  /**** Platform ****/
		s.prop29 = "Android";  /**** Platform/Browser Type ****/

		s.prop25 = "My Carrier App 2.0.0"; /** App Version **/
		s.eVar69 = "D=c25"; /** Data Sourcing **/

		s.prop8 = "consumer";
		// The msisdn and subscriber type are set only when a user is present; otherwise those
		// variables stay unset.
		if(BrivevikApplication.getInstance().getVspUser() != null){
			s.eVar15 = BrivevikApplication.getInstance().getVspUser().getMsisdn();
			s.prop46 = BrivevikApplication.getInstance().getVspUser().getMsisdn();
		}
		
		// eVar16 starts as the device's ANDROID_ID; sendOmnitureLogin replaces it with the msisdn.
		s.eVar16 = android.provider.Settings.Secure.getString(pContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
		if(BrivevikApplication.getInstance().getVspUser() != null)
			s.prop9 = BrivevikApplication.getInstance().getVspUser().getSubscriberType();

		//***** SET PAGE TYPE ********//
		if (pPageType != null) {
			// A null page type leaves eVar19 unset.
			s.eVar19 = pPageType;
		}

        s.trackingServer = "tracking.carrier.example";
        s.trackingServerSecure = "tracking.carrier.example";
        s.server = "tracking.carrier.example";
        
		return s;
	}
	
	/**
	 * Requires getVspUser() to return a user, since its msisdn is read directly; the msisdn also
	 * replaces the ANDROID_ID in eVar16.
	 */
	public static void sendOmnitureLogin(Context pContext) {
		AppMeasurement s = populateOmnitureVariables(pContext, OMNITURE_PAGE_TYPE_TRANSACTION);
    	s.eVar15 = BrivevikApplication.getInstance().getVspUser().getMsisdn(); 
		s.eVar16 = BrivevikApplication.getInstance().getVspUser().getMsisdn();
		s.prop46 = BrivevikApplication.getInstance().getVspUser().getMsisdn();
		s.events = "event6,event29";
		s.prop7 = "logged in";
		s.eVar20 = "Login Form"; // Login Form during Login
		s.track();
	}
	
	public static void sendOmnitureLogout(Context pContext, String pProduct) {
		AppMeasurement s = populateOmnitureVariables(pContext, OMNITURE_PAGE_TYPE_TRANSACTION);
		s.eVar16 = android.provider.Settings.Secure.getString(pContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
		s.prop7 = "logged out";
		s.track();
	}
	
	/**
	 * Reports event16 with the given product string and eVar9 set to "Termination".
	 */
	public static void sendOmnitureTermination(Context pContext, String pProduct) {
		AppMeasurement s = populateOmnitureVariables(pContext, OMNITURE_PAGE_TYPE_TRANSACTION);
		s.events="event16";
		s.products=pProduct;
		s.eVar9 = "Termination";
		s.track();
	}
	
	/**
	 * Requires a signed-in user for the msisdn; the generated ID is used as both purchaseID and
	 * eVar4.
	 */
	public static void sendOmnitureRevenue(Context pContext, String pProduct, String pRevenueType) {
		OmnitureTracker obj = new OmnitureTracker();
		String pGeneratedId = String.valueOf(System.currentTimeMillis());
		
		// The current time in milliseconds loses its first three digits and is followed by the
		// msisdn, so 1234567890123 becomes 4567890123 and then the msisdn.
		String pFirstGeneratedId = pGeneratedId.substring(3, pGeneratedId.length()) + BrivevikApplication.getInstance().getVspUser().getMsisdn();
		String pSecondGeneratedId = pGeneratedId.substring(2, pGeneratedId.length() - 1) + BrivevikApplication.getInstance().getVspUser().getMsisdn();
		
		System.out.println("purchaseID"+pFirstGeneratedId);
		System.out.println("eVar4: "+pSecondGeneratedId);
		System.out.println("pProduct: "+pProduct);
		System.out.println("eVar9: "+pRevenueType);
		
		
		AppMeasurement s = populateOmnitureVariables(pContext, OMNITURE_PAGE_TYPE_TRANSACTION);
		s.events="purchase";
		s.products = pProduct;
		s.purchaseID = pFirstGeneratedId;
		s.eVar4 = s.purchaseID;
		s.eVar9 = pRevenueType;
		s.track();
	}
	
	
	

	public static void sendOmnitureTransfer(Context pContext, String pProduct) {
		AppMeasurement s = populateOmnitureVariables(pContext, OMNITURE_PAGE_TYPE_TRANSACTION);
		s.events="event17";
		s.products = pProduct;
		s.eVar9 = "Once-Off";
		s.track();
		
	}
	
	/**
	 * prop16 joins the code and message with a colon when a code is given, so code E42 and message
	 * Timeout give "E42:Timeout"; with a null code it is the message alone.
	 */
	public static void sendOmnitureError(Context pContext, String pPageType, String pErrorCode, String pErrorMessage ) {
		AppMeasurement s = populateOmnitureVariables(pContext, pPageType);
		s.events = "event11";
		if(pErrorCode != null){
			s.prop16 = pErrorCode + ":" + pErrorMessage;
		}else{
			s.prop16 = pErrorMessage;
		}
		s.eVar9 = "Once-Off";
		s.track();
	}
	
	/**
	 * Uses the model alone when it starts with the manufacturer name (case-sensitive); otherwise
	 * it puts the capitalised manufacturer in front. Manufacturer "acme" with model "X1" gives
	 * "Acme X1", and model "acme X1" also gives "Acme X1".
	 */
	public static String getDeviceName() {
		  if (mModelName == null) {
		    final String manufacturer = Build.MANUFACTURER;
		    final String model = Build.MODEL;
		    if (model.startsWith(manufacturer)) {
		    	mModelName = capitalize(model);
		    } else {
		    	mModelName = capitalize(manufacturer) + " " + model;
		    }
		  }
		  return mModelName;
		}


		/**
		 * Returns "" for null or empty input; otherwise it upper-cases only the first character,
		 * so "acme" becomes "Acme".
		 */
		private static String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		}
		
		private String getUniqueReference() {
			String vUniqueReference = String.valueOf(System.currentTimeMillis());
			vUniqueReference = vUniqueReference.substring(3, vUniqueReference.length()) + BrivevikApplication.getInstance().getVspUser().getMsisdn();
			return vUniqueReference;
		}

}

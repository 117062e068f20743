/*
 * Constant strings and numbers that name app screens and menu entries, balance and bundle
 * categories, push-notification states, bundle payment methods, timeouts, widget codes and widget
 * broadcast actions. The interface has no methods or state; other classes read or inherit these
 * fields. Several names share one value, so a value match cannot tell those names apart.
 */
package za.co.brivevik.android.app.util;

/**
 * Every interface field is implicitly public, static and final, and these are compile-time
 * constants, so Java copies their values into each class that uses them; a changed value takes
 * effect only once those classes are recompiled.
 */
public interface BrivevikConstants {

	/**
	 * String.equals is case-sensitive, so a stored state must match one of these three values
	 * exactly.
	 */
	public static final String PUSH_NOTIFICATIONS_NOT_REGISTERED = "NOT_REGISTERED";
	public static final String PUSH_NOTIFICATIONS_OPT_IN = "OPT_IN";
	public static final String PUSH_NOTIFICATIONS_OPT_OUT = "OPT_OUT";

	public static final String INTENT_HEADER = "header";
	public static final String MENU_MY_BILLING = "my_billing";
	public static final String MENU_PAYMENT_SUMMARY = "payment_summary";
	public static final String MENU_TRANSACTIONS = "gr_transactions";
	/**
	 * Holds the same string as MENU_REDEEM_TALKING_POINTS, so both names select one entry, and a
	 * Java switch cannot list both as case labels without a duplicate-label compile error.
	 */
	public static final String MENU_REDEEM = "redeem_talking_points";

	public static final String MENU_ACCOUNT_ACCOUNT_OVERVIEW = "account_overview";
	public static final String MENU_ACCOUNT_ACCOUNT_OVERVIEW_LINE = "account_overview_line";
	public static final String MENU_ACCOUNT_SUMMARY = "account_summary";

	public static final String MENU_AIRTIME_BALANCES = "airtime_balance";
	public static final String MENU_SMS_BALANCES = "sms_balances";
	public static final String MENU_VOICE_BALANCES = "voice_balances";
	public static final String MENU_WIFI_BALNACES = "wifi_balances";
	public static final String MENU_DATA_BALANCES = "data_balances";
	public static final String MENU_FREE_MINUTES_BALANCES = "view_free_minutes_balances";
	public static final String MENU_PROMO_BUNDLES = "promo_balances";
	public static final String MENU_SERVICE_BUNDLES = "service_balances";
	public static final String MENU_MMS_BALANCES = "mms_balances";
	public static final String MENU_DETAIL_BALANCES = "detail_balances";
	
	public static final String MENU_MANAGE_BUNDLES = "manage_bundles";
	
	public static final String MENU_AIRTIME_ADVANCE = "airtime_advance";
	public static final String MENU_SEND_FREE_SMS = "send_sms";
	public static final String MENU_TRANSFER = "transfer";

	public static final String MENU_REDEEM_TALKING_POINTS = "redeem_talking_points";
	/**
	 * Equal to MENU_DETAIL_BALANCES, so both names refer to the detail_balances key.
	 */
	public static final String MENU_BALANCES = "detail_balances";

	public static final String MENU_BRIVEVIK_OUTLETS_LIST = "outlets_list";
	public static final String MENU_BRIVEVIK_OUTLETS_MAP = "outlets_map";
	
	public static final String MENU_BRIVEVIK_OUTLETS = "outlets";
	public static final String MENU_BRIVEVIK_OUTLETS_DETAIL = "outlets_detail";
	
	public static final String MENU_BUY_BUNDLES = "buy_bundles";
	public static final String MENU_BUY_BUNDLES_AIR = "buy_bundles_air";
	public static final String MENU_BUY_BUNDLES_2 = "buy_bundles_2";
	public static final String MENU_BUY_BUNDLES_3 = "buy_bundles_3";
	public static final String MENU_BUY_BUNDLES_4 = "buy_bundles_4";
	public static final String MENU_BUY_BUNDLES_5 = "buy_bundles_5";
	
	public static final String MENU_NOTIFITACATIONS = "notifications";
	public static final String MENU_MY_SERVICES = "my_services";
	public static final String MENU_MY_SERVICES_1 = "my_services_1";
	public static final String MENU_MY_SERVICES_2 = "my_services_2";
	public static final String MENU_TOP_TEN_DIALLED = "top_10_dialled_numbers";
	public static final String MENU_PROMOTIONS = "promo";
	public static final String MENU_PROMOTIONS_ITEM = "promo_item";
	public static final String MENU_PROMOTIONS_SMS = "promo_sms";
	public static final String MENU_FAQ = "help_me";
	public static final String MENU_FAQ_1 = "help_me_1";
	public static final String MENU_FAQ_2 = "help_me_2";
	public static final String MENU_SETTINGS = "settings";
	public static final String MENU_TERMS_AND_CONDITIONS = "terms";
	public static final String MENU_CONTACT_US = "contact_us";
	public static final String MENU_MY_LINKED_NUMBERS = "my_linked_numbers";
	public static final String MENU_VAS_SERVICES = "vas_services";

	public static final String MENU_MENU = "menu";
	public static final String MENU_LOGOUT = "login_logout";
	/**
	 * MENU_LOGIN and MENU_LOGOUT share the value login_logout, so the string alone does not show
	 * which of the two was meant.
	 */
	public static final String MENU_LOGIN = "login_logout";
	
	public static final String MENU_REGISTER_VOICE = "register_voice_login";
	public static final String MENU_REGISTER_VOICE_1 = "register_voice_login_1";
	
	public static final String MENU_NXTLVL = "nxtlvl";
	public static final String MENU_NXTLVL_REGISTER = "nxtlvl_register";
	public static final String MENU_NXTLVL_WORKSHOPS = "nxtlvl_workshops";
	
	public static final String MENU_NXTLVL_ENTER_WORKDHOPS = "nxtlvl_enter_workshop";
	public static final String MENU_NXTLVL_SUGGEST_WORKSHOPS = "nxtlvl_suggestaworkshop";
	public static final String MENU_NXTLVL_MENTOR= "nxtlvl_mentor";
	public static final String MENU_NXTLVL_VIEW_HUSTLE= "nxtlvl_viewhustle";
	public static final String MENU_NXTLVL_DEALS = "nxtlvl_dealsandbundles";
	public static final String MENU_NXTLVL_BENEFITS = "nxtlvl_benefits";
	public static final String MENU_NXTLVL_INTRO = "nxtlvl_intro";
	public static final String MENU_NXTLVL_HUSTLE = "nxtlvl_hustle";
	public static final String MENU_NXTLVL_GRADUATE = "nxtlvl_gradprogram";

	public static final String MENU_VODAFONE_APPS = "my_vf_apps";
	public static final String MENU_VIRTUAL_REALITY = "virtual_reality";
	
	public static final String MENU_WEB = "web";
	public static final String MENU_EDIT = "menu_edit";
	public static final String MENU_SPLASH = "splash";
	
	public static final String MENU_MY_ACCOUNT = "my_account";
	public static final String MENU_SERVICES = "gr_services";
	/**
	 * Same value as MENU_EDIT, so either name matches the same key.
	 */
	public static final String MENU_MENU_EDIT = "menu_edit";
	public static final String MENU_PURCHASE_HISTORY = "purchase_history";
	public static final String MENU_SAVED_CARDS = "saved_cards";
	public static final String MENU_MENU_SUB = "menu_sub";

	public static final String MENU_LOGIN_OTP = "login_logout_otp";
	
	/**
	 * These are category labels matched by text, not keys: MINS and VOICE are both "Voice" and so
	 * interchangeable wherever the string is compared, and WIFI matches the text Wireless-G rather
	 * than anything in its name.
	 */
	public static final String AIRTIME = "Airtime";
	public static final String MINS = "Voice";
	public static final String SMS = "SMS";
	public static final String MMS = "MMS";
	public static final String DATA = "Data";
	public static final String WIFI = "Wireless-G";
	public static final String PROMO = "Promo";
	public static final String SERVICES = "Services";
	public static final String VOICE = "Voice";
	
	public static final String TALKINGPONTS = "Talking Points";
	/**
	 * Payment codes are compared by value, and two values differ from their names: ADD_TO_BILL
	 * carries ADD_TO_ACCOUNT and DEDUCT_FROM_BILL carries DEDUCT_AIRTIME.
	 */
	public static final String BUY_BUNDLES_PAYMENT_ADD_TO_BILL = "ADD_TO_ACCOUNT";
	public static final String BUY_BUNDLES_PAYMENT_CREDIT_CARD = "CREDIT_CARD";
	public static final String BUY_BUNDLES_PAYMENT_DEDUCT_FROM_BILL = "DEDUCT_AIRTIME";
	
	public static final String MENU_RECHARGE = "recharge";
	
	public static final String MENU_FREE_CHANGE = "free_change";

	/**
	 * Because this is the constant false, javac may drop any if (ENABLE_LOGGING) block entirely,
	 * and setting it to true needs every class that tests it rebuilt.
	 */
	public static final boolean ENABLE_LOGGING = false;
		
	/**
	 * No unit is stated for these ints; APP_TIMEOUT is fifteen times CONNECTION_TIMEOUT (900000 /
	 * 60000 = 15).
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final int APP_TIMEOUT = 900000;

	/**
	 * Five distinct codes from 90 to 94, declared out of numeric order; any new code must differ
	 * from all five to keep them unique.
	 */
	public static final int WIDGET_USAGES3_BUNDLES = 94;
	public static final int WIDGET_USAGES_BUNDLES = 93;
	public static final int WIDGET_USAGES3 = 92;
	public static final int WIDGET_BALANCES = 90;
	public static final int WIDGET_USAGES = 91;

	/**
	 * Both actions are the standard Android APPWIDGET_UPDATE string, so a receiver filtering on
	 * either one gets the same broadcasts.
	 */
	public static final String ACTION_USAGE_WIDGET_RECEIVER = "android.appwidget.action.APPWIDGET_UPDATE";
	public static final String ACTION_BALANCE_WIDGET_RECEIVER = "android.appwidget.action.APPWIDGET_UPDATE";

}

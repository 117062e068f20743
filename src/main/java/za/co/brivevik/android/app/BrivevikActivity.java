package za.co.brivevik.android.app;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.AccountOverviewLineActivity;
import za.co.brivevik.android.app.activities.BalancesActivity;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage1;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage2;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage3;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage4;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage5;
import za.co.brivevik.android.app.activities.BuyBundlesAirtimeActivityPage3;
import za.co.brivevik.android.app.activities.ContactUsActivity;
import za.co.brivevik.android.app.activities.ExchangeTalkingPointsActivity;
import za.co.brivevik.android.app.activities.FreeChangeActivity;
import za.co.brivevik.android.app.activities.HelpMeActivity;
import za.co.brivevik.android.app.activities.HelpMeItemActivity;
import za.co.brivevik.android.app.activities.HelpMeListActivity;
import za.co.brivevik.android.app.activities.LinkedNumbersActivity;
import za.co.brivevik.android.app.activities.LoginActivity;
import za.co.brivevik.android.app.activities.LoginOTPActivity;
import za.co.brivevik.android.app.activities.ManageBundlesActivity;
import za.co.brivevik.android.app.activities.MenuEditActivity;
import za.co.brivevik.android.app.activities.MenuNewActivity;
import za.co.brivevik.android.app.activities.MenuSubMenuActivity;
import za.co.brivevik.android.app.activities.MyBillingActivity;
import za.co.brivevik.android.app.activities.MyServicesActionActivity;
import za.co.brivevik.android.app.activities.MyServicesActivity;
import za.co.brivevik.android.app.activities.MyServicesNextActivity;
import za.co.brivevik.android.app.activities.NotificationsActivity;
import za.co.brivevik.android.app.activities.NxtLvlRegisterActivity;
import za.co.brivevik.android.app.activities.PaymentSummaryActivity;
import za.co.brivevik.android.app.activities.PromotionItemActivity;
import za.co.brivevik.android.app.activities.PromotionsActivity;
import za.co.brivevik.android.app.activities.PurchaseHistoryActivity;
import za.co.brivevik.android.app.activities.RechargeActivity;
import za.co.brivevik.android.app.activities.RegisterVoiceActivity;
import za.co.brivevik.android.app.activities.RegisterVoiceNextActivity;
import za.co.brivevik.android.app.activities.SendPromoSmsActivity;
import za.co.brivevik.android.app.activities.SendSmsActivity;
import za.co.brivevik.android.app.activities.SettingsActivity;
import za.co.brivevik.android.app.activities.StoreDetailsActivity;
import za.co.brivevik.android.app.activities.StoreListActivity;
import za.co.brivevik.android.app.activities.StoreLocatorActivity;
import za.co.brivevik.android.app.activities.StoreMapActivity;
import za.co.brivevik.android.app.activities.TopTenNumbersActivity;
import za.co.brivevik.android.app.activities.TransferActivity;
import za.co.brivevik.android.app.activities.VodafoneAppsActivity;
import za.co.brivevik.android.app.activities.WebViewActivity;
import za.co.brivevik.android.app.controls.HeaderCtrl;
import za.co.brivevik.android.app.controls.MenuItems;
import za.co.brivevik.android.app.controls.MyDialog;
import za.co.brivevik.android.app.controls.MyProgressDialog;
import za.co.brivevik.android.app.controls.QuickLinks;
import za.co.brivevik.android.app.controls.QuickLinksDetail;
import za.co.brivevik.android.app.controls.Toolbar;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.menu.MenuItemLevel2DTO;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.util.BrivevikConstants;
import za.co.brivevik.android.app.widget.BalanceWidgetProvider;
import za.co.brivevik.android.app.widget.Usages3WidgetProvider;
import za.co.brivevik.android.app.widget.UsagesWidgetProvider;

/**
 * Base of every screen. It holds the navigation table (menu key to screen), the header and the
 * bottom toolbar of quick links, the dialogs, the formatting helpers and the tracking wrappers.
 * onCreate sets no content and leaves the window alone, so subclasses can still request window
 * features after super.onCreate.
 */
public class BrivevikActivity extends FragmentActivity implements BrivevikConstants {

	/** Quick-link slots in the toolbar, after the fixed menu button. */
	private static final int TOOLBAR_SLOTS = 4;

	protected Context mContext;

	/** The number a screen works on, shown in its "Loading ..." dialogs. */
	protected String mstrNumber;

	private MyProgressDialog mProgressDialog;
	private MyDialog mMessageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		stopMessageDialog();
		super.onDestroy();
	}

	/**
	 * Called when the header's number area is tapped (false) or a screen refreshes its data
	 * (true). Screens that show data for the number override it.
	 */
	protected void numberClicked(boolean refresh) {
	}

	/**
	 * Switches the content to the youth background or back to the standard one.
	 */
	public void setYouth(boolean youth) {
		ViewGroup vContent = (ViewGroup) findViewById(android.R.id.content);
		if (vContent != null && vContent.getChildCount() > 0) {
			vContent.getChildAt(0).setBackgroundResource(youth ? R.drawable.youth_background : R.drawable.background);
		}
	}

	/* ********************************************************************
	 * Navigation
	 * ********************************************************************/

	/**
	 * Maps a menu key to the screen that serves it. Keys with no screen give null.
	 */
	public Intent getTheIntent(String pKey) {
		if (pKey == null) {
			return null;
		}
		Class<?> vClass;
		String vBalanceType = null;
		switch (pKey) {
		case MENU_LOGIN: vClass = LoginActivity.class; break;
		case MENU_LOGIN_OTP: vClass = LoginOTPActivity.class; break;
		case MENU_ACCOUNT_ACCOUNT_OVERVIEW: vClass = AccountOverview.class; break;
		case MENU_ACCOUNT_ACCOUNT_OVERVIEW_LINE: vClass = AccountOverviewLineActivity.class; break;
		case MENU_MENU: vClass = MenuNewActivity.class; break;
		case MENU_MENU_SUB: vClass = MenuSubMenuActivity.class; break;
		case MENU_EDIT: vClass = MenuEditActivity.class; break;
		case MENU_DETAIL_BALANCES: vClass = BalancesActivity.class; break;
		case MENU_AIRTIME_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_airtime); break;
		case MENU_DATA_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_data); break;
		case MENU_FREE_MINUTES_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_mins); break;
		case MENU_VOICE_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_voice); break;
		case MENU_SMS_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_sms); break;
		case MENU_MMS_BALANCES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_mms); break;
		case MENU_WIFI_BALNACES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_wifi); break;
		case MENU_PROMO_BUNDLES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_promo); break;
		case MENU_SERVICE_BUNDLES: vClass = BalancesActivity.class; vBalanceType = getString(R.string.balances_services); break;
		case MENU_BUY_BUNDLES: vClass = BuyBundlesActivityPage1.class; break;
		case MENU_BUY_BUNDLES_2: vClass = BuyBundlesActivityPage2.class; break;
		case MENU_BUY_BUNDLES_3: vClass = BuyBundlesActivityPage3.class; break;
		case MENU_BUY_BUNDLES_4: vClass = BuyBundlesActivityPage4.class; break;
		case MENU_BUY_BUNDLES_5: vClass = BuyBundlesActivityPage5.class; break;
		case MENU_BUY_BUNDLES_AIR: vClass = BuyBundlesAirtimeActivityPage3.class; break;
		case MENU_PAYMENT_SUMMARY: vClass = PaymentSummaryActivity.class; break;
		case MENU_REDEEM: vClass = ExchangeTalkingPointsActivity.class; break;
		case MENU_MANAGE_BUNDLES: vClass = ManageBundlesActivity.class; break;
		case MENU_PURCHASE_HISTORY: vClass = PurchaseHistoryActivity.class; break;
		case MENU_TRANSFER: vClass = TransferActivity.class; break;
		case MENU_RECHARGE: vClass = RechargeActivity.class; break;
		case MENU_SEND_FREE_SMS: vClass = SendSmsActivity.class; break;
		case MENU_VAS_SERVICES: case MENU_MY_SERVICES: vClass = MyServicesActivity.class; break;
		case MENU_MY_SERVICES_1: vClass = MyServicesNextActivity.class; break;
		case MENU_MY_SERVICES_2: vClass = MyServicesActionActivity.class; break;
		case MENU_TOP_TEN_DIALLED: vClass = TopTenNumbersActivity.class; break;
		case MENU_MY_LINKED_NUMBERS: vClass = LinkedNumbersActivity.class; break;
		case MENU_NOTIFITACATIONS: vClass = NotificationsActivity.class; break;
		case MENU_SETTINGS: vClass = SettingsActivity.class; break;
		case MENU_PROMOTIONS: vClass = PromotionsActivity.class; break;
		case MENU_PROMOTIONS_ITEM: vClass = PromotionItemActivity.class; break;
		case MENU_PROMOTIONS_SMS: vClass = SendPromoSmsActivity.class; break;
		case MENU_FREE_CHANGE: vClass = FreeChangeActivity.class; break;
		case MENU_MY_BILLING: vClass = MyBillingActivity.class; break;
		case MENU_REGISTER_VOICE: vClass = RegisterVoiceActivity.class; break;
		case MENU_REGISTER_VOICE_1: vClass = RegisterVoiceNextActivity.class; break;
		case MENU_FAQ: vClass = HelpMeActivity.class; break;
		case MENU_FAQ_1: vClass = HelpMeListActivity.class; break;
		case MENU_FAQ_2: vClass = HelpMeItemActivity.class; break;
		case MENU_BRIVEVIK_OUTLETS: vClass = StoreLocatorActivity.class; break;
		case MENU_BRIVEVIK_OUTLETS_LIST: vClass = StoreListActivity.class; break;
		case MENU_BRIVEVIK_OUTLETS_DETAIL: vClass = StoreDetailsActivity.class; break;
		case MENU_BRIVEVIK_OUTLETS_MAP: vClass = StoreMapActivity.class; break;
		case MENU_CONTACT_US: vClass = ContactUsActivity.class; break;
		case MENU_VODAFONE_APPS: vClass = VodafoneAppsActivity.class; break;
		case MENU_NXTLVL_REGISTER: vClass = NxtLvlRegisterActivity.class; break;
		case MENU_WEB: vClass = WebViewActivity.class; break;
		default: return null;
		}
		Intent vIntent = new Intent(this, vClass);
		if (vBalanceType != null) {
			vIntent.putExtra("Type", vBalanceType);
		}
		return vIntent;
	}

	/**
	 * The menu entry for a key: its navigation name, its icon and no extras. A key with no
	 * screen gives an empty item (null name).
	 */
	public MenuItems getMenuItem(String pKey) {
		if (pKey != null && (getTheIntent(pKey) != null || MENU_VIRTUAL_REALITY.equals(pKey))) {
			return new MenuItems(this, pKey, getSubMenuImage(pKey), null);
		}
		return new MenuItems();
	}

	public void startTheActivity(Intent pIntent) {
		if (pIntent != null) {
			// Moving on counts as activity in the session
			MyBrivevikApplication.getInstance().startTimer();
			startActivity(pIntent);
		}
	}

	public void goHome() {
		MyBrivevikApplication.getInstance().goHome(this);
		finish();
	}

	public boolean isStoredMsisdnEmpty() {
		String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
		return vMsisdn == null || vMsisdn.length() == 0;
	}

	public String getMsisdn() {
		return MyBrivevikApplication.getInstance().getMsisdn();
	}

	/**
	 * Opens the augmented-reality viewer (the Zapcode scene graph) by class name.
	 */
	public void startZapper() {
		Intent vIntent = new Intent();
		vIntent.setClassName(this, "com.talnelix.AndroidSceneGraph.SceneGraphActivity");
		try {
			startActivity(vIntent);
		} catch (Exception e) {
			showMessageDialog(getString(R.string.err_unknown));
		}
	}

	/**
	 * Asks every home-screen widget to redraw; "true" makes them fetch fresh data.
	 */
	public void refreshWidget(String pRefreshData) {
		Class<?>[] vProviders = { BalanceWidgetProvider.class, UsagesWidgetProvider.class, Usages3WidgetProvider.class };
		for (Class<?> vProvider : vProviders) {
			Intent vIntent = new Intent(this, vProvider);
			vIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			vIntent.putExtra("refreshData", pRefreshData);
			sendBroadcast(vIntent);
		}
	}

	/**
	 * Replaces the number's quick links with those of the menu the server just sent. Nothing
	 * changes when the menu has no quick links.
	 */
	public void syncMenu(String pMsisdn) {
		NewMenuOutDTO vMenu = MyBrivevikApplication.getInstance().getNewMenuOutDTO();
		if (vMenu == null || vMenu.getQuicklinks() == null) {
			return;
		}
		QuickLinks vDb = new QuickLinks(this);
		for (QuickLinksDetail vLink : vDb.getLinks(pMsisdn)) {
			vDb.deleteMenuByButtonPos(pMsisdn, vLink.mMenuButton);
		}
		List<NewMenuOutDTO> vLinks = vMenu.getQuicklinks();
		for (int i = 0; i < vLinks.size() && i < TOOLBAR_SLOTS; i++) {
			vDb.addMenu(pMsisdn, i + 1, vLinks.get(i).getMenuKey(), vLinks.get(i).getId());
		}
	}

	/**
	 * Id of a menu entry in the current menu, searched one level deep; 0 when not found.
	 */
	private int getMenuId(String pKey) {
		NewMenuOutDTO vMenu = isStoredMsisdnEmpty() ? MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO()
				: MyBrivevikApplication.getInstance().getNewMenuOutDTO();
		if (vMenu != null && vMenu.getMenu() != null) {
			for (NewMenuOutDTO vItem : vMenu.getMenu()) {
				if (pKey.equals(vItem.getMenuKey())) {
					return vItem.getId();
				}
				if (vItem.getChildren() != null) {
					for (NewMenuOutDTO vChild : vItem.getChildren()) {
						if (pKey.equals(vChild.getMenuKey())) {
							return vChild.getId();
						}
					}
				}
			}
		}
		return 0;
	}

	/* ********************************************************************
	 * OLD screens: the display-name menu of BrivevikApplication
	 * ********************************************************************/

	public Intent getIntent(Context pContext, MenuOutDTO pMenuOutDTO) {
		return getOldIntent(pContext, pMenuOutDTO.getMenuName());
	}

	public Intent getIntent(Context pContext, MenuItemLevel2DTO pMenuItem, MenuItemLevel2DTO[] pMenuItems) {
		return getOldIntent(pContext, pMenuItem.getMenuName());
	}

	/**
	 * The old screens are started by class name. Logged out, each goes to the old login, which
	 * returns to the screen named by "header".
	 */
	private Intent getOldIntent(Context pContext, String pMenuName) {
		String vName;
		if ("Account summary".equals(pMenuName)) vName = "AccountSummaryActivity";
		else if ("Transfer airtime".equals(pMenuName)) vName = "TransferAirtimeActivity";
		else if ("Buy bundles".equals(pMenuName)) vName = "BuyBundlesActivity";
		else if ("Manage bundles".equals(pMenuName)) vName = "ManageBundlesActivity";
		else if ("Transfer data bundles".equals(pMenuName)) vName = "TransferDataBundlesActivity";
		else if ("View PUK".equals(pMenuName)) vName = "PinAndPukActivity";
		else if ("Recharge PIN".equals(pMenuName) || "Recharge".equals(pMenuName)) vName = "PerformRechargeActivity";
		else if ("My last recharge".equals(pMenuName)) vName = "RechargeHistoryActivity";
		else if ("My balances".equals(pMenuName)) vName = "ViewAccountBalancesMenuActivity";
		else if ("Purchase data bundles".equals(pMenuName)) vName = "ViewPurchaseMenuActivity";
		else if ("View airtime balance".equals(pMenuName)) vName = "ViewAirtimeBalanceActivity";
		else if ("View free minutes balances".equals(pMenuName)) vName = "ViewMinuteBalancesMenuActivity";
		else if ("View messaging balances".equals(pMenuName)) vName = "ViewMessagingBalancesMenuActivity";
		else if ("View data balances".equals(pMenuName)) vName = "ViewDataBalancesMenuActivity";
		else if ("Manage active monthly data bundles".equals(pMenuName)) vName = "ManageMonthlyDataBundlesActivity";
		else if ("Purchase monthly data bundles".equals(pMenuName)) vName = "PurchaseMonthlyDataBundlesActivity";
		else if ("Manage once-off data bundles".equals(pMenuName)) vName = "ManageOnceOffDataBundlesActivity";
		else if ("Purchase once-off data bundles".equals(pMenuName)) vName = "PurchaseOnceOffDataBundlesActivity";
		else if ("Logout".equals(pMenuName)) vName = "LoginActivity";
		else vName = "HomeActivity";

		Intent vIntent = new Intent();
		if ("Logout".equals(pMenuName)) {
			vIntent.putExtra("logout", "true");
		} else if (!BrivevikApplication.getInstance().isLoggedIn()) {
			vName = "LoginActivity";
		}
		vIntent.setClassName(pContext, getPackageName() + "." + vName);
		vIntent.putExtra(INTENT_HEADER, pMenuName);
		return vIntent;
	}

	public int getPopupDrawableId(String pMenuName) {
		String vName = pMenuName == null ? "" : pMenuName.toLowerCase(Locale.US);
		if (vName.contains("summary")) {
			return R.drawable.icon_account_summary;
		} else if (vName.contains("balance")) {
			return R.drawable.icon_account_balances;
		} else if (vName.contains("recharge") || vName.contains("bundle") || vName.contains("airtime")) {
			return R.drawable.icon_black_my_billing;
		} else if (vName.contains("logout")) {
			return R.drawable.icon_black_search;
		} else if (vName.contains("outlet") || vName.contains("store")) {
			return R.drawable.icon_store_locator;
		} else if (vName.contains("contact")) {
			return R.drawable.icon_black_call_center;
		}
		return R.drawable.icon;
	}

	/**
	 * The list icon of an old menu entry or link, by its text (HomeActivity sizes every menu row by
	 * it).
	 */
	public Drawable getDrawable(String pName) {
		return getResources().getDrawable(getPopupDrawableId(pName));
	}

	/* ********************************************************************
	 * Images
	 * ********************************************************************/

	/** White menu icon of a key (toolbar and selected cells). */
	public int getSubMenuImage(String pKey) {
		return getMenuImage(pKey, false);
	}

	/** Black menu icon of a key (menu grid). */
	public int getSubMenuImageBlack(String pKey) {
		return getMenuImage(pKey, true);
	}

	private int getMenuImage(String pKey, boolean pBlack) {
		String vKey = pKey == null ? "" : pKey;
		if (vKey.equals(MENU_MY_ACCOUNT) || vKey.startsWith("account_") || vKey.equals(MENU_MY_BILLING)) {
			return pBlack ? R.drawable.icon_black_my_billing : R.drawable.icon_white_my_billing;
		} else if (vKey.endsWith("balances") || vKey.endsWith("balance") || vKey.equals(MENU_CONTACT_US)) {
			return pBlack ? R.drawable.icon_black_call_center : R.drawable.icon_white_call_center;
		} else if (vKey.equals(MENU_TRANSACTIONS) || vKey.equals(MENU_NOTIFITACATIONS) || vKey.startsWith("buy_bundles")
				|| vKey.equals(MENU_PURCHASE_HISTORY)) {
			return pBlack ? R.drawable.icon_black_notifications : R.drawable.icon_white_notifications;
		} else if (vKey.equals(MENU_SERVICES) || vKey.startsWith("my_services") || vKey.equals(MENU_VAS_SERVICES)
				|| vKey.equals(MENU_SETTINGS)) {
			return pBlack ? R.drawable.icon_black_parental_control : R.drawable.icon_white_parental_control;
		} else if (vKey.equals(MENU_LOGIN) || vKey.startsWith(MENU_BRIVEVIK_OUTLETS) || vKey.startsWith(MENU_FAQ)) {
			return pBlack ? R.drawable.icon_black_search : R.drawable.icon_white_search;
		} else if (vKey.startsWith(MENU_NXTLVL)) {
			return R.drawable.youth_icon_black_education;
		}
		return R.drawable.icon;
	}

	/** Icon of a bundle option key (as on the option page): DATA, AIRTIME, SMS, MMS, VOICE, WIR, POW. */
	public int getBundleOptionsImage(String pKey) {
		boolean vYouth = MyBrivevikApplication.getInstance().isYouth();
		if ("AIRTIME".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_airtime : R.drawable.bundles_buy_airtime;
		} else if ("SMS".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_sms : R.drawable.bundles_buy_sms;
		} else if ("MMS".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_mms : R.drawable.bundles_buy_mms;
		} else if ("VOICE".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_voice : R.drawable.bundles_buy_voice;
		} else if ("WIR".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_wireless : R.drawable.bundles_buy_wireless;
		} else if ("POW".equals(pKey)) {
			return vYouth ? R.drawable.youth_bundles_buy_power : R.drawable.bundles_buy_power;
		}
		return vYouth ? R.drawable.youth_bundles_buy_data : R.drawable.bundles_buy_data;
	}

	/** Icon of a bundle type by its text (as on the type page): once-off, monthly, internet. */
	public int getBundleTypeOptionsImage(String pValue) {
		boolean vYouth = MyBrivevikApplication.getInstance().isYouth();
		String vValue = pValue == null ? "" : pValue.toLowerCase(Locale.US);
		if (vValue.contains("once")) {
			return vYouth ? R.drawable.youth_bundles_buy_once : R.drawable.bundles_buy_once;
		} else if (vValue.contains("monthly")) {
			return vYouth ? R.drawable.youth_bundles_buy_monthly : R.drawable.bundles_buy_monthly;
		} else if (vValue.contains("internet")) {
			return vYouth ? R.drawable.youth_bundles_buy_intermet : R.drawable.bundles_buy_intermet;
		}
		return vYouth ? R.drawable.youth_bundles_buy_airtime : R.drawable.bundles_buy_airtime;
	}

	/** Icon of a bundle payment method (CREDIT_CARD, ADD_TO_ACCOUNT, DEDUCT_AIRTIME). */
	public int getBundlePaymentImage(String pPaymentType) {
		boolean vYouth = MyBrivevikApplication.getInstance().isYouth();
		if (BUY_BUNDLES_PAYMENT_CREDIT_CARD.equals(pPaymentType)) {
			return vYouth ? R.drawable.youth_bundles_buy_pay_cc : R.drawable.bundles_buy_pay_cc;
		} else if (BUY_BUNDLES_PAYMENT_ADD_TO_BILL.equals(pPaymentType)) {
			return vYouth ? R.drawable.youth_bundles_buy_pay_bill : R.drawable.bundles_buy_pay_bill;
		}
		return vYouth ? R.drawable.youth_bundles_buy_pay_airtime : R.drawable.bundles_buy_pay_airtime;
	}

	/* ********************************************************************
	 * Header and toolbar
	 * ********************************************************************/

	public void setUpHeader(View pView, String pTitle) {
		setUpHeader(pView, pTitle, true, false);
	}

	public void setUpHeader(View pView, String pTitle, boolean pNumberEnabled) {
		setUpHeader(pView, pTitle, pNumberEnabled, false);
	}

	/**
	 * Fills the header with the title, the account holder, the number and the bill or airtime
	 * amount of the cached overview. With pNumberEnabled a tap on the number reloads the screen
	 * (numberClicked(false)). In a step of a flow (pInFlow) the icon steps back; elsewhere it
	 * goes home.
	 */
	public void setUpHeader(View pView, String pTitle, boolean pNumberEnabled, final boolean pInFlow) {
		HeaderCtrl vHeader = (HeaderCtrl) pView.findViewById(R.id.headerCtrl);
		if (vHeader == null) {
			return;
		}
		vHeader.setHeaderText(pTitle);

		String vMsisdn = getMsisdn();
		AccountOverviewOutDTO vOverview = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
		if (vOverview != null) {
			if (vOverview.getVspUser() != null && vOverview.getVspUser().getFullName() != null) {
				vHeader.setLeftUpperText(vOverview.getVspUser().getFullName());
			}
			if (vOverview.getBillAmountLabel() != null) {
				vHeader.setRightUpperText(vOverview.getBillAmountLabel());
			}
			vHeader.setRightLowerText(vOverview.getBillAmount());
		} else {
			vHeader.setRandVisible(false);
		}
		if (vMsisdn != null && vMsisdn.length() > 1) {
			vHeader.setLeftLowerText(formatNumber(vMsisdn));
		}

		boolean vEnabled = pNumberEnabled && !isStoredMsisdnEmpty();
		vHeader.setEnabled(vEnabled);
		vHeader.setOnNumberClickListner(vEnabled ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberClicked(false);
			}
		} : null);
		vHeader.setIconOnClickeListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pInFlow) {
					onBackPressed();
				} else if (!isStoredMsisdnEmpty()) {
					goHome();
				}
			}
		});
	}

	public void setHeaderBottomVisible(boolean pVisible) {
		HeaderCtrl vHeader = (HeaderCtrl) getWindow().getDecorView().findViewById(R.id.headerCtrl);
		if (vHeader != null) {
			vHeader.setBottomVisible(pVisible);
		}
	}

	public void setUpToolbar(View pView) {
		setUpToolbar(pView, false, true);
	}

	/**
	 * Builds the bottom toolbar: the menu button, then the number's quick links (the links of
	 * the current menu while none are stored). With pDrag (the menu editor) items can be dragged
	 * off, and menu cells dropped on a slot become its quick link.
	 */
	public void setUpToolbar(final View pView, final boolean pDrag, final boolean pClickable) {
		Toolbar vToolbar = (Toolbar) pView.findViewById(R.id.toolbarCtrl);
		if (vToolbar == null) {
			return;
		}
		vToolbar.clear();
		vToolbar.setDragEnabled(pDrag);
		vToolbar.setClickable(pClickable);

		View.OnClickListener vListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pClickable || v.getTag() == null) {
					return;
				}
				String vKey = v.getTag().toString();
				if (MENU_VIRTUAL_REALITY.equals(vKey)) {
					startZapper();
				} else if (!vKey.equals(getMenuKeyOfThis())) {
					startTheActivity(getTheIntent(vKey));
				}
			}
		};
		vToolbar.addMenuItem(new MenuItems(this, MENU_MENU, R.drawable.icon, null), vListener);

		final String vUser = MyBrivevikApplication.getInstance().getStoredMsisdn();
		String[] vSlots = new String[TOOLBAR_SLOTS];
		List<QuickLinksDetail> vLinks = new QuickLinks(this).getLinks(vUser);
		if (vLinks.isEmpty()) {
			NewMenuOutDTO vMenu = isStoredMsisdnEmpty() ? MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO()
					: MyBrivevikApplication.getInstance().getNewMenuOutDTO();
			if (vMenu != null && vMenu.getQuicklinks() != null) {
				for (int i = 0; i < vMenu.getQuicklinks().size() && i < TOOLBAR_SLOTS; i++) {
					vSlots[i] = vMenu.getQuicklinks().get(i).getMenuKey();
				}
			}
		} else {
			for (QuickLinksDetail vLink : vLinks) {
				if (vLink.mMenuButton >= 1 && vLink.mMenuButton <= TOOLBAR_SLOTS) {
					vSlots[vLink.mMenuButton - 1] = vLink.mKey;
				}
			}
		}
		for (String vKey : vSlots) {
			MenuItems vItem = getMenuItem(vKey);
			if (vItem.isEmpty()) {
				vToolbar.addNullMenuItem(vItem);
			} else {
				vToolbar.addMenuItem(vItem, vListener);
			}
		}

		if (pDrag) {
			ViewGroup vSlotsView = (ViewGroup) vToolbar.findViewById(R.id.linToolbar);
			for (int i = 1; i < vSlotsView.getChildCount(); i++) {
				final int vPosition = i;
				vSlotsView.getChildAt(i).setOnDragListener(new View.OnDragListener() {
					@Override
					public boolean onDrag(View v, DragEvent event) {
						if (event.getAction() == DragEvent.ACTION_DROP) {
							Object vDragged = event.getLocalState();
							if (!(vDragged instanceof View) || ((View) vDragged).getTag() == null
									|| vDragged instanceof LinearLayout) {
								return false;
							}
							String vKey = ((View) vDragged).getTag().toString();
							QuickLinks vDb = new QuickLinks(mContext);
							vDb.deleteMenuByKey(vUser, vKey);
							vDb.addMenu(vUser, vPosition, vKey, getMenuId(vKey));
							setUpToolbar(pView, pDrag, pClickable);
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * The menu key whose screen this is, so a toolbar tap on it does not stack a copy.
	 */
	private String getMenuKeyOfThis() {
		for (String vKey : new String[] { MENU_MENU, MENU_ACCOUNT_ACCOUNT_OVERVIEW }) {
			Intent vIntent = getTheIntent(vKey);
			if (vIntent != null && getClass().getName().equals(vIntent.getComponent().getClassName())) {
				return vKey;
			}
		}
		return "";
	}

	/**
	 * Moves the buy-bundle summary so the current step (1 = number, 2 = option, 3 = type,
	 * 4 = size, 5 = payment, higher = summary) is in view: the rows of the earlier steps are
	 * scrolled past.
	 */
	public void setBundleScreen(int pStep) {
		ScrollView vScroll = (ScrollView) findViewById(R.id.scroll1);
		if (vScroll == null) {
			return;
		}
		int[] vRows = { R.id.linButton1, R.id.linButton2, R.id.linButton3, R.id.linButton4, R.id.linButton5 };
		int vY = 0;
		for (int i = 0; i < vRows.length && i < pStep - 1; i++) {
			View vRow = findViewById(vRows[i]);
			if (vRow != null && vRow.getVisibility() == View.VISIBLE) {
				vY = Math.max(vY, vRow.getTop());
			}
		}
		vScroll.smoothScrollTo(0, vY);
	}

	/* ********************************************************************
	 * Dialogs
	 * ********************************************************************/

	public void showProgressDialog(String pMessage, String pTitle) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new MyProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(pMessage, pTitle);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Ends the pull-to-refresh state of a screen once its data is back.
	 */
	public void stopRefreshing() {
		setProgressBarIndeterminateVisibility(false);
	}

	/** A message with one OK button that closes it. */
	public void showMessageDialog(String pMessage) {
		showMessageDialog(pMessage, getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopMessageDialog();
			}
		});
	}

	/** A message with one button; the listener closes the dialog itself (stopMessageDialog). */
	public void showMessageDialog(String pMessage, String pButton, View.OnClickListener pListener) {
		showMessageDialog(pMessage, pButton, pListener, null, null);
	}

	public void showMessageDialog(String pMessage, String pPositive, View.OnClickListener pPositiveListener,
			String pNegative, View.OnClickListener pNegativeListener) {
		if (isFinishing()) {
			return;
		}
		stopMessageDialog();
		mMessageDialog = new MyDialog(this, R.style.Theme_Dialog_Translucent);
		mMessageDialog.setTitle(getString(R.string.app_name));
		mMessageDialog.setMessage(pMessage == null ? "" : pMessage);
		mMessageDialog.setCancelable(false);
		mMessageDialog.setPositiveButton(pPositive, pPositiveListener);
		if (pNegative != null) {
			mMessageDialog.setNegativeButton(pNegative, pNegativeListener);
		}
		mMessageDialog.show();
	}

	/** A dialog holding pView under the message, with one button. */
	public void showMessageDialog(String pMessage, View pView, String pButton, View.OnClickListener pListener) {
		showMessageDialog(pMessage, pButton, pListener, null, null);
		if (mMessageDialog != null) {
			mMessageDialog.setView(pView);
		}
	}

	public void stopMessageDialog() {
		if (mMessageDialog != null && mMessageDialog.isShowing()) {
			mMessageDialog.dismiss();
		}
		mMessageDialog = null;
	}

	/* ********************************************************************
	 * Wheel spinners (pickers in a dialog)
	 * ********************************************************************/

	private NumberPicker newWheel(Context pContext, String[] pValues, int pSelected) {
		NumberPicker vWheel = new NumberPicker(pContext);
		vWheel.setMinValue(0);
		vWheel.setMaxValue(pValues.length - 1);
		vWheel.setDisplayedValues(pValues);
		vWheel.setValue(pSelected);
		vWheel.setWrapSelectorWheel(false);
		vWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return vWheel;
	}

	private void showWheels(Context pContext, final NumberPicker[] pWheels, final View.OnClickListener pOk) {
		LinearLayout vLayout = new LinearLayout(pContext);
		vLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (NumberPicker vWheel : pWheels) {
			vLayout.addView(vWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		final MyDialog vDialog = new MyDialog(pContext, R.style.Theme_Dialog_Translucent);
		vDialog.setView(vLayout);
		vDialog.setMessage("");
		vDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vDialog.dismiss();
				pOk.onClick(v);
			}
		});
		vDialog.show();
	}

	/**
	 * One wheel of values. The choice becomes the button's text, its index the button's tag, and
	 * then pListener runs with the button.
	 */
	public void showSingleWheelSpinner(Context pContext, final Button pButton, final List<String> pValues,
			final View.OnClickListener pListener) {
		if (pValues == null || pValues.isEmpty()) {
			return;
		}
		int vSelected = Math.max(0, pValues.indexOf(pButton.getText().toString()));
		final NumberPicker vWheel = newWheel(pContext, pValues.toArray(new String[0]), vSelected);
		showWheels(pContext, new NumberPicker[] { vWheel }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pButton.setText(pValues.get(vWheel.getValue()));
				pButton.setTag(vWheel.getValue());
				if (pListener != null) {
					pListener.onClick(pButton);
				}
			}
		});
	}

	/**
	 * Month and year of a card's expiry, from this month on; the button gets "MM/yyyy" and a tag.
	 */
	public void showExpiryDateWheelSpinner(Context pContext, final Button pButton) {
		String[] vMonths = new String[12];
		for (int i = 0; i < 12; i++) {
			vMonths[i] = String.format(Locale.US, "%02d", i + 1);
		}
		final int vYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] vYears = new String[11];
		for (int i = 0; i < vYears.length; i++) {
			vYears[i] = String.valueOf(vYear + i);
		}
		final NumberPicker vMonth = newWheel(pContext, vMonths, Calendar.getInstance().get(Calendar.MONTH));
		final NumberPicker vYearWheel = newWheel(pContext, vYears, 0);
		showWheels(pContext, new NumberPicker[] { vMonth, vYearWheel }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pButton.setText(String.format(Locale.US, "%02d/%d", vMonth.getValue() + 1, vYear + vYearWheel.getValue()));
				pButton.setTag(pButton.getText().toString());
			}
		});
	}

	/**
	 * Day (today and the next six days), hour and minute for a scheduled send. The choice is kept
	 * as the "later" button's content description ("dd/MM/yyyy kk:mm") and shown in pWhen.
	 */
	public void showTimeWheelSpinner(Context pContext, final Button pLater, final Button pNow, final TextView pWhen) {
		final Calendar vStart = Calendar.getInstance();
		final SimpleDateFormat vDayFormat = new SimpleDateFormat("EEE dd MMM", Locale.US);
		String[] vDays = new String[7];
		for (int i = 0; i < vDays.length; i++) {
			Calendar vDay = (Calendar) vStart.clone();
			vDay.add(Calendar.DAY_OF_MONTH, i);
			vDays[i] = vDayFormat.format(vDay.getTime());
		}
		String[] vHours = new String[24];
		for (int i = 0; i < 24; i++) {
			vHours[i] = String.format(Locale.US, "%02d", i);
		}
		String[] vMinutes = new String[12];
		for (int i = 0; i < 12; i++) {
			vMinutes[i] = String.format(Locale.US, "%02d", i * 5);
		}
		final NumberPicker vDay = newWheel(pContext, vDays, 0);
		final NumberPicker vHour = newWheel(pContext, vHours, vStart.get(Calendar.HOUR_OF_DAY));
		final NumberPicker vMinute = newWheel(pContext, vMinutes, vStart.get(Calendar.MINUTE) / 5);
		showWheels(pContext, new NumberPicker[] { vDay, vHour, vMinute }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar vWhen = (Calendar) vStart.clone();
				vWhen.add(Calendar.DAY_OF_MONTH, vDay.getValue());
				vWhen.set(Calendar.HOUR_OF_DAY, vHour.getValue());
				vWhen.set(Calendar.MINUTE, vMinute.getValue() * 5);
				String vValue = new SimpleDateFormat("dd/MM/yyyy kk:mm", Locale.US).format(vWhen.getTime());
				pLater.setContentDescription(vValue);
				pWhen.setText(vValue);
				pWhen.setVisibility(View.VISIBLE);
			}
		});
	}

	/* ********************************************************************
	 * Formatting helpers
	 * ********************************************************************/

	public void applyVodafoneFont(View pView) {
		MyBrivevikApplication.getInstance().applyVodafoneFont(pView);
	}

	public void applyVodafoneFont(View pView, ArrayList<View> pVodafoneLtList) {
		MyBrivevikApplication.getInstance().applyVodafoneFont(pView, pVodafoneLtList);
	}

	/**
	 * A number for display, grouped 3-3-4: "27820000001" gives "082 000 0001". Null stands for
	 * the linked number.
	 */
	public String formatNumber(String pMsisdn) {
		if (pMsisdn == null) {
			pMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		}
		String vNumber = getFormattedNumber(pMsisdn);
		if (vNumber != null && vNumber.length() == 10) {
			return vNumber.substring(0, 3) + " " + vNumber.substring(3, 6) + " " + vNumber.substring(6);
		}
		return vNumber;
	}

	/**
	 * A South African number in its ten-digit national form: "+27 82 000 0001" gives
	 * "0820000001". Input that does not parse comes back unchanged.
	 */
	public String getFormattedNumber(String pNumber) {
		String vNumber = pNumber;
		try {
			Phonenumber.PhoneNumber vPhoneNumber = PhoneNumberUtil.getInstance().parse(pNumber, "ZA");
			vNumber = "0" + vPhoneNumber.getNationalNumber();
		} catch (Exception e) {
		}
		return vNumber;
	}

	/**
	 * "My phone" for the user's own number, else the contact's name, else "Other".
	 */
	public String getName(String pNumber) {
		String vOwn = getMsisdn();
		if (pNumber == null || (vOwn != null && getFormattedNumber(vOwn).equals(getFormattedNumber(pNumber)))) {
			return getString(R.string.my_phone);
		}
		String vName = "";
		try {
			Uri vUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumber));
			ContentResolver vResolver = getContentResolver();
			Cursor vCursor = vResolver.query(vUri, new String[] { BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);
			if (vCursor != null) {
				try {
					if (vCursor.moveToNext()) {
						vName = vCursor.getString(1);
					}
				} finally {
					vCursor.close();
				}
			}
		} catch (Exception e) {
		}
		return vName != null && vName.length() > 1 ? vName : "Other";
	}

	/** Two decimals, halves away from zero: 12.5 gives "12.50". */
	public String round(double pAmount) {
		return new BigDecimal(pAmount).setScale(2, RoundingMode.HALF_UP).toString();
	}

	/** Whole days from pFrom to pTo. */
	public long daysBetween(Date pFrom, Date pTo) {
		return (pTo.getTime() - pFrom.getTime()) / (24L * 60 * 60 * 1000);
	}

	public boolean isPrepaid(String pSubscriberProfile) {
		return pSubscriberProfile != null
				&& ("p".equalsIgnoreCase(pSubscriberProfile.trim()) || "prepaid".equalsIgnoreCase(pSubscriberProfile.trim()));
	}

	public boolean isHybrid(String pSubscriberProfile) {
		return pSubscriberProfile != null
				&& ("h".equalsIgnoreCase(pSubscriberProfile.trim()) || "hybrid".equalsIgnoreCase(pSubscriberProfile.trim()));
	}

	/** The terms line under a confirm button, as HTML, naming the button. */
	public String getTermsText(String pButton) {
		return getString(R.string.terms_accept_text, pButton);
	}

	/* ********************************************************************
	 * Tracking: NEW screens (util.OmnitureTracker)
	 * ********************************************************************/

	public void trackPageStart(Context pContext, String pPageName, String pPageType, String pFormName, String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.updatePageNavigation(pPageName);
		za.co.brivevik.android.app.util.OmnitureTracker.trackPageAndPageStart(pContext, pPageType, pFormName, pApplicationName);
	}

	public void trackPageFullyCompleted(Context pContext, String pPageName, String pPageType, String pFormName,
			String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.updatePageNavigation(pPageName);
		za.co.brivevik.android.app.util.OmnitureTracker.trackPageFullyCompleted(pContext, pPageType, pFormName, pApplicationName);
	}

	public void trackPageEnd(Context pContext, String pPageType, String pFormName, String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackPageEnd(pContext, pPageType, pFormName, pApplicationName);
	}

	public void trackLogin(Context pContext, String pFormName, String pApplicationName, String pMsisdn) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackLogin(pContext, pFormName, pApplicationName, pMsisdn);
	}

	public void trackLoginWithOTP(Context pContext, String pFormName, String pApplicationName, String pMsisdn) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackLoginWithOTP(pContext, pFormName, pApplicationName, pMsisdn);
	}

	public void trackLoginWithVoice(Context pContext, String pFormName, String pApplicationName, String pMsisdn) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackLoginWithVoice(pContext, pFormName, pApplicationName, pMsisdn);
	}

	public void trackPurchase(Context pContext, String pProduct, String pRevenueType, String pFormName, String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackPurchase(pContext, pProduct, pRevenueType, pFormName, pApplicationName);
	}

	public void trackTransfer(Context pContext, String pProduct, String pFormName, String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.trackTransfer(pContext, pProduct, pFormName, pApplicationName);
	}

	public void sendOmnitureError(String pPageType, String pErrorCode, String pErrorMessage, String pFormName,
			String pApplicationName) {
		za.co.brivevik.android.app.util.OmnitureTracker.sendOmnitureError(this, pPageType, pErrorCode, pErrorMessage, pFormName,
				pApplicationName);
	}

	/* ********************************************************************
	 * Tracking: OLD screens (root OmnitureTracker)
	 * ********************************************************************/

	public void updatePageNavigation(String pPageName) {
		OmnitureTracker.updatePageNavigation(pPageName);
	}

	public void sendOmniture(String pPageType) {
		OmnitureTracker.sendOmniture(this, pPageType);
	}

	public void sendOmnitureError(String pPageType, String pErrorCode, String pErrorMessage) {
		OmnitureTracker.sendOmnitureError(this, pPageType, pErrorCode, pErrorMessage);
	}

	public void sendOmnitureLogin() {
		OmnitureTracker.sendOmnitureLogin(this);
	}

	public void sendOmnitureRevenue(String pProduct, String pRevenueType) {
		OmnitureTracker.sendOmnitureRevenue(this, pProduct, pRevenueType);
	}

	public void sendOmnitureTermination(String pProduct) {
		OmnitureTracker.sendOmnitureTermination(this, pProduct);
	}

	public void sendOmnitureTransfer(String pProduct) {
		OmnitureTracker.sendOmnitureTransfer(this, pProduct);
	}
}

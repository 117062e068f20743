/*
 * Stand-in for the operator's backend (part of the stand-in server, see StubServer): every
 * endpoint the app calls (shared notes endpoints.md), each answer computed from State, with the
 * login, token and secondary-token checks of a real backend.
 */
package stub.server;

import static stub.server.Json.env;
import static stub.server.Json.fail;
import static stub.server.Json.kv;
import static stub.server.Json.list;
import static stub.server.Json.o;
import static stub.server.Json.ok;
import static stub.server.Json.rand;
import static stub.server.Json.units;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import stub.server.State.Account;
import stub.server.State.Bundle;
import stub.server.State.Order;
import stub.server.State.Product;
import stub.server.State.Service;
import stub.server.StubServer.Req;
import stub.server.StubServer.Resp;

final class Api {

	/** The POSTs the app sends right after url_update ("ST first"): each needs a secondary token. */
	private static final Set<String> SECONDARY = new HashSet<String>(Arrays.asList("/logout", "/update_ebilling",
			"/change_price_plan", "/bundles_payment_summary", "/bundles_purchase_bundles", "/bundles_manage",
			"/activate_service", "/deactivate_service", "/perform_bundle_transfer", "/perform_airtime_transfer",
			"/perform_recharge", "/exchange_talking_points", "/device_settings_update", "/send_free_sms",
			"/menu_update", "/push_notifications_register", "/push_notifications_deregister",
			"/voice_bio_enrol_phrase", "/voice_bio_enrol_prompt", "/unsubscribe_wasp_services"));

	/** Enrolment takes this many accepted recordings (the app sends 3 phrases and 3 prompts). */
	private static final int VOICE_SAMPLES = 6;

	State state;
	final Map<String, String> sessions = new HashMap<String, String>();        // login token -> msisdn
	final Map<String, String[]> secondaries = new HashMap<String, String[]>(); // token -> login token, path
	final Map<String, String[]> otps = new HashMap<String, String[]>();        // msisdn -> reference, PIN
	final Map<String, String> voiceSessions = new HashMap<String, String>();   // session id -> msisdn
	boolean cardPaymentsPaid;
	private final Random random = new Random();

	Api() {
		reset();
	}

	synchronized void reset() {
		// All accounts, sessions and orders are rebuilt in memory from State.seed(); nothing
		// outlasts reset or the process, unlike a real backend's stored accounts.
		state = State.seed();
		sessions.clear();
		secondaries.clear();
		otps.clear();
		voiceSessions.clear();
		cardPaymentsPaid = false;
	}

	// ---------------------------------------------------------------- dispatch

	Resp handle(Req r) {
		if (r.path.startsWith("/mobi")) {
			return page(r.path);
		}
		if (!r.path.startsWith("/rest/")) {
			return text(404, "Not found");
		}
		String ep = r.path.substring("/rest".length());
		if ("POST".equals(r.method)) {
			return json(post(ep, r));
		}
		if ("GET".equals(r.method)) {
			return get(ep, r);
		}
		return text(405, "Method not allowed");
	}

	private Resp get(String ep, Req r) {
		// open endpoints: before login, or used by screens that need none
		if ("/menu".equals(ep)) {
			return json(menu(r.p("msisdn"), session(r) == null ? null : state.account(sessions.get(session(r)))));
		} else if ("/account_overview".equals(ep) && !"true".equals(r.p("loggedIn"))) {
			return preLoginOverview(r);
		} else if ("/widget".equals(ep)) {
			return widget(r);
		} else if ("/store_types".equals(ep) || "/store_provinces".equals(ep) || "/store_towns".equals(ep)
				|| "/store_stores_per_town".equals(ep) || "/outlet_search".equals(ep) || "/nearest_stores".equals(ep)) {
			return json(outlets(ep, r));
		} else if ("/vodafon_apps".equals(ep)) {
			return json(apps());
		} else if ("/voucher_cloud".equals(ep)) {
			return json(ok("Voucher cloud", "link", "http://127.0.0.1:18089/mobi/vouchers"));
		} else if (ep.startsWith("/faq/")) {
			return json(faq(ep, r));
		} else if ("/promotion_details".equals(ep)) {
			return json(promotionDetails());
		} else if ("/voice_bio_is_enrolled".equals(ep)) {
			return json(voiceIsEnrolled(r));
		} else if ("/pre_login_details".equals(ep)) {
			return preLoginDetails(r);
		}

		// the strict (Jackson 1) readers: 401 when the token is bad
		boolean j1 = "/extended_account_summary".equals(ep) || "/wasp_services".equals(ep) || "/pin_puk".equals(ep)
				|| ("/account_balances".equals(ep) || "/account_summary".equals(ep)) && !r.has("uuid");

		if ("/update".equals(ep)) {
			return secondaryToken(r);
		}
		Account me = caller(r);
		if (me == null) {
			if (j1) {
				return text(401, "Unauthorized");
			}
			return text(200, "Unauthorized");
		}
		if (j1) {
			return json(strictGet(ep, me, r));
		}
		return json(securedGet(ep, me, r));
	}

	private Map<String, Object> securedGet(String ep, Account me, Req r) {
		if ("/account_overview".equals(ep)) {
			Account subj = linked(me, r.p("linkedmsisdn"));
			return subj == null ? notLinked(r.p("linkedmsisdn")) : overview(me, subj, true);
		} else if ("/sso_post_login_details".equals(ep)) {
			// switching number: msisdn is the chosen number (the app then stores its vspUser's number)
			Account subj = linked(me, r.p("msisdn"));
			return subj == null ? notLinked(r.p("msisdn")) : overview(me, subj, true);
		} else if ("/account_balances".equals(ep)) {
			Account subj = linked(me, r.p("linkedmsisdn"));
			return subj == null ? notLinked(r.p("linkedmsisdn")) : balances(subj);
		} else if ("/top_ten_lines".equals(ep)) {
			return topTen(subject(me, r));
		} else if ("/account_summary".equals(ep)) {
			return accountSummary(subject(me, r));
		} else if ("/free_change_options".equals(ep)) {
			return freeChangeOptions(subject(me, r));
		} else if ("/vspuser".equals(ep)) {
			return vspUserOut(me, subject(me, r));
		} else if ("/post_login_details".equals(ep)) {
			return loginDetails(me, linked(me, r.p("msisdn")));
		} else if ("/sso_linked_numbers".equals(ep)) {
			List<String> numbers = new ArrayList<String>(me.linked);
			numbers.add(0, me.msisdn);
			return ok("Linked numbers", "ssoLinkedNumbers", numbers);
		} else if ("/bundle_purchase_history".equals(ep)) {
			return purchaseHistory(subject(me, r));
		} else if ("/saved_credit_cards".equals(ep)) {
			return ok("Saved cards", "paymentGatewayUrl", "http://127.0.0.1:18089/mobi/payment",
					"paymentGatewayValues", list(kv("msisdn", me.msisdn)));
		} else if ("/bundles_purchase".equals(ep)) {
			return bundleOptions(subject(me, r), false);
		} else if ("/bundles_manage_get_bundles".equals(ep)) {
			return bundleOptions(me, true);
		} else if ("/bundle_types".equals(ep)) {
			return bundleTypes(me, r);
		} else if ("/bundles_get_available".equals(ep)) {
			return availableBundles(me, r);
		} else if ("/bundles_get_active".equals(ep)) {
			return activeBundles(me, r);
		} else if (ep.startsWith("/vas_services")) {
			return vas(ep, me, r);
		} else if ("/allowed_bundle_transfers".equals(ep) || "/allowed_airtime_transfers".equals(ep)) {
			return allowedTransfers(ep, me, r);
		} else if ("/recharge_history".equals(ep)) {
			return rechargeHistory(me, r);
		} else if ("/talking_points_get_options".equals(ep)) {
			Account subj = linked(me, r.p("msisdn"));
			return subj == null ? notLinked(r.p("msisdn")) : talkingPoints(subj, null);
		} else if ("/device_settings".equals(ep)) {
			Account subj = linked(me, r.p("msisdn"));
			return subj == null ? notLinked(r.p("msisdn")) : settings(subj);
		} else if ("/promotion_gift_data".equals(ep)) {
			return giftData(me, r);
		} else if ("/promotion_menu".equals(ep)) {
			return promotionMenu(me);
		} else if ("/push_notifications_list".equals(ep)) {
			return notifications(me, r);
		} else if ("/voice_bio_start_session".equals(ep)) {
			return voiceStart(me, r);
		} else if ("/voice_bio_end_session".equals(ep)) {
			return voiceEnd(me, r, false);
		} else if ("/voice_bio_delete".equals(ep)) {
			return voiceEnd(me, r, true);
		} else if ("/sms/remaining".equals(ep)) {
			Account subj = subject(me, r);
			return ok("You have " + subj.smsRemaining + " free SMSs left.", "remainingSms", String.valueOf(subj.smsRemaining),
					"remainingSmsMessage", "You have " + subj.smsRemaining + " free SMSs left this month.");
		}
		return fail("Unknown service " + ep);
	}

	private Map<String, Object> post(String ep, Req r) {
		if ("/basic_auth".equals(ep)) {
			return basicAuth(r);
		} else if ("/otp_generate".equals(ep)) {
			return otpGenerate(r);
		} else if ("/otp_auth".equals(ep)) {
			return otpAuth(r);
		} else if ("/voice_bio_verify".equals(ep)) {
			return voiceVerify(r);
		}
		String token = session(r);
		if (token == null) {
			return fail(Json.PLEASE_LOGIN);
		}
		Account me = state.account(sessions.get(token));
		if (SECONDARY.contains(ep) && !useSecondary(r, token, ep)) {
			return fail("Your request could not be verified. Please try again.");
		}
		if ("/logout".equals(ep)) {
			sessions.remove(token);
			return ok("You have been logged out.");
		}
		// S: the logged-in number, where the form carries it
		String s = r.has("sourceMsisdn") ? r.p("sourceMsisdn") : r.p("msisdn");
		if (s != null && s.length() > 0 && !s.equals(me.msisdn) && !me.linked.contains(s)) {
			return fail(Json.PLEASE_LOGIN);
		}
		if ("/update_ebilling".equals(ep)) {
			return updateEbilling(me, r);
		} else if ("/change_price_plan".equals(ep)) {
			return changePricePlan(me, r);
		} else if ("/bundles_payment_summary".equals(ep)) {
			return paymentSummary(me, r);
		} else if ("/bundles_purchase_bundles".equals(ep)) {
			return purchase(me, r);
		} else if ("/bundles_manage".equals(ep) || "/activate_service".equals(ep) || "/deactivate_service".equals(ep)) {
			return manageService(ep, me, r);
		} else if ("/perform_bundle_transfer".equals(ep) || "/perform_airtime_transfer".equals(ep)) {
			return transfer(ep, me, r);
		} else if ("/perform_recharge".equals(ep)) {
			return recharge(me, r);
		} else if ("/exchange_talking_points".equals(ep)) {
			return exchangeTalkingPoints(me, r);
		} else if ("/device_settings_update".equals(ep)) {
			return updateSettings(me, r);
		} else if ("/send_free_sms".equals(ep)) {
			return sendSms(me, r);
		} else if ("/menu_update".equals(ep)) {
			return menuUpdate(me, r);
		} else if ("/push_notifications_register".equals(ep) || "/push_notifications_deregister".equals(ep)) {
			return push(ep, me, r);
		} else if ("/voice_bio_enrol_phrase".equals(ep) || "/voice_bio_enrol_prompt".equals(ep)) {
			return voiceEnrol(me, r);
		} else if ("/unsubscribe_wasp_services".equals(ep)) {
			return unsubscribeWasp(me, r);
		}
		return fail("Unknown service " + ep);
	}

	// ---------------------------------------------------------------- tokens and identity

	/** The valid login token of the request: the header's, else the token parameter's. */
	private String session(Req r) {
		for (String t : r.tokens) {
			if (sessions.containsKey(t)) {
				return t;
			}
		}
		String t = r.has("token") ? r.p("token") : r.p("token=");
		return t != null && sessions.containsKey(t) ? t : null;
	}

	/**
	 * The logged-in account, or null when the token is bad or the request's msisdn is neither the
	 * logged-in number nor one of its linked numbers.
	 */
	private Account caller(Req r) {
		String token = session(r);
		if (token == null) {
			return null;
		}
		Account me = state.account(sessions.get(token));
		String s = r.p("msisdn");
		if (s != null && s.length() > 0 && !s.equals(me.msisdn) && !me.linked.contains(s)) {
			return null;
		}
		return me;
	}

	/** me, or the linked account named by number (empty or null: me); null if not linked. */
	private Account linked(Account me, String number) {
		if (number == null || number.length() == 0 || "null".equals(number) || number.equals(me.msisdn)) {
			return me;
		}
		return me.linked.contains(number) ? state.account(number) : null;
	}

	/** The account a GET is about: linkedmsisdn when it names a linked number, else msisdn, else me. */
	private Account subject(Account me, Req r) {
		Account a = linked(me, r.p("linkedmsisdn"));
		if (a != null && a != me) {
			return a;
		}
		a = linked(me, r.p("msisdn"));
		return a == null ? me : a;
	}

	private static Map<String, Object> notLinked(String number) {
		return fail("The number " + number + " is not linked to your profile.");
	}

	/** GET url_update: a secondary token for updateMethodPath, on a valid login token and number. */
	private Resp secondaryToken(Req r) {
		String token = r.p("token");
		String path = r.p("updateMethodPath");
		if (token == null || !sessions.containsKey(token) || !sessions.get(token).equals(r.p("msisdn"))
				|| path == null || !SECONDARY.contains(path)) {
			return json(fail(Json.PLEASE_LOGIN));
		}
		String secondary = UUID.randomUUID().toString();
		secondaries.put(secondary, new String[] {token, path});
		Resp resp = json(ok("Token issued"));
		resp.headers.put("BrivevikAuth-Secondary-Token", secondary);
		return resp;
	}

	/** Uses up the request's secondary token if it was issued for this login token and path. */
	private boolean useSecondary(Req r, String token, String path) {
		for (String s : r.secondary) {
			String[] v = secondaries.get(s);
			if (v != null && v[0].equals(token) && v[1].equals(path)) {
				secondaries.remove(s);
				return true;
			}
		}
		return false;
	}

	private String login(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, a.msisdn);
		return token;
	}

	/** A number as typed: 27821234567 or +27821234567 become 0821234567. */
	private static String normalise(String n) {
		if (n == null) {
			return null;
		}
		n = n.trim().replace(" ", "");
		if (n.startsWith("+")) {
			n = n.substring(1);
		}
		if (n.startsWith("27") && n.length() == 11) {
			n = "0" + n.substring(2);
		}
		return n;
	}

	private Account byUser(String username) {
		if (username == null) {
			return null;
		}
		if (username.contains("@")) {
			for (Account a : state.accounts.values()) {
				if (username.trim().equalsIgnoreCase(a.email)) {
					return a;
				}
			}
			return null;
		}
		return state.account(normalise(username));
	}

	// ---------------------------------------------------------------- login

	private Map<String, Object> vspUser(Account a) {
		Account main = a.linked.isEmpty() && !a.primary.equals(a.msisdn) ? state.account(a.primary) : a;
		List<String> others = new ArrayList<String>(main.linked);
		if (main != a) {
			others.remove(a.msisdn);
			others.add(0, main.msisdn);
		}
		return o("fullName", a.name, "subscriberType", a.prepaid ? "Prepaid" : "Contract", "mah", !a.linked.isEmpty(),
				"msisdn", a.msisdn, "accountNo", a.accountNo, "linkedMsisdn", others, "ricaStatus", "RICA registered");
	}

	private Map<String, Object> basicAuth(Req r) {
		String user = r.p("username"), password = r.p("password");
		if (user == null || user.trim().length() == 0 || password == null || password.length() == 0) {
			return fail("Please enter your cellphone number and password.");
		}
		Account a = byUser(user);
		if (a == null || !a.password.equals(password)) {
			return fail("The cellphone number or password you entered is incorrect.");
		}
		return ok("Welcome, " + a.name + ".", "token", login(a), "msisdn", a.msisdn, "subscriberProfile", a.profile(),
				"showSubscriberCollections", false, "vspUser", vspUser(a));
	}

	private Map<String, Object> otpGenerate(Req r) {
		Account a = byUser(r.p("msisdn"));
		if (a == null) {
			return fail("We could not find a Brivevik number " + r.p("msisdn") + ".");
		}
		String ref = String.valueOf(100000 + random.nextInt(900000));
		String pin = String.format(Locale.US, "%04d", random.nextInt(10000));
		otps.put(a.msisdn, new String[] {ref, pin});
		System.out.println("[SMS to " + a.msisdn + "] Your Brivevik one-time PIN is " + pin + " (reference " + ref + ")."); // as the SMS gateway would send it
		String masked = a.msisdn.substring(0, 3) + "****" + a.msisdn.substring(7);
		return ok("A one-time PIN has been sent to " + masked + ".", "referenceNumber", ref, "otpDestination", masked,
				"msisdn", a.msisdn);
	}

	private Map<String, Object> otpAuth(Req r) {
		Account a = byUser(r.p("username"));
		String[] issued = a == null ? null : otps.get(a.msisdn);
		if (issued == null || !issued[0].equals(r.p("referencenumber"))) {
			return fail("Please request a new one-time PIN.");
		}
		if (!issued[1].equals(r.p("otp"))) {
			return fail("The one-time PIN you entered is incorrect.");
		}
		otps.remove(a.msisdn);
		return authOut(a, "Welcome, " + a.name + ".");
	}

	private Map<String, Object> authOut(Account a, String text) {
		return ok(text, "token", login(a), "msisdn", a.msisdn, "vspUser", vspUser(a), "subscriberProfile", a.profile(),
				"numberOfMenuItems", 0, "isNewlyCreatedUser", "N", "optInStatus", a.pushStatus,
				"showSubscriberCollections", false, "ssoforceUpdate", false, "emailAddress", a.email);
	}

	// ---------------------------------------------------------------- menu

	/** id, key, display name, parent id, draggable, who (A all, P prepaid, C contract, M logged in with links), public. */
	private static final Object[][] MENU = {
		{1, "account_overview", "Account overview", 0, true, "A", true},
		{2, "my_account", "My account", 0, false, "A", false},
		{22, "data_balances", "Data", 2, true, "A", false},
		{23, "sms_balances", "SMS", 2, true, "A", false},
		{24, "voice_balances", "Voice", 2, true, "A", false},
		{25, "mms_balances", "MMS", 2, true, "A", false},
		{26, "airtime_balance", "Airtime", 2, true, "P", false},
		{27, "wifi_balances", "Wi-Fi", 2, true, "A", false},
		{28, "promo_balances", "Promotional", 2, true, "A", false},
		{29, "service_balances", "Services", 2, true, "A", false},
		{36, "view_free_minutes_balances", "Free minutes", 2, true, "A", false},
		{30, "account_overview_line", "Line view", 2, true, "A", false},
		{31, "top_10_dialled_numbers", "Top 10 numbers", 2, true, "A", false},
		{32, "my_linked_numbers", "Linked numbers", 2, true, "M", false},
		{33, "my_billing", "My billing", 2, true, "C", false},
		{34, "free_change", "Free change", 2, true, "P", false},
		{35, "purchase_history", "Purchase history", 2, true, "A", false},
		{3, "buy_bundles", "Buy bundles", 0, true, "A", true},
		{4, "gr_transactions", "Transactions", 0, false, "A", false},
		{41, "recharge", "Recharge", 4, true, "P", false},
		{42, "transfer", "Transfer", 4, true, "A", false},
		{43, "manage_bundles", "Manage bundles", 4, true, "A", false},
		{44, "send_sms", "Free SMS", 4, true, "A", false},
		{45, "redeem_talking_points", "Talking points", 4, true, "P", false},
		{5, "gr_services", "Services", 0, false, "A", false},
		{51, "vas_services", "My services", 5, true, "A", false},
		{52, "notifications", "Notifications", 5, true, "A", false},
		{53, "promo", "Promotions", 5, true, "A", false},
		{54, "register_voice_login", "Voice login", 5, true, "A", false},
		{55, "virtual_reality", "Virtual reality", 5, false, "A", false},
		{6, "nxtlvl", "NXT LVL", 0, false, "P", false},
		{61, "nxtlvl_register", "Register", 6, false, "P", false},
		{62, "nxtlvl_intro", "About NXT LVL", 6, false, "P", false},
		{63, "nxtlvl_workshops", "Workshops", 6, false, "P", false},
		{7, "outlets", "Find a store", 0, true, "A", true},
		{8, "help_me", "Help", 0, true, "A", true},
		{9, "contact_us", "Contact us", 0, true, "A", true},
		{10, "my_vf_apps", "Apps", 0, true, "A", true},
		{11, "settings", "Settings", 0, true, "A", false},
		{12, "login_logout", "Login", 0, false, "A", true},
	};

	/** Quick links of an account that saved none. */
	private static final List<Integer> DEFAULT_LINKS = Arrays.asList(1, 3, 42);

	/** a: the number whose menu it is; me: the logged-in account (null: a). */
	private static boolean shown(Object[] e, Account a, Account me) {
		if (a == null) {
			return (Boolean) e[6];
		}
		String who = (String) e[5];
		return "A".equals(who) || "P".equals(who) && a.prepaid || "C".equals(who) && !a.prepaid
				|| "M".equals(who) && !(me == null ? a : me).linked.isEmpty();
	}

	private static Map<String, Object> menuEntry(Object[] e, int order, Account a, Account me) {
		List<Object> children = new ArrayList<Object>();
		int childOrder = 1;
		for (Object[] c : MENU) {
			if (((Integer) c[3]).equals(e[0]) && shown(c, a, me)) {
				children.add(menuEntry(c, childOrder++, a, me));
			}
		}
		List<Integer> links = a == null || a.quicklinks.isEmpty() ? DEFAULT_LINKS : a.quicklinks;
		String name = "login_logout".equals(e[1]) && a != null ? "Logout" : (String) e[2];
		return o("id", e[0], "menuKey", e[1], "menuDisplayName", name, "draggable", e[4],
				"defaultConfig", DEFAULT_LINKS.contains(e[0]), "displayOrder", order, "children", children,
				"quicklinks", list());
	}

	/** The menu tree: the logged-out one without a number, else the number's own. */
	private Map<String, Object> menu(String msisdn, Account me) {
		Account a = msisdn == null || msisdn.length() == 0 ? null : state.account(msisdn);
		if (msisdn != null && msisdn.length() > 0 && a == null) {
			return fail("We could not find a Brivevik number " + msisdn + ".");
		}
		List<Object> top = new ArrayList<Object>();
		int order = 1;
		for (Object[] e : MENU) {
			if ((Integer) e[3] == 0 && shown(e, a, me)) {
				top.add(menuEntry(e, order++, a, me));
			}
		}
		List<Object> links = new ArrayList<Object>();
		if (a != null) {
			int n = 1;
			for (Integer id : a.quicklinks.isEmpty() ? DEFAULT_LINKS : a.quicklinks) {
				Object[] e = menuById(id);
				if (e != null && shown(e, a, me)) {
					links.add(menuEntry(e, n++, a, me));
				}
			}
		}
		return ok("Menu", "id", 0, "menuKey", "menu", "menuDisplayName", "Menu", "draggable", false,
				"defaultConfig", a == null || a.quicklinks.isEmpty(), "displayOrder", 0, "menu", top,
				"children", list(), "quicklinks", links);
	}

	private static Object[] menuById(int id) {
		for (Object[] e : MENU) {
			if ((Integer) e[0] == id) {
				return e;
			}
		}
		return null;
	}

	private Map<String, Object> menuUpdate(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String ids = r.p("menuIds");
		List<Integer> links = new ArrayList<Integer>();
		for (String s : ids == null ? new String[0] : ids.split("\\|")) {
			Object[] e;
			try {
				e = menuById(Integer.parseInt(s.trim()));
			} catch (NumberFormatException x) {
				e = null;
			}
			if (e == null || !(Boolean) e[4] || !shown(e, a, me)) {
				return fail("The menu item " + s + " can't be a quick link.");
			}
			links.add((Integer) e[0]);
		}
		a.quicklinks = links;
		Map<String, Object> m = menu(a.msisdn, me);
		m.putAll(env(true, "Your quick links have been saved."));
		return m;
	}

	// ---------------------------------------------------------------- account overview and balances

	private static final String[][] KINDS = {
		{"SMS", "smsBalanceBean"}, {"MMS", "mmsBalanceBean"}, {"DATA", "dataBalanceBean"},
		{"WIFI", "wifiBalanceBean"}, {"VOICE", "freeMinutesBalanceBean"},
	};

	private static long[] sum(Account a, String kind) {
		long total = 0, used = 0;
		int n = 0;
		for (Bundle b : a.bundles) {
			if (b.kind.equals(kind)) {
				total += b.total;
				used += Math.min(b.used, b.total);
				n++;
			}
		}
		return new long[] {total, used, n};
	}

	/** AccountBalanceBean (the widget form has no used or minimum label). */
	private static Map<String, Object> balanceBean(Account a, String kind, boolean widget) {
		long[] s = sum(a, kind);
		if (s[2] == 0) {
			return null;
		}
		Map<String, Object> m = o("available", units(kind, s[0]), "availableinmetric", s[0],
				"remaining", units(kind, s[0] - s[1]), "remaininginmetric", s[0] - s[1]);
		if (!widget) {
			m.put("used", units(kind, s[1]));
			m.put("usedinmetric", s[1]);
			m.put("minimumlabel", units(kind, 0));
		}
		return m;
	}

	private String planName(Account a) {
		for (String[] p : state.plans) {
			if (p[0].equals(a.offerId)) {
				return p[1];
			}
		}
		return "SMART_M".equals(a.offerId) ? "Smart M contract" : "SMART_S".equals(a.offerId) ? "Smart S contract" : a.offerId;
	}

	private List<Object> accountDetails(Account a) {
		List<Object> d = list(kv("Package", planName(a)), kv("Service Provider", "Brivevik"),
				kv("Account number", a.accountNo));
		d.add(kv("eBilling", a.ebillingStatus));
		return d;
	}

	private Map<String, Object> overview(Account me, Account subj, boolean loggedIn) {
		Map<String, Object> m = ok("Account overview for " + subj.msisdn, "msisdn", subj.msisdn,
				"primaryMsisdn", me.msisdn, "linkedMsisdn", subj == me ? "" : subj.msisdn,
				"billAmountLabel", subj.prepaid ? "Airtime balance" : "Current bill",
				"billAmount", rand(subj.prepaid ? subj.airtime : subj.bill),
				"talkingPoints", subj.prepaid ? String.valueOf(subj.talkingPoints) : null,
				"message", loggedIn ? null : "Log in for more details.");
		for (String[] k : KINDS) {
			Map<String, Object> bean = balanceBean(subj, k[0], false);
			if (bean != null) {
				m.put(k[1], bean);
			}
		}
		m.put("vspUser", vspUser(subj));
		m.put("subscriberProfile", subj.profile());
		m.put("lastUpdatedDate", System.currentTimeMillis());
		m.put("eBillingStatus", subj.ebillingStatus);
		m.put("eBillingEmailAddress", subj.ebillingEmail);
		m.put("optInStatus", subj.pushStatus);
		m.put("voiceBioStatus", subj.voiceEnrolled ? "ENROLLED" : "NOT_ENROLLED");
		// logged out (the pre-login details), only the package and the service provider
		m.put("accountDetails", loggedIn ? accountDetails(subj) : accountDetails(subj).subList(0, 2));
		return m;
	}

	/**
	 * The overview without a login (loggedIn=false): what the network's header injection gives a
	 * phone of the number, so it needs no token but the account's injection setting on.
	 */
	private Resp preLoginOverview(Req r) {
		Account me = caller(r);
		if (me == null) {
			me = state.account(r.p("msisdn"));
			if (me == null || !me.injection) {
				return text(200, "Unauthorized");
			}
		}
		Account subj = linked(me, r.p("linkedmsisdn"));
		return json(subj == null ? notLinked(r.p("linkedmsisdn")) : overview(me, subj, false));
	}

	private Resp widget(Req r) {
		Account me = state.account(r.p("msisdn"));
		Account caller = caller(r);
		if (me == null || caller != me && !me.injection) {
			return text(200, "Unauthorized");
		}
		Account subj = linked(me, r.p("linkedmsisdn"));
		if (subj == null) {
			return json(notLinked(r.p("linkedmsisdn")));
		}
		Map<String, Object> m = ok("Widget details", "msisdn", subj.msisdn,
				"billAmount", rand(subj.prepaid ? subj.airtime : subj.bill), "subscriberProfile", subj.profile());
		for (String[] k : KINDS) {
			Map<String, Object> bean = "WIFI".equals(k[0]) ? null : balanceBean(subj, k[0], true);
			if (bean != null) {
				m.put(k[1], bean);
			}
		}
		return json(m);
	}

	private static String month() {
		return new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date());
	}

	private static String typeName(Bundle b) {
		String kind = "DATA".equals(b.kind) ? "data" : "VOICE".equals(b.kind) ? "minutes" : "WIFI".equals(b.kind) ? "Wi-Fi"
				: "PROMO".equals(b.kind) ? "promotional data" : "SERVICE".equals(b.kind) ? "services" : b.kind;
		return (b.monthly ? "Monthly " : "Once-off ") + kind;
	}

	/** The balances of one kind grouped by bundle group: group -> its bundles. */
	private static Map<String, List<Bundle>> groups(Account a, String kind) {
		Map<String, List<Bundle>> g = new LinkedHashMap<String, List<Bundle>>();
		for (Bundle b : a.bundles) {
			if (b.kind.equals(kind)) {
				if (!g.containsKey(b.group)) {
					g.put(b.group, new ArrayList<Bundle>());
				}
				g.get(b.group).add(b);
			}
		}
		return g;
	}

	private static long remaining(List<Bundle> bundles) {
		long n = 0;
		for (Bundle b : bundles) {
			n += b.remaining();
		}
		return n;
	}

	/** balances.AccountBalancesOutDTO. */
	private Map<String, Object> balances(Account a) {
		Map<String, Object> m = ok("Balances for " + a.msisdn, "airtimeBalance", a.prepaid ? rand(a.airtime) : null,
				"smartPlanBalance", null, "message", null);
		String[][] kinds = {
			{"DATA", "amountOfDataBalances", "dataBalancesOutDTO", "dataBalancesBean", "amountOfDataBalanceBean", "dataTotalBean"},
			{"VOICE", "amountOfFreeMinuteBalances", "freeMinuteBalancesOutDTO", "freeMinutesBalancesBean", "amountOfFreeMinuteBalanceBean", "freeminutesTotalBean"},
			{"SMS", "amountOfSMSBalances", "smsBalancesOutDTO", "smsBalancesBean", "amountOfSMSBalanceBean", "smsTotalBean"},
			{"MMS", "amountOfMMSBalances", "mmsBalancesOutDTO", "mmsBalancesBean", "amountOfMMSBalanceBean", "mmsTotalBean"},
			{"SERVICE", "amountOfServicesBalances", "serviceBalancesOutDTO", "serviceBalancesBean", "amountOfServicesBalanceBean", "serviceBalanceTotalBean"},
			{"PROMO", "amountOfPromoBalances", "promoBalancesOutDTO", "promoBalancesBean", "amountOfPromoBalanceBean", "promoBalanceTotalBean"},
			{"WIFI", "amountOfWifiBalances", "wifiBalancesOutDTO", "wifiBalancesBean", "amountOfWifiBalanceBean", null},
		};
		for (String[] k : kinds) {
			boolean plus = "SMS".equals(k[0]) || "MMS".equals(k[0]);
			List<Object> groupList = new ArrayList<Object>();
			for (List<Bundle> g : groups(a, k[0]).values()) {
				String total = units(k[0], remaining(g));
				List<Object> beans = new ArrayList<Object>();
				for (Bundle b : g) {
					Map<String, Object> leaf = o("month", month(), "available", units(k[0], b.total), "availableinmetric", b.total,
							"remaining", units(k[0], b.remaining()), "remaininginmetric", b.remaining(),
							"used", units(k[0], b.used), "usedinmetric", b.used, "expires", b.expires,
							"minimumlabel", units(k[0], 0), "activation", b.activation, "totalBundleRemaining", total);
					if ("VOICE".equals(k[0])) {
						leaf.remove("activation"); // FreeMinutesBalancesBean has none
					}
					if (plus) {
						leaf.put("outOfBundle", "0");
						leaf.put("totalBundleForfeited", "0");
					}
					beans.add(leaf);
				}
				Map<String, Object> group = o("serviceType", g.get(0).group, "serviceTypeString", typeName(g.get(0)),
						"totalBundleRemaining", total, k[3], beans, k[4], beans.size());
				if ("SMS".equals(k[0]) || "VOICE".equals(k[0])) {
					group.put("totalBundleForfeited", "0");
					group.put("outOfBundle", "0");
				}
				groupList.add(group);
			}
			m.put(k[1], groupList.size());
			m.put(k[2], groupList);
			if (k[5] != null) {
				m.put(k[5], totals(a, k[0]));
			}
		}
		return m;
	}

	/** [TotalBean] of one kind (empty when the account has none of it). */
	private static List<Object> totals(Account a, String kind) {
		long[] s = sum(a, kind);
		if (s[2] == 0) {
			return list();
		}
		return list(o("month", month(), "available", units(kind, s[0]), "used", units(kind, s[1]),
				"remaining", units(kind, s[0] - s[1]), "minimumlabel", units(kind, 0),
				"availableinmetric", (int) s[0], "remaininginmetric", (int) (s[0] - s[1]), "usedinmetric", (int) s[1]));
	}

	private Map<String, Object> topTen(Account a) {
		List<Object> cell = new ArrayList<Object>(), land = new ArrayList<Object>();
		for (Object[] l : a.topCell) {
			cell.add(o("dialledNumber", l[0], "noOfCallsMade", l[1]));
		}
		for (Object[] l : a.topLand) {
			land.add(o("dialledNumber", l[0], "noOfCallsMade", l[1]));
		}
		return ok("Top 10 dialled numbers", "month", month(), "msisdn", a.msisdn, "cellphones", cell, "landlines", land);
	}

	private Map<String, Object> accountSummary(Account a) {
		return ok("Account summary", "accountSummaryData", accountDetails(a), "eBillingStatus", a.ebillingStatus,
				"eBillingEmailAddress", a.ebillingEmail);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> vspUserOut(Account me, Account subj) {
		// the older home screen matches its menu on these display names
		String[] names = subj.prepaid
				? new String[] {"Account summary", "Buy bundles", "Manage bundles", "Transfer airtime", "Transfer data bundles",
						"Recharge", "My last recharge", "View PUK", "My balances", "Purchase data bundles", "Logout"}
				: new String[] {"Account summary", "Buy bundles", "Manage bundles", "Transfer data bundles", "View PUK",
						"My balances", "Purchase data bundles", "Logout"};
		List<Object> menu = list();
		for (String n : names) {
			List<Object> sub = list(); // the second level the balance and data-bundle screens read
			String[] subNames = "My balances".equals(n) ? new String[] {"View airtime balance", "View free minutes balances",
					"View messaging balances", "View data balances", "Back"} : "Purchase data bundles".equals(n)
					? new String[] {"Purchase monthly data bundles", "Manage active monthly data bundles",
							"Purchase once-off data bundles", "Manage once-off data bundles"} : new String[0];
			for (String sn : subNames) {
				List<Object> third = list();
				for (String tn : "View messaging balances".equals(sn) ? new String[] {"View SMS balances", "View MMS balances", "Back"}
						: "View free minutes balances".equals(sn) ? new String[] {"Back"} : new String[0]) {
					third.add(o("menuName", tn, "menuLevel", 3, "numberOfSubMenuItems", 0, "menu", list()));
				}
				sub.add(o("menuName", sn, "menuLevel", 2, "numberOfSubMenuItems", third.size(), "menu", third));
			}
			menu.add(o("menuName", n, "menuLevel", 1, "numberOfSubMenuItems", sub.size(), "menu", sub));
		}
		Map<String, Object> user = vspUser(subj);
		if (Boolean.TRUE.equals(user.get("mah"))) { // the older screens list the profile's own number with its linked ones
			((List<Object>) user.get("linkedMsisdn")).add(0, subj.msisdn);
		} else { // and show any other number alone (no list)
			user.put("linkedMsisdn", null);
		}
		String profile = subj.prepaid ? "Prepaid" : subj.linked.isEmpty() ? "CNMAH" : "CMAH"; // the older profile codes
		return ok("Profile", "subscriberProfile", profile, "vspUser", user, "menu", menu,
				"numberOfMenuItems", menu.size());
	}

	/** GET pre_login_details (unsecured): the older home screen of a number known by injection, else Unauthorized. */
	private Resp preLoginDetails(Req r) {
		Account me = caller(r);
		if (me == null) {
			me = state.account(r.p("msisdn"));
			if (me == null || !me.injection) {
				return text(200, "Unauthorized");
			}
		}
		return json(loginDetails(me, me));
	}

	/** PreLoginDetailsOutDTO: the profile and menu, bill or airtime, usage totals and the balances of the number. */
	private Map<String, Object> loginDetails(Account me, Account subj) {
		Map<String, Object> m = vspUserOut(me, subj), b = strictBalances(subj);
		m.put("msisdn", subj.msisdn);
		m.put("billAmount", rand(subj.prepaid ? subj.airtime : subj.bill));
		m.put("lastUpdatedDate", System.currentTimeMillis());
		for (String k : new String[] {"smsTotalBean", "mmsTotalBean", "dataTotalBean", "freeminutesTotalBean"}) {
			m.put(k, b.get(k));
		}
		m.put("getBalancesOutDTO", b);
		return m;
	}

	private Map<String, Object> updateEbilling(Account me, Req r) {
		String email = r.p("emailaddress");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("Please enter a valid e-mail address.");
		}
		boolean was = State.EBILLING_ON.equals(me.ebillingStatus);
		me.ebillingStatus = State.EBILLING_ON;
		me.ebillingEmail = email.trim();
		return ok(was ? "Your eBilling e-mail address has been changed to " + me.ebillingEmail + "."
				: "You are now registered for eBilling. Bills will be sent to " + me.ebillingEmail + ".");
	}

	private Map<String, Object> freeChangeOptions(Account a) {
		if (!a.prepaid) {
			return fail("Free change is only available to prepaid customers.");
		}
		List<Object> plans = new ArrayList<Object>();
		for (String[] p : state.plans) {
			if (!p[0].equals(a.offerId)) {
				plans.add(o("offerId", p[0], "pricePlanName", p[1], "pricePlanDescription", p[2],
						"pricePlanBilling", p[3], "pricePlanItems", list(o("groupName", "Rates",
								"values", list(kv("Calls", p[3]), kv("SMS", "R0.50"))))));
			}
		}
		return ok("Your current price plan is " + planName(a) + ".", "pricePlanHeader",
				"Your current price plan is " + planName(a) + ". Choose a new one:", "pricePlans", plans);
	}

	private Map<String, Object> changePricePlan(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		if (!a.prepaid) {
			return fail("Free change is only available to prepaid customers.");
		}
		String offer = r.p("offerId");
		for (String[] p : state.plans) {
			if (p[0].equals(offer)) {
				if (offer.equals(a.offerId)) {
					return fail("You are already on " + p[1] + ".");
				}
				a.offerId = offer;
				return ok("Your price plan has been changed to " + p[1] + ".", "pricePlanHeader", p[1], "pricePlans", list());
			}
		}
		return fail("The price plan " + offer + " does not exist.");
	}

	// ---------------------------------------------------------------- bundles: options, purchase, manage, history

	private static final String[][] OPTIONS = {
		{"DATA", "Data", "DATA"}, {"SMS", "SMS", "SMS"}, {"MMS", "MMS", "MMS"}, {"VOICE", "Voice", "VOICE"}, {"WIR", "Wi-Fi", "WIFI"},
	};
	private static final int AIRTIME_MIN = 10, AIRTIME_MAX = 1000;

	/** The bundle kind of a buy-wizard option key, or null. */
	private static String kindOf(String option) {
		for (String[] o : OPTIONS) {
			if (o[0].equals(option)) {
				return o[2];
			}
		}
		return null;
	}

	/** BundleOptionsOutDTO (index 0 is a placeholder: the screens skip it). */
	private Map<String, Object> bundleOptions(Account me, boolean manage) {
		List<Object> opts = list(kv("-1", manage ? "Select a bundle group" : "Select a bundle type"));
		if (!manage && me.prepaid) { // the app buys airtime by card for prepaid payers only
			opts.add(kv("AIRTIME", "Airtime"));
		}
		for (String[] o : OPTIONS) {
			opts.add(kv(o[0], o[1]));
		}
		return ok(manage ? "Bundle groups" : "Bundle options", "bundleOptions", opts, "airtimeMinAmount", AIRTIME_MIN,
				"airtimeMaxAmount", AIRTIME_MAX, "subscriberRegistered", true);
	}

	/** Any Brivevik number can receive a purchase or transfer. */
	private Account network(String number) {
		return state.account(normalise(number));
	}

	private Map<String, Object> bundleTypes(Account me, Req r) {
		Account target = network(r.p("targetMsisdn"));
		if (target == null) {
			return fail("The number " + r.p("targetMsisdn") + " is not a Brivevik number.");
		}
		String option = r.p("bundleOption");
		List<Object> types = list(kv("-1", "Select a bundle type"));
		Set<String> seen = new HashSet<String>();
		for (Product p : state.products) {
			if (p.option.equals(option) && seen.add(p.type)) {
				types.add(kv(p.type, (p.monthly() ? "Monthly " : "Once-off ") + optionName(option)));
			}
		}
		if (types.size() == 1) {
			return fail("There are no bundles of the type " + option + ".");
		}
		return ok("Bundle types", "bundleTypeOptions", types);
	}

	private static String optionName(String option) {
		for (String[] o : OPTIONS) {
			if (o[0].equals(option)) {
				return o[1].toLowerCase(Locale.US).replace("sms", "SMS").replace("mms", "MMS");
			}
		}
		return option;
	}

	private static Map<String, Object> bundleBean(String name, String code, String group, double cost, String size,
			boolean alwaysAccount, boolean ccAndAccount, boolean alwaysCc) {
		return o("serviceName", name, "serviceCode", code, "serviceGroupCode", group, "serviceCost", cost,
				"cost", String.format(Locale.US, "%.2f", cost), "size", size, "inBundleRate", "In bundle rate of R0.00",
				"outBundleRate", "Out of bundle rate of R1.20", "outBundleRatePeak", "R1.20", "outBundleRateOffPeak", "R0.90",
				"optMessage", name.length() == 0 ? null : "You are about to buy " + name + " for R" + String.format(Locale.US, "%.2f", cost) + ".",
				"creditCardDisplayMessage", ccAndAccount || alwaysCc ? "You can pay by card." : null,
				"alwaysAccount", alwaysAccount, "creditCardAndAccount", ccAndAccount, "alwaysCreditCard", alwaysCc,
				"creditCardPaymentsAllowed", ccAndAccount || alwaysCc);
	}

	private static Map<String, Object> productBean(Product p) {
		return bundleBean(p.name, p.code, p.type, p.cost, units(p.kind, p.size), p.alwaysAccount, p.creditCardAndAccount,
				p.alwaysCreditCard);
	}

	/** BundlesOutDTO for BundlesDAO (index 0 a placeholder), with the keys of VasServicesDAO's form too. */
	private Map<String, Object> availableBundles(Account me, Req r) {
		Account target = network(r.p("targetMsisdn"));
		if (target == null) {
			return fail("The number " + r.p("targetMsisdn") + " is not a Brivevik number.");
		}
		String type = r.p("groupCode");
		List<Object> beans = list(bundleBean("", "-1", type, 0, "", false, false, false));
		List<Object> pairs = list(); // the older screens' form
		for (Product p : state.products) {
			if (p.type.equals(type)) {
				beans.add(productBean(p));
				pairs.add(kv(p.code, p.name + " - R" + String.format(Locale.US, "%.2f", p.cost)));
			}
		}
		if (beans.size() == 1) {
			return fail("There are no bundles of the type " + type + ".");
		}
		if (!r.has("loggedIn")) {
			// VasServicesDAO's form of this path (no loggedIn): bundles.BundleTypesOutDTO
			return ok("Bundles", "keyValuePair", pairs, "creditCardPurchasesEnabled", true);
		}
		return ok("Bundles", "bundles", beans, "pendingBundles", list());
	}

	/** The active bundles of one group (an option key) of a number: [] when none, else a placeholder first. */
	private Map<String, Object> activeBundles(Account me, Req r) {
		Account subj = linked(me, r.p("linkedmsisdn", 0));
		if (subj == null) {
			return notLinked(r.p("linkedmsisdn", 0));
		}
		String kind = kindOf(r.p("groupCode"));
		if (kind == null) {
			return fail("The bundle group " + r.p("groupCode") + " does not exist.");
		}
		List<Object> beans = list();
		for (Bundle b : subj.bundles) {
			if (b.kind.equals(kind)) {
				Product p = state.product(b.code);
				beans.add(bundleBean(b.name, b.code, r.p("groupCode"), p == null ? 0 : p.cost,
						units(kind, b.remaining()) + " of " + units(kind, b.total) + " left", false, false, false));
			}
		}
		if (!beans.isEmpty()) {
			beans.add(0, bundleBean("", "-1", r.p("groupCode"), 0, "", false, false, false));
		}
		return ok(beans.isEmpty() ? "You have no active bundles of this type." : "Active bundles", "bundles", beans,
				"pendingBundles", list());
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim().replace("R", "").replace(" ", ""));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String payment(String purchaseType) {
		return "CREDIT_CARD".equals(purchaseType) ? "Credit card" : "ADD_TO_ACCOUNT".equals(purchaseType) ? "Add to bill"
				: "DEDUCT_AIRTIME".equals(purchaseType) ? "Deduct from airtime" : null;
	}

	private Map<String, Object> paymentSummary(Account me, Req r) {
		Account payer = linked(me, r.p("linkedmsisdn"));
		if (payer == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		Account target = network(r.p("targetMsisdn"));
		if (target == null) {
			return fail("The number " + r.p("targetMsisdn") + " is not a Brivevik number.");
		}
		String purchaseType = r.p("purchaseType"), orderType = r.p("orderType");
		if (payment(purchaseType) == null) {
			return fail("Please choose how to pay.");
		}
		double amount = number(r.p("orderAmount"));
		Order order = new Order();
		Product p = null;
		if ("AIRTIME".equals(orderType)) {
			if (!"CREDIT_CARD".equals(purchaseType)) {
				return fail("Airtime can only be bought by card.");
			}
			if (!target.prepaid) {
				return fail("Airtime can only be bought for a prepaid number.");
			}
			if (Double.isNaN(amount) || amount < AIRTIME_MIN || amount > AIRTIME_MAX) {
				return fail("Please enter an amount from R" + AIRTIME_MIN + " to R" + AIRTIME_MAX + ".");
			}
			order.description = "R" + Json.amount(amount) + " airtime";
		} else {
			p = state.product(r.p("productVasCode"));
			if (p == null || !p.type.equals(r.p("productGroupCode")) || !p.option.equals(orderType)) {
				return fail("The bundle you chose does not exist.");
			}
			if (Double.isNaN(amount) || Math.abs(amount - p.cost) > 0.005) {
				return fail("The price of " + p.name + " is R" + String.format(Locale.US, "%.2f", p.cost) + ".");
			}
			boolean account = p.alwaysAccount || p.creditCardAndAccount, card = p.creditCardAndAccount || p.alwaysCreditCard;
			if ("CREDIT_CARD".equals(purchaseType) && !card || !"CREDIT_CARD".equals(purchaseType) && !account) {
				return fail(p.name + " can't be paid that way.");
			}
			if ("DEDUCT_AIRTIME".equals(purchaseType) && !payer.prepaid || "ADD_TO_ACCOUNT".equals(purchaseType) && payer.prepaid) {
				return fail(payer.prepaid ? "Prepaid numbers pay from airtime or by card." : "Contract numbers pay on the bill or by card.");
			}
			if (p.monthly() && target.bundle(p.code) != null) {
				return fail(target.msisdn + " already has the monthly bundle " + p.name + ".");
			}
			order.description = p.name;
			order.groupCode = p.type;
			order.vasCode = p.code;
		}
		order.id = "ORD" + (++state.orderSeq);
		order.date = State.now();
		order.msisdn = payer.msisdn;
		order.target = target.msisdn;
		order.purchaseType = purchaseType;
		order.orderType = orderType;
		order.amount = p == null ? amount : p.cost;
		order.status = "PENDING";
		payer.orders.add(order);
		List<Object> values = list(kv("Product", order.description), kv("Recipient", target.msisdn),
				kv("Amount", rand(order.amount)), kv("Payment method", payment(purchaseType)));
		if (p != null) {
			values.add(kv("Size", units(p.kind, p.size)));
			values.add(kv("Rates", "In bundle rate of R0.00"));
			values.add(kv("Rates", "Out of bundle rate of R1.20"));
		}
		List<Object> cards = list();
		if ("CREDIT_CARD".equals(purchaseType)) {
			for (String[] c : payer.cards) {
				cards.add(o("cardId", c[0], "cardNumber", c[1], "defaultCard", cards.isEmpty() ? "true" : "false",
						"expiryDate", c[2], "ssoId", payer.msisdn));
			}
		}
		return ok("Please confirm your order " + order.id + ".", "msisdn", payer.msisdn, "targetMsisdn", target.msisdn,
				"purchaseType", purchaseType, "orderType", orderType, "orderAmount", Json.amount(order.amount),
				"productGroupCode", order.groupCode, "productVasCode", order.vasCode, "orderNumber", order.id,
				"traceAuditId", "TA" + order.id, "traceAuditDateTime", order.date, "paymentSummaryValues", values,
				"paymentGatewayUrl", "CREDIT_CARD".equals(purchaseType) ? "http://127.0.0.1:18089/mobi/payment" : null,
				"paymentGatewayValues", list(kv("orderNumber", order.id)), "creditCards", cards,
				"termsAndConditionsLink", "http://127.0.0.1:18089/mobi/mobile/app/appcontracttermsandcondition");
	}

	private Map<String, Object> purchase(Account me, Req r) {
		Account payer = linked(me, r.p("linkedmsisdn"));
		if (payer == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		Order order = null;
		for (Order x : payer.orders) {
			if (x.id.equals(r.p("orderNumber"))) {
				order = x;
			}
		}
		if (order == null || !"PENDING".equals(order.status) || !order.target.equals(normalise(r.p("targetMsisdn")))
				|| order.vasCode != null && !order.vasCode.equals(r.p("productVasCode"))) {
			return fail("We could not find your order. Please start your purchase again.");
		}
		Account target = state.account(order.target);
		if ("CREDIT_CARD".equals(order.purchaseType)) {
			boolean known = false;
			for (String[] c : payer.cards) {
				known |= c[1].equals(r.p("creditCardNumber"));
			}
			String cvv = r.p("creditCardCVVNumber");
			if (!known || cvv == null || !cvv.matches("\\d{3,4}") || r.p("creditCardExpiryDate") == null
					|| r.p("creditCardExpiryDate").length() == 0) {
				return fail("Please check your card details.");
			}
			// No card is charged: the outcome comes from cardPaymentsPaid alone, where a real
			// purchase is settled through the payment gateway.
			if (!cardPaymentsPaid) {
				order.status = "UNPAID";
				return fail("Your card payment was not completed, so order " + order.id + " was not paid.");
			}
		} else if ("DEDUCT_AIRTIME".equals(order.purchaseType)) {
			if (payer.airtime + 0.005 < order.amount) {
				return fail("You do not have enough airtime (" + rand(payer.airtime) + ") to pay " + rand(order.amount) + ".");
			}
			payer.airtime -= order.amount;
		} else {
			payer.bill += order.amount;
		}
		if ("AIRTIME".equals(order.orderType)) {
			target.airtime += order.amount;
		} else {
			Product p = state.product(order.vasCode);
			addBundle(target, p.kind, p.code, p.type, p.name, p.size, p.monthly());
		}
		order.status = "SUCCESSFUL";
		return ok("Your purchase of " + order.description + " for " + target.msisdn + " was successful (order " + order.id + ").");
	}

	/** Adds a bundle, or tops up the same once-off bundle the account already holds. */
	private static void addBundle(Account a, String kind, String code, String group, String name, long size, boolean monthly) {
		Bundle b = a.bundle(code);
		if (b != null && !monthly) {
			b.total += size;
			return;
		}
		a.bundles.add(new Bundle(kind, code, group, name, size, 0, monthly));
	}

	private Map<String, Object> purchaseHistory(Account a) {
		List<Object> orders = list();
		for (int i = a.orders.size() - 1; i >= 0; i--) {
			Order x = a.orders.get(i);
			if (!"PENDING".equals(x.status)) {
				orders.add(o("orderId", x.id, "orderDate", x.date, "orderAmount", rand(x.amount), "orderStatus", x.status,
						"orderDetails", list(o("orderId", x.id, "orderDate", x.date, "orderAmount", rand(x.amount),
								"paymentType", payment(x.purchaseType), "productDescription", x.description + " for " + x.target))));
			}
		}
		return ok(orders.isEmpty() ? "You have made no purchases yet." : "Purchase history", "orders", orders);
	}

	/** bundles_manage, activate_service and deactivate_service: ManageServiceResultOutDTO. */
	private Map<String, Object> manageService(String ep, Account me, Req r) {
		Account subj = linked(me, r.p("linkedmsisdn"));
		if (subj == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		String group = r.p("groupCode"), code = r.p("serviceCode");
		if (group != null && group.startsWith("BUN")) { // the older screens' bundle groups: BUN + bundle type
			group = group.substring(3);
		}
		String text;
		if ("/bundles_manage".equals(ep) || "/deactivate_service".equals(ep) && state.service(code) == null) {
			Bundle b = subj.bundle(code);
			String kind = kindOf(group);
			if (b == null || kind != null && !kind.equals(b.kind) || kind == null && !b.group.equals(group)) {
				return fail(subj.msisdn + " has no active bundle " + code + ".");
			}
			subj.bundles.remove(b);
			text = "Your bundle " + b.name + " has been cancelled.";
		} else {
			Service s = state.service(code);
			Product p = s == null ? state.product(code) : null;
			boolean on = "/activate_service".equals(ep);
			if (p != null && p.type.equals(group)) {
				// the older screens buy bundles as services: paid from airtime or on the bill
				if (subj.prepaid && subj.airtime + 0.005 < p.cost) {
					return fail("You do not have enough airtime (" + rand(subj.airtime) + ") to buy " + p.name + ".");
				}
				if (p.monthly() && subj.bundle(p.code) != null) {
					return fail(subj.msisdn + " already has the monthly bundle " + p.name + ".");
				}
				if (subj.prepaid) {
					subj.airtime -= p.cost;
				} else {
					subj.bill += p.cost;
				}
				addBundle(subj, p.kind, p.code, p.type, p.name, p.size, p.monthly());
				text = p.name + " has been activated.";
			} else if (s == null || !s.group.equals(group)) {
				return fail("The service " + code + " does not exist.");
			} else if (on == subj.services.contains(code)) {
				return fail(s.name + " is already " + (on ? "active." : "inactive."));
			} else {
				if (on) {
					subj.services.add(code);
				} else {
					subj.services.remove(code);
				}
				text = s.name + " has been " + (on ? "activated." : "deactivated.");
			}
		}
		return ok(text, "numberOfServices", subj.services.size(), "activeServices", vasBeans(subj, null, true),
				"availableServices", vasBeans(subj, null, false),
				"manageServiceInfo", list(o("serial", code, "status", "SUCCESS", "message", text)));
	}

	// ---------------------------------------------------------------- value-added services

	/** VasServiceBean list of a group (null: all groups), active or available. */
	private List<Object> vasBeans(Account a, String group, boolean active) {
		List<Object> l = list();
		for (Service s : state.services) {
			if ((group == null || s.group.equals(group)) && a.services.contains(s.code) == active) {
				l.add(o("serviceCode", s.code, "serviceGroupCode", s.group, "serviceName", s.name,
						"serviceCost", s.cost == 0 ? "Free" : "R" + String.format(Locale.US, "%.2f", s.cost),
						"optInMessage", "Activate " + s.name + " for R" + String.format(Locale.US, "%.2f", s.cost) + " a month?",
						"optOutMessage", "Deactivate " + s.name + "?", "termsLink", "http://127.0.0.1:18089/mobi/terms/" + s.code));
			}
		}
		return l;
	}

	/** ServiceInfoDTO. */
	private static Map<String, Object> serviceInfo(Service s, boolean active, int seq) {
		return o("serviceCode", s.code, "serviceGroupCode", s.group, "serviceName", s.name, "serviceDescription", s.name,
				"serviceSequence", seq, "serviceCost", s.cost, "serviceActivationCost", 0.0, "active", active,
				"optinMessage", "Activate " + s.name + "?", "optoutMessage", "Deactivate " + s.name + "?",
				"termsLink", "http://127.0.0.1:18089/mobi/terms/" + s.code,
				"serviceCostBean", o("size", "1", "cost", String.format(Locale.US, "%.2f", s.cost)));
	}

	private Map<String, Object> serviceGroup(Account a, String code, boolean active) {
		List<Object> infos = list();
		int seq = 1;
		for (Service s : state.services) {
			if (s.group.equals(code) && a.services.contains(s.code) == active) {
				infos.add(serviceInfo(s, active, seq++));
			}
		}
		return o("groupCode", code, "groupName", state.serviceGroups.get(code), "groupSequence", 1,
				"groupSummary", state.serviceGroups.get(code), "groupDescription", state.serviceGroups.get(code),
				"optinMessage", null, "optoutMessage", null, "termsLink", null, "infoLink", null, "services", infos);
	}

	private Map<String, Object> vas(String ep, Account me, Req r) {
		Account a = subject(me, r);
		String group = r.p("groupCode");
		if ("/vas_services_list".equals(ep)) {
			List<Object> groups = list();
			for (Map.Entry<String, String> g : state.serviceGroups.entrySet()) {
				groups.add(kv(g.getKey(), g.getValue()));
			}
			return ok("Services", "vasServiceList", groups);
		} else if ("/vas_services_bundles".equals(ep) || "/vas_services_bundle_types".equals(ep)
				|| "/vas_services_once_off_data".equals(ep)) {
			return vasBundles(ep, r);
		}
		if (group != null && group.startsWith("BUN") && !"/vas_services_group".equals(ep)) {
			return oldBundleServices(ep, a, group.substring(3), r.p("onceOffData"));
		}
		if (group != null && !state.serviceGroups.containsKey(group)) {
			return fail("The service group " + group + " does not exist.");
		}
		if ("/vas_services_group".equals(ep)) {
			return ok(state.serviceGroups.get(group), "activeServices", vasBeans(a, group, true),
					"availableServices", vasBeans(a, group, false));
		}
		List<Object> active = list(), all = list();
		int seq = 1;
		for (Service s : state.services) {
			if (group == null || s.group.equals(group)) {
				all.add(serviceInfo(s, a.services.contains(s.code), seq++));
				if (a.services.contains(s.code)) {
					active.add(serviceInfo(s, true, seq));
				}
			}
		}
		if ("/vas_services_active".equals(ep)) {
			Map<String, Object> available = serviceGroup(a, group == null ? "CALL" : group, false);
			available.put("serviceInfoDTOs", available.remove("services"));
			for (String k : new String[] {"groupSequence", "groupSummary", "groupDescription", "optinMessage",
					"optoutMessage", "termsLink", "infoLink"}) {
				available.remove(k);
			}
			return ok("Services", "numberOfActiveServices", active.size(),
					"numberOfAvailableServices", ((List<?>) available.get("serviceInfoDTOs")).size(),
					"activeServices", active, "pendingServices", list(), "availableServices", available);
		}
		// vas_services: SubscriberServicesVasOutDTO (with VasServicesListOutDTO's key as well)
		List<Object> activeGroups = list(), availableGroups = list(), groups = list();
		for (String g : state.serviceGroups.keySet()) {
			if (group == null || g.equals(group)) {
				activeGroups.add(serviceGroup(a, g, true));
				availableGroups.add(serviceGroup(a, g, false));
				groups.add(kv(g, state.serviceGroups.get(g)));
			}
		}
		return ok("Services", "numberOfServices", all.size(), "mNumberOfPendingServices", 0, "services", all,
				"pendingServices", list(), "activeServices", activeGroups, "availableServices", availableGroups,
				"vasServiceList", groups);
	}

	/**
	 * The older screens' bundle lists (BundleTypesOutDTO keyValuePair): the options (the app adds
	 * its own first entry), the bundle groups of an option (BUN + bundle type, the groups their
	 * service calls name) and the once-off data bundles, each after a placeholder.
	 */
	private Map<String, Object> vasBundles(String ep, Req r) {
		List<Object> pairs = list();
		if ("/vas_services_bundles".equals(ep)) {
			for (String[] o : OPTIONS) {
				pairs.add(kv(o[0], o[1]));
			}
		} else {
			boolean onceOffData = "/vas_services_once_off_data".equals(ep);
			String option = onceOffData ? "DATA" : r.p("bundletype");
			Set<String> seen = new HashSet<String>();
			for (Product p : state.products) {
				if (p.option.equals(option) && !(onceOffData && p.monthly()) && (onceOffData || seen.add(p.type))) {
					pairs.add(onceOffData ? kv(p.code, p.name + " - R" + String.format(Locale.US, "%.2f", p.cost))
							: kv("BUN" + p.type, (p.monthly() ? "Monthly " : "Once-off ") + optionName(option)));
				}
			}
			if (pairs.isEmpty()) {
				return fail("There are no bundles of the type " + option + ".");
			}
			pairs.add(0, kv("-1", onceOffData ? "Select a data bundle" : "Select a bundle type"));
		}
		return ok("Bundles", "keyValuePair", pairs, "creditCardPurchasesEnabled", false);
	}

	/**
	 * The older screens' bundles as services of a group (bundle type): vas_services lists the
	 * products (SubscriberServicesVasOutDTO), vas_services_active the number's bundles of the type
	 * (ActiveServicesOutDTO); a once-off data bundle chosen narrows the products to it.
	 */
	private Map<String, Object> oldBundleServices(String ep, Account a, String type, String onceOffData) {
		List<Object> products = list(), active = list();
		for (Product p : state.products) {
			if (p.type.equals(type) && (onceOffData == null || p.code.equals(onceOffData))) {
				products.add(oldBundleInfo(p, p.name, p.cost, units(p.kind, p.size)));
			}
		}
		for (Bundle b : a.bundles) {
			Product p = state.product(b.code);
			if (b.group.equals(type) && p != null) {
				active.add(oldBundleInfo(p, b.name + " (" + units(b.kind, b.remaining()) + " left)", p.cost, units(b.kind, b.total)));
			}
		}
		if ("/vas_services_active".equals(ep)) {
			return ok("Bundles", "numberOfActiveServices", active.size(), "numberOfAvailableServices", products.size(),
					"activeServices", active, "pendingServices", list(), "availableServices",
					o("groupCode", "BUN" + type, "groupName", type, "serviceInfoDTOs", products));
		}
		return ok("Bundles", "numberOfServices", products.size(), "mNumberOfPendingServices", 0, "services", products,
				"pendingServices", list());
	}

	private static Map<String, Object> oldBundleInfo(Product p, String name, double cost, String size) {
		String price = String.format(Locale.US, "%.2f", cost);
		return o("serviceCode", p.code, "serviceGroupCode", "BUN" + p.type, "serviceName", name, "serviceCost", cost,
				"optInMessage", "Buy " + p.name + " for R" + price + "?", "optOutMessage", "Cancel " + p.name + "?",
				"serviceCostBean", o("size", size, "cost", "R" + price, "inBundleRate", "R0.00", "outBundleRate", "R1.20",
						"outBundleRatePeak", "R1.20", "outBundleRateOffPeak", "R0.90"));
	}

	// ---------------------------------------------------------------- transfers, recharge, talking points

	private static final int TRANSFER_MIN = 5, TRANSFER_MAX = 500;
	private static final Object[][] DATA_TRANSFERS = {{"TRF50", 50L, 2.0}, {"TRF100", 100L, 3.0}, {"TRF250", 250L, 5.0}};

	private Map<String, Object> allowedTransfers(String ep, Account me, Req r) {
		Account from = linked(me, r.p("linkedmsisdn"));
		if (from == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		if ("/allowed_airtime_transfers".equals(ep)) {
			if (!from.prepaid) {
				return fail("Airtime can only be transferred from a prepaid number.");
			}
			return ok("You have " + rand(from.airtime) + " airtime available.", "transferServices", list(),
					"numberOfServices", 0, "minAmount", TRANSFER_MIN + ".00", "maxAmount", TRANSFER_MAX + ".00",
					"transferAirtimeConfirmationMessage", "You have " + rand(from.airtime) + " available to transfer.",
					"provisioned", "true");
		}
		if (!"DATA".equals(r.p("bundleType"))) {
			return fail("Only data bundles can be transferred.");
		}
		List<Object> services = list();
		for (Object[] t : DATA_TRANSFERS) {
			services.add(o("serviceCode", t[0], "serviceName", units("DATA", (Long) t[1]), "serviceDesc",
					String.format(Locale.US, "%.2f", (Double) t[2]), "optinMessage", "Transfer " + units("DATA", (Long) t[1])
							+ " for a fee of R" + String.format(Locale.US, "%.2f", (Double) t[2]) + "?",
					"termsLink", "http://127.0.0.1:18089/mobi/mobile/app/appcontracttermsandcondition"));
		}
		return ok("You have " + units("DATA", sum(from, "DATA")[0] - sum(from, "DATA")[1]) + " data available.",
				"transferServices", services, "numberOfServices", services.size(), "minAmount", "0", "maxAmount", "0",
				"transferAirtimeConfirmationMessage", null, "provisioned", "true");
	}

	private Map<String, Object> transfer(String ep, Account me, Req r) {
		Account from = linked(me, r.p("linkedmsisdn"));
		if (from == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		Account to = network(r.p("targetMsisdn"));
		if (to == null) {
			return fail("The number " + r.p("targetMsisdn") + " is not a Brivevik number.");
		}
		if (to == from) {
			return fail("You can't transfer to the same number.");
		}
		if ("/perform_airtime_transfer".equals(ep)) {
			double amount = number(r.p("amount"));
			if (!from.prepaid || !to.prepaid) {
				return fail("Airtime can only be transferred between prepaid numbers.");
			}
			if (Double.isNaN(amount) || amount < TRANSFER_MIN || amount > TRANSFER_MAX) {
				return fail("Please enter an amount from R" + TRANSFER_MIN + ".00 to R" + TRANSFER_MAX + ".00.");
			}
			if (from.airtime + 0.005 < amount) {
				return fail("You do not have enough airtime (" + rand(from.airtime) + ") to transfer " + rand(amount) + ".");
			}
			from.airtime -= amount;
			to.airtime += amount;
			return ok(rand(amount) + " airtime was transferred from " + from.msisdn + " to " + to.msisdn + ".",
					"minAmount", TRANSFER_MIN, "maxAmount", TRANSFER_MAX, "numberOfServices", 0, "provisioned", "true");
		}
		Object[] t = null;
		for (Object[] x : DATA_TRANSFERS) {
			if (x[0].equals(r.p("serviceCode"))) {
				t = x;
			}
		}
		if (t == null) {
			return fail("The transfer " + r.p("serviceCode") + " does not exist.");
		}
		long size = (Long) t[1];
		double fee = (Double) t[2];
		long[] data = sum(from, "DATA");
		if (data[0] - data[1] < size) {
			return fail("You do not have enough data (" + units("DATA", data[0] - data[1]) + ") to transfer " + units("DATA", size) + ".");
		}
		if (from.prepaid && from.airtime + 0.005 < fee) {
			return fail("You need " + rand(fee) + " airtime for the transfer fee.");
		}
		if (from.prepaid) {
			from.airtime -= fee;
		} else {
			from.bill += fee;
		}
		long left = size;
		for (Bundle b : from.bundles) {
			if ("DATA".equals(b.kind) && left > 0) {
				long take = Math.min(left, b.remaining());
				b.used += take;
				left -= take;
			}
		}
		addBundle(to, "DATA", "TRFDATA", "DATAO", "Transferred data", size, false);
		return ok(units("DATA", size) + " data was transferred from " + from.msisdn + " to " + to.msisdn + ".",
				"numberOfServices", 1, "provisioned", "true");
	}

	private Map<String, Object> recharge(Account me, Req r) {
		Account target = network(r.p("targetMsisdn"));
		if (target == null) {
			return fail("The number " + r.p("targetMsisdn") + " is not a Brivevik number.");
		}
		if (!target.prepaid) {
			return fail("Only prepaid numbers can be recharged.");
		}
		String voucher = r.p("voucherNumber") == null ? "" : r.p("voucherNumber").replace(" ", "");
		if (state.usedVouchers.contains(voucher)) {
			return fail("The voucher " + voucher + " has already been used.");
		}
		Double value = state.vouchers.get(voucher);
		if (value == null) {
			return fail("The voucher number " + voucher + " is not valid.");
		}
		state.usedVouchers.add(voucher);
		target.airtime += value;
		String date = State.now();
		target.lastRecharge = new String[] {voucher, Json.amount(value), date, r.p("voucherType")};
		return ok(target.msisdn + " was recharged with R" + Json.amount(value) + ". The airtime balance is now "
				+ rand(target.airtime) + ".", "rechargeDate", date, "msisdn", target.msisdn, "voucherValue", Json.amount(value),
				"voucherNumber", voucher, "voucherType", r.p("voucherType"), "voucherExpiryDate", State.day(365),
				"currentDate", State.day(0), "airtimeBalance", rand(target.airtime));
	}

	private Map<String, Object> rechargeHistory(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		if (a.lastRecharge == null) {
			return fail("There is no recharge on " + a.msisdn + " yet.");
		}
		String[] l = a.lastRecharge;
		// the older last-recharge screen reads the amounts as plain numbers
		return ok("Your last recharge", "rechargeBean", o("airtimeBalance", Json.amount(a.airtime), "currentDate", State.day(0),
				"rechargeDate", l[2], "voucherExpiryDate", State.day(365), "voucherNumber", l[0], "voucherType", l[3],
				"voucherValue", l[1]));
	}

	private Map<String, Object> talkingPoints(Account a, String text) {
		List<Object> options = list();
		for (String[] w : state.rewards) {
			options.add(o("icapReference", "ICAP-" + w[0], "optionType", w[0], "redemptionDescription", w[1] + " (" + w[2] + " points)", "points", w[2]));
		}
		return ok(text == null ? "You have " + a.talkingPoints + " talking points." : text, "talkingPoints",
				String.valueOf(a.talkingPoints), "talkingPointsMessage", "You have " + a.talkingPoints + " talking points.",
				"redemptionOptionsBean", options);
	}

	private Map<String, Object> exchangeTalkingPoints(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		if (!a.prepaid) {
			return fail("Talking points are for prepaid numbers.");
		}
		for (String[] w : state.rewards) {
			if (w[0].equals(r.p("optiontype"))) {
				int points = Integer.parseInt(w[2]);
				if (a.talkingPoints < points) {
					return fail("You need " + points + " talking points for " + w[1] + "; you have " + a.talkingPoints + ".");
				}
				a.talkingPoints -= points;
				addBundle(a, w[3], w[0], w[3] + "O", w[1] + " (talking points)", Long.parseLong(w[4]), false);
				return talkingPoints(a, "You exchanged " + points + " talking points for " + w[1] + ".");
			}
		}
		return fail("The reward " + r.p("optiontype") + " does not exist.");
	}

	// ---------------------------------------------------------------- settings, SMS, promotions, notifications, push

	private Map<String, Object> settings(Account a) {
		return ok("Settings", "injectionEnabled", a.injection, "msisdn", a.msisdn, "value", String.valueOf(a.injection));
	}

	private Map<String, Object> updateSettings(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String enabled = r.p("enabled");
		if (!"true".equals(enabled) && !"false".equals(enabled)) {
			return fail("Please choose on or off.");
		}
		a.injection = Boolean.parseBoolean(enabled);
		Map<String, Object> m = settings(a);
		m.putAll(env(true, "Auto login is now " + (a.injection ? "on." : "off.")));
		return m;
	}

	private Map<String, Object> sendSms(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String text = r.p("textmessage");
		List<String> to = new ArrayList<String>();
		for (String n : (r.p("recipients") == null ? "" : r.p("recipients")).split("[|,;]")) {
			if (n.trim().length() > 0) {
				to.add(normalise(n));
			}
		}
		if (to.isEmpty()) {
			return fail("Please choose at least one recipient.");
		}
		for (String n : to) {
			if (!n.matches("0\\d{9}")) {
				return fail(n + " is not a valid cellphone number.");
			}
		}
		if (text == null || text.trim().length() == 0) {
			return gift(a, to); // "Give a gift" sends no text: the promotion's SMS
		}
		if (text.length() > 160) {
			return fail("A message can have at most 160 characters.");
		}
		if (to.size() > a.smsRemaining) {
			return fail("You have only " + a.smsRemaining + " free SMSs left.");
		}
		String when = null;
		if (r.p("date") != null && r.p("date").length() > 0) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy H:m", Locale.US);
				f.setLenient(false);
				Date d = f.parse(r.p("date") + " " + r.p("hour") + ":" + r.p("minute"));
				if (d.getTime() < System.currentTimeMillis() - 60000) {
					return fail("Please choose a time in the future.");
				}
				when = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(d);
			} catch (Exception e) {
				return fail("Please choose a valid date and time.");
			}
		}
		a.smsRemaining -= to.size();
		StringBuilder joined = new StringBuilder();
		for (String n : to) {
			joined.append(joined.length() == 0 ? "" : ",").append(n);
		}
		// The message is only recorded in sentSms; nothing is delivered and a scheduled time is
		// merely stored, where the real service sends the SMS.
		a.sentSms.add(new String[] {joined.toString(), text, when});
		String msg = (when == null ? "Your SMS was sent" : "Your SMS will be sent on " + when) + ". You have "
				+ a.smsRemaining + " free SMSs left.";
		return ok(msg, "remainingSms", String.valueOf(a.smsRemaining), "remainingSmsMessage",
				"You have " + a.smsRemaining + " free SMSs left this month.");
	}

	/** A gift: the promotion's SMS to each number, from the free-SMS allowance; listed as sent and received. */
	private Map<String, Object> gift(Account a, List<String> to) {
		if (to.size() > a.smsRemaining) {
			return fail("You have only " + a.smsRemaining + " free SMSs left.");
		}
		a.smsRemaining -= to.size();
		for (String n : to) {
			a.gifts.add(new String[] {"SENT", "SMS", "Gift SMS", n, State.day(0)});
			if (state.account(n) != null) {
				state.account(n).gifts.add(new String[] {"RECEIVED", "SMS", "Gift SMS", a.msisdn, State.day(0)});
			}
		}
		return ok("Your gift was sent to " + String.join(", ", to) + ". You have " + a.smsRemaining + " free SMSs left.",
				"remainingSms", String.valueOf(a.smsRemaining), "remainingSmsMessage", "You have " + a.smsRemaining + " free SMSs left this month.");
	}

	private Map<String, Object> promotionDetails() {
		return ok("Promotions", "screenName", "Promotions", "promoMessage", "Give a gift to a friend this month!",
				"buttonValue", "Give a gift", "imageUrl", null, "promoMenu", promoMenu(),
				"optDisplay", "true", "optStatus", "OPT_IN",
				"termsAndConditionsUrl", "http://127.0.0.1:18089/mobi/promotions/terms");
	}

	private static List<Object> promoMenu() {
		return list(kv("GIFTS_RECEIVED", "Gifts I received"), kv("GIFTS_SENT", "Gifts I sent"), kv("GIVE_A_GIFT", "Give a gift"));
	}

	private Map<String, Object> promotionMenu(Account me) {
		return ok("Promotions", "optDisplay", "true", "optStatus", "OPT_IN", "imageUrl", null,
				"promoMessage", "Hello " + me.name + ", give a gift to a friend this month!", "promoMenu", promoMenu());
	}

	private Map<String, Object> giftData(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String type = r.p("type");
		String direction = "GIFTS_RECEIVED".equals(type) ? "RECEIVED" : "GIFTS_SENT".equals(type) ? "SENT" : null;
		if (direction == null) {
			return fail("The promotion " + type + " does not exist.");
		}
		String filter = r.p("filter");
		List<Object> items = list();
		for (String[] g : a.gifts) {
			if (g[0].equals(direction) && (filter == null || filter.length() == 0 || "ALL".equals(filter) || filter.equals(g[1]))) {
				items.add(o("heading", g[2], "lines", list(kv("RECEIVED".equals(direction) ? "From" : "To", g[3]), kv("Date", g[4]))));
			}
		}
		List<Object> filters = list();
		for (String[] f : state.giftFilters) {
			filters.add(kv(f[0], f[1]));
		}
		return ok("Gifts", "emptyDisplayText", "RECEIVED".equals(direction) ? "You have not received any gifts." : "You have not sent any gifts.",
				"filter", filters, "items", items.isEmpty() ? null : items); // no items: the screen shows emptyDisplayText
	}

	private Map<String, Object> notifications(Account me, Req r) {
		Account a = linked(me, r.p("linkedmsisdn"));
		if (a == null) {
			return notLinked(r.p("linkedmsisdn"));
		}
		int page = 1, rows = 20;
		try {
			page = Math.max(1, Integer.parseInt(r.p("pageno")));
			rows = Math.max(1, Integer.parseInt(r.p("noofrows")));
		} catch (RuntimeException e) {
			// defaults
		}
		List<Object> items = list();
		for (int i = (page - 1) * rows; i < a.notifications.size() && i < page * rows; i++) {
			items.add(o("message", a.notifications.get(i)[0], "completedDate", a.notifications.get(i)[1]));
		}
		return ok(items.isEmpty() ? "You have no notifications." : "Notifications", "lastPage", page * rows >= a.notifications.size(),
				"pushMessages", items);
	}

	private Map<String, Object> push(String ep, Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String device = r.p("deviceSerial");
		if (device == null || device.length() == 0) {
			return fail("The device is unknown.");
		}
		if ("/push_notifications_register".equals(ep)) {
			String status = r.p("subscriberStatus");
			if (!"OPT_IN".equals(status) && !"OPT_OUT".equals(status)) {
				return fail("Please choose to opt in or out.");
			}
			a.pushStatus = status;
			a.pushDevice = device;
			a.pushId = r.p("subscriptionIndentifier");
			return ok("OPT_IN".equals(status) ? "You will receive push notifications." : "You will not receive push notifications.",
					"optInStatus", a.pushStatus, "lastPage", true, "menu", list());
		}
		if (!device.equals(a.pushDevice)) {
			return fail("This device is not registered for push notifications.");
		}
		a.pushStatus = "OPT_OUT";
		a.pushDevice = null;
		a.pushId = null;
		return ok("This device will no longer receive push notifications.", "optInStatus", a.pushStatus, "lastPage", true,
				"menu", list());
	}

	// ---------------------------------------------------------------- voice biometrics

	private static boolean audio(String base64) {
		if (base64 == null || base64.trim().length() == 0) {
			return false;
		}
		try {
			// Any non-empty base64 payload counts as a usable recording; no voice is compared,
			// whereas real voice biometrics scores the recording against the enrolled voiceprint.
			return java.util.Base64.getMimeDecoder().decode(base64.trim()).length > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private Map<String, Object> voiceIsEnrolled(Req r) {
		Account a = state.account(normalise(r.p("msisdn")));
		if (a == null) {
			return fail("We could not find a Brivevik number " + r.p("msisdn") + ".");
		}
		return ok(a.voiceEnrolled ? "You are registered for voice login." : "You are not registered for voice login.",
				"status", "SUCCESS", "description", a.voiceEnrolled ? "Enrolled" : "Not enrolled", "isEnrolled", a.voiceEnrolled,
				"msisdn", a.msisdn, "identityVerified", "true", "optedOut", "false");
	}

	private Map<String, Object> voiceStart(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return notLinked(r.p("msisdn"));
		}
		String id = "VB" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		voiceSessions.put(id, a.msisdn + "|0|0");
		return ok("Session started", "status", "SUCCESS", "description", "Session started", "sessionID", id);
	}

	private Map<String, Object> voiceEnrol(Account me, Req r) {
		String id = r.p("sessionid");
		String session = id == null ? null : voiceSessions.get(id);
		Account a = linked(me, r.p("msisdn"));
		if (session == null || a == null || !session.startsWith(a.msisdn + "|")) {
			return fail("Your voice session has ended. Please start again.");
		}
		if (!audio(r.p("audio"))) {
			return ok("The recording could not be used. Please try again.", "status", "FAILED",
					"description", "No audio", "decisionReason", "NotTrained");
		}
		String[] s = session.split("\\|");
		boolean prompt = r.path.endsWith("prompt");
		int phrases = Integer.parseInt(s[1]) + (prompt ? 0 : 1), prompts = Integer.parseInt(s[2]) + (prompt ? 1 : 0);
		voiceSessions.put(id, a.msisdn + "|" + phrases + "|" + prompts);
		return ok("Recording accepted", "status", "SUCCESS", "description", "Trained", "decisionReason", "Trained");
	}

	/** Ends a session; the number is enrolled once a session trained a phrase and a prompt. */
	private Map<String, Object> voiceEnd(Account me, Req r, boolean delete) {
		String id = r.p("SessionID");
		String session = id == null ? null : voiceSessions.remove(id);
		if (delete) {
			Account a = linked(me, r.p("SpeakerID"));
			if (a == null) {
				return notLinked(r.p("SpeakerID"));
			}
			a.voiceEnrolled = false;
			return ok("Your voice print has been deleted.", "status", "SUCCESS", "description", "Deleted");
		}
		if (session == null) {
			return fail("The voice session does not exist.");
		}
		String[] s = session.split("\\|");
		Account a = state.account(s[0]);
		if (Integer.parseInt(s[1]) > 0 && Integer.parseInt(s[2]) > 0) {
			a.voiceEnrolled = true;
		}
		return ok(a.voiceEnrolled ? "You are registered for voice login." : "Session ended", "status", "SUCCESS",
				"description", a.voiceEnrolled ? "Enrolled" : "Ended");
	}

	/** Voice login: like basic_auth, for an enrolled number with a usable recording. */
	private Map<String, Object> voiceVerify(Req r) {
		Account a = byUser(r.p("username"));
		if (a == null) {
			return fail("We could not find a Brivevik number " + r.p("username") + ".");
		}
		if (!a.voiceEnrolled) {
			return fail("The number " + a.msisdn + " is not registered for voice login.");
		}
		if (!audio(r.p("audio"))) {
			return fail("failed");
		}
		return ok("Welcome, " + a.name + ".", "token", login(a), "msisdn", a.msisdn, "subscriberProfile", a.profile(),
				"showSubscriberCollections", false, "vspUser", vspUser(a));
	}

	// ---------------------------------------------------------------- outlets, apps, FAQ, PIN/PUK

	private static Map<String, Object> outlet(String[] s, String distance) {
		return o("name", s[0], "shop", s[7], "description", s[1] + " in " + s[3], "province", s[2], "town", s[3],
				"telephone", s[4], "fax", null, "email", "shop" + Math.abs(s[0].hashCode() % 1000) + "@brivevik.example",
				"directions", "Inside " + s[0].replace("Brivevik ", "") + ".", "distance", distance, "styleURL", null,
				"coordinates", s[6] + "," + s[5] + ",0");
	}

	private Map<String, Object> outlets(String ep, Req r) {
		Set<String> seen = new java.util.LinkedHashSet<String>();
		List<Object> out = list();
		if ("/store_types".equals(ep)) {
			for (String[] s : state.outlets) {
				if (seen.add(s[1])) {
					out.add(o("outletTypeCode", s[1].toUpperCase(Locale.US).replace(" ", "_"), "outletTypeDesc", s[1]));
				}
			}
			return ok("Store types", "outletTypes", out);
		} else if ("/store_provinces".equals(ep)) {
			for (String[] s : state.outlets) {
				if (seen.add(s[2])) {
					out.add(o("outletTypeCode", "ALL", "provinceName", s[2]));
				}
			}
			return ok("Provinces", "provinces", out);
		} else if ("/store_towns".equals(ep)) {
			for (String[] s : state.outlets) {
				if (s[2].equalsIgnoreCase(r.p("province")) && seen.add(s[3])) {
					out.add(o("outletTypeCode", "ALL", "provinceName", s[2], "townName", s[3]));
				}
			}
			return out.isEmpty() ? fail("There are no stores in " + r.p("province") + ".") : ok("Towns", "towns", out);
		} else if ("/store_stores_per_town".equals(ep)) {
			for (String[] s : state.outlets) {
				if (s[2].equalsIgnoreCase(r.p("province")) && s[3].equalsIgnoreCase(r.p("town"))) {
					out.add(outlet(s, null));
				}
			}
			return out.isEmpty() ? fail("There are no stores in " + r.p("town") + ".") : ok("Stores", "outlets", out);
		} else if ("/outlet_search".equals(ep)) {
			String q = r.has("outletname") ? r.p("outletname") : r.p("searchstring");
			q = q == null ? "" : q.trim().toLowerCase(Locale.US);
			if (q.length() == 0) {
				return fail("Please type a store name, town or province.");
			}
			for (String[] s : state.outlets) {
				if ((s[0] + " " + s[2] + " " + s[3]).toLowerCase(Locale.US).contains(q)) {
					out.add(outlet(s, null));
				}
			}
			return out.isEmpty() ? fail("No stores match \"" + q + "\".") : ok("Stores", "outlets", out);
		}
		// nearest_stores: the five closest, nearest first
		double lat = number(r.p("lat")), lon = number(r.p("lon"));
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return fail("Your location is unknown.");
		}
		List<Object[]> byDistance = new ArrayList<Object[]>();
		for (String[] s : state.outlets) {
			byDistance.add(new Object[] {km(lat, lon, Double.parseDouble(s[5]), Double.parseDouble(s[6])), s});
		}
		java.util.Collections.sort(byDistance, new java.util.Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		for (int i = 0; i < byDistance.size() && i < 5; i++) {
			out.add(outlet((String[]) byDistance.get(i)[1], String.format(Locale.US, "%.2f", (Double) byDistance.get(i)[0])));
		}
		return ok("Nearest stores", "outlets", out);
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private Map<String, Object> apps() {
		List<Object> apps = list();
		for (String[] a : state.apps) {
			apps.add(o("appName", a[0], "appId", a[1], "appRedirectUrl", a[2]));
		}
		return ok("Apps", "apps", apps);
	}

	/** FaqOutDTO: topics (articleId = topic id), a topic's articles, or one article. */
	private Map<String, Object> faq(String ep, Req r) {
		List<Object> items = list();
		Set<String> seen = new HashSet<String>();
		for (String[] f : state.faq) {
			if ("/faq/main".equals(ep)) {
				if (seen.add(f[0])) {
					items.add(o("topicName", f[1], "articleId", f[0]));
				}
			} else if (f[0].equals(r.p("topicId"))) {
				if ("/faq/list".equals(ep)) {
					items.add(o("topicName", f[3], "articleId", f[2]));
				} else if ("/faq/item".equals(ep) && f[2].equals(r.p("articleId"))) {
					items.add(o("topicName", f[3], "articleId", f[2], "articleContent", Arrays.asList(f[4].split("\\|"))));
				}
			}
		}
		if (items.isEmpty()) {
			return fail("The help topic could not be found.");
		}
		return ok("Help", "items", items);
	}

	private Map<String, Object> pinPuk(Account a) {
		Map<String, Object> m = Json.strict(true, "The PUK of " + a.msisdn);
		m.put("pinPukOutDTO", o("puk", a.puk));
		return m;
	}

	// ---------------------------------------------------------------- the strict (Jackson 1) endpoints

	private Map<String, Object> strictGet(String ep, Account me, Req r) {
		if ("/pin_puk".equals(ep)) {
			return pinPuk(subject(me, r));
		}
		Account a = subject(me, r);
		if ("/wasp_services".equals(ep)) {
			return Json.strict(true, a.wasp.isEmpty() ? "You have no premium services." : "Your premium services: " + a.wasp);
		}
		if ("/account_summary".equals(ep)) {
			long[] data = sum(a, "DATA"), voice = sum(a, "VOICE"), sms = sum(a, "SMS");
			double money = a.prepaid ? a.airtime : a.bill;
			Map<String, Object> m = Json.strict(true, "Account summary");
			m.put("summaryBean", o("intBalance", String.valueOf((long) money), "frBalance", cents(money),
					"freeMinutes", String.valueOf(voice[0] - voice[1]), "SMSTotal", (int) (sms[0] - sms[1]),
					"dataTotal", byteUnit(data[0] - data[1]), "mmssent", "0", "nextUpgradeDate", a.prepaid ? null : State.day(200),
					"expiryDate", State.day(90), "ricaStatus", "RICA registered", "airtime", a.prepaid));
			return m;
		}
		if ("/account_balances".equals(ep)) {
			return strictBalances(a);
		}
		return extendedSummary(a);
	}

	private static String cents(double money) {
		return String.format(Locale.US, "%02d", Math.round(money * 100) % 100);
	}

	private static Map<String, Object> byteUnit(long mb) {
		return o("byte", mb >= 1024 ? Math.round(mb / 10.24) / 100.0 : mb, "unit", mb >= 1024 ? "GB" : "MB");
	}

	private Map<String, Object> extendedSummary(Account a) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int day = c.get(java.util.Calendar.DAY_OF_MONTH), last = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		long[] data = sum(a, "DATA"), voice = sum(a, "VOICE"), sms = sum(a, "SMS"), mms = sum(a, "MMS");
		double money = a.prepaid ? a.airtime : a.bill;
		Map<String, Object> m = Json.strict(true, "Account summary for " + a.msisdn);
		m.put("promotionalBalance", units("PROMO", sum(a, "PROMO")[0] - sum(a, "PROMO")[1]));
		Map<String, Object> bean = o("month", month(), "currentDay", day, "lastDayOfMonth", last, "smsused", (int) sms[1],
				"smstotal", (int) (sms[0] - sms[1]), "ricaStatus", "RICA registered", "currentDate", System.currentTimeMillis(),
				"fullName", a.name, "msisdn", a.msisdn, "freeMinURL", "http://127.0.0.1:18089/mobi/balances/minutes",
				"messagingURL", "http://127.0.0.1:18089/mobi/balances/messaging", "dataBalURL", "http://127.0.0.1:18089/mobi/balances/data",
				"intBalance", (long) money, "frBalance", cents(money), "daysElapsed", day, "serviceProvider", "Brivevik",
				"amountLastPaid", a.lastRecharge == null ? null : "R" + a.lastRecharge[1],
				"dateLastPaid", a.lastRecharge == null ? null : a.lastRecharge[2]);
		if (a.prepaid) {
			bean.put("mmsremaining", (int) (mms[0] - mms[1]));
			bean.put("talkingPoints", String.valueOf(a.talkingPoints));
			bean.put("balance", a.airtime);
			bean.put("dataRemaining", byteUnit(data[0] - data[1]));
			bean.put("debitOrderDate", null);
			m.put("prepaidBean", bean);
		} else {
			bean.put("usedMinutes", String.valueOf(voice[1]));
			bean.put("freeMinutes", String.valueOf(voice[0] - voice[1]));
			bean.put("svssent", "0");
			bean.put("mmssent", (int) mms[1]);
			bean.put("nextUpgradeDate", System.currentTimeMillis() + 200L * 86400000L);
			bean.put("dataUsed", byteUnit(data[1]));
			bean.put("dataTotal", byteUnit(data[0] - data[1]));
			bean.put("perMinutesUsed", (int) (voice[0] == 0 ? 0 : 100 * voice[1] / voice[0]));
			bean.put("perSMSUsed", (int) (sms[0] == 0 ? 0 : 100 * sms[1] / sms[0]));
			bean.put("perDataUsed", (int) (data[0] == 0 ? 0 : 100 * data[1] / data[0]));
			bean.put("packageDescr", planName(a));
			bean.put("smsBundle", units("SMS", sms[0]));
			bean.put("dataBundle", units("DATA", data[0]));
			bean.put("balAmount", a.bill);
			bean.put("expiryDate", System.currentTimeMillis() + 30L * 86400000L);
			bean.put("debitOrderDate", System.currentTimeMillis() + 5L * 86400000L);
			m.put("contractBean", bean);
		}
		return m;
	}

	/** accountbalances.AccountBalancesOutDTO: only the keys its setters name. */
	private Map<String, Object> strictBalances(Account a) {
		Map<String, Object> m = Json.strict(true, "Balances for " + a.msisdn);
		m.put("amountOfAirtimeBalances", a.prepaid ? 1 : 0);
		m.put("airtimeBalancesOutDTO", a.prepaid ? o("serviceType", "AIRTIME", "serviceTypeString", "Airtime",
				"airtimeBalancesBean", o("remainingBundle", rand(a.airtime), "threshold", "R 0.00", "usedBundle", "R 0.00")) : null);
		m.put("message", null);
		String[][] kinds = {
			{"DATA", "amountOfDataBalances", "dataBalancesOutDTO", "dataBalancesBean", "amountOfDataBalanceBean", "dataTotalBean"},
			{"SMS", "amountOfSMSBalances", "smsBalancesOutDTO", "smsBalancesBean", "amountOfSMSBalanceBean", "smsTotalBean"},
			{"MMS", "amountOfMMSBalances", "mmsBalancesOutDTO", "mmsBalancesBean", "amountOfMMSBalanceBean", "mmsTotalBean"},
			{"VOICE", "amountOfFreeMinuteBalances", "freeMinuteBalancesOutDTO", "freeMinutesBalancesBean",
					"amountOfFreeMinuteBalanceBean", "freeminutesTotalBean"},
		};
		for (String[] k : kinds) {
			List<Object> groupList = list();
			for (List<Bundle> g : groups(a, k[0]).values()) {
				String total = units(k[0], remaining(g));
				List<Object> beans = list();
				for (Bundle b : g) {
					Map<String, Object> leaf = o("activation", b.activation, "available", units(k[0], b.total),
							"expires", b.expires, "month", month(), "remaining", units(k[0], b.remaining()),
							"totalBundleRemaining", total, "used", units(k[0], b.used));
					// the older screens read data as "500MB", SMS and MMS as numbers, minutes as "<m>m <s>s"
					String unit = "VOICE".equals(k[0]) ? "m 0s" : "";
					for (String f : new String[] {"available", "remaining", "used"}) {
						leaf.put(f, "DATA".equals(k[0]) ? ((String) leaf.get(f)).replace(" ", "")
								: ("available".equals(f) ? b.total : "used".equals(f) ? b.used : b.remaining()) + unit);
					}
					if ("VOICE".equals(k[0])) {
						leaf.remove("activation");
					} else if (!"DATA".equals(k[0])) {
						leaf.put("outOfBundle", "0");
						leaf.put("totalBundleForfeited", "0");
					}
					beans.add(leaf);
				}
				Map<String, Object> group = o("serviceType", g.get(0).group, "serviceTypeString", typeName(g.get(0)),
						"totalBundleRemaining", total, k[3], beans, k[4], beans.size());
				if (!"DATA".equals(k[0])) {
					group.put("totalBundleForfeited", "0");
					group.put("outOfBundle", "0");
				}
				groupList.add(group);
			}
			m.put(k[1], groupList.size());
			m.put(k[2], groupList);
			m.put(k[5], totals(a, k[0]));
		}
		return m;
	}

	private Map<String, Object> unsubscribeWasp(Account me, Req r) {
		Account a = linked(me, r.p("msisdn"));
		if (a == null) {
			return Json.strict(false, "The number " + r.p("msisdn") + " is not linked to your profile.");
		}
		if (!a.wasp.remove(r.p("serviceCode"))) {
			return Json.strict(false, "You are not subscribed to " + r.p("serviceCode") + ".");
		}
		return Json.strict(true, "You have been unsubscribed from " + r.p("serviceCode") + ".");
	}

	// ---------------------------------------------------------------- web pages (url_mobi)

	private Resp page(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String title = name.length() == 0 ? "My Brivevik"
				: name.contains("termsandcondition") || name.equals("terms") ? "Terms and conditions"
				: Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
		// Every /mobi path gets this same placeholder page in place of the operator's real web
		// content.
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ "<h1>" + title + "</h1><p>This page of My Brivevik (" + path + ") is served by the stand-in server.</p>"
				+ "</body></html>";
		Resp r = text(200, html);
		r.type = "text/html; charset=UTF-8";
		return r;
	}

	// ---------------------------------------------------------------- helpers

	static Resp json(Map<String, Object> body) {
		Resp r = new Resp();
		r.body = Json.bytes(body);
		return r;
	}

	static Resp text(int status, String body) {
		Resp r = new Resp();
		r.status = status;
		r.type = "text/plain; charset=UTF-8";
		r.body = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return r;
	}

	/** The account state for the tests' own calls. */
	Map<String, Object> snapshot(String msisdn) {
		Account a = state.account(msisdn);
		if (a == null) {
			return null;
		}
		List<Object> bundles = new ArrayList<Object>();
		for (Bundle b : a.bundles) {
			bundles.add(o("code", b.code, "name", b.name, "kind", b.kind, "total", b.total, "used", b.used,
					"remaining", b.remaining()));
		}
		List<Object> orders = new ArrayList<Object>();
		for (Order x : a.orders) {
			orders.add(o("orderNumber", x.id, "status", x.status, "purchaseType", x.purchaseType,
					"orderType", x.orderType, "amount", x.amount, "target", x.target, "product", x.vasCode));
		}
		List<String> notes = new ArrayList<String>();
		for (String[] n : a.notifications) {
			notes.add(n[0]);
		}
		List<String> sms = new ArrayList<String>();
		for (String[] s : a.sentSms) {
			sms.add(s[0] + ": " + s[1] + (s[2] == null ? "" : " @ " + s[2]));
		}
		return o("msisdn", a.msisdn, "name", a.name, "profile", a.profile(), "airtime", a.airtime, "bill", a.bill,
				"pricePlan", a.offerId, "linked", new ArrayList<String>(a.linked), "talkingPoints", a.talkingPoints,
				"bundles", bundles, "services", new ArrayList<String>(a.services), "orders", orders,
				"injectionEnabled", a.injection, "voiceEnrolled", a.voiceEnrolled, "smsRemaining", a.smsRemaining,
				"sentSms", sms, "pushStatus", a.pushStatus, "pushDevice", a.pushDevice, "pushId", a.pushId, "notifications", notes,
				"quicklinks", new ArrayList<Integer>(a.quicklinks), "eBillingStatus", a.ebillingStatus,
				"eBillingEmail", a.ebillingEmail, "lastRecharge", a.lastRecharge == null ? null : a.lastRecharge[0]);
	}
}

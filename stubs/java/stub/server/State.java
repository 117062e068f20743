/*
 * Stand-in for the operator's backend (part of the stand-in server, see StubServer): the in-memory
 * state behind every answer, and its seed. Nothing here talks HTTP.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

	/** eBilling states; the active text is the app's R.string.account_summary_ebilling_active. */
	static final String EBILLING_ON = "eBilling is active for this account.", EBILLING_OFF = "eBilling is not active for this account.";

	/** A bundle an account holds: kind is DATA, SMS, MMS, VOICE, WIFI, PROMO or SERVICE. */
	static final class Bundle {
		String kind, code, group, name, activation, expires;
		long total, used;
		boolean monthly;

		Bundle(String kind, String code, String group, String name, long total, long used, boolean monthly) {
			this.kind = kind; this.code = code; this.group = group; this.name = name;
			this.total = total; this.used = used; this.monthly = monthly;
			this.activation = day(-10);
			this.expires = monthly ? "End of month" : day(30);
		}

		long remaining() { return Math.max(0, total - used); }
	}

	/** A product that can be bought: option is the buy wizard's key, type its type key. */
	static final class Product {
		final String option, type, code, name, kind;
		final long size;
		final double cost;
		final boolean alwaysAccount, creditCardAndAccount, alwaysCreditCard;

		Product(String option, String type, String code, String name, String kind, long size, double cost,
				boolean alwaysAccount, boolean creditCardAndAccount, boolean alwaysCreditCard) {
			this.option = option; this.type = type; this.code = code; this.name = name; this.kind = kind;
			this.size = size; this.cost = cost; this.alwaysAccount = alwaysAccount;
			this.creditCardAndAccount = creditCardAndAccount; this.alwaysCreditCard = alwaysCreditCard;
		}

		boolean monthly() { return type.endsWith("M"); }
	}

	/** A value-added service. */
	static final class Service {
		final String group, code, name;
		final double cost;

		Service(String group, String code, String name, double cost) {
			this.group = group; this.code = code; this.name = name; this.cost = cost;
		}
	}

	/** A bundle order: a payment summary first (status PENDING), then paid or refused. */
	static final class Order {
		String id, date, msisdn, target, purchaseType, orderType, groupCode, vasCode, description, status;
		double amount;
	}

	static final class Account {
		String msisdn, password, name, email, accountNo, primary;
		boolean prepaid;
		double airtime;          // prepaid airtime, rand
		double bill;             // contract: amount of the current bill, rand
		String offerId;          // price plan
		List<String> linked = new ArrayList<String>();
		List<Bundle> bundles = new ArrayList<Bundle>();
		int talkingPoints;
		Set<String> services = new LinkedHashSet<String>();
		List<Order> orders = new ArrayList<Order>();
		boolean injection = true;
		boolean voiceEnrolled;
		int voicePhrases;
		int smsRemaining = 20;
		String pushStatus = "OPT_OUT", pushDevice, pushId;
		List<String[]> notifications = new ArrayList<String[]>(); // message, completedDate
		List<Integer> quicklinks = new ArrayList<Integer>();
		String ebillingStatus = EBILLING_OFF, ebillingEmail = "";
		List<String[]> cards = new ArrayList<String[]>();         // cardId, number, expiry
		String[] lastRecharge;                                    // voucher number, value, date, type
		List<Object[]> topCell = new ArrayList<Object[]>(), topLand = new ArrayList<Object[]>();
		List<String[]> sentSms = new ArrayList<String[]>();       // recipients, text, when
		List<String[]> gifts = new ArrayList<String[]>();         // RECEIVED or SENT, kind, what, other number, date
		Set<String> wasp = new LinkedHashSet<String>();           // premium (WASP) subscriptions
		String puk;

		Account(String msisdn, String password, String name, boolean prepaid) {
			this.msisdn = msisdn; this.password = password; this.name = name; this.prepaid = prepaid;
			this.primary = msisdn;
			this.puk = String.format(Locale.US, "%08d", Math.abs(msisdn.hashCode()) % 100000000);
		}

		String profile() { return prepaid ? "PREPAID" : "CONTRACT"; }

		Bundle bundle(String code) {
			for (Bundle b : bundles) {
				if (b.code.equals(code)) {
					return b;
				}
			}
			return null;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Double> vouchers = new LinkedHashMap<String, Double>();
	final Set<String> usedVouchers = new LinkedHashSet<String>();
	final List<Product> products = new ArrayList<Product>();
	final List<Service> services = new ArrayList<Service>();
	final Map<String, String> serviceGroups = new LinkedHashMap<String, String>();
	final List<String[]> plans = new ArrayList<String[]>();      // offerId, name, description, billing
	final List<String[]> outlets = new ArrayList<String[]>();    // name, kind, province, town, tel, lat, lon, address
	final List<String[]> apps = new ArrayList<String[]>();       // name, id, url
	final List<String[]> faq = new ArrayList<String[]>();        // topicId, topic, articleId, title, text
	final List<String[]> rewards = new ArrayList<String[]>();    // optionType, description, points, kind, size
	final List<String[]> giftFilters = new ArrayList<String[]>();
	int orderSeq = 1000;

	static String day(int offset) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	static String now() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
	}

	Account account(String msisdn) {
		return msisdn == null ? null : accounts.get(msisdn);
	}

	Product product(String code) {
		for (Product p : products) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	Service service(String code) {
		for (Service s : services) {
			if (s.code.equals(code)) {
				return s;
			}
		}
		return null;
	}

	/** The seeded state (StubServer's header comment and README list it). */
	static State seed() {
		State s = new State();

		// products: option, type, code, name, kind, size (MB, SMS, MMS or minutes), cost, payment flags
		s.products.add(new Product("DATA", "DATAO", "DATA100O", "100MB once-off data", "DATA", 100, 29, false, true, false));
		s.products.add(new Product("DATA", "DATAO", "DATA1GO", "1GB once-off data", "DATA", 1024, 149, false, true, false));
		s.products.add(new Product("DATA", "DATAM", "DATA500M", "500MB monthly data", "DATA", 500, 79, true, false, false));
		s.products.add(new Product("DATA", "DATAM", "DATA2GM", "2GB monthly data", "DATA", 2048, 199, true, false, false));
		s.products.add(new Product("SMS", "SMSO", "SMS50O", "50 once-off SMSs", "SMS", 50, 15, false, true, false));
		s.products.add(new Product("SMS", "SMSM", "SMS100M", "100 monthly SMSs", "SMS", 100, 25, true, false, false));
		s.products.add(new Product("MMS", "MMSO", "MMS20O", "20 once-off MMSs", "MMS", 20, 10, false, true, false));
		s.products.add(new Product("VOICE", "VOICEO", "VOICE30O", "30 once-off minutes", "VOICE", 30, 35, false, true, false));
		s.products.add(new Product("VOICE", "VOICEM", "VOICE100M", "100 monthly minutes", "VOICE", 100, 99, true, false, false));
		s.products.add(new Product("WIR", "WIRO", "WIFI1GO", "1GB once-off Wi-Fi", "WIFI", 1024, 50, false, false, true));

		s.serviceGroups.put("CONTENT", "Content services");
		s.serviceGroups.put("CALL", "Call services");
		s.services.add(new Service("CONTENT", "NEWS", "Daily news alerts", 5));
		s.services.add(new Service("CONTENT", "SPORT", "Sport scores", 7.5));
		s.services.add(new Service("CALL", "CALLME", "Please call me", 0));
		s.services.add(new Service("CALL", "VMAIL", "Voicemail", 0));
		s.services.add(new Service("CALL", "MISSED", "Missed call alerts", 3));

		s.plans.add(new String[] {"PP1", "Prepaid Standard", "Per-second billing at one rate all day", "R1.20 a minute"});
		s.plans.add(new String[] {"PP2", "Prepaid Daytime", "Cheaper calls from 07:00 to 20:00", "R0.99 a minute day, R1.50 night"});
		s.plans.add(new String[] {"PP3", "Prepaid Night Owl", "Cheaper calls from 20:00 to 07:00", "R0.79 a minute night, R1.80 day"});

		s.rewards.add(new String[] {"TP_DATA50", "50MB data", "500", "DATA", "50"});
		s.rewards.add(new String[] {"TP_SMS20", "20 SMSs", "200", "SMS", "20"});
		s.rewards.add(new String[] {"TP_VOICE10", "10 minutes", "800", "VOICE", "10"});

		s.outlets.add(new String[] {"Brivevik Shop Sandton City", "Brivevik Shop", "Gauteng", "Johannesburg", "0115550101", "-26.1076", "28.0567", "Shop U12, Sandton City"});
		s.outlets.add(new String[] {"Brivevik 4U Rosebank", "Brivevik 4U", "Gauteng", "Johannesburg", "0115550102", "-26.1452", "28.0436", "Shop 5, The Zone"});
		s.outlets.add(new String[] {"Brivevik Shop Menlyn", "Brivevik Shop", "Gauteng", "Pretoria", "0125550103", "-25.7826", "28.2757", "Shop G40, Menlyn Park"});
		s.outlets.add(new String[] {"Brivevik Shop V&A Waterfront", "Brivevik Shop", "Western Cape", "Cape Town", "0215550104", "-33.9036", "18.4208", "Shop 6101, Victoria Wharf"});
		s.outlets.add(new String[] {"Chatz Stellenbosch", "Chatz", "Western Cape", "Stellenbosch", "0215550105", "-33.9321", "18.8602", "12 Plein Street"});
		s.outlets.add(new String[] {"Brivevik Approved Distributor Gateway", "Brivevik Approved Distributor", "KwaZulu-Natal", "Durban", "0315550106", "-29.7282", "31.0666", "Shop 210, Gateway Theatre of Shopping"});

		s.apps.add(new String[] {"Brivevik Music", "za.co.brivevik.music", "http://127.0.0.1:18089/mobi/apps/music"});
		s.apps.add(new String[] {"Brivevik Video", "za.co.brivevik.video", "http://127.0.0.1:18089/mobi/apps/video"});
		s.apps.add(new String[] {"Brivevik Wallet", "za.co.brivevik.wallet", "http://127.0.0.1:18089/mobi/apps/wallet"});

		s.faq.add(new String[] {"1", "Airtime and recharge", "11", "How do I recharge?", "Choose Recharge in the menu.|Enter the voucher PIN and confirm."});
		s.faq.add(new String[] {"1", "Airtime and recharge", "12", "Can I send airtime?", "Yes: choose Transfer, then Airtime.|The amount must lie between the minimum and maximum shown."});
		s.faq.add(new String[] {"2", "Bundles", "21", "How do I buy a bundle?", "Choose Buy bundles and follow the steps.|Pay by bill, airtime or card."});
		s.faq.add(new String[] {"2", "Bundles", "22", "How do I cancel a bundle?", "Choose Manage bundles, pick the group and switch the bundle off."});
		s.faq.add(new String[] {"3", "My account", "31", "How do I change my price plan?", "Prepaid users choose Free change on the account overview."});

		s.giftFilters.add(new String[] {"ALL", "All gifts"});
		s.giftFilters.add(new String[] {"DATA", "Data gifts"});

		s.vouchers.put("1234567890123456", 50.0);
		s.vouchers.put("2222333344445555", 100.0);
		s.vouchers.put("9999000011112222", 29.0);

		Account a = new Account("0821234567", "prepaid1", "Thandi Mokoena", true);
		a.email = "thandi@example.com"; a.accountNo = "PRE100001"; a.airtime = 85.50; a.offerId = "PP1";
		a.talkingPoints = 1250; a.smsRemaining = 20;
		a.bundles.add(new Bundle("DATA", "DATA1GO", "DATAO", "1GB once-off data", 1024, 300, false));
		a.bundles.add(new Bundle("DATA", "DATA500M", "DATAM", "500MB monthly data", 500, 120, true));
		a.bundles.add(new Bundle("SMS", "SMS100M", "SMSM", "100 monthly SMSs", 100, 20, true));
		a.bundles.add(new Bundle("MMS", "MMS20O", "MMSO", "20 once-off MMSs", 20, 2, false));
		a.bundles.add(new Bundle("VOICE", "VOICE30O", "VOICEO", "30 once-off minutes", 30, 12, false));
		a.bundles.add(new Bundle("WIFI", "WIFI1GO", "WIRO", "1GB once-off Wi-Fi", 1024, 100, false));
		a.bundles.add(new Bundle("PROMO", "PROMO50", "PROMO", "50MB welcome data", 50, 10, false));
		a.services.add("CALLME"); a.services.add("NEWS");
		a.cards.add(new String[] {"C1", "4111********1111", "12/29"});
		a.notifications.add(new String[] {"Welcome to My Brivevik!", day(-3)});
		a.notifications.add(new String[] {"Your 1GB data bundle expires in 30 days.", day(-1)});
		a.topCell.add(new Object[] {"0829876543", 14L}); a.topCell.add(new Object[] {"0845556666", 9L});
		a.topCell.add(new Object[] {"0831112222", 3L}); a.topLand.add(new Object[] {"0115550101", 2L});
		a.gifts.add(new String[] {"RECEIVED", "DATA", "50MB data", "0829876543", day(-5)});
		a.gifts.add(new String[] {"SENT", "SMS", "20 SMSs", "0845556666", day(-8)});
		a.wasp.add("JOKES");
		a.linked.add("0829876543");
		s.accounts.put(a.msisdn, a);

		Account b = new Account("0829876543", "linked1", "Sipho Mokoena", true);
		b.email = "sipho@example.com"; b.accountNo = "PRE100002"; b.airtime = 12.00; b.offerId = "PP2";
		b.talkingPoints = 300; b.primary = a.msisdn;
		b.bundles.add(new Bundle("DATA", "DATA100O", "DATAO", "100MB once-off data", 100, 80, false));
		b.bundles.add(new Bundle("VOICE", "VOICE30O", "VOICEO", "30 once-off minutes", 30, 5, false));
		b.topCell.add(new Object[] {"0821234567", 21L});
		s.accounts.put(b.msisdn, b);

		Account c = new Account("0831112222", "contract1", "Johan van Wyk", false);
		c.email = "johan@example.com"; c.accountNo = "CON200001"; c.bill = 459.99; c.offerId = "SMART_M";
		c.talkingPoints = 0; c.ebillingStatus = EBILLING_ON; c.ebillingEmail = "johan@example.com"; c.smsRemaining = 50;
		c.bundles.add(new Bundle("DATA", "DATA2GM", "DATAM", "2GB monthly data", 2048, 1500, true));
		c.bundles.add(new Bundle("VOICE", "VOICE100M", "VOICEM", "100 monthly minutes", 100, 64, true));
		c.bundles.add(new Bundle("SMS", "SMS100M", "SMSM", "100 monthly SMSs", 100, 35, true));
		c.bundles.add(new Bundle("SERVICE", "ROAM", "SERVICE", "Roaming day pass", 1, 0, false));
		c.services.add("VMAIL");
		c.cards.add(new String[] {"C2", "5500********0004", "06/28"});
		c.notifications.add(new String[] {"Your bill of R459.99 is ready.", day(-2)});
		c.topCell.add(new Object[] {"0834445555", 30L}); c.topLand.add(new Object[] {"0215550104", 4L});
		c.linked.add("0834445555");
		s.accounts.put(c.msisdn, c);

		Account d = new Account("0834445555", "linked2", "Anri van Wyk", false);
		d.email = "anri@example.com"; d.accountNo = "CON200001"; d.bill = 0; d.offerId = "SMART_S"; d.primary = c.msisdn;
		d.bundles.add(new Bundle("DATA", "DATA500M", "DATAM", "500MB monthly data", 500, 250, true));
		s.accounts.put(d.msisdn, d);

		Account e = new Account("0845556666", "other1", "Lerato Dlamini", true);
		e.email = "lerato@example.com"; e.accountNo = "PRE100003"; e.airtime = 5.00; e.offerId = "PP1";
		e.talkingPoints = 40;
		s.accounts.put(e.msisdn, e);
		return s;
	}
}

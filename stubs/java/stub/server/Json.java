/*
 * Stand-in for the operator's backend (part of the stand-in server, see StubServer): builds the
 * JSON answers, shaped like the app's DTOs (keys as their setters name them).
 */
package stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	static final ObjectMapper MAPPER = new ObjectMapper();

	/** The DAOs' own text for an expired or missing login (BrivevikDAO). */
	static final String PLEASE_LOGIN = "Please login to the My Brivevik application to continue.";

	private Json() {
	}

	/** An object from key, value pairs, in order. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** KeyValuePairOutDTO. */
	static Map<String, Object> kv(String key, String value) {
		return o("key", key, "value", value);
	}

	/** VSPMessage: only message and type, so the strict (Jackson 1) readers take it too. */
	static Map<String, Object> message(String text, int type) {
		return o("message", text, "type", type);
	}

	/** The VSPOutDTO envelope; both message lists carry the same text (the screens show either). */
	static Map<String, Object> env(boolean ok, String text) {
		Map<String, Object> m = strict(ok, text);
		m.put("surveyUrl", null);
		return m;
	}

	/** The envelope without surveyUrl, for the strict Jackson 1 readers. */
	static Map<String, Object> strict(boolean ok, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("successfull", ok);
		m.put("messages", list(message(text, ok ? 5 : 2)));
		m.put("userMessages", list(message(text, ok ? 5 : 2)));
		return m;
	}

	static Map<String, Object> ok(String text, Object... kv) {
		Map<String, Object> m = env(true, text);
		m.putAll(o(kv));
		return m;
	}

	static Map<String, Object> fail(String text) {
		return env(false, text);
	}

	static byte[] bytes(Object value) {
		try {
			return MAPPER.writeValueAsBytes(value);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Money as the app shows it: "R 85.50". */
	static String rand(double amount) {
		return "R " + String.format(java.util.Locale.US, "%.2f", amount);
	}

	/** An amount as text: 2 decimals, or none for a whole number ("50", "12.5"). */
	static String amount(double amount) {
		if (amount == Math.rint(amount)) {
			return String.valueOf((long) amount);
		}
		return String.format(java.util.Locale.US, "%.2f", amount);
	}

	/** A bundle amount in its unit: MB for data and Wi-Fi, minutes for voice, counts for SMS/MMS. */
	static String units(String kind, long n) {
		if ("DATA".equals(kind) || "WIFI".equals(kind) || "PROMO".equals(kind)) {
			if (n >= 1024) {
				double gb = n / 1024.0;
				return (gb == Math.rint(gb) ? String.valueOf((long) gb) : String.format(java.util.Locale.US, "%.2f", gb)) + " GB";
			}
			return n + " MB";
		}
		if ("VOICE".equals(kind)) {
			return n + " min";
		}
		if ("SMS".equals(kind)) {
			return n + " SMS";
		}
		if ("MMS".equals(kind)) {
			return n + " MMS";
		}
		return String.valueOf(n);
	}
}

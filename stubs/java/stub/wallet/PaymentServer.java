/*
 * Stand-in for the Nix payment platform behind the wallet library (com.dravalor.nix.api.ApiClient),
 * a billing service that can't be had. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
 * that speaks the library's protobuf messages (src/main/protobuf) and keeps devices, sessions,
 * profiles, cards and payments in memory. The library's live and test environments both point here
 * (/live/..., /test/...). Run standalone: java stub.wallet.PaymentServer [port] (default 18097).
 *
 * Sessions: a request without an API key is refused as a key error. A device is activated by a
 * one-time PIN sent by "SMS" (read it with lastSms()); the activation hands out the token that
 * later sessions carry. newTerms() makes every profile accept new terms at its next session.
 * Cards, by first digit: 4 card-not-present with CVV; 5 PIN (AMT); 2 3-D Secure with CVV; 6 needs
 * date of birth and account, linked locked ("DOB", unlocked by the same date); 3 linked locked
 * ("SIMPLE"); others unsupported. A card linked in another profile needs that profile's number.
 * Codes: 1234567890 pays R25.00 to Stand-in Store; 5550001111 is an open amount.
 * Payments: a purchase is accepted for an unlocked card of the session's profile (PIN card with a
 * PIN block, CVV card with a CVV; locked or 3-D Secure cards with an issued secure code id), and its
 * receipt answers unpaid ("DECLINED") until setPaid(true).
 */
package stub.wallet;

import com.dravalor.nix.protobuf.MOMessageBuilder.*;
import com.dravalor.nix.protobuf.MTMessageBuilder.*;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentServer {

	public static final int DEFAULT_PORT = 18097;

	static final class Card {
		long id;
		String number, dob, type; // type: lock still to pass, null when unlocked
		CardOption.Method method;
		boolean cvv;
	}

	static final class Profile {
		String msisdn;
		boolean terms = true;
		final List<Card> cards = new ArrayList<Card>();
	}

	static final class Session {
		Profile profile;
		String msisdn, otp;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Profile> tokens = new HashMap<String, Profile>();
	private final Map<String, Profile> profiles = new HashMap<String, Profile>();
	private final Map<Long, Boolean> payments = new HashMap<Long, Boolean>();
	private final List<String> secureCodes = new ArrayList<String>();
	private long nextId = 1;
	private boolean paid;
	private String lastSms;
	private java.io.PrintStream smsOut;

	private PaymentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static PaymentServer start(int port) {
		try {
			PaymentServer s = new PaymentServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("payment stand-in can't listen on port " + port, e);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/** Receipts answer paid (SUCCESS) or unpaid (DECLINED, the default). */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Every profile must accept the terms again. */
	public synchronized void newTerms() {
		for (Profile p : profiles.values()) {
			p.terms = false;
		}
	}

	/** Prints each SMS as it would be sent (number and text). */
	public synchronized void printSms(java.io.PrintStream out) {
		smsOut = out;
	}

	/** The text of the last SMS sent, with its one-time PIN. */
	public synchronized String lastSms() {
		return lastSms;
	}

	/** The secure code id last issued, as the 3-D Secure page hands it back. */
	public synchronized String lastSecureCode() {
		return secureCodes.isEmpty() ? null : secureCodes.get(secureCodes.size() - 1);
	}

	/** Numbers of the cards linked to msisdn's profile. */
	public synchronized List<String> cards(String msisdn) {
		List<String> numbers = new ArrayList<String>();
		Profile p = profiles.get(msisdn);
		for (Card c : p == null ? new ArrayList<Card>() : p.cards) {
			numbers.add(c.number);
		}
		return numbers;
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			String[] path = exchange.getRequestURI().getPath().split("/");
			body = answer(path.length > 3 ? path[2] + "/" + path[3] : "", exchange.getRequestBody());
			if (body == null) {
				status = 403;
				body = new byte[0];
			}
		} catch (RuntimeException e) {
			status = 400;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer's bytes, or null for an unknown session (HTTP 403). */
	private synchronized byte[] answer(String call, InputStream in) throws IOException {
		if (call.equals("session/new")) {
			return openSession(MOSessionNew.parseDelimitedFrom(in)).toByteArray();
		}
		MOSecurityHeader header = MOSecurityHeader.parseDelimitedFrom(in);
		Session s = sessions.get(header.getSessionId() + ":" + header.getSessionId2());
		if (s == null) {
			return null;
		}
		if (call.equals("sms/send")) {
			MOSmsRequest rq = MOSmsRequest.parseDelimitedFrom(in);
			s.msisdn = rq.getMsisdn();
			s.otp = String.valueOf(10000 + random.nextInt(90000));
			lastSms = "<#> Your wallet PIN is " + s.otp + ". " + rq.getHash();
			if (smsOut != null) {
				smsOut.println("[SMS to " + s.msisdn + "] " + lastSms);
			}
			return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.SUCCESS).build().toByteArray();
		}
		if (call.equals("sms/activateSession")) {
			String code = MOActivateRequest.parseDelimitedFrom(in).getActivationCode();
			if (s.otp == null) {
				return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.FAILED).build().toByteArray();
			}
			if (!s.otp.equals(code)) {
				return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.INVALID).build().toByteArray();
			}
			Profile p = profiles.get(s.msisdn);
			if (p == null) {
				p = new Profile();
				p.msisdn = s.msisdn;
				profiles.put(p.msisdn, p);
			}
			s.profile = p;
			s.otp = null;
			String token = Long.toHexString(random.nextLong());
			tokens.put(token, p);
			return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.SUCCESS).setNewSsToken(token).build().toByteArray();
		}
		Profile p = s.profile;
		if (p == null) {
			return null;
		}
		MessageLite answer;
		if (call.equals("profile/updateTC")) {
			p.terms = true;
			answer = MTApiResponse.getDefaultInstance();
		} else if (call.equals("lookup/query")) {
			answer = queryCode(MOQueryQR.parseDelimitedFrom(in).getQrValue());
		} else if (call.equals("card/list")) {
			answer = cardList(p);
		} else if (call.equals("card/bin")) {
			char kind = MOBinInfoQuery.parseDelimitedFrom(in).getBin().charAt(0);
			answer = MTBinInfo.newBuilder().setCardSupported("23456".indexOf(kind) >= 0).setNeedExp("245".indexOf(kind) >= 0)
					.setNeedCardHolderName(kind == '4').setNeedDob(kind == '6').setNeedAccount(kind == '6').build();
		} else if (call.equals("card/link")) {
			answer = linkCard(p, MOLinkCard.parseDelimitedFrom(in));
		} else if (call.equals("card/delink")) {
			Card c = card(p, MODelinkCard.parseDelimitedFrom(in).getCardId());
			p.cards.remove(c);
			answer = MTCardResponse.newBuilder().setStatus(c == null ? MTCardResponse.Status.FAILED : MTCardResponse.Status.SUCCESS)
					.setCardList(cardList(p)).build();
		} else if (call.equals("card/validate")) {
			MOValidateCard rq = MOValidateCard.parseDelimitedFrom(in);
			Card c = card(p, rq.getCardId());
			boolean ok = c != null && rq.getValidate() && (!"DOB".equals(c.type) || rq.getInputValue().replace("-", "").equals(c.dob));
			if (ok) {
				c.type = null;
			}
			answer = MTCardValidateResponse.newBuilder().setMessage(ok ? "Your card has been added" : "The card could not be validated")
					.setCardList(cardList(p)).build();
		} else if (call.equals("card/scUrl")) {
			Card c = card(p, MOGetSecureCodeURL.parseDelimitedFrom(in).getCardId());
			String id = "SC" + nextId++;
			secureCodes.add(id);
			answer = MTSecureCodeURLResponse.newBuilder().setSecureCodeId(id)
					.setCardSupported(c != null && (c.method == CardOption.Method.SECURE_CODE || "3DS".equals(c.type)))
					.setPayload("PAREQ-" + id).setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/acs").build();
		} else if (call.startsWith("purchase/")) {
			answer = purchase(p, MOPurchase.parseDelimitedFrom(in));
		} else if (call.equals("receipt/poll")) {
			Boolean known = payments.get(MOPollForReceipt.parseDelimitedFrom(in).getTransactionId());
			return known == null ? new byte[0] : MTReceipt.newBuilder().setStatus(paid ? "SUCCESS" : "DECLINED").build().toByteArray();
		} else {
			throw new IllegalArgumentException("unknown call " + call);
		}
		return answer.toByteArray();
	}

	private MTSessionNew openSession(MOSessionNew rq) {
		MTSessionNew.Builder answer = MTSessionNew.newBuilder();
		if (rq.getApiKey().length() == 0) {
			return answer.setAllowConnection(false).setMessage("Unknown API key").build();
		}
		Session s = new Session();
		s.profile = tokens.get(rq.getToken());
		byte[] pinKey = new byte[16];
		random.nextBytes(pinKey);
		long id = random.nextLong() | 1, id2 = random.nextLong() | 1;
		sessions.put(id + ":" + id2, s);
		answer.setSessionId(id).setSessionId2(id2).setPinKey(ByteString.copyFrom(pinKey)).setAllowConnection(true);
		if (s.profile == null) {
			return answer.setActivated(false).setDestinationMsisdn("").setSmsCode("").build();
		}
		return answer.setActivated(true).setRequestTCs(!s.profile.terms).build();
	}

	private MTCodeResponse queryCode(String code) {
		MTCodeResponse.Builder answer = MTCodeResponse.newBuilder();
		if (code.equals("1234567890")) {
			answer.setCodeInfo(CodeInfo.newBuilder().setCode(code).setAmount("25.00").setAmountString("25.00")
					.setMerchantName("Stand-in Store").setCurrency("R"));
		} else if (code.equals("5550001111")) {
			answer.setCodeInfo(CodeInfo.newBuilder().setCode(code).setAmount("").setAmountString("").setMerchantName("Stand-in Taxi"));
		}
		return answer.build();
	}

	private MTCardResponse linkCard(Profile p, MOLinkCard rq) {
		String number = rq.getCardNumber();
		char kind = number.charAt(0);
		if ("23456".indexOf(kind) < 0) {
			return MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.FAILED).build();
		}
		for (Profile other : profiles.values()) {
			for (Card c : other.cards) {
				if (c.number.equals(number) && other != p) {
					if (!rq.hasLinkedMsisdn()) {
						return MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.RELINK_REQUIRED).build();
					}
					if (!rq.getLinkedMsisdn().equals(other.msisdn)) {
						return MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.FAILED).build();
					}
					other.cards.remove(c);
					p.cards.add(c);
					return MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.SUCCESS).setCardList(cardList(p)).build();
				}
			}
		}
		Card c = new Card();
		c.id = nextId++;
		c.number = number;
		c.dob = rq.getDateOfBirth();
		c.method = kind == '5' ? CardOption.Method.AMT : kind == '2' ? CardOption.Method.SECURE_CODE : CardOption.Method.CNP;
		c.cvv = kind == '4' || kind == '2';
		c.type = kind == '6' ? "DOB" : kind == '3' ? "SIMPLE" : null;
		p.cards.add(c);
		return MTCardResponse.newBuilder().setStatus(MTCardResponse.Status.SUCCESS).setCardList(cardList(p)).build();
	}

	private MTPinResponse purchase(Profile p, MOPurchase rq) {
		Card c = card(p, rq.getCardId());
		boolean secure = rq.hasSecureCodeData() && secureCodes.contains(rq.getSecureCodeData().getSecureCodeId());
		boolean ok = c != null && (secure || (c.type == null && c.method != CardOption.Method.SECURE_CODE
				&& (c.method != CardOption.Method.AMT || rq.getPinData().getPinBlock().length() > 0)
				&& (!c.cvv || rq.getCvv().length() >= 3)));
		if (!ok) {
			return MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.FAILED).build();
		}
		long transaction = nextId++;
		payments.put(transaction, Boolean.TRUE);
		return MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.SUCCESS).setTransactionId(transaction).build();
	}

	private static Card card(Profile p, long id) {
		for (Card c : p.cards) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private static MTCardList cardList(Profile p) {
		MTCardList.Builder list = MTCardList.newBuilder();
		for (Card c : p.cards) {
			CardOption.Builder card = CardOption.newBuilder().setCardId(c.id).setMethod(c.method).setNeedCvv(c.cvv)
					.setCardHint("**** " + c.number.substring(c.number.length() - 4));
			if (c.type != null) {
				card.setValidated(false).setValidationtype(c.type);
			}
			list.addCards(card);
		}
		return list.build();
	}
}

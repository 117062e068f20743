// Stand-in for the operator's "cloud-app" server that the Expo-era usage widget calls (token refresh,
// widget balances, bill so far). It keeps accounts and the tokens it issued, on 127.0.0.1 only.
package stub.cloudapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudAppServer {
    /** An account's balances as the server knows them. */
    public static final class Account {
        public String subscriberType = "CONTRACT";
        public String airtime = "R0.00", data = "0 MB", minutes = "0 mins", sms = "0", bill = "R0.00";
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Balance requests answered, for checking when the widget fetches. */
    public final AtomicInteger balanceRequests = new AtomicInteger();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();
    private final HttpServer server;

    public CloudAppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud-app/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets the access tokens issued (their sessions ended); refresh tokens stay valid. */
    public void endSessions() {
        accessTokens.clear();
    }

    /** Logs the number in as the app's login does: {access token, refresh token}. */
    public String[] login(String msisdn) {
        int n = serial.incrementAndGet();
        String payload = "{\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"jti\":\"" + n + "\",\"sub\":\"" + msisdn + "\"}";
        String access = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
        String refresh = "refresh-" + n + "-" + msisdn;
        accessTokens.put(access, msisdn);
        refreshTokens.put(refresh, msisdn);
        return new String[] {access, refresh};
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        if (path.equals("/cloud-app/login/v1/refresh") && ex.getRequestMethod().equals("POST")) {
            String msisdn;
            try {
                msisdn = refreshTokens.remove(new JSONObject(read(ex.getRequestBody())).getString("password"));
            } catch (Exception e) {
                msisdn = null;
            }
            if (msisdn == null) {
                send(ex, 401, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String[] tokens = login(msisdn);
            send(ex, 200, "{\"access_token\":\"" + tokens[0] + "\",\"refresh_token\":\"" + tokens[1] + "\"}");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String caller = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        String msisdn = query != null && query.startsWith("msisdn=") ? query.substring(7) : null;
        Account account = msisdn == null ? null : accounts.get(msisdn);
        if (caller == null || !caller.equals(msisdn)) {
            send(ex, 401, "{\"result\":\"{\\\"message\\\":\\\"Unauthorised\\\"}\"}");
        } else if (account == null) {
            send(ex, 404, "{\"result\":\"{\\\"message\\\":\\\"Unknown number\\\"}\"}");
        } else if (path.equals("/cloud-app/rest/services/v2/apps/widget/balances")) {
            balanceRequests.incrementAndGet();
            JSONObject totals = new JSONObject();
            put(totals, "AIRTIME", "Airtime", account.airtime);
            put(totals, "DATA", "Data", account.data);
            put(totals, "VOICE", "Minutes", account.minutes);
            put(totals, "SMS", "SMS", account.sms);
            JSONObject result = new JSONObject();
            json(result, "buyMoreLink", "mycarrierapp://bundle/buy/selectBundle/%7B%7D");
            json(result, "displayMsisdn", "0" + msisdn.substring(2));
            json(result, "lastUpdated", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
            json(result, "accountTotals", totals);
            send(ex, 200, "{\"result\":" + result + "}");
        } else if (path.equals("/cloud-app/rest/services/v1/apps/widget/billsofar")) {
            if (account.subscriberType.equals("PREPAID")) {
                send(ex, 403, "{\"result\":\"{\\\"message\\\":\\\"Bill so far only available for contract and hybrid numbers.\\\"}\"}");
            } else {
                send(ex, 200, "{\"result\":{\"bill\":\"" + account.bill + "\"}}");
            }
        } else {
            send(ex, 404, "{}");
        }
    }

    private static void put(JSONObject totals, String key, String label, String value) {
        JSONObject balance = new JSONObject();
        json(balance, "label", label);
        json(balance, "value", value);
        json(totals, key, balance);
    }

    private static void json(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

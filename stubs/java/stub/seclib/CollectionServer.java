package stub.seclib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for SecLib's collection server (events, crash reports, settings), which can't be had:
 * listens on http://127.0.0.1:18091 and keeps every request it receives in memory.
 * POST /events and POST /crashes answer 200; GET /settings answers the JSON in {@link #settings}.
 * The home document that gives the SDK these links is not served: its host is fixed in LoadHomeDoc.
 */
public final class CollectionServer {

    public static final int PORT = 18091;

    /** One received request; header names are lower case. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private static CollectionServer running;

    /** Body of GET /settings. */
    public volatile String settings = "{\"smapi-enabled\":true,\"network-monitoring-enabled\":true}";
    private final List<Received> received = new ArrayList<Received>();
    private final HttpServer server;

    private CollectionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The running server, started on first use. */
    public static synchronized CollectionServer start() throws IOException {
        if (running == null) {
            running = new CollectionServer();
        }
        return running;
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    /** Requests received on the path so far, oldest first. */
    public List<Received> received(String path) {
        List<Received> out = new ArrayList<Received>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> headers = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        synchronized (received) {
            received.add(new Received(method, path, headers, body.toString("UTF-8")));
        }
        int code = 404;
        String answer = "{\"error\":\"not found\"}";
        if ("POST".equals(method) && (path.equals("/events") || path.equals("/crashes"))) {
            code = 200;
            answer = "{\"status\":\"stored\"}";
        } else if ("GET".equals(method) && path.equals("/settings")) {
            code = 200;
            answer = settings;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

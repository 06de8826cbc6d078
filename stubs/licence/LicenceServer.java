package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's licence server (LicenseService's calls), which cannot be had here. It
 * always refuses: signatures are never verified and every coupon or PIN is invalid (status 1). It
 * listens on the loopback address only; the app is pointed at it with the system property
 * license.server.url.
 *
 * Start: java -cp target/classes licence.LicenceServer [port]   (default port 8765)
 */
public class LicenceServer {
    /** The status code LicenseResponse reads as an invalid coupon or PIN. */
    private static final int STATUS_INVALID = 1;

    private final HttpServer server;
    private final Set<Long> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** @return the base URL to give license.server.url */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> form = readForm(exchange.getRequestBody());
        if (method.equals("GET") && path.equals("/get-nonce")) {
            long nonce = random.nextLong();
            nonces.add(nonce);
            send(exchange, 200, "{\"nonce\": " + nonce + "}");
        } else if (method.equals("POST") && path.equals("/remove-nonce")) {
            try {
                boolean known = nonces.remove(Long.parseLong(form.get("nonce")));
                send(exchange, known ? 200 : 404, "{}");
            } catch (NumberFormatException e) {
                send(exchange, 400, "{}");
            }
        } else if (method.equals("POST")
                && (path.equals("/check-signature") || path.equals("/check-signature-v3"))) {
            if (form.get("signedData") == null || form.get("signature") == null) {
                send(exchange, 400, "{}");
            } else {
                send(exchange, 200, "{\"verified\": false}");
            }
        } else if (method.equals("POST")
                && (path.equals("/api/v1/redeem-license") || path.equals("/api/v1/recover-license"))) {
            String productId = form.get("productId");
            if (productId == null) {
                send(exchange, 400, "{}");
            } else {
                send(exchange, 200, "{\"statusCode\": " + STATUS_INVALID + ", \"productId\": \""
                        + productId.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            }
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("Licence server stand-in at " + server.getUrl());
    }
}

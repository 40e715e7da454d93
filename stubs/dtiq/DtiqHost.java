// Stand-in for the DTIQ video-surveillance integration API, which can't be had here: a loopback HTTP server
// (JDK HttpServer, Gson) that grants bearer tokens to its clients and keeps the POS events they upload.
//
//   token   POST <base>/token (form: grant_type=client_credentials, client_id, client_secret)
//           -> {"access_token", "token_type":"Bearer", "expires_in":3600}; 401 {"error":"invalid_client"} otherwise
//   events  POST <base>/events (JSON event, header Authorization: Bearer <token>)
//           -> {"status":"received","eventID"}; an unknown or expired token -> {"code":"Unauthorized"}
package dtiq;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class DtiqHost {
    private static final Gson GSON = new Gson();
    private static final long TOKEN_SECONDS = 3600;

    private final HttpServer server;
    private final Map<String, String> clients = new HashMap<>();
    /** Tokens granted, with the time (ms) each one ends. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The client IDs refused a token, in order. */
    public final List<String> refused = Collections.synchronizedList(new ArrayList<>());
    /** The events received, in order. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    /** [clientID, clientSecret] pairs that may ask for tokens. */
    public DtiqHost(int port, String... clientIdsAndSecrets) throws IOException {
        for (int i = 0; i + 1 < clientIdsAndSecrets.length; i += 2) clients.put(clientIdsAndSecrets[i], clientIdsAndSecrets[i + 1]);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DtiqHost host = new DtiqHost(args.length > 0 ? Integer.parseInt(args[0]) : 8590, "harbor-pos", "harbor-dtiq-secret");
        host.start();
        System.out.println("DTIQ stand-in on " + host.baseURL());
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public String baseURL() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/token")) token(ex, form(body));
            else if (path.endsWith("/events")) event(ex, body);
            else reply(ex, 404, Map.of("error", "not_found"));
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String id = form.getOrDefault("client_id", "");
        if (!"client_credentials".equals(form.get("grant_type")) || !form.getOrDefault("client_secret", "").equals(clients.get(id)) || id.isEmpty()) {
            refused.add(id);
            reply(ex, 401, Map.of("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("token_type", "Bearer");
        out.put("expires_in", TOKEN_SECONDS);
        reply(ex, 200, out);
    }

    private void event(HttpExchange ex, String body) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Long ends = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (ends == null || ends < System.currentTimeMillis()) {
            reply(ex, 200, Map.of("code", "Unauthorized"));
            return;
        }
        Map<String, Object> event = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        String eventID = UUID.randomUUID().toString();
        events.add(event);
        reply(ex, 200, Map.of("status", "received", "eventID", eventID));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}

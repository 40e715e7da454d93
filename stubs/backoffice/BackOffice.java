// Stand-in for the app's back office (its SSO login, partner launch, portal web services and the
// sync endpoint of the Couchbase Lite stand-in), which can't be had. A loopback HTTP server (JDK
// HttpServer, Gson) that answers from what it stores: the accounts, launch codes, app release and
// documents of seed.json beside it, and what the app sends it later.
//
//   start      java backoffice.BackOffice [port] [seed file]    (8585, stubs/backoffice/seed.json)
//   login      POST .../poslogin or .../ssoAuth.php {loginemailid, loginpassword, ...}
//              -> {"status":1,"userData":{ssoAuth, its URLs pointing at this server},"appAuthData"}
//              or {"status":0,"msg":...} for an unknown e-mail, a wrong password, a locked account
//   launch     POST .../api/auth/partner-launch {code, deviceID, ...} with header token
//              -> {"status":1,"data":{launchCode, partnerID}}, 422 for an unknown code
//   pages      GET /pages/<name>: the seed's web pages (terms, privacy)
//   places     GET /places/autocomplete?input=&country= -> {"predictions":[{place_id, description}]}: the stored
//              addresses that hold the input (the Places stand-in's look-up, its setting places.url set to this server)
//   loyalty    GET /loyalty/<programme>/<version>[/pay]: a loyalty programme's front end (member sign-in, payment); its pay
//              page's form posts {memberId, amount} back to it, approved up to the member's balance in the programme (the
//              members of loyalty.json beside the seed), which it takes off
//   sync       GET /<bucket>/_changes?since=<seq>, POST /<bucket>/_bulk_docs (Basic auth: the account's
//              e-mail or user name and password), as the top of stubs/com/couchbase/lite/Replicator.java says
//   BIN lookup POST <binLookupURL>auth {username, password} (a payment gateway's gatewayUser / gatewayPassword)
//              -> {access_token}; POST .../cardapi/getsurchargefromcard {CardNumber, Amount, ...} with that bearer token
//              -> {SurchargeAmount}: the gateway's surCharge for a credit BIN of the seed's cardBins, 0 for a debit BIN
//   portal     identified by connID (body or query) or the apiKey header; answered from the account's documents:
//              sendalert, pos-login / pos-refresh / push, active-account, emailreceipt, sendreceiptsms, sendorderpdf,
//              sendordersms, sendsms, sendMessage, notifycustomer, sendgiftcardsms, sendorderlink, printinvoice,
//              reports/..., lastclockin, fetchorderdetail, giftcardtransaction, giftcardverify, index.php?type=resend, uploadDeviceLog,
//              savelogfile, getqpsauth (the account's MQTT broker credentials), authnetpayment, tsyspos, webviewdejavoo
//              (hosted card pages; their forms post to authnetcharge, tsyscharge, dejavoocharge), api/authnetrefund, api/authnettip, apis/tsystipadjustment,
//              apis/tsysrefund, ibxpayment (IBX's page; its form posts to ibxcharge), index.php/webservice/cardconnectapi
//              (CardConnect's keyed card page; its form posts to the gateway's tokenizer); any other path answers 404 {"status":0}
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackOffice {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One stored document with its place in the bucket's change feed. */
    private static final class Change {
        final long seq; final String id; final boolean deleted; final Map<String, Object> doc;
        Change(long seq, String id, boolean deleted, Map<String, Object> doc) {
            this.seq = seq; this.id = id; this.deleted = deleted; this.doc = doc;
        }
    }

    /** A bucket: its documents by ID, each under its latest sequence number. */
    private static final class Bucket {
        final LinkedHashMap<String, Change> docs = new LinkedHashMap<>();
        long lastSeq;

        synchronized void put(String id, Map<String, Object> doc, boolean deleted) {
            docs.remove(id);
            docs.put(id, new Change(++lastSeq, id, deleted, doc));
        }

        synchronized List<Map<String, Object>> live(String docType) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Change c : docs.values()) {
                if (!c.deleted && docType.equals(c.doc.get("docType"))) out.add(c.doc);
            }
            return out;
        }
    }

    private final HttpServer server;
    private final List<Map<String, Object>> accounts;
    private final List<Map<String, Object>> launchCodes;
    private final Map<String, Object> appRelease;
    private final Map<String, Object> pages;
    private final Map<String, Bucket> buckets = new HashMap<>();
    /** What the portal was asked to send (receipts, invoices, payment links, messages), in order. */
    public final List<Map<String, Object>> outbox = new ArrayList<>();
    /** The device logs uploaded (uploadDeviceLog's entries, savelogfile's files), in order. */
    public final List<Map<String, Object>> deviceLogs = new ArrayList<>();
    /** The open batch of the cards taken on the hosted payment pages; one sale is approved up to HOSTED_LIMIT. */
    public final List<Map<String, Object>> hostedBatch = new ArrayList<>();
    static final double HOSTED_LIMIT = 500.0;
    private final Map<String, String> tokens = new HashMap<>();
    /** Gift cards by bucket and card number: balance and whether the card is active. */
    private final Map<String, Map<String, double[]>> giftCards = new HashMap<>();
    /** The PIN a card was issued with, by bucket and card number. */
    private final Map<String, String> giftCardPins = new java.util.concurrent.ConcurrentHashMap<>();
    /** A digital card's holder (phone digits or e-mail, per account) to its card number. */
    private final Map<String, String> giftCardHolders = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    /** The BIN lookup: card types by BIN (seed's cardBins) and its tokens' payment gateways. */
    private final Map<String, Object> cardBins;
    private final Map<String, Map<String, Object>> binTokens = new HashMap<>();
    /** The loyalty programmes' members (loyalty.json beside the seed), by programme and member ID: names and balance. */
    private final Map<String, Map<String, Map<String, Object>>> loyaltyMembers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public BackOffice(int port, String seedFile) throws IOException {
        Map<String, Object> seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        accounts = (List<Map<String, Object>>) seed.get("accounts");
        launchCodes = (List<Map<String, Object>>) seed.get("launchCodes");
        appRelease = (Map<String, Object>) seed.get("appRelease");
        pages = (Map<String, Object>) seed.get("pages");
        cardBins = (Map<String, Object>) seed.getOrDefault("cardBins", new HashMap<>());
        Map<String, List<Map<String, Object>>> docs = (Map<String, List<Map<String, Object>>>) seed.get("documents");
        for (Map.Entry<String, List<Map<String, Object>>> e : docs.entrySet()) {
            Bucket bucket = bucket(e.getKey());
            for (Map<String, Object> doc : e.getValue()) {
                String id = (String) doc.remove("_id");
                bucket.put(id, doc, false);
            }
        }
        // The gift cards already sold, by bucket: card number and balance.
        Map<String, Map<String, Double>> soldCards = (Map<String, Map<String, Double>>) seed.get("giftCards");
        if (soldCards != null) soldCards.forEach((b, cards) -> cards.forEach((card, balance) ->
                giftCards.computeIfAbsent(b, k -> new HashMap<>()).put(card, new double[]{balance, 1})));
        java.nio.file.Path loyalty = Paths.get(seedFile).resolveSibling("loyalty.json");
        if (Files.exists(loyalty)) loyaltyMembers.putAll(GSON.fromJson(new String(Files.readAllBytes(loyalty), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {}.getType()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        String seed = args.length > 1 ? args[1] : "stubs/backoffice/seed.json";
        BackOffice office = new BackOffice(port, seed);
        office.start();
        System.out.println("Back office on " + office.baseURL() + " (login URL " + office.baseURL() + "/apis/poslogin)");
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public String baseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized Bucket bucket(String name) {
        return buckets.computeIfAbsent(name, k -> new Bucket());
    }

    // region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            reply(ex, 500, map("status", 0, "message", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String last = path.substring(path.lastIndexOf('/') + 1);
        String[] parts = path.split("/");
        if (parts.length == 3 && (last.equals("_changes") || last.equals("_bulk_docs"))) {
            sync(ex, parts[1], last);
            return;
        }
        if (parts.length == 3 && parts[1].equals("pages") && pages != null && pages.containsKey(last)) {
            write(ex, 200, "text/html", str(pages.get(last)));
            return;
        }
        if (parts.length == 3 && parts[1].equals("places") && last.equals("autocomplete")) {
            places(ex);
            return;
        }
        if (parts.length >= 4 && parts[1].equals("loyalty")) {
            if (last.equals("pay") && ex.getRequestMethod().equals("POST")) loyaltyPay(ex, parts[2], body(ex));
            else write(ex, 200, "text/html", loyaltyPage(parts[2], last.equals("pay")));
            return;
        }
        if (parts.length >= 5 && parts[1].equals("drive") && parts[3].equals("deliveries")) {
            delivery(ex, parts[4], parts.length > 5);
            return;
        }
        Map<String, Object> body = body(ex);
        switch (last) {
            case "poslogin": case "ssoAuth.php": login(ex, body); return;
            case "partner-launch": partnerLaunch(ex, body); return;
            case "sendalert": forceUpdate(ex, body); return;
            case "pos-login": case "pos-refresh": token(ex, body); return;
            case "push": push(ex, body); return;
            case "auth": binAuth(ex, body); return;
            case "getsurchargefromcard": binSurcharge(ex, body); return;
            case "cardconnectapi": write(ex, 200, "text/html", cardConnectPage(str(body.get("gatewayurl")))); return;
            default: break;
        }
        // a hosted payment page's request names its connection, location and amount in its base64 param
        if (body.containsKey("param")) body.putAll(form(new String(Base64.getMimeDecoder().decode(str(body.get("param")).replace(' ', '+')), StandardCharsets.UTF_8)));
        Map<String, Object> account = accountForConnection(ex, body);
        if (account == null) {
            reply(ex, 401, map("status", 0, "message", "Unknown connection"));
            return;
        }
        Bucket bucket = bucket((String) account.get("bucketName"));
        if (path.contains("/reports/")) { report(ex, bucket, body, last); return; }
        switch (last) {
            case "emailreceipt": case "sendorderpdf": send(ex, bucket, body, "email"); return;
            case "sendreceiptsms": case "sendordersms": case "sendsms": case "sendMessage": case "notifycustomer":
            case "sendgiftcardsms": send(ex, bucket, body, "phone"); return;
            case "printinvoice": invoice(ex, bucket, body); return;
            case "lastclockin": lastClockIn(ex, bucket, body); return;
            case "active-account": activateAccount(ex, bucket, body); return;
            case "fetchorderdetail": orderDetail(ex, bucket, body); return;
            case "uploadDeviceLog": case "savelogfile": deviceLog(ex, body, last); return;
            case "sendorderlink": paymentLink(ex, bucket, body); return;
            case "giftcardtransaction": giftCard(ex, account, body); return;
            case "index.php": if (str(body.get("type")).equals("resend")) { giftCard(ex, account, body); return; } break;
            case "giftcardverify": giftCardOtp(ex, account, body); return;
            case "getqpsauth": mqttCredentials(ex, account, body); return;
            case "authnetpayment": write(ex, 200, "text/html", hostedPage(body, "authnetcharge")); return;
            case "authnetcharge": hostedCharge(ex, body, "authnet"); return;
            case "authnetrefund": hostedRefund(ex, body, false); return;
            case "authnettip": hostedTip(ex, body, false); return;
            case "tsyspos": write(ex, 200, "text/html", hostedPage(body, "tsyscharge")); return;
            case "tsyscharge": hostedCharge(ex, body, "tsys"); return;
            case "webviewdejavoo": write(ex, 200, "text/html", hostedPage(body, "dejavoocharge")); return;
            case "dejavoocharge": hostedCharge(ex, body, "dejavoo"); return;
            case "tsystipadjustment": hostedTip(ex, body, true); return;
            case "tsysrefund": hostedRefund(ex, body, true); return;
            case "ibxpayment": write(ex, 200, "text/html", hostedPage(body, "ibxcharge")); return;
            case "ibxcharge": ibxCharge(ex, body); return;
            default:
                reply(ex, 404, map("status", 0, "message", "No such service: " + path));
        }
    }

    private Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = read(ex.getRequestBody());
        Map<String, Object> out = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) out.putAll(form(query));
        if (text.isEmpty()) return out;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("application/x-www-form-urlencoded")) {
            out.putAll(form(text));
        } else if (type.contains("multipart/form-data")) {
            out.put("files", files(text, type.substring(type.indexOf("boundary=") + 9)));
        } else if (text.trim().startsWith("{")) {
            out.putAll(GSON.<Map<String, Object>>fromJson(text, new TypeToken<Map<String, Object>>() {}.getType()));
        }
        return out;
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> out = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** The files of a multipart body: each one's field, file name and content. */
    private static List<Map<String, Object>> files(String text, String boundary) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) out.add(map("field", name.group(1), "name", name.group(2), "content", part.substring(end + 4, Math.max(end + 4, part.length() - 2))));
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, Object json) throws IOException {
        write(ex, code, "application/json", GSON.toJson(json));
    }

    private static void write(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return Double.parseDouble(str(o)); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * The Places look-up: the stored addresses (every bucket's address documents) whose text holds the input, in the
     * country asked for; each one's place ID is its "latitude,longitude", which the Places stand-in's fetchPlace reads.
     */
    private void places(HttpExchange ex) throws IOException {
        Map<String, Object> query = form(str(ex.getRequestURI().getRawQuery()));
        String input = str(query.get("input")).trim().toLowerCase(Locale.ROOT);
        String country = str(query.get("country"));
        List<Bucket> all;
        synchronized (this) { all = new ArrayList<>(buckets.values()); }
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Bucket bucket : all) {
            for (Map<String, Object> a : bucket.live("address")) {
                String text = str(a.get("address1")) + ", " + str(a.get("city")) + ", " + str(a.get("state")) + " " + str(a.get("zip"));
                if (input.isEmpty() || !text.toLowerCase(Locale.ROOT).contains(input)) continue;
                if (!country.isEmpty() && !country.equalsIgnoreCase(str(a.get("country")))) continue;
                predictions.add(map("place_id", str(a.get("latitude")) + "," + str(a.get("longitude")), "description", text));
            }
        }
        reply(ex, 200, map("status", "OK", "predictions", predictions));
    }

    // endregion

    // region Accounts, login, launch code

    private Map<String, Object> account(String login) {
        for (Map<String, Object> a : accounts) {
            if (login.equalsIgnoreCase(str(a.get("emailID"))) || login.equalsIgnoreCase(str(a.get("username")))) return a;
        }
        return null;
    }

    private Map<String, Object> accountForConnection(HttpExchange ex, Map<String, Object> body) {
        String conn = str(body.containsKey("connID") ? body.get("connID") : body.get("connection_id"));
        String apiKey = str(ex.getRequestHeaders().getFirst("apiKey"));
        for (Map<String, Object> a : accounts) {
            if (!conn.isEmpty() && conn.equals(a.get("bucketName"))) return a;
            if (conn.isEmpty() && !apiKey.isEmpty() && apiKey.equals(a.get("apiKey"))) return a;
        }
        return null;
    }

    private void login(HttpExchange ex, Map<String, Object> body) throws IOException {
        Map<String, Object> a = account(str(body.get("loginemailid")));
        if (a == null || !str(a.get("password")).equals(str(body.get("loginpassword")))) {
            reply(ex, 200, map("status", 0, "msg", "Invalid email or password."));
            return;
        }
        if (num(a.get("lock")) == 1) {
            reply(ex, 200, map("status", 0, "msg", "This account is locked. Please contact support."));
            return;
        }
        String host = "127.0.0.1:" + server.getAddress().getPort();
        String base = "http://" + host + "/";
        String bucket = str(a.get("bucketName"));
        Map<String, Object> user = new LinkedHashMap<>(a);
        user.remove("expDays");
        user.put("docType", "ssoAuth");
        user.put("status", 1);
        user.put("expDate", (double) (System.currentTimeMillis() + (long) (num(a.get("expDays")) * DAY_MS)));
        user.put("datetime", str(System.currentTimeMillis()));
        user.put("portalURL", base);
        user.put("customPortalURL", base);
        user.put("posApiURL", base + "index.php/");
        user.put("servicesURL", base);
        user.put("nodeSSOURL", base);
        user.put("nodeApiURL", base);
        user.put("bridgeURL", base);
        user.put("nodeCURL", base);
        user.put("syncURL", "ws://" + host + "/" + bucket);
        user.put("localSyncURL", "ws://" + host + "/" + bucket);
        List<Map<String, Object>> locations = new ArrayList<>();
        for (Map<String, Object> loc : bucket(bucket).live("location")) {
            locations.add(map("locationID", loc.get("locationID"), "bucket", bucket));
        }
        user.put("locationList", locations);
        String token = UUID.randomUUID().toString();
        synchronized (tokens) { tokens.put(token, bucket); }
        reply(ex, 200, map("status", 1, "msg", "", "userData", user,
                "appAuthData", map("appID", str(body.get("bundleID")), "token", token)));
    }

    private void partnerLaunch(HttpExchange ex, Map<String, Object> body) throws IOException {
        String code = str(body.get("code")).trim();
        for (Map<String, Object> c : launchCodes) {
            if (code.equals(c.get("launchCode"))) {
                reply(ex, 200, map("status", 1, "message", "", "data", c));
                return;
            }
        }
        reply(ex, 422, map("status", 0, "message", ""));
    }

    /**
     * The integration queue's tokens: pos-login checks the account's login (connID or user name and password),
     * pos-refresh takes a refresh token as Bearer; both answer a new connectToken and connectRefresh with expiries.
     */
    private void token(HttpExchange ex, Map<String, Object> body) throws IOException {
        String bucket = null;
        if (ex.getRequestURI().getPath().contains("pos-refresh")) {
            String bearer = str(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
            synchronized (tokens) { bucket = tokens.remove("refresh:" + bearer); }
        } else {
            Map<String, Object> a = body.containsKey("username") ? account(str(body.get("username"))) : accountForConnection(ex, body);
            if (a != null && (!body.containsKey("password") || str(a.get("password")).equals(str(body.get("password"))))) {
                bucket = str(a.get("bucketName"));
            }
        }
        if (bucket == null) {
            reply(ex, 401, map("status", 0, "message", "Unauthorized"));
            return;
        }
        long now = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        synchronized (tokens) { tokens.put(token, bucket); tokens.put("refresh:" + refresh, bucket); }
        reply(ex, 200, map("status", 1, "data", map("connectToken", token, "connectTokenExpiry", (double) (now + 3600_000L),
                "connectRefresh", refresh, "connectRefreshExpiry", (double) (now + 7 * DAY_MS))));
    }

    /** An integration queue upload, accepted with a valid connectToken. */
    private void push(HttpExchange ex, Map<String, Object> body) throws IOException {
        String bearer = str(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        String bucket;
        synchronized (tokens) { bucket = tokens.get(bearer); }
        if (bucket == null) {
            reply(ex, 401, map("status", 0, "message", "Unauthorized"));
            return;
        }
        synchronized (outbox) { outbox.add(map("channel", "integration", "to", bucket, "request", body)); }
        reply(ex, 200, map("status", 1, "message", "Received"));
    }

    private void forceUpdate(HttpExchange ex, Map<String, Object> body) throws IOException {
        long current = (long) num(body.get("currentBuildNo"));
        long latest = (long) num(appRelease.get("latestBuild"));
        long minimum = (long) num(appRelease.get("minimumBuild"));
        boolean should = current > 0 && current < latest;
        boolean force = current > 0 && current < minimum;
        reply(ex, 200, map("status", true, "shouldUpdate", should, "isForceUpdate", force,
                "forceUpdateMessage", force ? str(appRelease.get("forceUpdateMessage")) : "",
                "url", str(appRelease.get("url")).isEmpty() ? baseURL() + "/app" : str(appRelease.get("url")), "alertType", force ? "force" : (should ? "optional" : "none"),
                "buildNumber", str(latest)));
    }

    // endregion

    // region Sync (the Couchbase Lite stand-in's exchange)

    @SuppressWarnings("unchecked")
    private void sync(HttpExchange ex, String bucketName, String op) throws IOException {
        Map<String, Object> a = null;
        String auth = str(ex.getRequestHeaders().getFirst("Authorization"));
        if (auth.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            Map<String, Object> found = colon < 0 ? null : account(pair.substring(0, colon));
            if (found != null && str(found.get("password")).equals(pair.substring(colon + 1))) a = found;
        }
        if (a == null || !bucketName.equals(a.get("bucketName"))) {
            reply(ex, 401, map("error", "unauthorized"));
            return;
        }
        Bucket bucket = bucket(bucketName);
        if (op.equals("_changes")) {
            long since = (long) num(form(str(ex.getRequestURI().getRawQuery())).get("since"));
            List<Map<String, Object>> results = new ArrayList<>();
            synchronized (bucket) {
                for (Change c : bucket.docs.values()) {
                    if (c.seq > since) results.add(map("seq", c.seq, "id", c.id, "deleted", c.deleted, "doc", c.doc));
                }
                reply(ex, 200, map("results", results, "last_seq", bucket.lastSeq));
            }
            return;
        }
        Map<String, Object> body = GSON.fromJson(read(ex.getRequestBody()), new TypeToken<Map<String, Object>>() {}.getType());
        List<Map<String, Object>> docs = (List<Map<String, Object>>) body.get("docs");
        List<Map<String, Object>> ok = new ArrayList<>();
        for (Map<String, Object> doc : docs) {
            String id = str(doc.remove("_id"));
            boolean deleted = Boolean.TRUE.equals(doc.remove("_deleted"));
            bucket.put(id, deleted ? new HashMap<>() : doc, deleted);
            ok.add(map("id", id, "ok", true));
        }
        reply(ex, 201, ok);
    }

    // endregion

    // region Portal services

    private Map<String, Object> find(Bucket bucket, String docType, String key, String value) {
        for (Map<String, Object> d : bucket.live(docType)) {
            if (!value.isEmpty() && value.equals(str(d.get(key)))) return d;
        }
        return null;
    }

    /** Receipts, invoices, gift cards and messages by e-mail or SMS: checks the recipient and the order, then queues it. */
    private void send(HttpExchange ex, Bucket bucket, Map<String, Object> body, String channel) throws IOException {
        // sendMessage carries one message per order in its data list; the others are one message each.
        List<?> messages = body.get("data") instanceof List ? (List<?>) body.get("data") : List.of(body);
        List<Map<String, Object>> sent = new ArrayList<>();
        for (Object one : messages) {
            @SuppressWarnings("unchecked") Map<String, Object> message = one instanceof Map ? (Map<String, Object>) one : Map.of();
            String to = "";
            for (Map.Entry<String, Object> e : message.entrySet()) {
                String k = e.getKey().toLowerCase(Locale.US);
                if (channel.equals("email") ? k.contains("email") : (k.contains("phone") || k.contains("mobile") || k.equals("to"))) {
                    if (!str(e.getValue()).isEmpty()) to = str(e.getValue());
                }
            }
            boolean valid = channel.equals("email") ? to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : to.replaceAll("\\D", "").length() >= 10;
            if (!valid) {
                reply(ex, 200, map("status", 0, "message", channel.equals("email") ? "Please enter a valid email address." : "Please enter a valid phone number."));
                return;
            }
            String orderID = str(message.get("orderID"));
            if (!orderID.isEmpty() && find(bucket, "order", "orderID", orderID) == null) {
                reply(ex, 200, map("status", 0, "message", "Order not found."));
                return;
            }
            sent.add(map("channel", channel, "to", to, "request", message));
        }
        synchronized (outbox) { outbox.addAll(sent); }
        String to = sent.isEmpty() ? "" : str(sent.get(sent.size() - 1).get("to"));
        reply(ex, 200, map("status", 1, "message", (channel.equals("email") ? "Email" : "SMS") + " sent to " + to));
    }

    /** A device's logs: kept when they hold entries or files, else refused. */
    private void deviceLog(HttpExchange ex, Map<String, Object> body, String service) throws IOException {
        Object files = body.get("files");
        if (files instanceof List ? ((List<?>) files).isEmpty() : body.isEmpty()) {
            reply(ex, 200, map("status", 0, "message", "No logs were sent."));
            return;
        }
        synchronized (deviceLogs) { deviceLogs.add(map("service", service, "request", body)); }
        reply(ex, 200, map("status", 1, "message", "Received"));
    }

    /** The account's MQTT broker credentials for a device, its serial number as the client ID; 404 when the account has none. */
    @SuppressWarnings("unchecked")
    private void mqttCredentials(HttpExchange ex, Map<String, Object> account, Map<String, Object> body) throws IOException {
        Object cred = account.get("socketCred");
        if (!(cred instanceof Map) || str(body.get("serialNumber")).isEmpty()) {
            reply(ex, 404, map("status", 0, "message", "No MQTT credentials for this device."));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) cred);
        data.put("clientID", body.get("serialNumber"));
        reply(ex, 200, map("status", 1, "data", data));
    }

    /**
     * A loyalty programme's front end (/loyalty/<programme>/<version>[/pay]), plainly: the member typed in signs in; the
     * payment page's form (member and amount) is posted back here and its approval goes on; Close closes; each as an event
     * on the app's pointOfSale bridge.
     */
    private static String loyaltyPage(String programme, boolean pay) {
        String send = "function send(a,v){window.pointOfSale.handleData(JSON.stringify({action:a,value:v}));}";
        String body = pay ? "<form id=\"pay\"><input name=\"memberId\"><input name=\"amount\"><button>Pay</button></form><p id=\"msg\"></p>"
                + "<script>document.getElementById('pay').onsubmit=function(e){e.preventDefault();"
                + "fetch(location.pathname,{method:'POST',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.json();})"
                + ".then(function(a){if(a.status=='approved')send('payment',a);else document.getElementById('msg').textContent=a.message;});};</script>"
                : "<input id=\"member\"><button onclick=\"var m=document.getElementById('member').value;if(m)send('memberLogin',{comoMemberId:m,firstName:m})\">Sign in</button>";
        return "<html><body><h3>" + programme.replaceAll("[^A-Za-z0-9_-]", "") + "</h3>" + body + "<button onclick=\"send('close',{})\">Close</button><script>" + send + "</script></body></html>";
    }

    /**
     * A payment on a loyalty programme's pay page: approved for a member of the programme up to their balance, which it
     * takes off; an unknown member, an amount of zero or less or one above the balance is declined.
     */
    private void loyaltyPay(HttpExchange ex, String programme, Map<String, Object> body) throws IOException {
        String member = str(body.get("memberId")).trim();
        double amount = Math.round(num(body.get("amount")) * 100) / 100.0;
        synchronized (loyaltyMembers) {
            Map<String, Object> m = loyaltyMembers.getOrDefault(programme, new HashMap<>()).get(member);
            double balance = m == null ? 0 : num(m.get("balance"));
            String error = m == null ? "Member not found." : amount <= 0 ? "Enter an amount."
                    : amount > balance ? String.format(Locale.US, "Insufficient balance: %.2f", balance) : null;
            if (error != null) {
                reply(ex, 200, map("status", "declined", "message", error));
                return;
            }
            m.put("balance", Math.round((balance - amount) * 100) / 100.0);
            reply(ex, 200, map("status", "approved", "memberId", member, "amount", amount, "balance", m.get("balance")));
        }
    }

    /** The hosted card-entry page: its form posts the card to [charge]; an approval goes to the app's pointOfSale bridge. */
    private static String hostedPage(Map<String, Object> body, String charge) {
        return "<html><body><h3>" + String.format(Locale.US, "Pay %.2f", num(body.get("amount"))) + "</h3><form id=\"card\">"
                + "<input name=\"cardNumber\"><input name=\"nameOnCard\"><input name=\"expirationDate\"><input name=\"cardCode\">"
                + "<input type=\"hidden\" name=\"param\" value=\"" + str(body.get("param")) + "\"><button>Pay</button></form><p id=\"msg\"></p>"
                + "<script>document.getElementById('card').onsubmit=function(e){e.preventDefault();"
                + "fetch('" + charge + "',{method:'POST',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.json();})"
                + ".then(function(a){if(a.status==1)window.pointOfSale.handleData(JSON.stringify(a));else document.getElementById('msg').textContent=a.message;});};"
                + "</script></body></html>";
    }

    /**
     * CardConnect's keyed card page (index.php/webservice/cardconnectapi?gatewayurl=): its form sends the card to the
     * tokenizer beside the gateway (CardSecure's ccn/tokenize on the gateway's host), and the token, expiry and name go
     * to the app's pointOfSale bridge; a card the tokenizer refuses shows its message.
     */
    private static String cardConnectPage(String gatewayURL) {
        String tokenizer = gatewayURL.isEmpty() ? "" : URI.create(gatewayURL).resolve("/cardsecure/api/v1/ccn/tokenize").toString();
        return "<html><body><form id=\"card\" action=\"" + tokenizer + "\"><input name=\"account\"><input name=\"expiry\"><input name=\"holder\">"
                + "<button>Pay</button></form><p id=\"msg\"></p><script>document.getElementById('card').onsubmit=function(e){e.preventDefault();var f=this;"
                + "fetch(f.action,{method:'POST',body:JSON.stringify({account:f.account.value,expiry:f.expiry.value})}).then(function(r){return r.json();})"
                + ".then(function(a){if(a.token)window.pointOfSale.handleData(JSON.stringify({tokenString:a.token,expiryDate:f.expiry.value,name:f.holder.value}));"
                + "else document.getElementById('msg').textContent=a.message;});};</script></body></html>";
    }

    /**
     * A card taken on a hosted page: kept in the open batch; approved up to HOSTED_LIMIT, in part above it;
     * zero or less, or a card number that is not 13 to 19 digits, is declined.
     */
    private void hostedCharge(HttpExchange ex, Map<String, Object> body, String gateway) throws IOException {
        boolean tsys = gateway.equals("tsys");
        double amount = Math.round(num(body.get("amount")) * 100) / 100.0;
        String card = str(body.get("cardNumber")).replaceAll("\\s", "");
        if (amount <= 0 || !card.matches("\\d{13,19}")) {
            reply(ex, 200, map("status", 0, "message", amount <= 0 ? "Declined: invalid amount." : "Declined: invalid card number."));
            return;
        }
        double approved = Math.min(amount, HOSTED_LIMIT);
        String transactionID = String.valueOf(60000000000L + hostedBatch.size() + 1);
        String authCode = String.format(Locale.US, "%06d", (transactionID.hashCode() & 0x7fffffff) % 1000000);
        String brand = card.startsWith("4") ? "Visa" : card.startsWith("5") ? "MasterCard" : "Discover";
        String masked = "XXXX" + card.substring(card.length() - 4), token = "tok-" + UUID.randomUUID();
        synchronized (hostedBatch) { hostedBatch.add(map("transactionID", transactionID, "amount", approved, "type", "sale", "locationID", str(body.get("locationID")))); }
        if (tsys) {
            // TSYS answers flat, with the card brand's letter and the host's part in transResponse
            reply(ex, 200, map("status", 1, "merchantID", str(body.get("locationID")), "cardHolderName", str(body.get("nameOnCard")),
                    "expDate", str(body.get("expirationDate")), "cardNumber", masked, "token", token, "cardType", brand.substring(0, 1),
                    "responseCode", approved < amount ? "A0002" : "A0000", "authCode", authCode, "transactionID", transactionID,
                    "transResponse", map("hostReferenceNumber", transactionID, "hostResponseCode", approved < amount ? "10" : "00",
                            "taskID", transactionID, "processedAmount", approved, "totalAmount", amount)));
            return;
        }
        if (gateway.equals("dejavoo")) {
            // Dejavoo answers in its SPIn fields, amounts in dollars, the host's code in GeneralResponse
            boolean partial = approved < amount;
            reply(ex, 200, map("status", 1, "TransactionType", "Sale", "PaymentType", "Credit", "AuthCode", authCode,
                    "ReferenceId", transactionID, "RRN", transactionID, "IPosToken", token,
                    "Amounts", map("Amount", approved, "TipAmount", num(body.get("tipAmount")), "FeeAmount", 0.0),
                    "GeneralResponse", map("ResultCode", "0", "StatusCode", partial ? "0001" : "0000", "HostResponseCode", partial ? "10" : "00",
                            "HostResponseMessage", partial ? "PARTIAL APPROVAL" : "APPROVED", "DetailedMessage", partial ? "Partially approved" : "Approved"),
                    "CardData", map("CardType", brand, "Last4", card.substring(card.length() - 4), "EntryType", "Manual")));
            return;
        }
        Map<String, Object> sale = map("amount", approved, "cardType", brand, "cardNumber", masked, "authCode", authCode, "transactionID", transactionID,
                "description", approved < amount ? "Partially approved." : "This transaction has been approved.");
        reply(ex, 200, map("status", 1, "data", map("request", map("amount", approved, "nameOnCard", str(body.get("nameOnCard")),
                "expirationDate", str(body.get("expirationDate"))), "dataValue", token, "responseData", sale)));
    }

    /**
     * A card taken on IBX's page, as hostedCharge keeps and approves it, answered in IBX's fields: the card's token and
     * what was asked in request, the host's Result, Message, AuthCode, PNRef and its ExtData (batch number, then XML).
     */
    private void ibxCharge(HttpExchange ex, Map<String, Object> body) throws IOException {
        double amount = Math.round(num(body.get("amount")) * 100) / 100.0;
        String card = str(body.get("cardNumber")).replaceAll("\\s", "");
        if (amount <= 0 || !card.matches("\\d{13,19}")) {
            reply(ex, 200, map("status", 0, "message", amount <= 0 ? "Declined: invalid amount." : "Declined: invalid card number."));
            return;
        }
        double approved = Math.min(amount, HOSTED_LIMIT);
        String pnRef = String.valueOf(60000000000L + hostedBatch.size() + 1);
        String authCode = String.format(Locale.US, "%06d", (pnRef.hashCode() & 0x7fffffff) % 1000000);
        String brand = card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MASTERCARD" : "DISCOVER";
        synchronized (hostedBatch) { hostedBatch.add(map("transactionID", pnRef, "amount", approved, "type", "sale", "locationID", str(body.get("locationID")))); }
        String extData = "BatchNum=1<InvNum>" + pnRef + "</InvNum><CardType>" + brand + "</CardType><LastFour>" + card.substring(card.length() - 4)
                + "</LastFour><ExpDate>" + str(body.get("expirationDate")) + "</ExpDate><Total_Amount>" + String.format(Locale.US, "%.2f", approved) + "</Total_Amount>";
        reply(ex, 200, map("status", 1, "request", map("ibxToken0", "tok-" + UUID.randomUUID(), "amount", String.format(Locale.US, "%.2f", amount),
                "nameOnCard", str(body.get("nameOnCard")), "expirationDate", str(body.get("expirationDate"))),
                "data", map("Result", approved < amount ? "10" : "0", "Message", approved < amount ? "Partial Approval" : "Approved",
                "AuthCode", authCode, "PNRef", pnRef, "amount", approved, "ExtData", extData)));
    }

    /** A return against a hosted page's sale (its transactionID), up to what is left of it; with no amount asked, all that is left. */
    private void hostedRefund(HttpExchange ex, Map<String, Object> body, boolean tsys) throws IOException {
        String saleID = str(body.get("transactionID"));
        synchronized (hostedBatch) {
            double left = 0;
            for (Map<String, Object> t : hostedBatch) {
                if (saleID.equals(t.get("transactionID"))) left += num(t.get("amount"));
                if (saleID.equals(t.get("parentID"))) left += "tip".equals(t.get("type")) ? num(t.get("amount")) : -num(t.get("amount"));
            }
            left = Math.round(left * 100) / 100.0;
            double amount = body.containsKey("amount") ? Math.round(num(body.get("amount")) * 100) / 100.0 : left;
            if (amount <= 0 || amount > left) {
                String msg = left <= 0 ? "The transaction was not found or is fully refunded." : "The amount exceeds what is left to refund.";
                reply(ex, 200, tsys ? map("success", 0, "errMessage", msg) : map("status", 0, "msg", msg));
                return;
            }
            String transactionID = String.valueOf(60000000000L + hostedBatch.size() + 1);
            hostedBatch.add(map("transactionID", transactionID, "parentID", saleID, "amount", amount, "type", "refund", "locationID", str(body.get("locationID"))));
            if (tsys) {
                reply(ex, 200, map("success", 1, "data", map("returnedAmount", String.format(Locale.US, "%.2f", amount), "transactionID", transactionID, "responseCode", "A0000")));
                return;
            }
            reply(ex, 200, map("status", 1, "data", map("request", map("amount", amount), "responseData", map("amount", amount,
                    "transactionID", transactionID, "authCode", "", "description", "This transaction has been approved."))));
        }
    }

    /** A tip on a hosted page's sale (its transactionID) in the open batch; an earlier tip on it is replaced. */
    private void hostedTip(HttpExchange ex, Map<String, Object> body, boolean tsys) throws IOException {
        double amount = Math.round(num(body.get(tsys ? "tip" : "amount")) * 100) / 100.0;
        String saleID = str(body.get("transactionID"));
        synchronized (hostedBatch) {
            if (amount < 0 || hostedBatch.stream().noneMatch(t -> saleID.equals(t.get("transactionID")) && "sale".equals(t.get("type")))) {
                String msg = amount < 0 ? "Declined: invalid amount." : "The transaction was not found.";
                reply(ex, 200, tsys ? map("success", 0, "errMessage", msg) : map("status", 0, "msg", msg));
                return;
            }
            hostedBatch.removeIf(t -> saleID.equals(t.get("parentID")) && "tip".equals(t.get("type")));
            hostedBatch.add(map("transactionID", saleID + "-tip", "parentID", saleID, "amount", amount, "type", "tip", "locationID", str(body.get("locationID"))));
            if (tsys) {
                reply(ex, 200, map("success", 1, "data", map("tip", String.format(Locale.US, "%.2f", amount), "transactionID", saleID, "responseCode", "A0000")));
                return;
            }
            reply(ex, 200, map("status", 1, "data", map("request", map("amount", amount), "responseData", map("amount", amount,
                    "transactionID", saleID, "description", "The tip has been adjusted."))));
        }
    }

    /** A payment link for the order's balance, sent to the customer's e-mail or phone. */
    private void paymentLink(HttpExchange ex, Bucket bucket, Map<String, Object> body) throws IOException {
        Map<String, Object> order = find(bucket, "order", "orderID", str(body.get("orderID")));
        double amount = order == null ? 0 : num(order.containsKey("balanceAmount") ? order.get("balanceAmount") : order.get("totalAmount"));
        String to = str(body.get("email")).isEmpty() ? str(body.get("phone")) : str(body.get("email"));
        if (order == null || amount <= 0 || to.isEmpty()) {
            reply(ex, 200, map("status", 0, "message", order == null ? "Order not found." : (amount <= 0 ? "Nothing is due on this order." : "Please enter an email or phone number.")));
            return;
        }
        String link = baseURL() + "/pay/" + UUID.randomUUID();
        synchronized (outbox) { outbox.add(map("channel", "paylink", "to", to, "link", link, "amount", amount, "request", body)); }
        reply(ex, 200, map("status", 1, "message", String.format(Locale.US, "Payment link for %.2f sent to %s", amount, to), "data", map("url", link, "amount", amount)));
    }

    /**
     * The gift card ledger: type issue | reload | redeem | balance | deactivate with cardNumber and amount (and the PIN a
     * card is issued with, which its balance then asks for); answers status, message, cardNumber and the card's balance as amount.
     */
    private void giftCard(HttpExchange ex, Map<String, Object> account, Map<String, Object> body) throws IOException {
        String type = str(body.containsKey("type") ? body.get("type") : body.get("transactionType")).toLowerCase(Locale.US);
        String card = str(body.get("cardNumber")).replaceAll("\\s", "");
        double amount = num(body.get("amount"));
        // A digital card is asked for by its holder's phone or e-mail instead of its number.
        String bucket = str(account.get("bucketName"));
        List<String> holders = new ArrayList<>();
        for (String h : new String[]{str(body.get("phone")).replaceAll("\\D", ""), str(body.get("email")).trim().toLowerCase(Locale.US)}) {
            if (!h.isEmpty()) holders.add(bucket + ":" + h);
        }
        boolean digital = card.isEmpty() && !holders.isEmpty();
        if (digital && !type.equals("issue")) {
            synchronized (giftCardHolders) { for (String h : holders) if (card.isEmpty()) card = str(giftCardHolders.get(h)); }
        }
        Map<String, double[]> cards;
        synchronized (giftCards) { cards = giftCards.computeIfAbsent(bucket, k -> new HashMap<>()); }
        synchronized (cards) {
            if (type.equals("issue")) {
                if (card.isEmpty()) card = String.format(Locale.US, "6%015d", (long) (Math.random() * 1e15));
                if (cards.containsKey(card) || amount <= 0) {
                    reply(ex, 200, map("status", 0, "message", amount <= 0 ? "Enter an amount to issue." : "This card is already issued.", "cardNumber", card));
                    return;
                }
                cards.put(card, new double[]{0, 1});
                if (!str(body.get("pin")).isEmpty()) giftCardPins.put(bucket + ":" + card, str(body.get("pin")));
                if (digital) synchronized (giftCardHolders) { for (String h : holders) giftCardHolders.put(h, card); }
            }
            double[] c = cards.get(card);
            String error = c == null ? "Card not found." : (c[1] != 1 ? "This card is not active." : null);
            if (error == null && (type.equals("reload") || type.equals("redeem") || type.equals("issue")) && amount <= 0) error = "Enter an amount.";
            // a card issued with a PIN tells its balance for that PIN only
            String pin = giftCardPins.get(bucket + ":" + card);
            if (error == null && type.equals("balance") && pin != null && !pin.equals(str(body.get("pin")))) error = "Invalid PIN.";
            if (error == null && type.equals("redeem") && c[0] < amount) error = String.format(Locale.US, "Insufficient balance: %.2f", c[0]);
            if (error != null) {
                reply(ex, 200, map("status", 0, "message", error, "cardNumber", card));
                return;
            }
            switch (type) {
                case "issue": case "reload": c[0] += amount; break;
                case "redeem": c[0] -= amount; break;
                case "deactivate": c[1] = 0; break;
                case "resend": {
                    // a digital card's number and balance, sent again to its holder
                    String phone = str(body.get("phone"));
                    synchronized (outbox) { outbox.add(map("channel", phone.isEmpty() ? "email" : "phone", "to", phone.isEmpty() ? str(body.get("email")) : phone,
                            "request", map("cardNumber", card, "amount", c[0]))); }
                    break;
                }
                default: break;
            }
            reply(ex, 200, map("status", 1, "message", "", "cardNumber", card, "amount", c[0]));
        }
    }

    /** BIN lookup sign-in: a payment gateway's gatewayUser and gatewayPassword give a bearer token. */
    private void binAuth(HttpExchange ex, Map<String, Object> body) throws IOException {
        for (Bucket b : new ArrayList<>(buckets.values())) {
            for (Map<String, Object> gw : b.live("paymentGateway")) {
                if (!str(gw.get("binLookupURL")).isEmpty() && str(gw.get("gatewayUser")).equals(str(body.get("username")))
                        && str(gw.get("gatewayPassword")).equals(str(body.get("password")))) {
                    String token = UUID.randomUUID().toString();
                    synchronized (binTokens) { binTokens.put(token, gw); }
                    reply(ex, 200, map("access_token", token, "token_type", "bearer"));
                    return;
                }
            }
        }
        reply(ex, 400, map("error", "invalid_grant"));
    }

    /**
     * The surcharge of a card from its BIN (first six digits): a credit BIN carries the gateway's
     * surCharge (PCT of Amount, else a fixed value), a debit BIN none.
     */
    @SuppressWarnings("unchecked")
    private void binSurcharge(HttpExchange ex, Map<String, Object> body) throws IOException {
        String auth = str(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        Map<String, Object> gw;
        synchronized (binTokens) { gw = binTokens.get(auth); }
        if (gw == null) { reply(ex, 200, map("message", "Invalid authentication token")); return; }
        String card = str(body.get("CardNumber")).replaceAll("\\D", "");
        String type = card.length() < 6 ? null : str(cardBins.get(card.substring(0, 6)));
        if (type == null || type.isEmpty()) {
            String msg = card.length() < 6 ? "Card entry cannot be resolved - required precision is 6" : "Card not found";
            reply(ex, 400, map("ResponseStatus", map("ErrorCode", "Exception", "Message", msg)));
            return;
        }
        Map<String, Object> rate = gw.get("surCharge") instanceof Map ? (Map<String, Object>) gw.get("surCharge") : new HashMap<>();
        double amount = num(body.get("Amount")), value = num(rate.get("value"));
        double fee = !type.equals("credit") ? 0 : "PCT".equals(rate.get("valueType")) ? Math.round(amount * value) / 100.0 : value;
        reply(ex, 200, map("CardType", type, "SurchargeAmount", fee, "TraderId", str(body.get("TraderId"))));
    }

    /**
     * A one-time code by SMS for a digital gift card: sent for a phone (or the card's number, whose holder gets it),
     * checked when otp is given. The app checks the code typed in itself, so the answer carries it.
     */
    private void giftCardOtp(HttpExchange ex, Map<String, Object> account, Map<String, Object> body) throws IOException {
        String phone = str(body.containsKey("phone") ? body.get("phone") : body.get("number")).replaceAll("\\D", "");
        String key = account.get("bucketName") + ":" + phone;
        String otp = str(body.get("otp"));
        if (phone.length() < 10) {
            reply(ex, 200, map("status", 0, "message", "Please enter a valid phone number."));
        } else if (!otp.isEmpty()) {
            boolean ok;
            synchronized (otps) { ok = otp.equals(otps.get(key)) && otps.remove(key) != null; }
            reply(ex, 200, map("status", ok ? 1 : 0, "message", ok ? "Verified." : "The code does not match."));
        } else {
            String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1e6));
            synchronized (otps) { otps.put(key, code); }
            synchronized (outbox) { outbox.add(map("channel", "phone", "to", phone, "request", map("otp", code))); }
            reply(ex, 200, map("status", 1, "message", "A code was sent to " + phone, "otp", code));
        }
    }

    /** Marks the location's account active (accountStatus "3"); the change syncs back to the app. */
    private void activateAccount(HttpExchange ex, Bucket bucket, Map<String, Object> body) throws IOException {
        String id = "location:" + str(body.get("locationID"));
        Map<String, Object> location;
        synchronized (bucket) {
            Change c = bucket.docs.get(id);
            location = c == null || c.deleted ? null : new LinkedHashMap<>(c.doc);
            if (location != null && !"3".equals(location.get("accountStatus"))) {
                location.put("accountStatus", "3");
                bucket.put(id, location, false);
            }
        }
        reply(ex, 200, location == null ? map("status", 0, "message", "Location not found.") : map("status", 1, "message", "Account is active."));
    }

    private void lastClockIn(HttpExchange ex, Bucket bucket, Map<String, Object> body) throws IOException {
        String empID = str(body.get("empID"));
        Map<String, Object> latest = null;
        for (Map<String, Object> d : bucket.live("timeManagement")) {
            if (empID.equals(d.get("empID")) && (latest == null || num(d.get("clockIn")) > num(latest.get("clockIn")))) latest = d;
        }
        reply(ex, 200, latest == null ? map("status", 0, "message", "No clock-in found.") : map("status", 1, "data", latest));
    }

    /**
     * The delivery partner's API (its deliveries by id), for the key of a location's third-party configuration: the
     * order's delivery with its tracking page, or (with [track]) that page.
     */
    private void delivery(HttpExchange ex, String id, boolean track) throws IOException {
        String key = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        for (Bucket bucket : buckets.values()) {
            Map<String, Object> order = find(bucket, "order", "doorDashID", id);
            if (order == null || !track && find(bucket, "thirdPartyConfiguration", "apiKey", key) == null) continue;
            String status = num(order.get("isDelivered")) == 1 ? "delivered" : "enroute_to_dropoff";
            if (track) write(ex, 200, "text/html", "<html><body><h2>Delivery " + id + "</h2><p>" + status + "</p></body></html>");
            else reply(ex, 200, map("external_delivery_id", id, "delivery_status", status,
                    "delivery_tracking_url", baseURL() + "/drive/v2/deliveries/" + id + "/track"));
            return;
        }
        reply(ex, 404, map("code", "not_found", "message", "No delivery " + id + " for this key"));
    }

    private void orderDetail(HttpExchange ex, Bucket bucket, Map<String, Object> body) throws IOException {
        Map<String, Object> order = find(bucket, "order", "orderID", str(body.get("orderID")));
        reply(ex, 200, order == null ? map("status", 0, "message", "Order not found.") : map("status", 1, "data", order));
    }

    private void invoice(HttpExchange ex, Bucket bucket, Map<String, Object> body) throws IOException {
        Map<String, Object> order = find(bucket, "order", "orderID", str(body.get("orderID")));
        if (order == null) {
            write(ex, 404, "text/html", "<html><body><p>Order not found.</p></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h2>Invoice ")
                .append(str(order.get("orderNumber"))).append("</h2><table>");
        for (Map<String, Object> cart : bucket.live("cart")) {
            if (order.get("orderID").equals(cart.get("orderID"))) {
                html.append("<tr><td>").append(str(cart.get("itemName"))).append("</td><td>")
                        .append(String.format(Locale.US, "%.2f", num(cart.get("totalPrice")))).append("</td></tr>");
            }
        }
        html.append("</table><p>Total ").append(String.format(Locale.US, "%.2f", num(order.get("totalAmount"))))
                .append("</p></body></html>");
        write(ex, 200, "text/html", html.toString());
    }

    /** A date parameter: epoch ms, or yyyy-MM-dd[ HH:mm[:ss]] or MM/dd/yyyy; a day alone ends at its last moment when end. */
    private static double date(Object value, boolean end, double absent) {
        String text = str(value).trim();
        if (text.isEmpty()) return absent;
        if (text.matches("\\d+(\\.\\d+)?")) return Double.parseDouble(text);
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy"}) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                double t = f.parse(text).getTime();
                return end && !pattern.contains("HH") ? t + DAY_MS - 1 : t;
            } catch (java.text.ParseException e) {
                // try the next form
            }
        }
        return absent;
    }

    /** A report of the location's payments between startDate and endDate (the whole feed when absent), by tender. */
    @SuppressWarnings("unchecked")
    private void report(HttpExchange ex, Bucket bucket, Map<String, Object> body, String name) throws IOException {
        String locationID = str(body.get("locationID"));
        double from = date(body.get("startDate"), false, 0);
        double to = date(body.get("endDate"), true, Double.MAX_VALUE);
        Map<String, double[]> byType = new LinkedHashMap<>();
        for (Map<String, Object> p : bucket.live("payment")) {
            double when = num(p.get("dateCreated"));
            if ((locationID.isEmpty() || locationID.equals(p.get("locationID"))) && when >= from && when <= to
                    && p.get("transactionList") instanceof List) {
                for (Map<String, Object> t : (List<Map<String, Object>>) p.get("transactionList")) {
                    double[] sum = byType.computeIfAbsent(str(t.get("paymentType")), k -> new double[2]);
                    sum[0] += 1;
                    sum[1] += num(t.get("actualPaidAmount"));
                }
            }
        }
        StringBuilder html = new StringBuilder("<html><body><h2>").append(name.isEmpty() ? "Report" : name).append("</h2><table>");
        double total = 0;
        for (Map.Entry<String, double[]> e : byType.entrySet()) {
            html.append(String.format(Locale.US, "<tr><td>%s</td><td>%d</td><td>%.2f</td></tr>", e.getKey(), (long) e.getValue()[0], e.getValue()[1]));
            total += e.getValue()[1];
        }
        html.append(String.format(Locale.US, "</table><p>Total %.2f</p></body></html>", total));
        write(ex, 200, "text/html", html.toString());
    }

    // endregion
}

// Stand-in for the hosts of the terminal library com.bellera.app.top, which can't be had: its REST
// hosts (ApiPath's steam / portal / payment domains), SensePass, Pago and the ToP switch over TCP.
// One loopback server: HTTPS (JDK HttpsServer, Gson; the library's URLs are all https) with the
// self-signed certificate of tophost.p12 beside it (CN and SAN 127.0.0.1, password "tophost"), and
// a TCP socket for the switch. It answers from the terminals of seed.json and from what it is sent.
//
//   start      java tophost.TopHost [port] [seed file] [keystore]
//              (8586, stubs/tophost/seed.json, stubs/tophost/tophost.p12); the switch listens on port + 1
//   setting    -Dbellera.hostDomain=127.0.0.1:8586 points ApiPath's domains here, and
//              -Djavax.net.ssl.trustStore=stubs/tophost/tophost.p12 -Djavax.net.ssl.trustStorePassword=tophost
//              lets the JVM trust the certificate; the parameter download then points HOST_CONFIG
//              (STEAM_URL, PORTAL_URL, PAY_URL, REWARD_PAY_URL, SENSEPASS_URL, PAGO_URL, TXN_URL/TXN_PORT) here too.
//   register   POST .../register-create-validate {tpn, merchantKey, deviceUniqueId} -> {isValidTPN, assignedBuildNumber, ecomAuthToken}, 400 {error, message}
//   echo       GET .../echo
//   params     POST .../value-json {tpn, serialNumber, ...} -> {message, data:{templateValueJson}}, 404 for an unknown TPN
//   uploads    POST .../tx-extn, tx-alter-extn, alternative-payments-pos, presale-txn, send-device-alert: stored per TPN
//   reports    .../txn-details, open-batch-filter, open-batch-test, batch-details-filter, batch-tipped-report:
//              counts and totals of the stored transactions of the TPN (the open batch, or the batch asked for;
//              open-batch-filter's isClosedbatch: the batch closed last);
//              txn-details/{tpn} with a referenceId or invoiceNumber: only the sale of that external_rrn or traceno
//   app update .../discoveryAPI, download-update: against currentBuild of the seed (a newer build names its file);
//              applicationFileDownload {tempFilelocation}: that file (a few bytes), as an attachment
//   SensePass  partners/auth/token (the INTEG CLNT_ID and CLNT_SERT_ID of a TPN), partners/merchants/{m}/branches/{b}/devices
//              (a device identifier for that token), transactions/init (answered with the QR's link), transactions/refund
//              (by transactionNumber, of a paid one: status 11, the whole of it, then an error), transactions/cancel/{id};
//              a websocket (Socket.IO over Engine.IO 4, wss on port + 2) sends a device (query id=id_<device identifier>) its
//              transactions' events as "message": Approved once the QR's link is opened (as the customer's wallet
//              opens it; its commit link commits it once paid), Cancel and DisconnectWebSocket once cancelled
//   Pago       /token (Basic auth of a TPN and its merchant key), /payment-proxy/transaction-id (answered with the QR's
//              link), /payment-proxy/transaction-status/{id} (IN_FLIGHT until the QR's link is opened, then SUCCESS)
//   receipts   POST .../resend-ereceipt/{tpn} {txId, phone | email}: a receipt sent again
//   pay link   POST .../sendPaymentLink: kept among the TPN's invoices (getAllInvoice-pos lists them, or those of a
//              number or reference, phone or e-mail; each Pending, or Success with the sale that paid it);
//              POST .../external-payment-transaction (a pre-sale ticket, the hosted payment page) likewise, answered with its
//              payment page's link: /pay/{invoice} shows a card form; a card posted to it (13 to 19 digits passing the Luhn
//              check) pays the invoice into the TPN's open batch (a sale, or the refund or pre-authorisation the page was asked
//              for) and redirects back to the page, another is declined;
//              GET .../queryPaymentStatus?tpn&invoiceNumber answers Pending until then, Success with the transaction after
//   void, settle  POST .../process-ios-transaction (TxType 2 by Rrn, 7), tip adjust POST .../iposTransact: the open
//              batch's switched sales, with the INTEG.AUTH_TOKEN of the TPN's parameters; a settlement totals them with their
//              tips, refunds taken off
//   switch     one JSON request a connection (raw, or after a two-byte length); the answer is a two-byte
//              length and JSON: the request's traceno, batchno and device_no back with an RRN and an
//              approval code (an amount of zero or less is declined, code 05); a settlement request (no amount) closes the device's batch and returns its totals
package tophost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TopHost {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final HttpsServer server;
    private final ServerSocket switchSocket;
    /** The wallet's websocket (wss): its connected devices by the id their query names, and events kept for a device not there yet. */
    private final ServerSocket walletSocket;
    private final Map<String, OutputStream> walletClients = new HashMap<>();
    private final Map<String, List<String>> walletPending = new HashMap<>();
    private final Map<String, Map<String, Object>> terminals = new LinkedHashMap<>();
    private final Map<String, Object> currentBuild;
    /** Uploaded and switched transactions by TPN (or device number for the switch), in order. */
    private final Map<String, List<Map<String, Object>>> txns = new HashMap<>();
    /** Open batch number by TPN or device. */
    private final Map<String, Integer> batches = new HashMap<>();
    /** Issued tokens (register, SensePass, Pago) to the TPN they were issued for. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Receipts sent again by SMS or e-mail. */
    private final List<Map<String, Object>> receipts = new ArrayList<>();
    /** Support tickets (call-me-back requests), numbered in arrival order. */
    private final List<Map<String, Object>> tickets = new ArrayList<>();
    /** TPN of the device that last downloaded its parameters: the library's uploads (tx-extn) name no TPN. */
    private volatile String lastDevice = "";
    /** SensePass and Pago transactions by id. */
    private final Map<String, Map<String, Object>> walletTxns = new HashMap<>();
    public final List<Map<String, Object>> alerts = new ArrayList<>();
    private final java.util.concurrent.ExecutorService switchPool = Executors.newCachedThreadPool();
    private final AtomicLong rrn = new AtomicLong(100000000000L);

    @SuppressWarnings("unchecked")
    public TopHost(int port, String seedFile, String keyStoreFile) throws Exception {
        Map<String, Object> seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        for (Map<String, Object> t : (List<Map<String, Object>>) seed.get("terminals")) {
            terminals.put(str(t.get("tpn")), t);
        }
        currentBuild = (Map<String, Object>) seed.get("currentBuild");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "tophost".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "tophost".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        switchSocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, loopback);
        walletSocket = ssl.getServerSocketFactory().createServerSocket(port == 0 ? 0 : port + 2, 50, loopback);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8586;
        String seed = args.length > 1 ? args[1] : "stubs/tophost/seed.json";
        String keys = args.length > 2 ? args[2] : "stubs/tophost/tophost.p12";
        TopHost host = new TopHost(port, seed, keys);
        host.start();
        System.out.println("Terminal hosts on https://" + host.domain() + "/ (switch on 127.0.0.1:" + host.switchPort()
                + "); run the app with -Dbellera.hostDomain=" + host.domain());
    }

    public void start() {
        server.start();
        Thread t = new Thread(this::acceptSwitch, "tophost-switch");
        t.setDaemon(true);
        t.start();
        Thread w = new Thread(this::acceptWallet, "tophost-wallet");
        w.setDaemon(true);
        w.start();
    }

    public void stop() {
        server.stop(0);
        try { switchSocket.close(); } catch (IOException ignored) { }
        try { walletSocket.close(); } catch (IOException ignored) { }
        switchPool.shutdownNow();
    }

    /** host:port of the REST side, the value of the bellera.hostDomain setting. */
    public String domain() { return "127.0.0.1:" + server.getAddress().getPort(); }

    public int switchPort() { return switchSocket.getLocalPort(); }

    // region REST

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            reply(ex, 500, map("message", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> body = body(ex);
        if (path.matches(".*/v\\d/echo/?")) {
            reply(ex, 200, map("message", "Echo success", "status", 200));
        } else if (path.endsWith("/register-create-validate")) {
            register(ex, body);
        } else if (path.endsWith("/value-json")) {
            params(ex, body);
        } else if (path.matches(".*/(tx-extn|tx-alter-extn|alternative-payments-pos|presale-txn)/?")) {
            String tpn = str(body.get("tpn")).isEmpty() ? lastDevice : str(body.get("tpn"));
            if (!terminals.containsKey(tpn)) { reply(ex, 404, map("error", "TPN not found", "message", "TPN not found")); return; }
            Map<String, Object> txn = new LinkedHashMap<>(body);
            txn.putIfAbsent("batchNumber", batch(tpn));
            txn.put("id", store(tpn, txn));
            reply(ex, 200, map("message", "Transaction uploaded", "data", txn));
        } else if (path.endsWith("/process-ios-transaction")) {
            iosTransaction(ex, body);
        } else if (path.endsWith("/sendPaymentLink")) {
            sendLink(ex, body, false);
        } else if (path.endsWith("/external-payment-transaction")) {
            sendLink(ex, body, true);
        } else if (path.endsWith("/iposTransact")) {
            tipAdjust(ex, body);
        } else if (path.endsWith("/send-device-alert")) {
            alerts.add(body);
            reply(ex, 200, map("message", "Alert received", "data", map("count", alerts.size())));
        } else if (path.endsWith("/create-ticket")) {
            if (!terminals.containsKey(str(body.get("tpn"))) || str(body.get("phoneNumber")).isEmpty()) {
                reply(ex, 400, map("message", "TPN and phone number are required"));
                return;
            }
            Map<String, Object> ticket = new LinkedHashMap<>(body);
            synchronized (this) {
                tickets.add(ticket);
                ticket.put("ticketId", "T-" + tickets.size());
            }
            reply(ex, 200, map("message", "We will call you back", "ticketId", ticket.get("ticketId")));
        } else if (path.matches(".*/resend-ereceipt/[^/]+")) {
            // a receipt sent again by SMS or e-mail: for a terminal's transaction, to a phone or an address
            String tpn = path.substring(path.lastIndexOf('/') + 1);
            if (!terminals.containsKey(tpn) || str(body.get("txId")).isEmpty()
                    || str(body.get("phone")).isEmpty() && str(body.get("email")).isEmpty()) {
                reply(ex, 400, map("message", "TPN, transaction and a phone or e-mail are required"));
                return;
            }
            synchronized (this) {
                receipts.add(body);
            }
            reply(ex, 200, map("message", "Receipt sent", "data", map("count", receipts.size())));
        } else if (path.endsWith("/getAllInvoice-pos")) {
            invoices(ex, body);
        } else if (path.matches(".*/txn-details/[^/]+")) {
            txnDetails(ex, path.substring(path.lastIndexOf('/') + 1), body);
        } else if (path.matches(".*/(open-batch-test|open-batch-filter)/[^/]+")) {
            openBatch(ex, path.substring(path.lastIndexOf('/') + 1), body);
        } else if (path.matches(".*/(txn-details|open-batch-filter|open-batch-test|batch-details-filter|batch-tipped-report)/?.*")) {
            report(ex, path, body);
        } else if (path.endsWith("/discoveryAPI") || path.endsWith("/download-update")) {
            long build = (long) num(body.get("buildNumber"));
            long current = (long) num(currentBuild.get("buildNumber"));
            Map<String, Object> data = map("updateAvailable", build < current, "buildNumber", current,
                    "versionName", currentBuild.get("versionName"));
            // the discovery names the newer build's file, which applicationFileDownload then serves
            if (build < current && path.endsWith("/discoveryAPI")) data.put("tempFilelocation", buildFile());
            reply(ex, 200, map("message", build < current ? "Update available" : "No update", "data", data));
        } else if (path.endsWith("/applicationFileDownload")) {
            if (!buildFile().equals(body.get("tempFilelocation"))) { reply(ex, 404, map("message", "No such file")); return; }
            byte[] file = ("build " + currentBuild.get("buildNumber")).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + buildFile().substring(buildFile().lastIndexOf('/') + 1) + "\"");
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
        } else if (path.endsWith("/partners/auth/token") || path.equals("/token")) {
            token(ex, body);
        } else if (path.endsWith("/transactions/init") || path.endsWith("/transactions/init/")
                || path.endsWith("/payment-proxy/transaction-id")) {
            if (!authorized(ex)) { reply(ex, 401, map("message", "Unauthorized")); return; }
            String id = UUID.randomUUID().toString();
            Map<String, Object> txn = new LinkedHashMap<>(body);
            txn.put("transactionId", id);
            txn.put("TransactionNumber", id);
            txn.put("status", "PENDING");
            // the QR the device shows (SensePass's app link, Pago's qrCode): the link the customer's wallet opens to pay
            String link = "https://" + domain() + "/wallet/pay/" + id;
            txn.put("paymentMethodData", map("directAppLinks", map("androidLink", link)));
            txn.put("qrCode", link);
            walletTxns.put(id, txn);
            reply(ex, 200, txn);
        } else if (path.matches(".*/partners/merchants/[^/]+/branches/[^/]+/devices/?")) {
            String tpn = tokens.get(str(ex.getRequestHeaders().getFirst("Authorization")));
            if (tpn == null) { reply(ex, 401, map("message", "Unauthorized")); return; }
            String device = "SPD-" + UUID.randomUUID();
            tokens.put(device, tpn);
            reply(ex, 200, map("device_identifier", device, "display_name", body.get("display_name"), "active", true));
        } else if (path.matches("/pay/[^/]+/?")) {
            payPage(ex, path, body);
        } else if (path.endsWith("/queryPaymentStatus")) {
            paymentStatus(ex, body);
        } else if (path.matches("/wallet/(pay|commit)/[^/]+/?")) {
            walletPay(ex, path);
        } else if (path.contains("/transactions/cancel/") || path.endsWith("/transactions/refund")
                || path.contains("/payment-proxy/transaction-status/")) {
            wallet(ex, path, body);
        } else {
            reply(ex, 404, map("message", "No such service: " + path));
        }
    }

    /** The TPN's integration token (its parameters' INTEG.AUTH_TOKEN), which the library sends as Authorization or token. */
    @SuppressWarnings("unchecked")
    private boolean integToken(HttpExchange ex, String tpn, String header) {
        Map<String, Object> terminal = terminals.get(tpn);
        if (terminal == null) return false;
        Object integ = ((Map<String, Object>) terminal.get("template")).get("INTEG");
        String token = integ instanceof Map ? str(((Map<String, Object>) integ).get("AUTH_TOKEN")) : "";
        return !token.isEmpty() && token.equals(ex.getRequestHeaders().getFirst(header));
    }

    /** The switched sale of the TPN's open batch with this RRN, not voided; null when there is none. */
    private synchronized Map<String, Object> openSale(String tpn, String ref) {
        int batch = batch(tpn);
        for (Map<String, Object> t : txns.getOrDefault(tpn, new ArrayList<>())) {
            if ((int) num(t.get("batchNumber")) == batch && ref.equals(t.get("rrn")) && t.get("voided") == null) return t;
        }
        return null;
    }

    /**
     * Void (TxType 2, by the sale's Rrn) and settlement (TxType 7) of the TPN's open batch, answered as VoidApiResponse and
     * SettlementApiResponse read them: information.Response.RespCode "00", or 25 (no such sale) / 12 (another type).
     */
    @SuppressWarnings("unchecked")
    private void iosTransaction(HttpExchange ex, Map<String, Object> body) throws IOException {
        Map<String, Object> detail = (Map<String, Object>) body.getOrDefault("TxDetail", new HashMap<>());
        String tpn = str(detail.get("Tpn"));
        if (!integToken(ex, tpn, "Authorization")) { reply(ex, 401, map("message", "Unauthorized")); return; }
        int type = (int) num(detail.get("TxType"));
        int batch = batch(tpn);
        String ref = String.valueOf(rrn.incrementAndGet());
        Map<String, Object> response;
        if (type == 7) {
            double[] closed = settle(tpn, batch);
            response = map("RespCode", "00", "RespMsg", "BATCH CLOSED", "BatchNo", batch, "TxRefNo", ref, "DTxId", ref,
                    "Count", (long) closed[0], "Total", round(closed[1]));
        } else if (type == 2) {
            Map<String, Object> sale = openSale(tpn, str(((Map<String, Object>) body.getOrDefault("Response", new HashMap<>())).get("Rrn")));
            if (sale == null) {
                response = map("RespCode", "25", "RespMsg", "TRANSACTION NOT FOUND");
            } else {
                sale.put("voided", true);
                response = map("RespCode", "00", "RespMsg", "VOID APPROVED", "Rrn", ref, "AppCode", ref.substring(ref.length() - 6),
                        "TxRefNo", ref, "DTxId", ref, "BatchNo", batch, "InvoiceNo", (int) num(sale.get("traceno")));
            }
        } else {
            response = map("RespCode", "12", "RespMsg", "INVALID TRANSACTION");
        }
        reply(ex, 200, map("message", response.get("RespMsg"), "information",
                map("Response", response, "TxDetail", map("Tpn", tpn, "DateNTime", detail.get("DateNTime")))));
    }

    /**
     * Tip adjust (iposTransact): the tip of the TPN's open sale with this rrn becomes the amount sent (cents); responseCode
     * 200 as TipAdjustResponse reads it.
     */
    @SuppressWarnings("unchecked")
    private void tipAdjust(HttpExchange ex, Map<String, Object> body) throws IOException {
        String tpn = str(((Map<String, Object>) body.getOrDefault("merchantAuthentication", new HashMap<>())).get("merchantId"));
        if (!integToken(ex, tpn, "token")) { reply(ex, 401, map("message", "Unauthorized")); return; }
        Map<String, Object> request = (Map<String, Object>) body.getOrDefault("transactionRequest", new HashMap<>());
        Map<String, Object> sale = openSale(tpn, str(request.get("rrn")));
        double tip = round(num(request.get("amount")) / 100);
        Map<String, Object> answer;
        if (sale == null) {
            answer = map("responseCode", "404", "responseMessage", "Transaction not found");
        } else if (tip < 0) {
            answer = map("responseCode", "400", "responseMessage", "Invalid tip amount");
        } else {
            sale.put("tipAmount", tip);
            String ref = String.valueOf(rrn.incrementAndGet());
            answer = map("responseCode", "200", "responseMessage", "Tip adjusted", "transactionId", ref, "rrn", sale.get("rrn"),
                    "batchNumber", String.valueOf(batch(tpn)));
        }
        reply(ex, 200, map("iposhpresponse", answer));
    }

    /** A payment link (sendPaymentLink): kept first among the TPN's invoices, PENDING; an amount (cents) of zero or less is refused. */
    @SuppressWarnings("unchecked")
    private void sendLink(HttpExchange ex, Map<String, Object> body, boolean preSale) throws IOException {
        Map<String, Object> merchant = (Map<String, Object>) body.getOrDefault("merchantAuthentication", new HashMap<>());
        String tpn = str(merchant.get("merchantId"));
        if (!integToken(ex, tpn, "token")) { reply(ex, 401, map("errors", List.of(map("message", "Unauthorized")))); return; }
        Map<String, Object> request = (Map<String, Object>) body.getOrDefault("transactionRequest", new HashMap<>());
        Map<String, Object> customer = (Map<String, Object>) body.getOrDefault("preferences", new HashMap<>());
        double amount = round(num(request.get("amount")) / 100);
        if (amount <= 0) { reply(ex, 400, map("errors", List.of(map("message", "Invalid amount")))); return; }
        java.time.Instant now = java.time.Instant.now();
        long days = Math.max(1, (long) num(request.get("expiry")));
        synchronized (this) {
            List<Object> invoices = (List<Object>) terminals.get(tpn).computeIfAbsent("invoices", k -> new ArrayList<>());
            invoices.add(0, map("id", String.valueOf(invoices.size() + 1), "invoiceNumber", str(merchant.get("transactionReferenceId")),
                    "refCode", str(request.get("invoiceRefCode")), "status", "PENDING", "amount", amount, "createdAt", now.toString(),
                    "transactionType", request.containsKey("transactionType") ? (long) num(request.get("transactionType")) : 1L,
                    "expiresOn", now.plus(java.time.Duration.ofDays(days)).toString(), "consumer_to_invoice",
                    map("consumerId", "", "email", str(customer.get("customerEmail")), "phone", str(customer.get("customerMobile")))));
        }
        // a pre-sale ticket (external-payment-transaction) gets the link of its payment page, which the ticket shows as a QR code
        reply(ex, 200, map("message", preSale ? "Payment page created" : "Payment link sent", "information", preSale ? "https://" + ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort()
                + "/pay/" + str(merchant.get("transactionReferenceId")) : "Payment link sent"));
    }

    private void register(HttpExchange ex, Map<String, Object> body) throws IOException {
        Map<String, Object> terminal = terminals.get(str(body.get("tpn")));
        if (terminal == null || !str(terminal.get("merchantKey")).equals(str(body.get("merchantKey")))) {
            reply(ex, 400, map("error", "Invalid TPN or merchant key", "message", "Invalid TPN or merchant key"));
            return;
        }
        terminal.put("deviceUniqueId", body.get("deviceUniqueId"));
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(body.get("tpn")));
        reply(ex, 200, map("message", "Device registered", "isValidTPN", true, "assignedBuildNumber", currentBuild.get("buildNumber"),
                "ecomAuthToken", token, "tpn", body.get("tpn")));
    }

    @SuppressWarnings("unchecked")
    private void params(HttpExchange ex, Map<String, Object> body) throws IOException {
        Map<String, Object> terminal = terminals.get(str(body.get("tpn")));
        if (terminal == null) {
            reply(ex, 404, map("message", "TPN not found", "error", "TPN not found"));
            return;
        }
        Map<String, Object> template = new LinkedHashMap<>((Map<String, Object>) terminal.get("template"));
        String here = domain();
        Map<String, Object> hostConfig = new LinkedHashMap<>();
        hostConfig.put("STEAM_URL", here);
        hostConfig.put("PORTAL_URL", here);
        hostConfig.put("STEAM_PORT", here.substring(here.indexOf(':') + 1));
        hostConfig.put("PORTAL_PORT", here.substring(here.indexOf(':') + 1));
        hostConfig.put("PAY_URL", "https://" + here + "/api/");
        hostConfig.put("REWARD_PAY_URL", here);
        hostConfig.put("SENSEPASS_URL", "https://" + here + "/");
        hostConfig.put("SOCKET_SENSEPASS_URL", "wss://127.0.0.1:" + walletSocket.getLocalPort() + "/");
        hostConfig.put("PAGO_URL", "https://" + here + "/");
        hostConfig.put("TXN_URL", "127.0.0.1");
        hostConfig.put("TXN_PORT", String.valueOf(switchPort()));
        template.put("HOST_CONFIG", hostConfig);
        terminal.put("serialNumber", body.get("serialNumber"));
        lastDevice = str(body.get("tpn"));
        reply(ex, 200, map("message", "Parameters found", "data", map("tpn", body.get("tpn"), "templateValueJson", template)));
    }

    private void report(HttpExchange ex, String path, Map<String, Object> body) throws IOException {
        String tpn = str(body.get("tpn"));
        if (!terminals.containsKey(tpn)) { reply(ex, 404, map("message", "TPN not found")); return; }
        Object asked = body.get("batchNumber");
        int batch = asked == null ? batch(tpn) : (int) num(asked);
        List<Map<String, Object>> list = new ArrayList<>();
        double total = 0, tips = 0;
        Map<String, double[]> byType = new LinkedHashMap<>();
        synchronized (this) {
            for (Map<String, Object> t : txns.getOrDefault(tpn, new ArrayList<>())) {
                if ((int) num(t.get("batchNumber")) != batch) continue;
                if (path.contains("batch-tipped-report") && num(t.get("tipAmount")) == 0) continue;
                list.add(t);
                double amount = num(t.get("amount"));
                String type = str(t.get("txnType")).isEmpty() ? "SALE" : str(t.get("txnType"));
                double sign = type.contains("REFUND") || type.contains("VOID") ? -1 : 1;
                total += sign * amount;
                tips += num(t.get("tipAmount"));
                double[] group = byType.computeIfAbsent(type, k -> new double[2]);
                group[0]++;
                group[1] += amount;
            }
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byType.entrySet()) {
            groups.add(map("txnType", e.getKey(), "count", (long) e.getValue()[0], "amount", round(e.getValue()[1])));
        }
        reply(ex, 200, map("message", list.isEmpty() ? "No transactions" : "Transactions found",
                "data", map("batchNumber", batch, "count", list.size(), "totalAmount", round(total),
                        "tipAmount", round(tips), "groups", groups, "transactions", list)));
    }

    /**
     * One page (page from 1, size) of the TPN's payment links, newest first, as InvoiceResponse: data.items; a filter keeps
     * the links of that invoice number or reference (queryString), phone or e-mail. Amounts in cents and statuses as the
     * list reads them: Pending, or Success with the sale that paid it.
     */
    @SuppressWarnings("unchecked")
    private void invoices(HttpExchange ex, Map<String, Object> body) throws IOException {
        Map<String, Object> terminal = terminals.get(str(body.get("tpn")));
        if (terminal == null) { reply(ex, 404, map("message", "TPN not found")); return; }
        String query = str(body.get("queryString")), phone = str(body.get("phone")), email = str(body.get("email"));
        List<Object> all = new ArrayList<>();
        synchronized (this) {
            for (Object o : (List<Object>) terminal.getOrDefault("invoices", new ArrayList<>())) {
                Map<String, Object> invoice = (Map<String, Object>) o;
                Map<String, Object> customer = (Map<String, Object>) invoice.getOrDefault("consumer_to_invoice", new HashMap<>());
                if (!query.isEmpty() && !query.equals(str(invoice.get("invoiceNumber"))) && !query.equalsIgnoreCase(str(invoice.get("refCode")))
                        || !phone.isEmpty() && !phone.equals(str(customer.get("phone")))
                        || !email.isEmpty() && !email.equalsIgnoreCase(str(customer.get("email")))) continue;
                Map<String, Object> item = new LinkedHashMap<>(invoice);
                long cents = Math.round(num(invoice.get("amount")) * 100);
                boolean paid = "PAID".equals(invoice.get("status"));
                item.put("amount", cents);
                item.put("status", paid ? "Success" : "Pending");
                if (paid && invoice.containsKey("rrn")) {
                    item.put("txbase_to_invoice", map("id", invoice.get("rrn"), "cardType", invoice.get("cardType"), "cardLast4Digit", invoice.get("cardLast4"),
                            "amount", cents, "totalAmount", cents));
                }
                all.add(item);
            }
        }
        int size = Math.max(1, (int) num(body.getOrDefault("size", 10)));
        int from = Math.min(all.size(), Math.max(0, (int) num(body.getOrDefault("page", 1)) - 1) * size);
        reply(ex, 200, map("message", "Invoices found", "data", map("items", all.subList(from, Math.min(all.size(), from + size)),
                "total", all.size())));
    }

    /** The TPN's switched sales of the open batch as the library's Transaction rows (TransactionFetchModel: data, totalTip). */
    private void txnDetails(HttpExchange ex, String tpn, Map<String, Object> query) throws IOException {
        if (!terminals.containsKey(tpn)) { reply(ex, 404, map("message", "TPN not found")); return; }
        int batch = batch(tpn);
        // a lookup by the POS's reference (a SPIn RefId, sent to the switch as external_rrn) or by invoice keeps only that sale
        String reference = str(query.get("referenceId")), invoice = str(query.get("invoiceNumber"));
        List<Map<String, Object>> rows = new ArrayList<>();
        double tips = 0;
        synchronized (this) {
            for (Map<String, Object> t : txns.getOrDefault(tpn, new ArrayList<>())) {
                if ((int) num(t.get("batchNumber")) != batch || !t.containsKey("rrn") || t.get("voided") != null) continue;
                if (!reference.isEmpty() && !reference.equals(str(t.get("external_rrn")))
                        || !invoice.isEmpty() && !invoice.equals(str(t.get("traceno")))) continue;
                double amount = num(t.get("amount")), tip = num(t.get("tipAmount"));
                tips += tip;
                rows.add(map("txnId", t.get("rrn"), "rrnCode", t.get("rrn"), "invoice", str(t.get("traceno")), "batchNo", String.valueOf(batch),
                        "amount", money(amount), "tipAmount", money(tip), "feeAmount", "0.00", "localTax", "0.00", "stateTax", "0.00",
                        "sumAmount", money(amount + tip), "allowTipAdjust", true));
            }
        }
        reply(ex, 200, map("message", rows.isEmpty() ? "No transactions" : "Transactions found", "totalTip", round(tips), "data", rows));
    }

    private static String money(double d) { return String.format(java.util.Locale.ROOT, "%.2f", d); }

    /**
     * The TPN's open batch as the library's batch screen and reports read it (BatchProfiles): its switched sales (and the
     * hosted page's sales and refunds) in one card profile, each with its tip, summed by type. The report's grouping and order
     * parameters (open-batch-filter) are not applied; its isClosedbatch (the most recent batch) answers the batch closed last.
     */
    private void openBatch(HttpExchange ex, String tpn, Map<String, Object> query) throws IOException {
        if (!terminals.containsKey(tpn)) { reply(ex, 404, map("message", "TPN not found")); return; }
        int batch = "true".equals(str(query.get("isClosedbatch"))) ? batch(tpn) - 1 : batch(tpn);
        List<Map<String, Object>> details = new ArrayList<>();
        Map<String, double[]> byType = new LinkedHashMap<>();
        double total = 0, tips = 0;
        synchronized (this) {
            for (Map<String, Object> t : txns.getOrDefault(tpn, new ArrayList<>())) {
                if ((int) num(t.get("batchNumber")) != batch || !t.containsKey("rrn") || t.get("voided") != null) continue;
                double amount = num(t.get("amount")), tip = num(t.get("tipAmount"));
                String type = str(t.getOrDefault("txnType", "SALE"));
                total += signed(t);
                tips += tip;
                double[] group = byType.computeIfAbsent(type, k -> new double[2]);
                group[0]++;
                group[1] += amount + tip;
                details.add(map("invoiceNumber", str(t.get("traceno")), "type", type, "amount", amount,
                        "tipAmount", tip, "rrn", t.get("rrn"), "sumAmount", amount + tip));
            }
        }
        List<Object> summary = new ArrayList<>();
        byType.forEach((type, group) -> summary.add(map("txName", type, "type", type, "transaction_no", (long) group[0], "amount", round(group[1]))));
        String number = String.valueOf(batch);
        List<Object> profiles = new ArrayList<>();
        if (!details.isEmpty()) {
            profiles.add(map("profileCode", "1", "profile_name", "CREDIT", "batch_number", number, "transaction_no", details.size(),
                    "batch_total", round(total), "tip", round(tips), "without_tip", round(total - tips), "batch_details", details,
                    "batch_summary", summary));
        }
        reply(ex, 200, map("batch_number", number, "total_transactions", details.size(), "batch_total", round(total),
                "total_tip", round(tips), "total_fee", 0, "total_without_fee", round(total), "batch_profiles", profiles,
                "cash_payment", map("cash_txn_count", 0, "cash_payment_total", 0),
                "alter_payments", map("alter_txn_count", 0, "alter_payment_total", 0)));
    }

    private void token(HttpExchange ex, Map<String, Object> body) throws IOException {
        String tpn = str(body.get("tpn"));
        String key = str(body.get("merchantKey"));
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            tpn = pair[0];
            key = pair.length > 1 ? pair[1] : "";
        }
        if (body.containsKey("clientId")) tpn = sensePassClient(str(body.get("clientId")), str(body.get("clientSecret")));
        Map<String, Object> terminal = terminals.get(tpn);
        if (terminal == null || !body.containsKey("clientId") && !str(terminal.get("merchantKey")).equals(key)) {
            reply(ex, 401, map("message", "Unauthorized"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, tpn);
        reply(ex, 200, map("access_token", token, "accessToken", token, "token", token, "token_type", "Bearer", "expires_in", 3600));
    }

    /** The TPN's invoice (payment link or pre-sale ticket) with this number, and the TPN; null when there is none. */
    @SuppressWarnings("unchecked")
    private synchronized Object[] invoice(String tpn, String number) {
        for (Map.Entry<String, Map<String, Object>> t : terminals.entrySet()) {
            if (tpn != null && !tpn.equals(t.getKey())) continue;
            for (Object o : (List<Object>) t.getValue().getOrDefault("invoices", new ArrayList<>())) {
                if (number.equals(str(((Map<String, Object>) o).get("invoiceNumber")))) return new Object[]{o, t.getKey()};
            }
        }
        return null;
    }

    /**
     * The hosted payment page of an invoice: a card form while it is pending; a card posted to it that passes the Luhn
     * check pays it (a sale of the TPN's open batch) and redirects back to the page, as a page's form does; another card
     * is declined on the page.
     */
    @SuppressWarnings("unchecked")
    private void payPage(HttpExchange ex, String path, Map<String, Object> body) throws IOException {
        String number = path.replaceAll("/+$", "").substring("/pay/".length());
        Object[] found = invoice(null, number);
        if (found == null) { page(ex, 404, "No such payment"); return; }
        Map<String, Object> invoice = (Map<String, Object>) found[0];
        String form = "<form method=\"post\"><p>Amount " + money(num(invoice.get("amount"))) + "</p>"
                + "<input name=\"card\"><input name=\"expiry\"><button>Pay</button></form>";
        if ("POST".equals(ex.getRequestMethod()) && "PENDING".equals(invoice.get("status"))) {
            String card = str(body.get("card")).replaceAll("\\s", "");
            if (!luhn(card)) { page(ex, 400, "<p>Card declined</p>" + form); return; }
            String tpn = (String) found[1];
            String ref = String.valueOf(rrn.incrementAndGet());
            synchronized (this) {
                invoice.put("status", "PAID");
                invoice.put("rrn", ref);
                invoice.put("cardLast4", card.substring(card.length() - 4));
                invoice.put("cardType", card.startsWith("3") ? "AMEX" : card.startsWith("5") ? "MASTERCARD" : card.startsWith("6") ? "DISCOVER" : "VISA");
                invoice.put("batchNumber", batch(tpn));
                // booked as the page was asked for it: a sale (1), a pre-authorisation (3) or a refund (4)
                long type = (long) num(invoice.get("transactionType"));
                store(tpn, map("batchNumber", batch(tpn), "amount", num(invoice.get("amount")), "rrn", ref, "traceno", number,
                        "txnType", type == 4 ? "REFUND" : type == 3 ? "AUTH" : "SALE"));
            }
            ex.getResponseHeaders().set("Location", "/pay/" + number);
            ex.sendResponseHeaders(303, -1);
            return;
        }
        page(ex, 200, "PENDING".equals(invoice.get("status")) ? form : "<p>Paid</p>");
    }

    /** An invoice's payment as the hosted page's status query reads it: Pending, Success with its sale, or Failure. */
    @SuppressWarnings("unchecked")
    private void paymentStatus(HttpExchange ex, Map<String, Object> body) throws IOException {
        Object[] found = invoice(str(body.get("tpn")), str(body.get("invoiceNumber")));
        if (found == null) {
            reply(ex, 200, map("status", "Failure", "data", map("responseCode", "404", "errResponseMessage", "Transaction not found")));
            return;
        }
        Map<String, Object> invoice = (Map<String, Object>) found[0];
        if (!"PAID".equals(invoice.get("status"))) { reply(ex, 200, map("status", "Pending")); return; }
        String ref = str(invoice.get("rrn"));
        // amounts in cents, as the page was asked for them; the transaction type it was asked for (1 a sale; the QR dialog's
        // StatusData reads a number, the pre-sale models no type) and its RRN under both spellings the models read
        String amount = String.valueOf(Math.round(num(invoice.get("amount")) * 100));
        reply(ex, 200, map("status", "Success", "data", map("responseCode", "200", "responseMessage", "APPROVED",
                "transactionReferenceId", invoice.get("invoiceNumber"), "transactionId", ref, "transactionType", invoice.getOrDefault("transactionType", 1L),
                "transactionNumber", invoice.get("invoiceNumber"), "batchNumber", str(invoice.get("batchNumber")), "cardType", invoice.get("cardType"),
                "cardLast4Digit", invoice.get("cardLast4"), "amount", amount, "tips", "0", "totalAmount", amount,
                "responseApprovalCode", ref.substring(ref.length() - 6), "rrn", ref, "RRN", ref, "feeRemoved", "0")));
    }

    private static boolean luhn(String card) {
        if (!card.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static void page(HttpExchange ex, int code, String html) throws IOException {
        byte[] bytes = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The TPN whose parameters' INTEG carries this SensePass client id and secret; "" when none does. */
    @SuppressWarnings("unchecked")
    private String sensePassClient(String id, String secret) {
        for (Map.Entry<String, Map<String, Object>> t : terminals.entrySet()) {
            Object integ = ((Map<String, Object>) t.getValue().get("template")).get("INTEG");
            if (integ instanceof Map && !id.isEmpty() && id.equals(str(((Map<String, Object>) integ).get("CLNT_ID")))
                    && secret.equals(str(((Map<String, Object>) integ).get("CLNT_SERT_ID")))) return t.getKey();
        }
        return "";
    }

    /**
     * The customer's wallet pays a pending transaction (its QR's link): approved, and its device told over the websocket;
     * a commit link then commits it. A transaction no longer pending is refused.
     */
    private void walletPay(HttpExchange ex, String path) throws IOException {
        String id = path.replaceFirst("/?$", "").substring(path.replaceFirst("/?$", "").lastIndexOf('/') + 1);
        Map<String, Object> txn = walletTxns.get(id);
        if (txn == null) { reply(ex, 404, map("message", "Transaction not found")); return; }
        if (path.contains("/commit/")) {
            if (!"APPROVED".equals(txn.get("status"))) { reply(ex, 409, map("message", "Transaction is " + txn.get("status"))); return; }
            txn.put("committed", true);
            reply(ex, 200, map("message", "Payment committed", "TransactionNumber", id));
            return;
        }
        synchronized (txn) {
            if (!"PENDING".equals(txn.get("status"))) { reply(ex, 409, map("message", "Transaction is " + txn.get("status"))); return; }
            txn.put("status", "APPROVED");
        }
        String confirmation = String.valueOf(rrn.incrementAndGet());
        txn.put("confirmationNumber", confirmation);
        if (!str(txn.get("deviceId")).isEmpty()) walletEvent(str(txn.get("deviceId")), "Approved", map("TransactionNumber", id, "status", 5, "statusName", "Approved",
                "confirmationNumber", confirmation, "confirmation", map("paymentMethodName", "Wallet"),
                "paymentCommit", map("secondsToCommit", 30, "commitLink", "https://" + domain() + "/wallet/commit/" + id)));
        reply(ex, 200, map("message", "Paid", "TransactionNumber", id, "confirmationNumber", confirmation));
    }

    private void wallet(HttpExchange ex, String path, Map<String, Object> body) throws IOException {
        if (!authorized(ex)) { reply(ex, 401, map("message", "Unauthorized")); return; }
        String id = path.endsWith("/transactions/refund")
                ? str(body.get(body.containsKey("transactionNumber") ? "transactionNumber" : "transactionId"))
                : path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> txn = walletTxns.get(id);
        if (txn == null) {
            reply(ex, 404, map("message", "Transaction not found", "transactionId", id, "errorCode", "404", "errorMessage", "Transaction not found"));
            return;
        }
        if (path.contains("/cancel/")) {
            txn.put("status", "CANCELLED");
            Map<String, Object> event = map("TransactionNumber", id, "status", 9, "statusName", "Canceled");
            walletEvent(str(txn.get("deviceId")), "Cancel", event);
            walletEvent(str(txn.get("deviceId")), "DisconnectWebSocket", event);
        }
        else if (path.endsWith("/refund")) {
            // SensePass refunds a paid transaction whole (the library names only its transactionNumber), and answers with
            // its error fields and the transaction in status 11 (refunded)
            String refused = "REFUNDED".equals(txn.get("status")) ? "Transaction already refunded"
                    : !"APPROVED".equals(txn.get("status")) ? "Transaction is not paid" : null;
            if (refused != null) {
                reply(ex, 200, map("errorCode", "409", "errorMessage", refused));
                return;
            }
            txn.put("status", "REFUNDED");
            reply(ex, 200, map("errorCode", "0", "errorMessage", "", "transaction", map("transactionNumber", id, "status", 11)));
            return;
        } else if (path.contains("/transaction-status/")) {
            // Pago's status as polled: IN_FLIGHT while the customer hasn't paid, SUCCESS once paid, else its end state
            String status = str(txn.get("status"));
            reply(ex, 200, map("transactionId", id, "status", "PENDING".equals(status) ? "IN_FLIGHT" : "APPROVED".equals(status) ? "SUCCESS" : status,
                    "flashMessage", "PENDING".equals(status) ? "Waiting for the customer" : "Paid", "confirmationCode", str(txn.get("confirmationNumber")),
                    "committedTransactionId", "APPROVED".equals(status) ? id : "", "merchantTransactionId", str(txn.get("merchantTransactionId"))));
            return;
        }
        reply(ex, 200, txn);
    }

    /** A bearer token this host issued; SensePass init calls carry none and are let through. */
    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return true;
        String token = auth.replaceFirst("(?i)^bearer\\s+", "");
        return tokens.containsKey(token) || !auth.toLowerCase().startsWith("bearer");
    }

    // endregion

    // region wallet websocket (Socket.IO over Engine.IO 4)

    /** A transaction's event for a device, as "Transaction|Status|<status>|<json>"; kept until the device is connected. */
    private void walletEvent(String device, String status, Map<String, Object> txn) {
        String packet = "42" + GSON.toJson(List.of("message", "Transaction|Status|" + status + "|" + GSON.toJson(txn)));
        String id = "id_" + device;
        synchronized (walletClients) {
            OutputStream out = walletClients.get(id);
            try {
                if (out != null) { wsSend(out, packet); return; }
            } catch (IOException e) {
                walletClients.remove(id);
            }
            walletPending.computeIfAbsent(id, k -> new ArrayList<>()).add(packet);
        }
    }

    private void acceptWallet() {
        while (!walletSocket.isClosed()) {
            try {
                Socket s = walletSocket.accept();
                switchPool.execute(() -> serveWallet(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One device: the websocket handshake, Engine.IO's open, Socket.IO's connect, then its events and pings until it closes. */
    private void serveWallet(Socket s) {
        String id = "";
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String key = "";
            for (String line = wsLine(in); !line.isEmpty(); line = wsLine(in)) {
                if (line.startsWith("GET ")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]id=([^& ]*)").matcher(line);
                    if (m.find()) id = URLDecoder.decode(m.group(1), "UTF-8");
                } else if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            int interval = 25000;
            wsSend(out, "0" + GSON.toJson(map("sid", UUID.randomUUID().toString(), "upgrades", List.of(),
                    "pingInterval", interval, "pingTimeout", 20000, "maxPayload", 1000000)));
            socket.setSoTimeout(interval);
            while (true) {
                String packet;
                try {
                    packet = wsRead(in, out);
                } catch (SocketTimeoutException e) {
                    wsSend(out, "2");
                    continue;
                }
                if (packet == null) break;
                if (packet.startsWith("40")) {
                    synchronized (walletClients) {
                        wsSend(out, "40" + GSON.toJson(map("sid", UUID.randomUUID().toString())));
                        for (String kept : walletPending.getOrDefault(id, new ArrayList<>())) wsSend(out, kept);
                        walletPending.remove(id);
                        walletClients.put(id, out);
                    }
                } else if (packet.startsWith("41") || packet.equals("1")) {
                    break;
                }
            }
        } catch (Exception ignored) {
            // the device went away
        } finally {
            synchronized (walletClients) {
                walletClients.remove(id);
            }
        }
    }

    private static String wsLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) if (c != '\r') line.append((char) c);
        return line.toString();
    }

    /** One text frame from the device (masked); pings are answered; null once it closes. */
    private static String wsRead(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return null;
            long len = b1 & 0x7f;
            DataInputStream data = new DataInputStream(in);
            if (len == 126) len = data.readUnsignedShort();
            else if (len == 127) len = data.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) data.readFully(mask);
            byte[] payload = new byte[(int) len];
            data.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            int opcode = b0 & 0x0f;
            if (opcode == 8) return null;
            if (opcode == 9) {
                synchronized (out) { out.write(new byte[]{(byte) 0x8a, 0}); out.flush(); }
            } else if (opcode == 1) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }
    }

    private static void wsSend(OutputStream out, String text) throws IOException {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x81);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
        }
        frame.write(payload);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    // endregion

    // region switch (TCP)

    private void acceptSwitch() {
        while (!switchSocket.isClosed()) {
            try {
                Socket s = switchSocket.accept();
                switchPool.execute(() -> serveSwitch(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveSwitch(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(2000);
            byte[] request = readFrame(new DataInputStream(socket.getInputStream()));
            byte[] answer = GSON.toJson(switchAnswer(new String(request, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(answer.length);
            out.write(answer);
            out.flush();
        } catch (Exception ignored) {
            // the device gave up or sent nothing
        }
    }

    /** A request sent raw or after a two-byte length: read what comes until the length is met or the line pauses. */
    private static byte[] readFrame(DataInputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n = in.read(chunk);
        while (n > 0) {
            buf.write(chunk, 0, n);
            byte[] b = buf.toByteArray();
            if (b.length >= 2 && ((b[0] & 0xff) << 8 | (b[1] & 0xff)) == b.length - 2) {
                return java.util.Arrays.copyOfRange(b, 2, b.length);
            }
            if (b[0] == '{' && b[b.length - 1] == '}' && in.available() == 0) return b;
            n = in.read(chunk);
        }
        return buf.toByteArray();
    }

    Map<String, Object> switchAnswer(String request) {
        Map<String, Object> req;
        try {
            req = GSON.fromJson(request.trim(), new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return map("respcode", "30", "message", "Format error");
        }
        if (req == null) return map("respcode", "30", "message", "Format error");
        String device = str(req.get("device_no"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("traceno", req.get("traceno"));
        answer.put("device_no", device);
        answer.put("datetime", req.get("datetime"));
        int batch = req.get("batchno") == null ? batch(device) : (int) num(req.get("batchno"));
        answer.put("batchno", batch);
        if (req.containsKey("amount") && amountOf(req.get("amount")) <= 0) {
            // an amount of zero or less is declined (code 05) and not booked
            answer.put("amount", req.get("amount"));
            answer.put("respcode", "05");
            answer.put("message", "DECLINED");
        } else if (req.containsKey("amount")) {
            Map<String, Object> txn = new LinkedHashMap<>(req);
            txn.put("batchNumber", batch);
            txn.put("amount", amountOf(req.get("amount")));
            String ref = String.valueOf(rrn.incrementAndGet());
            txn.put("rrn", ref);
            store(device, txn);
            answer.put("rrn", ref);
            answer.put("authcode", ref.substring(ref.length() - 6));
            answer.put("amount", req.get("amount"));
            answer.put("respcode", "00");
            answer.put("message", "APPROVED");
        } else {
            // no amount: settlement of the device's open batch
            double[] closed = settle(device, batch);
            answer.put("count", (int) closed[0]);
            answer.put("total", round(closed[1]));
            answer.put("respcode", "00");
            answer.put("message", "BATCH CLOSED");
        }
        return answer;
    }

    /** An amount given as a number or as an object of amounts: the sum of its numbers. */
    @SuppressWarnings("unchecked")
    private static double amountOf(Object o) {
        if (o instanceof Map) {
            double sum = 0;
            for (Object v : ((Map<String, Object>) o).values()) sum += num(v);
            return round(sum);
        }
        return num(o);
    }

    // endregion

    /** Closes the batch: its count and total of sales with their tips, refunds taken off (voided ones left out); the next batch opens. */
    private synchronized double[] settle(String key, int batch) {
        double[] closed = new double[2];
        for (Map<String, Object> t : txns.getOrDefault(key, new ArrayList<>())) {
            if ((int) num(t.get("batchNumber")) == batch && t.get("voided") == null) { closed[0]++; closed[1] += signed(t); }
        }
        batches.put(key, batch + 1);
        return closed;
    }

    private synchronized int batch(String key) {
        return batches.computeIfAbsent(key, k -> 1);
    }

    private synchronized int store(String key, Map<String, Object> txn) {
        List<Map<String, Object>> list = txns.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(txn);
        return list.size();
    }

    private Map<String, Object> body(HttpExchange ex) throws IOException {
        Map<String, Object> out = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String text = buf.toString("UTF-8").trim();
        // the query's fields, and a form's (a hosted page's form posts its fields so)
        for (String fields : new String[]{query, text.startsWith("{") ? null : text}) {
            if (fields == null) continue;
            for (String pair : fields.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (text.startsWith("{")) out.putAll(GSON.<Map<String, Object>>fromJson(text, new TypeToken<Map<String, Object>>() {}.getType()));
        return out;
    }

    private static void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Where the current build's file lies on this host. */
    private String buildFile() {
        return "builds/app-" + currentBuild.get("versionName") + ".apk";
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

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    /** A transaction's part in its batch's total: its amount and tip, taken off for a refund or a void (as the reports take them). */
    private static double signed(Map<String, Object> t) {
        String type = str(t.get("txnType"));
        // a pre-authorisation is no part of it until captured
        return (type.contains("REFUND") || type.contains("VOID") ? -1 : type.equals("AUTH") ? 0 : 1) * (num(t.get("amount")) + num(t.get("tipAmount")));
    }
}

// Stand-in for the payment gateway that the commerce SDK (com.fenterio.commerce) sends its requests to,
// which can't be had. A loopback HTTP server (JDK HttpServer, Gson for the seed) that reads each request
// the SDK's XmlSslRequest writes, xmldata=<txn><ssl_name>value</ssl_name>...</txn> (values XML-escaped,
// then URL-encoded), and works its answer out from it, answering <txn>...</txn> as text/xml:
//
//   start      java commercegateway.CommerceGateway [port] [seed file]   (8588, stubs/commercegateway/seed.json)
//   setting    -Dcommerce.gateway.url=http://127.0.0.1:8588 (ConvergeEndpoints adds /account and /transaction)
//   accounts   every request carries ssl_merchant_id, ssl_user_id and ssl_pin, checked against the merchants
//              of seed.json: errorCode 4005 / 4010 / 4007 when one is missing, 4008 for an unknown merchant
//              or user, 4006 for a wrong PIN (errorCode, errorName, errorMessage, as the SDK reads them)
//   terminalsetup   the merchant's "setup" fields (vm_region, vm_currency, POSLanguage, vm_friendly_name ...)
//   sales, pre-auths (cashsale, ccsale, ccforce, dbpurchase, emvswipesale, emvchipsale, ccauthonly,
//              emvswipeauthonly, emvchipauthonly) and standalone refunds (cccredit, cashcredit): a new
//              transaction; cash and refunds are approved; a card whose ssl_exp_date (MMYY) has passed gets
//              EXPIRED CARD, a debit card without a PIN block INCORRECT PIN, an amount above the merchant's
//              approvalLimit DECLINED, else APPROVAL with an approval code computed from the amount and the
//              card data
//   linked refunds (ccreturn, dbreturn, emvchipreturn), ccvoid, cccomplete, ccdelete: against the stored
//              transaction ssl_txn_id (4052 when unknown or not the merchant's, 4105 for a refund above
//              what is left, INVLD VOID DATA for one already voided)
//   txnemail   a receipt e-mailed (4017 for a malformed address): the address is kept on the stored transaction (ssl_receipts_emailed)
//   settle()   the day's settlement: open transactions become settled (STL), which a linked refund needs
//   ccsignature, emvchipupdatetxn: kept on the stored transaction; emvkeyexchange: the key date, no keys
//   txnquery   <txnlist> with one <txn> for each of the merchant's transactions (the one ssl_txn_id names)
//   errors     a body without xmldata=<txn> gets 4085, a missing or non-positive amount 4020 / 4066, any other
//              transaction type 4021
package commercegateway;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommerceGateway {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    /** One stored transaction: what the search answers with, by the gateway's field names. */
    private static final class Txn {
        final String merchantId;
        final Map<String, String> fields = new LinkedHashMap<>();
        BigDecimal amount;
        BigDecimal refunded = BigDecimal.ZERO;

        Txn(String merchantId) { this.merchantId = merchantId; }

        boolean approved() { return "0".equals(fields.get("ssl_result")); }
    }

    private final HttpServer server;
    private final List<Map<String, Object>> merchants;
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private long sequence;

    @SuppressWarnings("unchecked")
    public CommerceGateway(int port, String seedFile) throws IOException {
        Map<String, Object> seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        merchants = (List<Map<String, Object>>) seed.get("merchants");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8588;
        String seed = args.length > 1 ? args[1] : "stubs/commercegateway/seed.json";
        CommerceGateway gateway = new CommerceGateway(port, seed);
        gateway.start();
        System.out.println("Commerce gateway on " + gateway.baseURL() + "; run with -Dcommerce.gateway.url=" + gateway.baseURL());
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The day's settlement, which the gateway runs on its own: the open approved transactions are settled. */
    public synchronized void settle() {
        txns.values().forEach(t -> { if ("OPN".equals(t.fields.get("ssl_trans_status"))) t.fields.put("ssl_trans_status", "STL"); });
    }

    /** The value of the commerce.gateway.url setting. */
    public String baseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/account") && !path.equals("/transaction")) {
                write(ex, 404, "<txn>" + error(4085, "InvalidRequest", "No such endpoint: " + path) + "</txn>");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            write(ex, 200, answer(body));
        } catch (Exception e) {
            write(ex, 500, "<txn>" + error(4002, "AdapterError", String.valueOf(e.getMessage())) + "</txn>");
        } finally {
            ex.close();
        }
    }

    private static void write(HttpExchange ex, int code, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** The request's fields by name; null when the body is not xmldata=<txn>...</txn>. */
    static Map<String, String> parse(String body) {
        String data = body.trim();
        if (!data.startsWith("xmldata=")) return null;
        data = data.substring("xmldata=".length());
        if (data.startsWith("%3C")) data = URLDecoder.decode(data, StandardCharsets.UTF_8);
        if (!data.startsWith("<txn>") || !data.endsWith("</txn>")) return null;
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(data.substring(5, data.length() - 6));
        while (m.find()) {
            String value = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8)
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
            fields.put(m.group(1), value);
        }
        return fields;
    }

    // endregion

    // region Requests

    @SuppressWarnings("unchecked")
    private synchronized String answer(String body) {
        Map<String, String> req = parse(body);
        if (req == null) return "<txn>" + error(4085, "InvalidRequest", "The request carries no xmldata=<txn>") + "</txn>";
        String type = str(req.get("ssl_transaction_type")).toLowerCase(Locale.ROOT);
        Object who = merchant(req);
        if (who instanceof String) return "<txn>" + who + "</txn>";
        Map<String, Object> merchant = (Map<String, Object>) who;
        String merchantId = str(merchant.get("merchantId"));
        switch (type) {
            case "terminalsetup": return terminalSetup(merchant);
            case "cashsale": case "ccsale": case "ccforce": case "dbpurchase": case "emvswipesale": case "emvchipsale":
            case "ccauthonly": case "emvswipeauthonly": case "emvchipauthonly": case "cccredit": case "cashcredit":
                return newTransaction(merchant, type, req);
            case "ccreturn": case "dbreturn": case "emvchipreturn": return linkedRefund(merchant, type, req);
            case "ccvoid": case "ccdelete": return cancel(merchantId, req);
            case "cccomplete": return complete(merchantId, req);
            case "ccsignature": case "emvchipupdatetxn": return update(merchantId, req);
            case "emvkeyexchange":
                return "<txn>" + xml("ssl_result", "0") + xml("ssl_emv_key_date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())) + "</txn>";
            case "txnquery": return query(merchantId, req);
            case "txnemail": return email(merchantId, req);
            default:
                return "<txn>" + error(4021, "InvalidType", "The transaction type " + type + " is not supported") + "</txn>";
        }
    }

    /** The merchant whose credentials the request carries, or the error element that answers it. */
    private Object merchant(Map<String, String> req) {
        String mid = str(req.get("ssl_merchant_id")), user = str(req.get("ssl_user_id")), pin = str(req.get("ssl_pin"));
        if (mid.isEmpty()) return error(4005, "MidNotSupplied", "The Merchant ID was not supplied");
        if (user.isEmpty()) return error(4010, "UserIdMissing", "The User ID was not supplied");
        if (pin.isEmpty()) return error(4007, "PinMissing", "The PIN was not supplied");
        for (Map<String, Object> m : merchants) {
            if (mid.equals(m.get("merchantId")) && user.equals(m.get("userId"))) {
                return pin.equals(m.get("pin")) ? m : error(4006, "PinInvalid", "The PIN supplied is invalid");
            }
        }
        return error(4008, "MidOrUserIdInvalid", "The Merchant ID or User ID supplied is invalid");
    }

    @SuppressWarnings("unchecked")
    private String terminalSetup(Map<String, Object> merchant) {
        StringBuilder sb = new StringBuilder("<txn>");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) merchant.get("setup")).entrySet()) {
            sb.append(xml(e.getKey(), str(e.getValue())));
        }
        return sb.append("</txn>").toString();
    }

    private String newTransaction(Map<String, Object> merchant, String type, Map<String, String> req) {
        BigDecimal amount = amount(req);
        if (amount == null) return "<txn>" + error(4020, "MissingField", "ssl_amount is missing") + "</txn>";
        if (amount.signum() <= 0) return "<txn>" + error(4066, "InvalidAmount", "ssl_amount must be above zero") + "</txn>";
        boolean cash = type.startsWith("cash");
        boolean debit = type.startsWith("db") || "debit".equals(req.get("ssl_card_type"));
        String message;
        if (cash || type.endsWith("credit")) {
            message = "APPROVAL";
        } else if (expired(req.get("ssl_exp_date"))) {
            message = "EXPIRED CARD";
        } else if (debit && str(req.get("ssl_pin_block")).isEmpty()) {
            message = "INCORRECT PIN";
        } else if (amount.compareTo(new BigDecimal(str(merchant.get("approvalLimit")))) > 0) {
            message = "DECLINED";
        } else {
            message = "APPROVAL";
        }
        String searchType = type.endsWith("authonly") ? "AUTHONLY" : type.endsWith("credit") ? "RETURN"
                : type.equals("ccforce") ? "FORCE" : debit ? "PURCHASE" : "SALE";
        Txn t = store(str(merchant.get("merchantId")), type, searchType, req, amount, message,
                cash ? "CASH" : debit ? "DEBITCARD" : "CREDITCARD");
        if (t.approved()) t.fields.put("ssl_trans_status", cash ? "STL" : "OPN");
        return reply(t);
    }

    private String linkedRefund(Map<String, Object> merchant, String type, Map<String, String> req) {
        Txn original = stored(str(merchant.get("merchantId")), req);
        if (original == null || !original.approved()) return unknownTransaction(req);
        BigDecimal left = original.amount.subtract(original.refunded);
        BigDecimal amount = amount(req) != null ? amount(req) : left;
        if (amount.signum() <= 0) return "<txn>" + error(4066, "InvalidAmount", "ssl_amount must be above zero") + "</txn>";
        if (amount.compareTo(left) > 0 || "VOD".equals(original.fields.get("ssl_trans_status"))) {
            return "<txn>" + error(4105, "RefundExcessive", "The refund exceeds the amount left on " + original.fields.get("ssl_txn_id")) + "</txn>";
        }
        original.refunded = original.refunded.add(amount);
        original.fields.put("ssl_refunded_amount", money(original.refunded));
        Txn t = store(original.merchantId, type, "RETURN", req, amount, "APPROVAL", original.fields.get("ssl_card_type"));
        t.fields.put("ssl_trans_status", "OPN");
        return reply(t);
    }

    /** A void, or the deletion of a pre-auth: the stored transaction is voided. */
    private String cancel(String merchantId, Map<String, String> req) {
        Txn t = stored(merchantId, req);
        if (t == null || !t.approved()) return unknownTransaction(req);
        if ("VOD".equals(t.fields.get("ssl_trans_status"))) {
            return "<txn>" + xml("ssl_result", "1") + xml("ssl_result_message", "INVLD VOID DATA") + xml("ssl_txn_id", t.fields.get("ssl_txn_id")) + "</txn>";
        }
        t.fields.put("ssl_trans_status", "VOD");
        return reply(t);
    }

    /** Completes a pre-auth for the amount given (at most what was authorised), turning it into a sale. */
    private String complete(String merchantId, Map<String, String> req) {
        Txn t = stored(merchantId, req);
        if (t == null || !t.approved() || !"AUTHONLY".equals(t.fields.get("ssl_transaction_type"))
                || "VOD".equals(t.fields.get("ssl_trans_status"))) return unknownTransaction(req);
        BigDecimal amount = amount(req) != null ? amount(req) : t.amount;
        if (amount.signum() <= 0 || amount.compareTo(t.amount) > 0) {
            return "<txn>" + error(4066, "InvalidAmount", "The completion must be above zero and at most " + money(t.amount)) + "</txn>";
        }
        t.amount = amount;
        t.fields.put("ssl_amount", money(amount));
        t.fields.put("ssl_transaction_type", "SALE");
        return reply(t);
    }

    /** A signature or the card's final EMV data for a stored transaction. */
    private String update(String merchantId, Map<String, String> req) {
        Txn t = stored(merchantId, req);
        if (t == null) return unknownTransaction(req);
        if (req.containsKey("ssl_signature_image")) {
            t.fields.put("ssl_signature_image", req.get("ssl_signature_image"));
            t.fields.put("ssl_signature_type", str(req.get("ssl_image_type")));
        }
        if (req.containsKey("ssl_icc_tsi")) t.fields.put("ssl_icc_tsi", req.get("ssl_icc_tsi"));
        return "<txn>" + xml("ssl_result", "0") + xml("ssl_txn_id", t.fields.get("ssl_txn_id")) + "</txn>";
    }

    /** A receipt e-mailed for a stored transaction: the address is kept with it as the receipts sent. */
    private String email(String merchantId, Map<String, String> req) {
        Txn t = stored(merchantId, req);
        String address = str(req.get("ssl_email"));
        if (t == null) return unknownTransaction(req);
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "<txn>" + error(4017, "EmailInvalid", "ssl_email is not a valid e-mail address") + "</txn>";
        t.fields.merge("ssl_receipts_emailed", address, (was, added) -> was + "," + added);
        if ("Y".equals(req.get("ssl_update_email"))) t.fields.put("ssl_email", address);
        return "<txn>" + xml("ssl_result", "0") + xml("ssl_txn_id", t.fields.get("ssl_txn_id")) + "</txn>";
    }

    private String query(String merchantId, Map<String, String> req) {
        String id = str(req.get("ssl_txn_id"));
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Txn t : txns.values()) {
            if (t.merchantId.equals(merchantId) && (id.isEmpty() || id.equals(t.fields.get("ssl_txn_id")))) {
                list.append("<txn>");
                t.fields.forEach((k, v) -> list.append(xml(k, v)));
                list.append("</txn>");
                count++;
            }
        }
        return "<txnlist>" + xml("ssl_txn_count", String.valueOf(count)) + list + "</txnlist>";
    }

    // endregion

    // region Transactions

    private Txn store(String merchantId, String type, String searchType, Map<String, String> req, BigDecimal amount,
                      String message, String cardType) {
        Txn t = new Txn(merchantId);
        t.amount = amount;
        boolean approved = message.equals("APPROVAL");
        String id = new SimpleDateFormat("ddMMyy", Locale.US).format(new Date()) + "A" + String.format("%02d", merchantId.hashCode() & 63)
                + "-" + String.format("%08d", ++sequence);
        t.fields.put("ssl_result", approved ? "0" : "1");
        t.fields.put("ssl_result_message", message);
        t.fields.put("ssl_txn_id", id);
        t.fields.put("ssl_txn_time", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date()));
        t.fields.put("ssl_amount", money(amount));
        t.fields.put("ssl_transaction_type", searchType);
        t.fields.put("ssl_card_type", cardType);
        t.fields.put("ssl_user_id", str(req.get("ssl_user_id")));
        if (approved && !cardType.equals("CASH")) t.fields.put("ssl_approval_code", approvalCode(id, amount, req));
        if (!cardType.equals("CASH")) {
            t.fields.put("ssl_entry_mode", type.startsWith("emvchip") ? "CHIP"
                    : req.containsKey("ssl_encrypted_track2_data") || req.containsKey("ssl_enc_track_data") ? "SWIPED" : "KEYED");
        }
        for (String name : new String[] {"ssl_exp_date", "ssl_first_name", "ssl_last_name", "ssl_invoice_number",
                "ssl_description", "ssl_salestax", "ssl_tip_amount", "ssl_transaction_language"}) {
            if (req.containsKey(name)) t.fields.put(name, req.get(name));
        }
        txns.put(id, t);
        return t;
    }

    /** The answer to a transaction request: the stored fields, but for what only a search reports. */
    private static String reply(Txn t) {
        StringBuilder sb = new StringBuilder("<txn>");
        t.fields.forEach((k, v) -> {
            if (!k.equals("ssl_card_type") && !k.equals("ssl_transaction_type") && !k.equals("ssl_signature_image")) sb.append(xml(k, v));
        });
        return sb.append("</txn>").toString();
    }

    private Txn stored(String merchantId, Map<String, String> req) {
        Txn t = txns.get(str(req.get("ssl_txn_id")));
        return t != null && t.merchantId.equals(merchantId) ? t : null;
    }

    private static String unknownTransaction(Map<String, String> req) {
        return "<txn>" + error(4052, "InvalidTransactionID", "No approved transaction " + str(req.get("ssl_txn_id"))) + "</txn>";
    }

    /** Six characters from a digest of the transaction, its amount and the card data sent. */
    private static String approvalCode(String id, BigDecimal amount, Map<String, String> req) {
        String card = str(req.get("ssl_encrypted_track2_data")) + str(req.get("ssl_enc_track_data"))
                + str(req.get("ssl_icc_tlv_data")) + str(req.get("ssl_token")) + str(req.get("ssl_exp_date"));
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((id + "|" + money(amount) + "|" + card).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; sb.length() < 6; i++) sb.append("0123456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt((d[i] & 0xff) % 34));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MMYY before the current month. */
    private static boolean expired(String mmyy) {
        if (mmyy == null || !mmyy.matches("(0[1-9]|1[0-2])\\d\\d")) return false;
        String yymm = mmyy.substring(2) + mmyy.substring(0, 2);
        return yymm.compareTo(new SimpleDateFormat("yyMM", Locale.US).format(new Date())) < 0;
    }

    private static BigDecimal amount(Map<String, String> req) {
        try {
            return req.containsKey("ssl_amount") ? new BigDecimal(req.get("ssl_amount").trim()) : null;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    // endregion

    private static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static String error(int code, String name, String message) {
        return xml("errorCode", String.valueOf(code)) + xml("errorName", name) + xml("errorMessage", message);
    }

    private static String xml(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }
}

// Stand-in for CardConnect: its Bolt terminal API (connect, readCard, readManual, cancel, disconnect at the gateway's apiURL)
// and its gateway REST API (auth, or cardconnect with the fields in the query; inquireByOrderid at the gateway's gateWayURL)
// that MPCardConnectHelper calls, and the tokenizer (CardSecure's ccn/tokenize) that the keyed card page sends a card to, as one small
// loopback HTTP server. The terminal opens a session for its hsn on connect with the terminal's API key and answers the
// session key in the X-CardConnect-SessionKey header; reading a card needs that session and answers the card's token, name
// and expiry; the tokenizer turns a keyed card number (13 to 19 digits) and expiry (MMYY) into a token, else answers its
// error code and message. The gateway (HTTP basic auth) authorises a token up to a limit, in part above it, and declines an amount of
// zero or less or an unknown token; an authorisation is found again by its order id, and captured (by its retref) for an
// amount up to what it holds, the rest given back, or voided. Amounts come in cents (or in dollars
// with a point) and go back in dollars, as the app reads them.
// Start: CardConnectHost.main(port [, approvalLimit]); set the gateway's apiURL to http://127.0.0.1:<port>/api/v2/ and its
// gateWayURL to http://127.0.0.1:<port>/cardconnect/rest/.
package cardconnecthost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Locale

class CardConnectHost(port: Int = 0, private val approvalLimit: Double = 500.0, private val apiKey: String = "harbor-bolt-key",
                      private val user: String = "harbor", private val password: String = "harbor-cc-pass") {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    // The open session by terminal (hsn); the tokens the terminal read; the authorisations by order id and by retref.
    private val sessions = HashMap<String, String>()
    private val tokens = HashSet<String>()
    private val auths = HashMap<String, Map<String, Any?>>()
    private val byRetref = HashMap<String, Map<String, Any?>>()
    private var nextID = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): CardConnectHost = apply { server.start() }

    fun stop() = server.stop(0)

    /** What an authorisation holds now, by its retref ("voided" once it is voided). */
    fun heldAmount(retref: String): String? = synchronized(this) { byRetref[retref]?.let { if (it["voided"] == "Y") "voided" else it["amount"] as? String } }

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = query + ((gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap())
        val path = exchange.requestURI.path.trimEnd('/')
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val basic = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        val reply: Pair<Int, Map<String, Any?>> = synchronized(this) {
            when {
                path.contains("/api/v2/") && auth != apiKey -> 401 to mapOf("errorCode" to 1, "errorMessage" to "Unauthorized")
                path.endsWith("/connect") -> connect(exchange, body)
                path.endsWith("/readCard") || path.endsWith("/readManual") -> readCard(exchange, body, path.endsWith("/readCard"))
                path.endsWith("/cancel") || path.endsWith("/disconnect") -> 200.also { sessions.remove(body["hsn"]) } to emptyMap()
                path.endsWith("/ccn/tokenize") -> tokenize(body)
                auth != basic -> 401 to mapOf("respstat" to "C", "resptext" to "Unauthorized")
                path.endsWith("/auth") || path.endsWith("/rest/cardconnect") -> authorise(body)
                path.endsWith("/capture") -> capture(body)
                path.endsWith("/void") -> void(body)
                path.contains("/inquireByOrderid/") -> path.substringAfter("/inquireByOrderid/").substringBefore("/").let { id ->
                    auths[id]?.let { 200 to it } ?: (404 to mapOf("respstat" to "C", "resptext" to "Txn not found"))
                }
                else -> 404 to mapOf("errorMessage" to "Unknown request")
            }
        }
        val bytes = gson.toJson(reply.second).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        // the keyed card page, served by the back office, calls the tokenizer from its own origin
        exchange.responseHeaders.add("Access-Control-Allow-Origin", "*")
        exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun connect(exchange: HttpExchange, body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val hsn = body["hsn"]?.toString().orEmpty()
        if (hsn.isEmpty()) return 400 to mapOf("errorCode" to 2, "errorMessage" to "Terminal not found")
        val key = "S" + (nextID++)
        sessions[hsn] = key
        exchange.responseHeaders.add("X-CardConnect-SessionKey", "$key;expires=2099-01-01T00:00:00.000Z")
        return 200 to emptyMap()
    }

    private fun readCard(exchange: HttpExchange, body: Map<String, Any?>, swiped: Boolean): Pair<Int, Map<String, Any?>> {
        val key = exchange.requestHeaders.getFirst("X-CardConnect-SessionKey")
        if (key == null || sessions[body["hsn"]] != key) return 400 to mapOf("errorCode" to 6, "errorMessage" to "Terminal not connected")
        val token = "94" + String.format(Locale.US, "%014d", nextID++)
        tokens.add(token)
        return 200 to mapOf("token" to token, "expiry" to "1230", "name" to if (swiped) "HARBOR GUEST" else null)
    }

    /** A keyed card into a token the gateway then authorises, keeping the card's last four digits. */
    private fun tokenize(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val account = body["account"]?.toString().orEmpty().filter { !it.isWhitespace() }
        val expiry = body["expiry"]?.toString().orEmpty()
        if (!account.matches(Regex("\\d{13,19}"))) return 200 to mapOf("errorcode" to 11, "message" to "Invalid card number")
        if (!expiry.matches(Regex("(0[1-9]|1[0-2])\\d\\d"))) return 200 to mapOf("errorcode" to 12, "message" to "Invalid expiry")
        val token = "9" + String.format(Locale.US, "%011d", nextID++) + account.takeLast(4)
        tokens.add(token)
        return 200 to mapOf("errorcode" to 0, "message" to "", "token" to token)
    }

    private fun authorise(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val text = body["amount"]?.toString().orEmpty()
        val asked = if ('.' in text) text.toDoubleOrNull() ?: 0.0 else (text.toLongOrNull() ?: 0L) / 100.0
        val token = body["account"]?.toString().orEmpty()
        val retref = String.format(Locale.US, "%012d", nextID++)
        val common = mapOf("retref" to retref, "merchid" to body["merchid"], "account" to token, "token" to token,
            "expiry" to body["expiry"], "respproc" to "FNOR", "batchid" to "1", "orderid" to body["orderid"])
        val result = when {
            token !in tokens -> common + mapOf("respstat" to "C", "respcode" to "11", "resptext" to "Invalid card", "amount" to "0.00")
            asked <= 0.0 -> common + mapOf("respstat" to "C", "respcode" to "05", "resptext" to "Wrong amount", "amount" to "0.00")
            else -> {
                val approved = minOf(asked, approvalLimit)
                common + mapOf("respstat" to "A", "respcode" to if (approved < asked) "10" else "00",
                    "resptext" to if (approved < asked) "Partial Approval" else "Approval", "authcode" to "PPS${retref.takeLast(3)}",
                    "amount" to String.format(Locale.US, "%.2f", approved))
            }
        }
        body["orderid"]?.toString()?.takeIf { it.isNotEmpty() }?.let { auths[it] = result }
        if (result["respstat"] == "A") byRetref[retref] = result
        return 200 to result
    }

    /** Captures an approved authorisation for an amount up to what it holds (a lower amount gives the rest back). */
    private fun capture(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val auth = byRetref[body["retref"]?.toString()] ?: return 200 to mapOf("respstat" to "C", "respcode" to "29", "resptext" to "Txn not found")
        val text = body["amount"]?.toString().orEmpty()
        val amount = if ('.' in text) text.toDoubleOrNull() ?: 0.0 else (text.toLongOrNull() ?: 0L) / 100.0
        val held = auth["amount"].toString().toDouble()
        if (amount <= 0.0 || amount > held + 0.001) return 200 to auth + mapOf("respstat" to "C", "respcode" to "05", "resptext" to "Invalid amount")
        val captured = auth + mapOf("amount" to String.format(Locale.US, "%.2f", amount), "setlstat" to "Queued for Capture")
        byRetref[body["retref"].toString()] = captured
        return 200 to captured
    }

    /** Voids an approved authorisation (by its retref) that is not voided yet. */
    private fun void(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val retref = body["retref"]?.toString().orEmpty()
        val auth = byRetref[retref]
        if (auth == null || auth["voided"] == "Y") return 200 to mapOf("respstat" to "C", "respcode" to "29", "resptext" to "Txn not found", "retref" to retref)
        byRetref[retref] = auth + ("voided" to "Y")
        return 200 to mapOf("respstat" to "A", "respcode" to "00", "respproc" to "FNOR", "resptext" to "Approval", "retref" to retref,
            "merchid" to body["merchid"], "amount" to auth["amount"], "authcode" to "REVERS")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = CardConnectHost(args.getOrNull(0)?.toInt() ?: 18274, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("CardConnect stand-in on 127.0.0.1:${host.port}")
        }
    }
}

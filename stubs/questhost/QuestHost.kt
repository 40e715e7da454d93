// Stand-in for the Quest gateway's REST API (rest/v2/...) that MPQuestHelper calls: a small loopback HTTP server
// keeping the open batch in memory. A terminal or token sale / authorisation (POST rest/v2/terminal/transactions,
// rest/v2/transactions with "card") is approved up to a limit, in part above it, declined at zero or less; a capture,
// refund or void (POST rest/v2/transactions, the sale named by "id") works on the sale: a refund up to what is left of
// it, a void of one still in the open batch; a tip adjust (PUT rest/v2/transactions/{id}); transactions are found by
// id or invoice (GET rest/v2/transactions); GET rest/v2/batches/open totals the open batch, PUT closes it (204 when
// it is empty). Answers {code, status, payload} with amounts as text in dollars, as the app reads them.
// Start: QuestHost.main(port [, approvalLimit]); set the gateway's gateWayURL to http://127.0.0.1:<port>/.
package questhost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

class QuestHost(port: Int = 0, private val approvalLimit: Double = 500.0) {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    // Every transaction by its id; the open batch's ids; each sale's refunded amount.
    private val transactions = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val batch = ArrayList<String>()
    private val refunded = HashMap<String, Double>()
    private var nextID = 1
    private var batchNo = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): QuestHost = apply { server.start() }

    fun stop() = server.stop(0)

    /** A field of a transaction, as the gateway holds it. */
    fun fieldOf(id: String, field: String): Any? = synchronized(this) { transactions[id]?.get(field) }

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val path = exchange.requestURI.path.trimEnd('/')
        val reply: Pair<Int, Map<String, Any?>?> = synchronized(this) {
            when {
                exchange.requestHeaders.getFirst("api-key").isNullOrEmpty() -> 401 to failed("401", "Missing api-key")
                path.endsWith("rest/v2/batches/open") && exchange.requestMethod == "PUT" -> closeBatch()
                path.endsWith("rest/v2/batches/open") -> 200 to ok("batch" to totals())
                path.endsWith("rest/v2/terminal/transactions") -> charge(body, null)
                path.endsWith("rest/v2/transactions") && exchange.requestMethod == "GET" -> search(query)
                path.endsWith("rest/v2/transactions") && body["card"] != null -> charge(body, body["card"].toString())
                path.endsWith("rest/v2/transactions") -> follow(body)
                path.contains("rest/v2/transactions/") && exchange.requestMethod == "PUT" -> tipAdjust(path.substringAfterLast("/"), body)
                else -> 404 to failed("404", "Unknown request")
            }
        }
        val bytes = reply.second?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.first, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
    }

    private fun ok(vararg payload: Pair<String, Any?>) = mapOf("code" to "200", "status" to "success", "payload" to mapOf(*payload))

    private fun failed(code: String, message: String) =
        mapOf("code" to code, "status" to "fail", "payload" to mapOf("error" to mapOf("error-message" to message)))

    private fun declined(type: String, message: String) = 400 to mapOf("code" to "400", "status" to "fail",
        "payload" to mapOf("transaction" to mapOf("type" to type, "result" to "DECLINED", "result-code" to "005", "display-message" to message)))

    private fun money(value: Any?): Double = value?.toString()?.toDoubleOrNull() ?: 0.0

    private fun text(value: Double) = String.format(Locale.US, "%.2f", value)

    private fun record(type: String, amount: Double, body: Map<String, Any?>, extra: Map<String, Any?> = emptyMap()): MutableMap<String, Any?> {
        val id = (nextID++).toString()
        val trans = linkedMapOf<String, Any?>("id" to id, "type" to type, "amount" to text(amount), "base-amount" to text(amount),
            "result" to "APPROVED", "result-code" to "000", "display-message" to "Transaction approved",
            "authorization-code" to String.format(Locale.US, "%06d", id.toInt()), "invoice" to body["invoice"], "ref-id" to "REF$id",
            "batch-string-id" to batchNo.toString(), "card" to "############1111", "last-four" to "1111", "card-type" to "VISA",
            "exp-date" to "1230", "emv-entry-method" to "CHIP", "merchant-id" to "QUEST-M1")
        trans.putAll(extra)
        transactions[id] = trans
        batch.add(id)
        return trans
    }

    /** A sale or authorisation: approved up to approvalLimit, in part above it. */
    private fun charge(body: Map<String, Any?>, token: String?): Pair<Int, Map<String, Any?>> {
        val type = body["type"]?.toString()?.uppercase(Locale.US) ?: "SALE"
        val amount = money(body["amount"])
        if (amount <= 0.0) return declined(type, "Amount must be greater than zero")
        val approved = minOf(amount, approvalLimit)
        val trans = record(type, approved, body, mapOf("requested-amount" to text(amount), "tip-amount" to body["tip-amount"]))
        val payload = mutableMapOf<String, Any?>("transaction" to trans)
        if (body["create-token"] == "true" || token != null) payload["tokenResponse"] = mapOf("token-id" to (token ?: "TKN${trans["id"]}"))
        return 200 to mapOf("code" to "200", "status" to "success", "payload" to payload)
    }

    /** Capture, refund and void of the transaction named by "id". */
    private fun follow(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val type = body["type"]?.toString()?.uppercase(Locale.US) ?: ""
        val sale = transactions[body["id"]?.toString()] ?: return declined(type, "Transaction not found")
        val saleID = sale["id"] as String
        return when (type) {
            "CAPTURE" -> {
                if (sale["type"] != "AUTH" || sale["captured"] == true) return declined(type, "Authorization cannot be captured")
                sale["captured"] = true
                batch.remove(saleID)
                200 to ok("transaction" to record("CAPTURE", money(body["amount"]) + money(body["tip-amount"]), body, mapOf("tip-amount" to body["tip-amount"])))
            }
            "REFUND" -> {
                val amount = money(body["amount"])
                val left = money(sale["amount"]) - (refunded[saleID] ?: 0.0)
                if (sale["voided"] == true || amount <= 0.0 || amount > left + 0.001) return declined(type, "Refund exceeds the sale")
                refunded[saleID] = (refunded[saleID] ?: 0.0) + amount
                200 to ok("transaction" to record("REFUND", amount, body))
            }
            "VOID" -> {
                if (saleID !in batch || refunded.containsKey(saleID)) return declined(type, "Transaction cannot be voided")
                batch.remove(saleID)
                sale["voided"] = true
                val void = record("VOID", money(sale["amount"]), body, mapOf("result" to "ACCEPTED", "result-code" to "036"))
                batch.remove(void["id"])
                200 to ok("transaction" to void)
            }
            else -> declined(type, "Unknown transaction type")
        }
    }

    private fun tipAdjust(id: String, body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val sale = transactions[id] ?: return declined("TIP-ADJUST", "Transaction not found")
        if (id !in batch) return declined("TIP-ADJUST", "Transaction is not in the open batch")
        sale["tip-adjusted-amount"] = text(money(body["tip-amount"]))
        // The adjustment is a transaction of its own, naming the sale it tips.
        return 200 to ok("transaction" to record("TIP-ADJUST", money(body["tip-amount"]), body, mapOf("original-id" to id)))
    }

    private fun search(query: Map<String, String>): Pair<Int, Map<String, Any?>> {
        val found = transactions.values.filter { t ->
            (query["id"] == null || t["id"] == query["id"]) && (query["invoice"] == null || t["invoice"] == query["invoice"])
        }
        return 200 to ok("transactions" to mapOf("transaction" to found))
    }

    /** The open batch's totals: sales (and captures) less refunds; voided sales left out. */
    private fun totals(): Map<String, Any?> {
        val open = batch.mapNotNull { transactions[it] }
        val sales = open.filter { it["type"] == "SALE" || it["type"] == "CAPTURE" }
        val refunds = open.filter { it["type"] == "REFUND" }
        fun sum(list: List<Map<String, Any?>>) = list.sumOf { money(it["amount"]) + money(it["tip-adjusted-amount"]) }
        return mapOf("id" to batchNo.toString(), "status" to "OPEN", "merchant-id" to "QUEST-M1",
            "sales-count" to sales.size, "sales-total" to text(sum(sales)), "refund-count" to refunds.size,
            "refund-total" to text(sum(refunds)), "total-count" to sales.size + refunds.size,
            "net-amount" to text(sum(sales) - sum(refunds)))
    }

    private fun closeBatch(): Pair<Int, Map<String, Any?>?> {
        if (batch.none { transactions[it]?.get("type") != "AUTH" }) return 204 to null
        val closed = totals().toMutableMap().apply { put("status", "CLOSED") }
        batch.clear()
        batchNo++
        return 200 to ok("batch" to closed)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = QuestHost(args.getOrNull(0)?.toInt() ?: 18270, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("Quest gateway stand-in on 127.0.0.1:${host.port}")
        }
    }
}

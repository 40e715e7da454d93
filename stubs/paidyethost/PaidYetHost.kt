// Stand-in for the PaidYet REST API (v3/...) that MPPaidYetHelper calls: a small loopback HTTP server keeping the
// device's open batch in memory. POST v3/login takes the merchant's key and answers a bearer token; every other call
// needs it. A sale or authorisation sent to the device (POST v3/device/{sn}/transaction) is queued under a key and
// read back (GET v3/device/{sn}/transaction/{key}) once complete: approved up to a limit, in part above it, an error
// at zero or less. POST / PATCH v3/transaction/{id} refunds a sale up to what is left of it, voids one still in the
// open batch (a sale only once its refunds are voided, each giving its amount back; answering what the void gives
// back), or captures an authorisation; GET v3/batch/{id} answers the open batch's totals and status, PATCH closes it. Amounts
// are dollars, as the app reads them.
// Start: PaidYetHost.main(port [, approvalLimit]); set the gateway's gateWayURL to http://127.0.0.1:<port>/.
package paidyethost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class PaidYetHost(port: Int = 0, private val approvalLimit: Double = 500.0,
                  private val merchantID: String = "PY-M1", private val merchantKey: String = "harbor-paidyet-key") {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = HashSet<String>()
    // Device requests by key; transactions by id; the open batch's ids; each sale's refunded amount.
    private val requests = HashMap<String, Map<String, Any?>>()
    private val transactions = LinkedHashMap<Long, MutableMap<String, Any?>>()
    private val batch = ArrayList<Long>()
    private val refunded = HashMap<Long, Double>()
    private var nextID = 1001L
    private var batchNo = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): PaidYetHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val path = exchange.requestURI.path.trimEnd('/')
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val reply = synchronized(this) {
            when {
                path.endsWith("v3/login") -> login(body)
                bearer == null || bearer !in tokens -> failed(401, "Unauthorized")
                path.contains("/v3/device/") && path.substringAfterLast("/") == "transaction" -> queue(body)
                path.contains("/v3/device/") -> requests[path.substringAfterLast("/")] ?: failed(404, "Transaction not found")
                path.contains("/v3/batch/") && exchange.requestMethod == "PATCH" -> closeBatch()
                path.contains("/v3/batch/") -> mapOf("payload" to mapOf("type" to "batch", "items" to listOf(totals())))
                path.contains("/v3/transaction/") -> follow(path.substringAfterLast("/").toLongOrNull(), body)
                else -> failed(404, "Unknown request")
            }
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun failed(code: Int, message: String) = mapOf("messages" to mapOf("error" to listOf(mapOf("code" to code, "message" to message))))

    private fun items(vararg item: Map<String, Any?>) = mapOf("payload" to mapOf("items" to item.toList()))

    private fun money(value: Any?): Double = value?.toString()?.toDoubleOrNull() ?: 0.0

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    private fun login(body: Map<String, Any?>): Map<String, Any?> {
        if (body["key"] != merchantKey || body["merchant_id"] != merchantID) {
            return mapOf("result" to mapOf("status" to "error"), "message" to "Invalid merchant key")
        }
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        return mapOf("result" to mapOf("status" to "success", "token" to token, "exp" to System.currentTimeMillis() / 1000 + 3600))
    }

    private fun record(type: String, amount: Double, extra: Map<String, Any?> = emptyMap()): MutableMap<String, Any?> {
        val id = nextID++
        val trans = linkedMapOf<String, Any?>("id" to id, "type" to type, "status" to "approved", "amount" to round(amount),
            "input_method" to "chip", "gateway_transactionId" to "GW$id", "batch" to mapOf("id" to batchNo),
            "credit_card" to mapOf("type" to "visa", "last4" to "1111", "bin" to 411111, "exp" to "1230", "name" to "HARBOR GUEST",
                "token" to "PYTKN$id"))
        trans.putAll(extra)
        transactions[id] = trans
        batch.add(id)
        return trans
    }

    /** A sale or authorisation at the device: approved up to approvalLimit, in part above it; complete at once. */
    private fun queue(body: Map<String, Any?>): Map<String, Any?> {
        val key = UUID.randomUUID().toString()
        val amount = money(body["amount"])
        val type = body["type"]?.toString() ?: "sale"
        val transaction: Map<String, Any?> = if (amount <= 0.0) mapOf("status" to "error", "error" to "Amount must be greater than zero")
        else record(type, minOf(amount, approvalLimit), mapOf("requested_amount" to amount, "invoice" to body["invoice"]))
        requests[key] = items(mapOf("key" to key, "status" to "transaction complete", "type" to type, "device" to mapOf("sn" to "PY-DEV-1"),
            "transaction" to transaction))
        return items(mapOf("key" to key, "status" to "requested"))
    }

    /** Refund, void, capture (or incremental) of the transaction named in the path. */
    private fun follow(id: Long?, body: Map<String, Any?>): Map<String, Any?> {
        val sale = transactions[id] ?: return failed(404, "Transaction not found")
        val saleID = id!!
        val amount = money(body["amount"])
        return when (body["type"]) {
            "refund" -> {
                val left = money(sale["amount"]) - (refunded[saleID] ?: 0.0)
                if (sale["status"] == "voided" || amount <= 0.0 || amount > left + 0.001) return failed(400, "Refund exceeds the sale")
                refunded[saleID] = (refunded[saleID] ?: 0.0) + amount
                items(record("refund", amount, mapOf("parent_id" to saleID)))
            }
            "void" -> {
                if (saleID !in batch || sale["status"] == "voided") return failed(400, "Transaction cannot be voided")
                // a sale's refunds in the open batch are voided first; a voided refund gives its amount back to its sale
                if (batch.any { transactions[it]?.get("parent_id") == saleID && transactions[it]?.get("status") == "approved" })
                    return failed(400, "Void the refunds first")
                (sale["parent_id"] as? Long)?.let { refunded[it] = (refunded[it] ?: 0.0) - money(sale["amount"]) }
                batch.remove(saleID)
                sale["status"] = "voided"
                items(mapOf("id" to saleID, "type" to "void", "status" to "approved",
                    "amount" to round(money(sale["amount"]) - (refunded.remove(saleID) ?: 0.0))))
            }
            "capture", "incremental" -> {
                if (sale["type"] != "auth" || amount <= 0.0) return failed(400, "Authorization cannot be captured")
                sale["type"] = "capture"
                sale["amount"] = round(amount)
                items(sale)
            }
            else -> failed(400, "Unknown transaction type")
        }
    }

    /** The open batch: sales and captures less refunds, voided ones and open authorisations left out. */
    private fun totals(): Map<String, Any?> {
        val open = batch.mapNotNull { transactions[it] }.filter { it["status"] == "approved" }
        val sales = open.filter { it["type"] == "sale" || it["type"] == "capture" }
        val refunds = open.filter { it["type"] == "refund" }
        val sold = sales.sumOf { money(it["amount"]) }
        val returned = refunds.sumOf { money(it["amount"]) }
        return mapOf("id" to batchNo, "status" to "open", "transaction_count" to sales.size + refunds.size,
            "sale_count" to sales.size, "sale_amount" to round(sold), "refund_count" to refunds.size,
            "refund_amount" to round(returned), "net_amount" to round(sold - returned))
    }

    private fun closeBatch(): Map<String, Any?> {
        val closed = totals().toMutableMap()
        if (closed["transaction_count"] == 0) return failed(400, "No transactions to settle")
        closed["status"] = "closed"
        batch.clear()
        batchNo++
        return items(closed)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = PaidYetHost(args.getOrNull(0)?.toInt() ?: 18271, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("PaidYet stand-in on 127.0.0.1:${host.port}")
        }
    }
}

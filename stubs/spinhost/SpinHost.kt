// Stand-in for the Dejavoo SPIn cloud API (spin/v2/...) and the iPOS Transact API (api/v2/iposTransact) that
// MPDejavooHelper posts to: a small loopback HTTP server keeping the terminal's open batch in memory. Sales and
// authorisations are approved up to a limit, in part above it, declined at zero or less; Status answers a
// transaction by its ReferenceId. The Transact API finds a sale by its RRN: a refund (transactionType 3) up to what
// is left of it, a void (2) of a sale in the open batch, an incremental authorisation (8) raising an authorisation
// and a capture (6) of up to what it authorised; it answers the open batch's number (9) and settles the open
// batch (4), refunds taken off, refusing an empty one. Gift cards (spin/v2/Gift/...) are read at the terminal (the
// cards a run presents to its reader, in turn) and kept in a ledger of balances: Inquire answers the balance, Activate and
// Reissue load a card, Reload adds to it, Redeem takes off it up to what it holds, Deactivate closes it; GetCard
// answers the card read.
// Start: SpinHost.main(port [, approvalLimit]); set the gateway's gateWayURL and apiURL to http://127.0.0.1:<port>/.
package spinhost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Locale

class SpinHost(port: Int = 0, private val approvalLimit: Double = 500.0, giftCards: Map<String, Double> = emptyMap()) {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val batch = LinkedHashMap<String, Map<String, Any?>>()
    // Each approved sale by its RRN, with the cents refunded or voided (-1) since.
    private val sales = HashMap<String, Pair<Map<String, Any?>, Long>>()
    private val refunds = ArrayList<Long>()
    private var nextTxn = 1
    /** The gift cards' balances by card number. */
    val giftCards = HashMap(giftCards)
    /** The cards presented to the terminal's reader, in turn. */
    val reader = java.util.concurrent.ConcurrentLinkedDeque<String>()
    private var batchNo = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): SpinHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val path = exchange.requestURI.path.trimEnd('/')
        val reply = synchronized(this) {
            when {
                path.endsWith("spin/v2/Payment/Sale") -> charge(body, "Sale")
                path.endsWith("spin/v2/Payment/Auth") -> charge(body, "Auth")
                path.endsWith("spin/v2/Payment/Status") ->
                    batch[body["ReferenceId"]] ?: error("No Transaction Registered with This TransactionRefId")
                path.endsWith("api/v2/iposTransact") -> transact(body)
                path.endsWith("spin/v2/Payment/GetCard") -> reader.poll()?.let { mapOf("Account" to it) } ?: error("Card read timeout")
                path.contains("spin/v2/Gift/") -> gift(path.substringAfterLast('/'), body)
                else -> error("Unknown request")
            }
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(message: String) = mapOf("errors" to listOf(mapOf("message" to message, "field" to "")))

    private fun money(value: Any?): Double = value?.toString()?.toDoubleOrNull() ?: 0.0

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    /** A sale or authorisation: approved up to approvalLimit, in part (StatusCode 0001, host code 10) above it. */
    private fun charge(body: Map<String, Any?>, type: String): Map<String, Any?> {
        val amount = money(body["Amount"])
        val ref = body["ReferenceId"]?.toString() ?: ""
        if (amount <= 0.0) {
            return mapOf("GeneralResponse" to mapOf("ResultCode" to "1", "StatusCode" to "1015", "HostResponseCode" to "05",
                "HostResponseMessage" to "DECLINED", "Message" to "Declined", "DetailedMessage" to "Amount must be greater than zero"),
                "ReferenceId" to ref)
        }
        val approved = minOf(amount, approvalLimit)
        val partial = approved < amount
        val txn = nextTxn++
        val answer = mapOf(
            "GeneralResponse" to mapOf("ResultCode" to "0", "StatusCode" to if (partial) "0001" else "0000",
                "HostResponseCode" to if (partial) "10" else "00",
                "HostResponseMessage" to if (partial) "PARTIAL APPROVAL" else "APPROVED", "Message" to "Approved",
                "DetailedMessage" to if (partial) "Partially approved" else "Approved"),
            "Amounts" to mapOf("Amount" to round(approved), "TipAmount" to round(money(body["TipAmount"])), "FeeAmount" to 0.0,
                "TotalAmount" to round(approved + money(body["TipAmount"]))),
            "PaymentType" to (body["PaymentType"] ?: "Credit"),
            "TransactionType" to type,
            "AuthCode" to String.format(Locale.US, "%06d", txn),
            "ReferenceId" to ref,
            "TransactionNumber" to txn.toString(),
            "BatchNumber" to batchNo.toString(),
            "SerialNumber" to body["Tpn"],
            "RRN" to String.format(Locale.US, "%012d", txn),
            "CardData" to mapOf("CardType" to "Visa", "Last4" to "1111", "EntryType" to "Chip", "ExpirationDate" to "1230")
        )
        batch[ref] = answer
        sales[answer["RRN"] as String] = answer to 0L
        return answer
    }

    /** A gift card request on the card read at the terminal; the answer carries its balance. */
    private fun gift(action: String, body: Map<String, Any?>): Map<String, Any?> {
        val card = reader.poll() ?: return error("Card read timeout")
        val amount = money(body["Amount"])
        val balance = giftCards[card]
        val left = when (action) {
            "Activate", "Reissue" -> if (amount > 0.0) (balance ?: 0.0) + amount else return error("Amount must be greater than zero")
            "Inquire" -> balance ?: return error("Card not active")
            "Reload" -> if (balance != null && amount > 0.0) balance + amount else return error("Card not active")
            "Redeem" -> if (balance != null && amount in 0.01..balance) balance - amount else return error("Insufficient balance")
            "Deactivate" -> balance ?: return error("Card not active")
            else -> return error("Unknown request")
        }
        if (action == "Deactivate") giftCards.remove(card) else giftCards[card] = round(left)
        return mapOf(
            "GeneralResponse" to mapOf("ResultCode" to "0", "StatusCode" to "0000", "HostResponseCode" to "00",
                "HostResponseMessage" to "APPROVED", "Message" to "Approved", "DetailedMessage" to "Approved"),
            "Amounts" to mapOf("Amount" to round(amount), "Balance" to round(left)),
            "PaymentType" to "Gift", "TransactionType" to action, "ReferenceId" to body["ReferenceId"],
            "AuthCode" to String.format(Locale.US, "%06d", nextTxn++), "CardData" to mapOf("Last4" to card.takeLast(4))
        )
    }

    private fun refused(message: String) =
        mapOf("returnCode" to "1", "message" to message, "iposhpresponse" to mapOf("responseCode" to "400", "responseMessage" to message))

    /** The Transact API: 2 voids, 3 refunds (amounts in cents, the sale named by its RRN), 4 closes the batch, 9 names it. */
    private fun transact(body: Map<String, Any?>): Map<String, Any?> {
        val request = body["transactionRequest"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val rrn = request["rrn"]?.toString() ?: ""
        val cents = money(request["amount"]).toLong()
        return when (money(request["transactionType"]).toInt()) {
            9 -> mapOf("iposhpresponse" to mapOf("responseCode" to "200", "batch_number" to batchNo.toString()))
            4 -> settle()
            3 -> {
                val (sale, refunded) = sales[rrn] ?: return refused("Transaction not found")
                val left = Math.round(money((sale["Amounts"] as Map<*, *>)["TotalAmount"]) * 100) - refunded
                if (refunded < 0 || cents <= 0 || cents > left) return refused("Refund exceeds the sale")
                sales[rrn] = sale to refunded + cents
                refunds.add(cents)
                transacted(cents, String.format(Locale.US, "%012d", nextTxn++), "Return")
            }
            2 -> {
                val (sale, refunded) = sales[rrn] ?: return refused("Transaction not found")
                if (refunded != 0L || batch.remove(sale["ReferenceId"]) == null) return refused("Transaction cannot be voided")
                sales[rrn] = sale to -1L
                transacted(cents, rrn, "Void")
            }
            8, 6 -> {
                val (auth, refunded) = sales[rrn] ?: return refused("Transaction not found")
                val authorised = Math.round(money((auth["Amounts"] as Map<*, *>)["TotalAmount"]) * 100)
                if (refunded != 0L || cents <= 0) return refused("Amount must be greater than zero")
                val capture = money(request["transactionType"]).toInt() == 6
                if (capture && cents > authorised) return refused("Capture exceeds the authorisation")
                val total = (if (capture) cents else authorised + cents) / 100.0
                val updated = auth + ("Amounts" to (auth["Amounts"] as Map<*, *>) + mapOf("Amount" to total, "TotalAmount" to total))
                sales[rrn] = updated to 0L
                batch[auth["ReferenceId"]?.toString() ?: rrn] = updated
                transacted(cents, rrn, if (capture) "Capture" else "IncrementalAuth")
            }
            else -> refused("Unknown transaction type")
        }
    }

    private fun transacted(cents: Long, rrn: String, type: String) = mapOf("returnCode" to "0", "message" to "Approved",
        "iposhpresponse" to mapOf("responseCode" to "200", "responseMessage" to "Approved", "amount" to cents.toString(), "rrn" to rrn,
            "Response" to mapOf("RespCode" to "00", "RespMsg" to "APPROVED", "AppCode" to String.format(Locale.US, "%06d", nextTxn++),
                "TxRefNo" to rrn, "Rrn" to rrn, "TransactionType" to type, "Amount" to cents, "BatchNo" to batchNo)))

    private fun settle(): Map<String, Any?> {
        if (batch.isEmpty() && refunds.isEmpty()) return refused("No transactions to settle")
        val sold = batch.values.sumOf { money((it["Amounts"] as Map<*, *>)["TotalAmount"]) }
        val returned = refunds.sum() / 100.0
        val reply = mapOf(
            "iposhpresponse" to mapOf("responseCode" to "200", "responseMessage" to "Batch Closed", "batchNumber" to batchNo.toString()),
            "SettleDetails" to listOf(mapOf("BatchNumber" to batchNo, "TransactionsReports" to mapOf(
                "TransactionsCount" to batch.size + refunds.size, "TotalAmount" to round(sold - returned),
                "SaleAmount" to round(sold), "ReturnAmount" to round(returned))))
        )
        batch.clear()
        refunds.clear()
        batchNo++
        return reply
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = SpinHost(args.getOrNull(0)?.toInt() ?: 8091, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("Dejavoo SPIn stand-in on 127.0.0.1:${host.port}")
        }
    }
}

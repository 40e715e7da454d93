// Stand-in for Magensa's payment gateway service as the app's DynaFlex flows call it for TSYS (POST {gateWayURL}ProcessData
// with a JSON array of one request): a small loopback HTTP server keeping the open batch in memory. It checks the request's
// Authentication against the account it is started with (HTTP 401 otherwise), reads the card from the reader's
// authorisation request (DataInput.Data, a TLV holding the card's number 5A, expiry 5F24 and name 5F20), and approves a
// sale or authorisation (TransactionInput.TransactionType 1 or 2) up to a limit, in part above it, declining amounts of
// zero or less. Answers a JSON array of one result: MagTranID, DataOutput.AdditionalOutputData (CardType, Token) and
// TransactionOutput (IsTransactionApproved, AuthCode, AuthorizedAmount, TransactionID, TransactionMessage,
// TransactionStatus), amounts as text in dollars. A refund (POST ProcessReferenceID, TransactionType 5) names its sale by
// ReferenceTransactionID and is approved up to what is left of it; a capture (TransactionType 3) of a sale or authorisation
// there takes the tip its TransactionInputDetails carry ("tip", in dollars) on top of the amount authorised. A token sale
// (POST ProcessToken, TransactionType 1) charges the card that an approved transaction's Token stands for, as a sale does.
// Start: MagensaHost.main(port [, user, password]); set the gateway's gateWayURL to http://127.0.0.1:<port>/.
package magensahost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Locale

class MagensaHost(port: Int = 0, private val user: String = "harbor-magensa", private val password: String = "Magensa#2024",
                  private val approvalLimit: Double = 500.0) {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    /** Every approved transaction by its TransactionID, in the open batch. */
    val batch = LinkedHashMap<String, Map<String, Any?>>()
    private var nextID = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): MagensaHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val request = (gson.fromJson(exchange.requestBody.reader(), List::class.java) as? List<Map<String, Any?>>)?.firstOrNull() ?: emptyMap()
        val login = request["Authentication"] as? Map<*, *>
        val reply: Pair<Int, Any> = synchronized(this) {
            when {
                login?.get("Username") != user || login["Password"] != password -> 401 to "Invalid credentials"
                exchange.requestURI.path.endsWith("/ProcessData") -> 200 to listOf(processData(request))
                exchange.requestURI.path.endsWith("/ProcessReferenceID") -> 200 to listOf(processReference(request))
                exchange.requestURI.path.endsWith("/ProcessToken") -> 200 to listOf(processToken(request))
                else -> 404 to "Unknown operation"
            }
        }
        val bytes = (reply.second as? String ?: gson.toJson(reply.second)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply.first == 200) "application/json" else "text/plain")
        exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun processData(request: Map<String, Any?>): Map<String, Any?> {
        val input = request["TransactionInput"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val card = tlv((request["DataInput"] as? Map<*, *>)?.get("Data")?.toString().orEmpty())
        val pan = card["5A"].orEmpty().trimEnd('F', 'f')
        val amount = input["Amount"]?.toString()?.toDoubleOrNull() ?: 0.0
        return approve(pan, amount, (input["TransactionType"] as? Number)?.toInt())
    }

    /** A sale on the card of the approved transaction whose Token the request carries. */
    private fun processToken(request: Map<String, Any?>): Map<String, Any?> {
        val input = request["TransactionInput"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val token = request["Token"]?.toString().orEmpty()
        val pan = batch.values.firstOrNull { token.isNotEmpty() && token == tokenOf(it) }?.get("PAN")?.toString().orEmpty()
        return approve(pan, input["Amount"]?.toString()?.toDoubleOrNull() ?: 0.0, (input["TransactionType"] as? Number)?.toInt())
    }

    private fun approve(pan: String, amount: Double, type: Int?): Map<String, Any?> {
        if (amount <= 0.0 || pan.length < 12) return result(false, "DECLINED", "05", null, amount, pan)
        val authorized = minOf(amount, approvalLimit)
        val id = (nextID++).toString()
        val approved = result(true, if (authorized < amount) "PARTIAL APPROVAL" else "APPROVAL", if (authorized < amount) "10" else "00",
            id, authorized, pan)
        batch[id] = approved + mapOf("TransactionType" to type, "TransactionID" to id, "PAN" to pan)
        return approved
    }

    private fun tokenOf(record: Map<String, Any?>) = ((record["DataOutput"] as Map<*, *>)["AdditionalOutputData"] as List<*>)
        .map { it as Map<*, *> }.firstOrNull { it["key"] == "Token" }?.get("value")

    /** A refund (TransactionType 5) against the sale named by ReferenceTransactionID, up to what is left of it. */
    private fun processReference(request: Map<String, Any?>): Map<String, Any?> {
        val input = request["TransactionInput"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val sale = batch[input["ReferenceTransactionID"]?.toString()]
        val amount = input["Amount"]?.toString()?.toDoubleOrNull() ?: 0.0
        val type = (input["TransactionType"] as? Number)?.toInt()
        if (type == 3) return capture(sale, input)
        val left = sale?.let { saleAmount(it) - batch.values.filter { r -> r["ReferenceTransactionID"] == it["TransactionID"] && r["TransactionType"] == 5 }.sumOf { r -> saleAmount(r) } } ?: 0.0
        if (sale == null || type != 5 || amount <= 0.0 || amount > left + 0.005) return result(false, "DECLINED", "05", null, amount, "")
        val id = (nextID++).toString()
        val approved = result(true, "APPROVAL", "00", id, amount, "")
        batch[id] = approved + mapOf("TransactionType" to type, "ReferenceTransactionID" to sale["TransactionID"])
        return approved
    }

    /** The sale or authorisation captured with its tip, once. */
    private fun capture(sale: Map<String, Any?>?, input: Map<*, *>): Map<String, Any?> {
        val tip = (input["TransactionInputDetails"] as? List<*>)?.map { it as? Map<*, *> }?.firstOrNull { it?.get("key") == "tip" }
            ?.get("value")?.toString()?.toDoubleOrNull() ?: 0.0
        val captured = sale != null && batch.values.any { it["ReferenceTransactionID"] == sale["TransactionID"] && it["TransactionType"] == 3 }
        if (sale == null || sale["TransactionType"] !in listOf(1, 2) || tip < 0.0 || captured) return result(false, "DECLINED", "05", null, tip, "")
        val id = (nextID++).toString()
        val approved = result(true, "APPROVAL", "00", id, saleAmount(sale) + tip, "")
        batch[id] = approved + mapOf("TransactionType" to 3, "ReferenceTransactionID" to sale["TransactionID"], "Tip" to String.format(Locale.US, "%.2f", tip))
        return approved
    }

    private fun saleAmount(record: Map<String, Any?>) = ((record["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"] as String).toDouble()

    private fun result(approved: Boolean, message: String, status: String, id: String?, amount: Double, pan: String) = mapOf(
        "MagTranID" to "MT-${id ?: "0"}",
        "DataOutput" to mapOf("AdditionalOutputData" to listOf(mapOf("key" to "CardType", "value" to cardType(pan)),
            mapOf("key" to "Token", "value" to if (approved) "TK${pan.takeLast(4)}-$id" else ""))),
        "TransactionOutput" to mapOf("IsTransactionApproved" to approved, "AuthCode" to if (approved) String.format(Locale.US, "%06d", id!!.toInt()) else "",
            "AuthorizedAmount" to String.format(Locale.US, "%.2f", if (approved) amount else 0.0), "TransactionID" to (id ?: ""),
            "TransactionMessage" to message, "TransactionStatus" to status, "TransactionOutputDetails" to emptyList<Any>()))

    private fun cardType(pan: String) = when (pan.firstOrNull()) { '4' -> "VISA"; '5' -> "MASTERCARD"; '3' -> "AMEX"; '6' -> "DISCOVER"; else -> "" }

    /** The primitive items of a BER-TLV text in hex (one- and two-byte tags, short lengths), by tag. */
    private fun tlv(hex: String): Map<String, String> {
        val items = HashMap<String, String>()
        var i = 0
        while (i + 4 <= hex.length) {
            val tagLength = if (hex.substring(i, i + 2).toInt(16) and 0x1F == 0x1F) 4 else 2
            val tag = hex.substring(i, i + tagLength).uppercase()
            val length = hex.substring(i + tagLength, i + tagLength + 2).toInt(16) * 2
            i += tagLength + 2
            if (i + length > hex.length) break
            items[tag] = hex.substring(i, i + length)
            i += length
        }
        return items
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = if (args.size >= 3) MagensaHost(args[0].toInt(), args[1], args[2]) else MagensaHost(args.getOrNull(0)?.toInt() ?: 18290)
            host.start()
            println("Magensa stand-in on 127.0.0.1:${host.port}")
        }
    }
}

// Stand-in for the Positive Weblink app on the card terminal (https://<terminal>:<port>/POSitiveWebLink/1.0.0/rest/...)
// that MPPositiveWeblinkHelper calls: a small loopback HTTPS server (the self-signed certificate stubs/tophost/tophost.p12,
// which the app's JVM is told to trust) keeping the terminal's open batch in memory. GET rest/pair answers the terminal's
// bearer token for its id and pairing code; every other call needs that token. A transaction posted to rest/transaction
// answers its unique transaction id (uti) and is read back from GET rest/transaction?uti=: a sale or pre-auth is
// approved up to a limit, in part above it, declined at zero or less, a refund up to what is left of its sale; the Z
// report (GET rest/reports?reportType=ZReport) totals the open batch and closes it. Amounts are cents as text, as the
// app sends and reads them.
// Start: PositiveWeblinkHost.main(port [, approvalLimit]); set the gateway's ccTerminalIP to 127.0.0.1 and its
// communicationPort to <port>, or pair it from the card-reader screen (pairing code 2468).
package positiveweblinkhost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Locale
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class PositiveWeblinkHost(port: Int = 0, private val approvalLimit: Double = 500.0, private val readerToken: String = "harbor-weblink-token",
                          private val serialNumber: String = "PW-TID-1", private val pairingCode: String = "2468") {

    private val gson = Gson()
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
    // Each transaction by its uti, in the order taken; the open batch's utis.
    private val transactions = LinkedHashMap<String, Map<String, Any?>>()
    private val batch = ArrayList<String>()
    private var nextRrn = 1

    val port: Int get() = server.address.port

    init {
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/tophost/tophost.p12").inputStream().use { load(it, "tophost".toCharArray()) } }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "tophost".toCharArray()) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) })
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): PositiveWeblinkHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val path = exchange.requestURI.path.trimEnd('/')
        val (code, reply) = synchronized(this) {
            when {
                path.endsWith("/rest/pair") -> if (query["tid"] == serialNumber && query["pairingCode"] == pairingCode)
                    200 to mapOf("authToken" to readerToken, "serialNumber" to serialNumber) else 401 to mapOf("message" to "Wrong pairing code")
                exchange.requestHeaders.getFirst("Authorization") != "Bearer $readerToken" -> 401 to mapOf("message" to "Terminal not paired")
                path.endsWith("/rest/transaction") && exchange.requestMethod == "POST" -> 200 to transact(body)
                path.endsWith("/rest/reports") && query["reportType"] == "ZReport" -> 200 to zReport()
                path.endsWith("/rest/transaction") -> transactions[query["uti"]]?.let { 200 to it } ?: (404 to mapOf("message" to "Unknown transaction"))
                else -> 404 to mapOf("message" to "Unknown request")
            }
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * A sale or pre-auth: approved up to approvalLimit (in cents), in part above it; declined at zero or less. A refund
     * names its sale by retrievalReferenceNumber and is approved up to what is left of it.
     */
    private fun transact(body: Map<String, Any?>): Map<String, Any?> {
        val uti = UUID.randomUUID().toString()
        val requested = body["amountTrans"]?.toString()?.toLongOrNull() ?: 0L
        val sale = transactions.values.firstOrNull { it["retrievalReferenceNumber"] == body["retrievalReferenceNumber"] && it["transType"] != "Refund" }
        val cents = when {
            body["transType"] != "Refund" -> requested
            sale == null || requested > left(sale) -> 0L
            else -> requested
        }
        val approved = minOf(cents, Math.round(approvalLimit * 100))
        val rrn = String.format(Locale.US, "%012d", nextRrn++)
        transactions[uti] = if (cents <= 0) mapOf("uti" to uti, "transApproved" to false, "transCancelled" to false, "responseCode" to "05",
            "Statuses" to "[{\"statusCode\":\"05\",\"statusMessage\":\"Declined\"}]")
        else mapOf("uti" to uti, "transApproved" to true, "transCancelled" to false, "responseCode" to "00", "transType" to body["transType"],
            "amountTrans" to approved.toString(), "reference" to body["reference"], "retrievalReferenceNumber" to rrn,
            "authorisationCode" to rrn.takeLast(6), "cardPan" to "************1111", "cardScheme" to "VISA", "cardType" to "Contactless",
            "cardExpiryDate" to "1230", "merchantId" to "PW-M1", "parentReference" to body["retrievalReferenceNumber"])
        if (cents > 0) batch.add(uti)
        return mapOf("uti" to uti)
    }

    /** What is left of a sale in cents, its refunds taken off. */
    private fun left(sale: Map<String, Any?>): Long = (sale["amountTrans"] as String).toLong() -
        transactions.values.filter { it["transType"] == "Refund" && it["parentReference"] == sale["retrievalReferenceNumber"] }
            .sumOf { (it["amountTrans"] as String).toLong() }

    /** The Z report closes the open batch: its sales and refunds counted and totalled in cents. */
    private fun zReport(): Map<String, Any?> {
        val open = batch.mapNotNull { transactions[it] }
        val (refunds, sales) = open.partition { it["transType"] == "Refund" }
        fun cents(list: List<Map<String, Any?>>) = list.sumOf { (it["amountTrans"] as String).toLong() }
        batch.clear()
        return mapOf("reportResponse" to true, "saleCount" to sales.size, "saleAmount" to cents(sales).toString(),
            "refundCount" to refunds.size, "refundAmount" to cents(refunds).toString())
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = PositiveWeblinkHost(args.getOrNull(0)?.toInt() ?: 18272, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("Positive Weblink stand-in on 127.0.0.1:${host.port}")
        }
    }
}

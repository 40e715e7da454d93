// Stand-in for the AMP card terminal's agent (the terminal's port 22222, reached by the app as http://<ccTerminalIP>:22222/)
// and its command status that MPAMPAgentHelper and MPAMPHelper call: a small loopback HTTP server keeping the open batch in
// memory. A command (POST TRANSACTION: cmdType, TerminalId, ReqPayload) is queued under a numeric command id and its echo
// data, which the app then reads back at command/status/lp/<commandId><TerminalId><password> or with GetTransactionResult:
// a Purchase or PreAuth is approved up to a limit, in part above it, declined at zero or less; a Refund names its sale by
// the token that the sale answered, up to what is left of it; a Settlement totals the open batch in the terminal's XML receipt
// (response_xmldata_key) and closes it, refusing an empty one (-1007). Answers {canReload, result: {status, responseData:
// {TransactionStatus, Payload}}}, or {UserDefinedEchoData, TransactionStatus, Payload}, with the terminal's response_*_key
// fields, amounts in cents. The app reaches port 22222 through this server as
// its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the seed's terminal address needs no edit.
// Start: AMPHost.main(port [, approvalLimit]); set the gateway's gateWayURL to http://127.0.0.1:<port>/.
package amphost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.math.roundToLong

class AMPHost(port: Int = 0, private val approvalLimit: Double = 500.0, private val password: String = "harbor-amp-pass") {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    // Each command's answer by its id and by its echo data; the open batch's invoice numbers with their amounts in cents;
    // what is left to refund of each sale, by its token.
    private val commands = HashMap<Long, Pair<String, Map<String, Any?>>>()
    private val results = HashMap<String, Map<String, Any?>>()
    private val batch = LinkedHashMap<String, Long>()
    private val refundable = HashMap<String, Long>()
    private var nextID = 1L
    private var batchNo = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): AMPHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(exchange.requestBody.reader(), Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val path = exchange.requestURI.path.trimEnd('/')
        val reply: Pair<Int, Map<String, Any?>> = synchronized(this) {
            when {
                path.contains("/command/status/lp/") -> status(path.substringAfterLast("/"))
                path.endsWith("/TRANSACTION") && exchange.requestMethod == "POST" -> queue(body)
                else -> 404 to mapOf("canReload" to false, "message" to "Unknown request")
            }
        }
        val bytes = gson.toJson(reply.second).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Works the command out at once and keeps its answer under a new command id. */
    private fun queue(body: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
        val terminal = body["TerminalId"]?.toString().orEmpty()
        @Suppress("UNCHECKED_CAST")
        val payload = body["ReqPayload"] as? Map<String, Any?> ?: emptyMap()
        val result = when (body["cmdType"]) {
            "GetTransactionResult" -> return 200 to (results[payload["UserDefinedEchoData"]] ?: mapOf("ecrConnectResponseCode" to 0))
            "Purchase", "PreAuth" -> charge(payload)
            "Refund" -> refund(payload)
            "Settlement" -> settle()
            else -> return 400 to mapOf("canReload" to false, "message" to "Unsupported command ${body["cmdType"]}")
        }
        val id = nextID++
        val echo = payload["UserDefinedEchoData"]?.toString().orEmpty()
        commands[id] = terminal to result + ("response_user_defined_echo_data" to echo)
        results[echo] = mapOf("UserDefinedEchoData" to echo, "CmdType" to body["cmdType"], "TransactionStatus" to "RESULT_OK",
            "Payload" to commands[id]!!.second)
        return 200 to mapOf("ecrConnectResponseCode" to 0, "canReload" to true, "result" to mapOf("commandId" to id))
    }

    private fun charge(payload: Map<String, Any?>): Map<String, Any?> {
        val asked = ((payload["BaseAmount"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100).roundToLong()
        if (asked <= 0) return mapOf("response_resultcode_key" to "0000", "response_code_key" to "05", "response_text_key" to "DECLINED")
        val approved = minOf(asked, (approvalLimit * 100).roundToLong())
        val invoice = (batch.size + 1 + 1000 * batchNo).toString()
        batch[invoice] = approved
        refundable["TKN$invoice"] = approved
        return mapOf("response_token_data" to "TKN$invoice", "response_resultcode_key" to "0000", "response_code_key" to if (approved < asked) "10" else "00",
            "response_text_key" to if (approved < asked) "PARTIAL APPROVAL" else "APPROVAL",
            "response_totalamt_key" to approved.toString(), "response_authcode_key" to "A${invoice}",
            "response_pan_key" to "************1111", "response_issuername" to "VISA", "response_entrymode_key" to "CHIP",
            "response_invoicenum_key" to invoice, "response_transref_key" to "R$invoice", "response_batch_key" to batchNo.toString())
    }

    private fun refund(payload: Map<String, Any?>): Map<String, Any?> {
        val asked = ((payload["BaseAmount"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100).roundToLong()
        val token = ((payload["AdditionalData"] as? Map<*, *>)?.get("Token") as? Map<*, *>)?.get("TokenData")?.toString()
        val left = refundable[token]
        if (asked <= 0 || left == null || asked > left) return mapOf("response_resultcode_key" to "0000",
            "response_code_key" to "05", "response_text_key" to if (left == null) "UNKNOWN TOKEN" else "AMOUNT EXCEEDS SALE")
        refundable[token!!] = left - asked
        val invoice = (batch.size + 1 + 1000 * batchNo).toString()
        batch[invoice] = -asked
        return mapOf("response_resultcode_key" to "0000", "response_code_key" to "00", "response_text_key" to "APPROVAL",
            "response_totalamt_key" to asked.toString(), "response_authcode_key" to "A$invoice", "response_invoicenum_key" to invoice,
            "response_transref_key" to "R$invoice", "response_batch_key" to batchNo.toString())
    }

    private fun settle(): Map<String, Any?> {
        if (batch.isEmpty()) return mapOf("response_resultcode_key" to "-1007", "response_text_key" to "BATCH EMPTY")
        val sales = batch.values.filter { it > 0 }
        val refunds = batch.values.filter { it < 0 }
        fun dollars(cents: Long) = String.format(java.util.Locale.US, "%.2f", cents / 100.0)
        val receipt = "<XMLResponse><XMLCmdType>Settlement</XMLCmdType><XMLReceipt><BatchNum>$batchNo</BatchNum>" +
            "<TerminalID>AMP</TerminalID><CreditCount>${sales.size}</CreditCount><CreditAmount>${dollars(sales.sum())}</CreditAmount><TotalSales>${dollars(sales.sum())}</TotalSales>" +
            "<RefundCount>${refunds.size}</RefundCount><TotalRefund>${dollars(-refunds.sum())}</TotalRefund>" +
            "<TotalTransactions>${batch.size}</TotalTransactions><TotalAmount>${dollars(batch.values.sum())}</TotalAmount>" +
            "</XMLReceipt></XMLResponse>"
        batch.clear()
        batchNo++
        return mapOf("response_resultcode_key" to "0000", "response_code_key" to "00", "response_text_key" to "BATCH CLOSED",
            "response_batch_key" to (batchNo - 1).toString(), "response_xmldata_key" to receipt)
    }

    /** The answer of command <id><TerminalId><password>, once the terminal holds it. */
    private fun status(key: String): Pair<Int, Map<String, Any?>> {
        val found = commands.entries.firstOrNull { (id, value) -> key == "$id${value.first}$password" }
            ?: return 401 to mapOf("canReload" to false, "message" to "Unknown command or password")
        return 200 to mapOf("canReload" to true, "result" to mapOf("commandId" to found.key, "status" to "DONE",
            "responseData" to mapOf("TransactionStatus" to "RESULT_OK", "Payload" to found.value.second)))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = AMPHost(args.getOrNull(0)?.toInt() ?: 18273, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("AMP terminal stand-in on 127.0.0.1:${host.port}")
        }
    }
}

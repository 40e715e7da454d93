// Stand-in for the Valor cloud API (and a Valor terminal's local API): a small loopback HTTP
// server that answers the JSON posts ValorRepository sends. It keeps the open batch in memory,
// and each settled batch under its number. An incremental authorisation raises an open authorisation; a
// completion (TRAN_CODE 4) turns one into a sale, once.
// Start: ValorCloudHost.main(port [, approvalLimit]); set the gateway's gateWayURL to
// http://127.0.0.1:<port> and leave communicationPort empty (the Spin endpoints ignore the port).
package com.torsabex.mirefen.valorhost

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Locale

class ValorCloudHost(port: Int = 0, private val approvalLimit: Double = 500.0) {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val batch = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val closed = HashMap<Int, List<Map<String, Any?>>>()
    // The signature the terminal took for its last sale published with SIGNATURE "1": the cardholder's strokes
    // on the pad (x,y points, strokes split by ';'), Base64 as the terminal sends them, with the sale's TXN_ID.
    private var lastSignature: Map<String, Any?>? = null
    private var nextTxnId = 1000L
    private var batchNo = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): ValorCloudHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(text, Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val reply = synchronized(this) { handle(exchange.requestURI.toString(), body) }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun money(value: Any?): Double = value?.toString()?.toDoubleOrNull() ?: 0.0

    // Answers give amounts in cents, as the terminal does (12.50 is "1250"); requests send dollars.
    private fun fmt(value: Double) = Math.round(value * 100).toString()

    private fun ok(response: Map<String, Any?>) = mapOf("error_no" to "S00", "response" to response)

    private fun fail(message: String) = mapOf("error_no" to "E01", "error_code" to "01", "mesg" to message)

    private fun handle(uri: String, body: Map<String, Any?>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val payload = body["payload"] as? Map<String, Any?> ?: emptyMap()
        return when (body["txn_type"] ?: body.keys.firstOrNull()) {
            "vc_publish" -> publish(payload)
            "vc_status" -> batch[body["req_txn_id"]]?.let { ok(it) } ?: fail("Transaction not found")
            "vc_cancel" -> ok(mapOf("status" to "SUCCESS", "statusMsg" to "Cancel sent", "STATE" to 0))
            "openbatch" -> openBatch()
            "void" -> update(body["ref_txn_id"]) { it["VOIDED"] = 1 }
            "tipadjust" -> update(body["ref_txn_id"]) { it["TIP_AMOUNT"] = fmt(money(body["amount"])) }
            "sale" -> sale(money(body["amount"]), "SALE", null, money(body["tip_amount"]))
            "refund" -> refund(body["ref_txn_id"], money(body["amount"]))
            "capture" -> update(body["ref_txn_id"]) { it["AMOUNT"] = fmt(money(body["amount"])) }
            // An incremental authorisation raises an open authorisation by the amount sent.
            "incremental_auth" -> find(body["ref_txn_id"])?.takeIf { it["TRAN_TYPE"] == "AUTH" }
                ?.let { auth -> update(auth["TXN_ID"]) { it["AMOUNT"] = fmt(money(it["AMOUNT"]) / 100 + money(body["amount"])) } }
                ?: fail("No open authorisation")
            "settlement" -> settle()
            "closedbatch" -> closedBatch(body["batchNO"]?.toString()?.toDoubleOrNull()?.toInt() ?: (batchNo - 1))
            else -> when {
                uri.contains("GetSignature") -> ok(mapOf("status" to "SUCCESS", "STATE" to 0) + (lastSignature ?: mapOf("signature" to "")))
                uri.contains("Report/Daily") -> ok(mapOf("status" to "SUCCESS", "STATE" to 0,
                    "TXN_COUNT" to batch.size, "TOTAL_AMOUNT" to fmt(batch.values.filter { it["VOIDED"] == null }.sumOf { net(it) } / 100)))
                else -> fail("Unknown request")
            }
        }
    }

    private fun publish(payload: Map<String, Any?>): Map<String, Any?> =
        when (payload["TRAN_CODE"]) {
            "1", "3" -> sale(money(payload["AMOUNT"]), if (payload["TRAN_CODE"] == "1") "SALE" else "AUTH",
                payload["REQ_TXN_ID"]?.toString(), money(payload["TIP_AMOUNT"])).also { signIfAsked(payload, it) }
            // A completion or a device capture turns an authorisation into a sale for the amount and tip sent: the completion
            // sends AMOUNT as text in dollars ("7.98"), the device capture as a number of hundredths (798.0); the tip in dollars.
            "4" -> (find(payload["TRAN_NO"]) ?: find(payload["REQ_TXN_ID"]))?.takeIf { it["TRAN_TYPE"] == "AUTH" }?.let { auth ->
                val amount = (payload["AMOUNT"] as? Number)?.let { it.toDouble() / 100 } ?: money(payload["AMOUNT"])
                update(auth["TXN_ID"]) {
                    it["AMOUNT"] = fmt(amount); it["TIP_AMOUNT"] = fmt(money(payload["TIP_AMOUNT"])); it["TRAN_TYPE"] = "SALE"
                    it["TOTAL_AMOUNT"] = fmt(amount + money(payload["TIP_AMOUNT"]))
                }
            } ?: fail("No open authorisation")
            "20" -> update(payload["REQ_TXN_ID"]) { it["TIP_AMOUNT"] = fmt(money(payload["TIP_AMOUNT"])) }
            "9" -> settle().takeIf { it["error_no"] != "S00" } ?: closedBatch(batchNo - 1)
            "12" -> openBatch()
            else -> fail("Unknown TRAN_CODE")
        }

    /** An approved sale that asks for a signature is signed on the terminal's pad: one stroke across it. */
    private fun signIfAsked(payload: Map<String, Any?>, reply: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val txn = reply["response"] as? Map<String, Any?> ?: return
        if (payload["SIGNATURE"] == "1" && txn["responseCode"] != "05") {
            val strokes = "10,40 60,20 110,45 160,25"
            lastSignature = mapOf("TXN_ID" to txn["TXN_ID"],
                "signature" to java.util.Base64.getEncoder().encodeToString(strokes.toByteArray()))
        }
    }

    /**
     * Approves up to approvalLimit: a larger amount is approved in part (code 10) for the limit,
     * and an amount of zero or less is declined (code 05).
     */
    private fun sale(amount: Double, type: String, reqTxnId: String?, tip: Double = 0.0, refTxnId: Any? = null): Map<String, Any?> {
        val txnId = (nextTxnId++).toString()
        val approved = minOf(amount, approvalLimit)
        val code = when {
            amount <= 0.0 -> "05"
            amount > approvalLimit -> "10"
            else -> "00"
        }
        val result = mutableMapOf<String, Any?>(
            "responseCode" to code,
            "STATE" to if (code == "05") -1 else 0,
            "isPartialApproved" to if (code == "10") 1 else 0,
            "hostAuthRespTxt" to when (code) { "00" -> "APPROVED"; "10" -> "PARTIAL APPROVAL"; else -> "DECLINED" },
            "TRAN_TYPE" to type,
            "txn_id" to txnId,
            "TXN_ID" to txnId,
            "TRAN_NO" to txnId,
            "REQ_TXN_ID" to (reqTxnId ?: txnId),
            "AMOUNT" to fmt(if (code == "05") 0.0 else approved),
            "REQUESTED_AMOUNT" to fmt(amount),
            "TIP_AMOUNT" to fmt(tip),
            "TOTAL_AMOUNT" to fmt(if (code == "05") 0.0 else approved + tip),
            "APPROVAL_CODE" to if (code == "05") "" else String.format(Locale.US, "%06d", txnId.toLong() % 1000000),
            "BATCH_NO" to batchNo.toString(),
            "REF_TXN_ID" to refTxnId
        )
        if (code != "05") batch[reqTxnId ?: txnId] = result
        return ok(result)
    }

    private fun find(ref: Any?) = batch[ref?.toString()] ?: batch.values.firstOrNull { it["txn_id"] == ref?.toString() }

    private fun update(ref: Any?, change: (MutableMap<String, Any?>) -> Unit): Map<String, Any?> {
        val txn = find(ref) ?: return fail("Transaction not found")
        change(txn)
        return ok(txn)
    }

    /** A refund of a sale in the open batch, up to what is left of it after earlier refunds, is booked against it. */
    private fun refund(ref: Any?, amount: Double): Map<String, Any?> {
        val sale = find(ref)?.takeIf { it["VOIDED"] == null && it["TRAN_TYPE"] != "REFUND" } ?: return fail("Transaction not found")
        val left = money(sale["AMOUNT"]) - batch.values.filter { it["REF_TXN_ID"] == sale["TXN_ID"] }.sumOf { money(it["AMOUNT"]) }
        if (Math.round(amount * 100) > Math.round(left)) return fail("Refund exceeds the sale")
        return sale(amount, "REFUND", null, refTxnId = sale["TXN_ID"])
    }

    /** Cents a transaction adds to the batch: a refund takes its amount off. */
    private fun net(txn: Map<String, Any?>) =
        if (txn["TRAN_TYPE"] == "REFUND") -money(txn["AMOUNT"]) else money(txn["AMOUNT"]) + money(txn["TIP_AMOUNT"])

    /** A transaction as the batch listings give it (amounts in cents). */
    private fun row(txn: Map<String, Any?>) = mapOf(
        "txn_id" to txn["TXN_ID"], "txn_type" to txn["TRAN_TYPE"], "response_code" to "00",
        "amount" to money(txn["AMOUNT"]).toLong(), "tip_amount" to money(txn["TIP_AMOUNT"]).toLong(),
        "txamount" to (money(txn["AMOUNT"]) + money(txn["TIP_AMOUNT"])).toLong(),
        "is_voided" to if (txn["VOIDED"] == null) 0 else 1, "batch_no" to txn["BATCH_NO"]
    )

    private fun openBatch(): Map<String, Any?> = mapOf(
        "error_no" to "S00",
        "status" to "SUCCESS",
        "batchNO" to batchNo,
        "batchSummaryDetails" to batch.values.filter { it["VOIDED"] == null }.map { row(it) }
    )

    /** Settles the open batch: refused when it holds nothing to settle, else kept under its number and a new one opened. */
    private fun settle(): Map<String, Any?> {
        val open = batch.values.filter { it["VOIDED"] == null }
        if (open.isEmpty()) return fail("No transactions to settle")
        closed[batchNo] = open.map { row(it) }
        batch.clear()
        batchNo++
        return ok(mapOf("status" to "SUCCESS", "BATCH_NO" to (batchNo - 1).toString(), "TXN_COUNT" to open.size,
            "TOTAL_AMOUNT" to fmt(open.sumOf { net(it) } / 100)))
    }

    private fun closedBatch(no: Int): Map<String, Any?> {
        val rows = closed[no] ?: return fail("Batch $no is not settled")
        return mapOf("error_no" to "S00", "status" to "SUCCESS", "transactionCount" to rows.size, "closedBatchDetails" to rows)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = ValorCloudHost(args.getOrNull(0)?.toInt() ?: 8089, args.getOrNull(1)?.toDouble() ?: 500.0)
            host.start()
            println("Valor cloud stand-in on 127.0.0.1:${host.port}")
        }
    }
}

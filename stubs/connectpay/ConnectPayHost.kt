// Stand-in for the ConnectPay (student ID) accounts service: a small loopback HTTP server that
// answers the app's balance look-up (GET <gateWayURL>/<account>/) and redeem or refund
// (PATCH with {"balance": amount}, negative for a refund), with the gateway's Basic credentials.
// The accounts and the credentials come from seed.json beside it; balances change as they are
// spent. Start: ConnectPayHost.main(port [, seed]); set the gateway's gateWayURL to
// http://127.0.0.1:<port>.
package connectpay

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64

class ConnectPayHost(port: Int = 0, seed: String = "stubs/connectpay/seed.json") {

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    @Suppress("UNCHECKED_CAST")
    private val data = gson.fromJson(File(seed).readText(), Map::class.java) as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    private val accounts = (data["accounts"] as List<Map<String, Any?>>).associateTo(LinkedHashMap()) {
        it["accountNumber"].toString() to LinkedHashMap(it)
    }
    private var nextTransaction = 1

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): ConnectPayHost = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        @Suppress("UNCHECKED_CAST")
        val body = (gson.fromJson(text, Map::class.java) as? Map<String, Any?>) ?: emptyMap()
        val account = exchange.requestURI.path.trim('/').substringAfterLast('/')
        val credentials = "Basic " + Base64.getEncoder().encodeToString("${data["user"]}:${data["password"]}".toByteArray())
        val (code, reply) = synchronized(this) {
            when {
                exchange.requestHeaders.getFirst("Authorization") != credentials -> 401 to failed("Unauthorized")
                accounts[account] == null -> 404 to failed("Account not found")
                exchange.requestMethod == "PATCH" -> 200 to spend(accounts[account]!!, body["balance"]?.toString()?.toDoubleOrNull() ?: 0.0)
                else -> 200 to success(accounts[account]!!)
            }
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun failed(message: String) = mapOf("status" to "failed", "message" to message)

    private fun success(account: Map<String, Any?>, extra: Map<String, Any?> = emptyMap()) =
        mapOf("status" to "success") + account + extra

    /** Takes [amount] off the balance (a negative amount, a refund, puts it back); no more than the balance is spent. */
    private fun spend(account: MutableMap<String, Any?>, amount: Double): Map<String, Any?> {
        val balance = account["balance"].toString().toDouble()
        if (amount == 0.0) return failed("Invalid amount")
        if (amount > balance) return failed("Insufficient balance")
        account["balance"] = Math.round((balance - amount) * 100) / 100.0
        return success(account, mapOf("transactionID" to "CP" + nextTransaction++, "message" to "Approved"))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = ConnectPayHost(args.getOrNull(0)?.toInt() ?: 8093, args.getOrNull(1) ?: "stubs/connectpay/seed.json").start()
            println("ConnectPay stand-in on http://127.0.0.1:${host.port}")
        }
    }
}

/*
 * Stand-in for the Renbeza payment app: what it keeps between requests (login, configured store,
 * the open batch's transactions), in its own shared preferences.
 */
package io.renbeza.app

import android.content.Context
import io.renbeza.client.meta.message.keys.BodyKeys as K
import org.json.JSONObject

internal class RenbezaAppState(context: Context) {

    private val preferences = context.getSharedPreferences("renbeza_app_standin", Context.MODE_PRIVATE)

    var merchant: String
        get() = preferences.getString("merchant", null) ?: "merchant"
        set(value) = preferences.edit().putString("merchant", value).apply()

    var loggedIn: Boolean
        get() = preferences.getBoolean("loggedIn", false)
        set(value) = preferences.edit().putBoolean("loggedIn", value).apply()

    /** The configured store as id, name and acquirer store id. */
    var store: Array<String>?
        get() = preferences.getString("store", null)?.split('\n')?.toTypedArray()
        set(value) = preferences.edit().putString("store", value?.joinToString("\n")).apply()

    /** The stand-in's own account: the user name and password its login takes. */
    val account: Pair<String, String> get() = "softpay@harborcafe.example" to "Renbeza#2024"

    val batchNumber: String get() = "001"

    /** The merchant's stores: one, with the merchant id as the acquirer's store id. */
    fun stores(): List<Array<String>> = listOf(arrayOf("S-$merchant", "Store $merchant", merchant))

    /** Counts a failed login of a request, returning the count. */
    fun failedLogin(requestId: String): Int =
        (preferences.getInt("login:$requestId", 0) + 1).also { preferences.edit().putInt("login:$requestId", it).apply() }

    fun nextAudit(): Int = (preferences.getInt("audit", 0) + 1).also { preferences.edit().putInt("audit", it).apply() }

    fun save(transaction: JSONObject) {
        preferences.edit().putString("tx:" + transaction.getString(K.REQUEST_ID), transaction.toString()).apply()
    }

    fun transaction(requestId: String?): JSONObject? =
        requestId?.let { preferences.getString("tx:$it", null) }?.let { JSONObject(it) }

    fun transactions(): List<JSONObject> =
        preferences.all.filterKeys { it.startsWith("tx:") }.values.map { JSONObject(it as String) }
}

/*
 * Stand-in for the Renbeza payment app on the other side of the client's intents (the real app
 * can't be had). It takes a request intent, works the answer out from the request and what it has
 * recorded (login, configured store, transactions), broadcasts the answer back to the calling
 * package, and finishes. There is no card: a purchase is made with a test card derived from the
 * request id. Declared in the manifest with the intent action io.renbeza.client.action.REQUEST.
 */
package io.renbeza.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import io.renbeza.client.meta.codec.toBundle
import io.renbeza.client.meta.mapping.Protocols
import io.renbeza.client.meta.message.keys.BodyKeys as K
import io.renbeza.client.meta.message.keys.HeaderKeys
import io.renbeza.client.meta.transport.RequestTransport.Companion as T
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class RenbezaAppActivity : Activity() {

    private class Failed(val code: Int, message: String, val extra: PersistableBundle.() -> Unit = {}) : Exception(message)

    private lateinit var state: RenbezaAppState

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = RenbezaAppState(this)
        val header = intent.getParcelableExtra<PersistableBundle>(T.EXTRA_HEADER)
        val message = intent.getParcelableExtra<PersistableBundle>(T.EXTRA_MESSAGE) ?: PersistableBundle()
        val request = header?.getPersistableBundle(HeaderKeys.REQUEST.key)
        val caller = header?.getPersistableBundle(HeaderKeys.CALLER.key)?.getString(HeaderKeys.Caller.APP_PACKAGE.key)
        val id = request?.getString(HeaderKeys.Request.ID.key)
        val type = request?.getString(HeaderKeys.Request.TYPE.key)
        if (id != null && type != null && caller != null) {
            val merchant = header.getPersistableBundle(HeaderKeys.INTEGRATOR.key)?.getString(HeaderKeys.Integrator.NAME.key) ?: "merchant"
            state.merchant = merchant
            val answer = Intent(T.ACTION_RESPONSE).setPackage(caller)
            try {
                answer(type, id, message)?.let { answer.putExtra(T.EXTRA_RESULT, it) }
            } catch (e: Failed) {
                answer.putExtra(T.EXTRA_FAILURE, PersistableBundle().apply {
                    putInt(K.CODE, e.code)
                    putString(K.MESSAGE, e.message)
                    e.extra(this)
                })
            }
            answer.putExtra(T.EXTRA_HEADER, header(id, type))
            answer.putExtra(T.EXTRA_CONFIG, config())
            sendBroadcast(answer)
        }
        finish()
    }

    private fun answer(type: String, id: String, message: PersistableBundle): PersistableBundle? = when (type) {
        "LOGIN" -> {
            val username = message.getString(K.USERNAME).orEmpty()
            val password = message.getString(K.PASSWORD).orEmpty()
            if (username != state.account.first || password != state.account.second) {
                // the POS may try again twice within the same request
                val attempts = state.failedLogin(id)
                throw Failed(T.FAILURE_INVALID_CREDENTIALS, "invalid credentials") { putBoolean(K.VALUE, attempts < 3) }
            }
            value(login(message.getBoolean(K.FORCE)))
        }
        "LOGIN_AT" -> value(login(message.getBoolean(K.FORCE)))
        "CONFIGURE" -> {
            requireLogin()
            val stores = state.stores()
            val storeId = message.getString(K.STORE_ID)
            val acquirerStoreId = message.getString(K.ACQUIRER_STORE_ID)
            val store = when {
                storeId != null -> stores.firstOrNull { it[0] == storeId } ?: throw Failed(T.FAILURE_NO_SUCH_STORE, "no such store: $storeId")
                acquirerStoreId != null -> stores.firstOrNull { it[2] == acquirerStoreId } ?: throw Failed(T.FAILURE_NO_SUCH_STORE, "no such store: $acquirerStoreId")
                else -> throw Failed(T.FAILURE_STORE_REQUIRED, "choose a store") {
                    putPersistableBundle(K.STORES, stores.toBundle(Protocols.CURRENT) { it, _ -> storeBundle(it) })
                }
            }
            state.store = store
            storeBundle(store)
        }
        "CONFIGURE_AT" -> {
            requireLogin()
            // the user picks the first store offered
            state.stores().first().also { state.store = it }.let { storeBundle(it) }
        }
        "RELEASE" -> {
            state.loggedIn = false
            state.store = null
            null
        }
        "LAUNCH" -> value(true)
        "PURCHASE" -> transactionBundle(purchase(id, message))
        "REFUND" -> transactionBundle(refund(id, message))
        "GET_TRANSACTION" -> state.transaction(message.getString(K.REQUEST_ID))?.let { transactionBundle(it) }
        "GET_TRANSACTIONS" -> {
            val batch = message.getString(K.BATCH_NUMBER)
            state.transactions().filter { batch == null || it.getString(K.BATCH_NUMBER) == batch }
                .sortedByDescending { it.getLong(K.DATE) }
                .toBundle(Protocols.CURRENT) { it, _ -> transactionBundle(it) }
        }
        "GET_BATCHES" -> state.transactions().groupBy { it.getString(K.BATCH_NUMBER) }.values
            .map { batchBundle(it) }.toBundle(Protocols.CURRENT) { it, _ -> it }
        "GET_RECEIPT" -> state.transaction(message.getString(K.REQUEST_ID))?.let { receiptBundle(it) }
        else -> throw Failed(100, "unknown request type: $type")
    }

    /** True for a new login, false when one was active and not forced. */
    private fun login(force: Boolean): Boolean {
        val wasLoggedIn = state.loggedIn
        state.loggedIn = true
        // a merchant with one store is configured for it at login
        if (state.store == null) state.stores().singleOrNull()?.let { state.store = it }
        return !wasLoggedIn || force
    }

    private fun requireLogin() {
        if (!state.loggedIn) throw Failed(T.FAILURE_NOT_READY, "not authenticated")
    }

    private fun requireReady(): Array<String> {
        requireLogin()
        return state.store ?: throw Failed(T.FAILURE_NOT_READY, "not configured")
    }

    private fun purchase(id: String, message: PersistableBundle): JSONObject {
        val store = requireReady()
        val amount = message.getLong(K.AMOUNT)
        if (amount <= 0L) throw Failed(T.FAILURE_DECLINED, "invalid amount: $amount")
        // the cardholder takes the first tip offered
        val tip = message.getDoubleArray(K.TIPPING_PERCENTAGES)?.firstOrNull()?.let { percentage ->
            Math.round(amount * percentage / message.getDouble(K.TIPPING_SCALE, 100.0))
        }
        // a test-host rule: amounts ending in 51 minor units are declined
        val declined = amount % 100L == 51L
        return newTransaction(id, "PURCHASE", if (declined) "DECLINED" else "COMPLETED", amount + (tip ?: 0L), message.getString(K.CURRENCY)!!, store).apply {
            if (tip != null && tip > 0L) put(K.TIP, tip)
            put(K.POS_REFERENCE_NUMBER, "R" + getString(K.AUDIT_NUMBER))
        }.also { state.save(it) }
    }

    private fun refund(id: String, message: PersistableBundle): JSONObject {
        val store = requireReady()
        val amount = message.getLong(K.AMOUNT)
        val reference = message.getString(K.POS_REFERENCE_NUMBER)?.takeIf { it.isNotEmpty() }
        if (amount <= 0L) throw Failed(T.FAILURE_DECLINED, "invalid amount: $amount")
        // a refund with the reference of a purchase is linked to it and can't exceed what is left of it
        val purchase = state.transactions().firstOrNull { it.optString(K.TYPE) == "PURCHASE" && it.optString(K.POS_REFERENCE_NUMBER) == reference }
        if (purchase != null) {
            val refunded = state.transactions().filter { it.optString(K.TYPE) == "REFUND" && it.optString(K.POS_REFERENCE_NUMBER) == reference }
                .sumOf { it.getLong(K.AMOUNT) }
            if (refunded + amount > purchase.getLong(K.AMOUNT)) {
                throw Failed(T.FAILURE_DECLINED, "refund exceeds purchase: ${refunded + amount} > ${purchase.getLong(K.AMOUNT)}")
            }
        }
        return newTransaction(id, "REFUND", "COMPLETED", amount, message.getString(K.CURRENCY)!!, store).apply {
            reference?.let { put(K.POS_REFERENCE_NUMBER, it) }
        }.also { state.save(it) }
    }

    private fun newTransaction(id: String, type: String, transactionState: String, amount: Long, currency: String, store: Array<String>): JSONObject {
        val card = (id.hashCode() and 0x7fffffff) % 10000
        val transaction = JSONObject()
            .put(K.REQUEST_ID, id)
            .put(K.TYPE, type)
            .put(K.STATE, transactionState)
            .put(K.AMOUNT, amount)
            .put(K.CURRENCY, currency)
            .put(K.BATCH_NUMBER, state.batchNumber)
            .put(K.BATCH_TYPE, "OPEN")
            .put(K.AUDIT_NUMBER, String.format(Locale.ROOT, "%06d", state.nextAudit()))
            .put(K.TERMINAL_ID, "T-${state.merchant}")
            .put(K.STORE_ID, store[0])
            .put(K.STORE_NAME, store[1])
            .put(K.ACQUIRER_STORE_ID, store[2])
            .put(K.ACQUIRER_ID, "ACQ-${state.merchant}")
            .put(K.ACQUIRER_NAME, "Acquirer ${state.merchant}")
            .put(K.PROCESSOR, "PROCESSOR-${state.merchant}")
            .put(K.AID, "A0000000031010")
            .put(K.AID_NAME, "VISA CREDIT")
            .put(K.SCHEME, "VISA")
            .put(K.SCHEME_ID, 1)
            .put(K.PARTIAL_PAN, String.format(Locale.ROOT, "411111******%04d", card))
            .put(K.CVM, "CDCVM")
            .put(K.DATE, System.currentTimeMillis())
        return transaction
    }

    private fun transactionBundle(transaction: JSONObject) = PersistableBundle().apply {
        for (key in transaction.keys()) {
            when (key) {
                K.AMOUNT, K.TIP, K.DATE -> putLong(key, transaction.getLong(key))
                K.SCHEME_ID -> putInt(key, transaction.getInt(key))
                else -> putString(key, transaction.getString(key))
            }
        }
        putPersistableBundle(K.RECEIPT, receiptBundle(transaction))
    }

    private fun receiptBundle(transaction: JSONObject) = PersistableBundle().apply {
        val locale = Locale.getDefault()
        val amount = NumberFormat.getCurrencyInstance(locale).apply {
            currency = Currency.getInstance(transaction.getString(K.CURRENCY))
        }.format(transaction.getLong(K.AMOUNT) / 100.0)
        putString(K.LOCALE, locale.toLanguageTag())
        putStringArray(K.LINES, arrayOf(
            transaction.getString(K.STORE_NAME),
            SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(Date(transaction.getLong(K.DATE))),
            "${transaction.getString(K.TYPE)} ${transaction.getString(K.SCHEME)} ${transaction.getString(K.PARTIAL_PAN)}",
            "AMOUNT $amount",
            "STAN ${transaction.getString(K.AUDIT_NUMBER)} ${transaction.getString(K.STATE)}"
        ))
    }

    private fun batchBundle(transactions: List<JSONObject>) = PersistableBundle().apply {
        val first = transactions.minByOrNull { it.getLong(K.DATE) }!!
        val completed = transactions.filter { it.getString(K.STATE) == "COMPLETED" }
        fun sum(type: String, key: String) = completed.filter { it.getString(K.TYPE) == type }.sumOf { it.optLong(key) }
        putString(K.BATCH_NUMBER, first.getString(K.BATCH_NUMBER))
        putLong(K.DATE, first.getLong(K.DATE))
        putString(K.BATCH_TYPE, "OPEN")
        putString(K.CURRENCY, first.getString(K.CURRENCY))
        putLong(K.AMOUNT, sum("PURCHASE", K.AMOUNT) - sum("REFUND", K.AMOUNT))
        putLong(K.TIPS, sum("PURCHASE", K.TIP))
    }

    private fun storeBundle(store: Array<String>) = PersistableBundle().apply {
        putString(K.ID, store[0])
        putString(K.NAME, store[1])
        putString(K.ACQUIRER_STORE_ID, store[2])
    }

    private fun value(value: Boolean) = PersistableBundle().apply { putBoolean(K.VALUE, value) }

    private fun header(id: String, type: String) = PersistableBundle().apply {
        putPersistableBundle(HeaderKeys.REQUEST.key, PersistableBundle().apply {
            putString(HeaderKeys.Request.ID.key, id)
            putString(HeaderKeys.Request.TYPE.key, type)
        })
        putPersistableBundle(HeaderKeys.DESCRIPTOR.key, PersistableBundle().apply {
            putInt(HeaderKeys.App.MAJOR.key, 1)
            putInt(HeaderKeys.App.MINOR.key, 0)
            putString(HeaderKeys.App.LABEL.key, "standin")
            putInt(HeaderKeys.App.BUILD.key, 1)
            putString(HeaderKeys.App.TARGET.key, "ANY")
            putString(HeaderKeys.App.SDK_NAME.key, "renbeza-app")
            putString(HeaderKeys.App.SDK_VERSION.key, "1.0")
            putString(HeaderKeys.App.APP_NAME.key, "Renbeza (stand-in)")
            putString(HeaderKeys.App.APP_VERSION.key, "1.0")
            putString(HeaderKeys.App.APP_ID.key, "renbeza-${state.merchant}")
        })
        putPersistableBundle(HeaderKeys.INFO.key, PersistableBundle().apply {
            putLong(HeaderKeys.Info.TIME.key, System.currentTimeMillis())
        })
    }

    /** The app's configuration as it reports it with every answer. */
    private fun config() = PersistableBundle().apply {
        putBoolean(HeaderKeys.Config.ACTIVE.key, state.loggedIn)
        putString(HeaderKeys.Config.NAME.key, "Renbeza (stand-in)")
        putStringArray(HeaderKeys.Config.PRIVILEGES.key, arrayOf("CONFIG", "LOGIN", "TRANSACTION"))
        putStringArray(HeaderKeys.Config.TIPPING_VARIANTS.key, arrayOf("TIP_BEFORE_TAP"))
        putStringArray(HeaderKeys.Config.CURRENCIES.key, arrayOf("USD", "EUR", "DKK"))
        putStringArray(HeaderKeys.Config.LOCALES.key, arrayOf("en-US", "da-DK"))
        putPersistableBundle(HeaderKeys.Config.MERCHANT.key, PersistableBundle().apply {
            putString(K.ID, state.merchant)
            putString(K.NAME, "Merchant ${state.merchant}")
            putString(K.COUNTRY, "US")
        })
        state.store?.let { store ->
            putPersistableBundle(HeaderKeys.Config.STORE.key, storeBundle(store))
            putPersistableBundle(HeaderKeys.Config.TERMINAL.key, PersistableBundle().apply {
                putString(K.CONFIG_ID, "TC-${store[0]}")
                putString(K.TERMINAL_ID, "T-${state.merchant}")
            })
        }
    }
}

package io.renbeza.client.meta.transport

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.codec.Bundles
import io.renbeza.client.meta.codec.Code16
import io.renbeza.client.meta.codec.PagedList
import io.renbeza.client.meta.codec.RequestId
import io.renbeza.client.meta.codec.readloop
import io.renbeza.client.meta.core.MetaClient
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.mapping.BundleMapper
import io.renbeza.client.meta.mapping.BundleParsers
import io.renbeza.client.meta.mapping.Protocols
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.session.SessionDefaults
import io.renbeza.client.meta.message.keys.BodyKeys as K
import io.renbeza.client.meta.message.keys.HeaderKeys
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Carries requests to the Renbeza app and its answers back: a request goes out as an intent to the
 * app's request activity with the header and message bundles; the answer comes back as a
 * broadcast to this package with the header, the app's configuration and the result or failure.
 * Answers go to the dispatcher that sent the request.
 */
class RequestTransport<A : Action<*>> internal constructor(private val client: Client) {

    private val context: Context = client.options.application

    private val pending = ConcurrentHashMap<String, PendingRequest>()

    /** Where the answers of requests sent for a dispatcher go, instead of to their actions. */
    private val results = ConcurrentHashMap<String, (Any?) -> Unit>()

    private val main = Handler(Looper.getMainLooper())

    private val sessionId = UUID.randomUUID().toString()

    private val log: Logger get() = client.log

    private val mapper = object : BundleMapper {
        override val client: MetaClient get() = this@RequestTransport.client
        override val log: Logger? get() = this@RequestTransport.client.log
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onAnswer(intent)
    }

    init {
        val filter = IntentFilter(ACTION_RESPONSE)
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /** The Renbeza app's request activity, null when no Renbeza app is installed. */
    fun resolve(): ComponentName? =
        context.packageManager.resolveActivity(Intent(ACTION_REQUEST), 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }

    fun findApp(): Failure? = if (resolve() == null) Failure(FAILURE_NO_APP, "no Renbeza app found") else null

    private fun process(request: PendingRequest): Boolean {
        if (request.state != RequestState.CREATED || request.disposed) return false
        val type = request.type
        request.state = RequestState.PROCESSING
        pending[request.id] = request
        if (type == null) {
            finish(request, Failure(100, "unknown action type: ${request.action}", request.id))
            return true
        }
        request.processingAction()?.let { action -> main.post { action.onProcessing(request, RequestState.PROCESSING.name) } }
        val action = request.action
        if (action is LoginRenbeza) {
            askCredentials(request, action, LoginRenbeza.State.ENTER_CREDENTIALS)
        } else {
            send(request, type, messageOf(request))
        }
        return true
    }

    /**
     * Sends [request] for a dispatcher: its answer, a value or a [Failure], goes to [onResult].
     * False when no Renbeza app is installed or the request can't be sent.
     */
    fun send(request: PendingRequest, onResult: (Any?) -> Unit): Boolean {
        if (resolve() == null) return false
        results[request.id] = onResult
        if (!process(request)) {
            results.remove(request.id)
            return false
        }
        return true
    }

    /** Lets [request] go: answers that still come for it are dropped. */
    fun release(request: PendingRequest) {
        pending.remove(request.id)
        results.remove(request.id)
    }

    /** Whether requests are on their way to the Renbeza app. */
    fun isActive(): Boolean = pending.isNotEmpty()

    fun dispose() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
        pending.values.toList().forEach { it.abort(FAILURE_ABORTED, "client disposed") }
    }

    private fun askCredentials(request: PendingRequest, action: LoginRenbeza, state: LoginRenbeza.State) {
        action.onCredentials(request, state, RenbezaKey(request.id)) { _, credentials ->
            // An abort from within the callback has already ended the request.
            if (!request.state.final) {
                if (credentials == null) finish(request, Failure(FAILURE_INVALID_CREDENTIALS, "no credentials", request.id))
                else send(request, MessageType.LOGIN, loginMessage(action, credentials))
            }
        }
    }

    private fun loginMessage(action: LoginRenbeza, credentials: RenbezaCredentials) = PersistableBundle().apply {
        putString(K.USERNAME, String(credentials.username))
        putString(K.PASSWORD, String(credentials.password))
        credentials.unlockToken?.let { putString(K.UNLOCK_TOKEN, String(it)) }
        putBoolean(K.FORCE, action.force)
    }

    private fun messageOf(request: PendingRequest): PersistableBundle = PersistableBundle().apply {
        when (val action = request.action) {
            is PaymentTransaction -> {
                val parameters = action.parameters
                putLong(K.AMOUNT, parameters.amount.minor)
                putString(K.CURRENCY, parameters.amount.currency.currencyCode)
                parameters.tipping.variant?.let { variant ->
                    putString(K.TIPPING_VARIANT, variant.name)
                    putDouble(K.TIPPING_SCALE, parameters.tipping.scale)
                    putDoubleArray(K.TIPPING_PERCENTAGES, parameters.tipping.percentages.toDoubleArray())
                }
            }
            is RefundTransaction -> {
                putLong(K.AMOUNT, action.parameters.amount.minor)
                putString(K.CURRENCY, action.parameters.amount.currency.currencyCode)
                Bundles.put(this, K.POS_REFERENCE_NUMBER, action.parameters.posReferenceNumber)
            }
            is GetTransaction -> {
                putString(K.REQUEST_ID, action.requestId)
                Bundles.put(this, K.LOCALE, action.locale?.toLanguageTag())
            }
            is GetReceipt -> {
                putString(K.REQUEST_ID, action.requestId)
                Bundles.put(this, K.LOCALE, action.locale?.toLanguageTag())
            }
            is GetTransactions -> {
                Bundles.put(this, K.BATCH_NUMBER, action.batchNumber)
                Bundles.put(this, K.ORIGIN, action.origin?.name)
                Bundles.put(this, K.ENTITY, action.entity?.name)
            }
            is LoginAtRenbeza -> {
                putBoolean(K.FORCE, action.force)
                Bundles.put(this, K.LOCALE, action.locale?.toLanguageTag())
            }
            is ConfigureRenbeza -> action.store?.let { store ->
                if (store.id != "N/A") putString(K.STORE_ID, store.id)
                Bundles.put(this, K.ACQUIRER_STORE_ID, store.acquirerStoreId)
            }
            is ConfigureAtRenbeza -> Bundles.put(this, K.LOCALE, action.locale?.toLanguageTag())
            is LaunchRenbeza -> {
                Bundles.put(this, K.LOCALE, action.locale?.toLanguageTag())
                Bundles.put(this, K.ACTION, action.action)
                Bundles.put(this, K.RESUME_CLIENT, action.resumeClient)
            }
        }
        Bundles.put(this, K.TIMEOUT, request.options.timeout)
    }

    private fun send(request: PendingRequest, type: MessageType, message: PersistableBundle) {
        val component = resolve() ?: return finish(request, Failure(FAILURE_NO_APP, "no Renbeza app found", request.id))
        val options = request.options
        val requestId = RequestId(
            "pos", Code16(type.kind, type.ordinal.toByte()), UUID.fromString(request.id), type.name,
            request.created, options.timeout, null, null,
            BundleParsers.compatibilityMode(options.compatibility ?: client.options.compatibility)
        )
        val header = mapper.toHeader(sessionId, requestId, request, options, type, Protocols.CURRENT)
        val intent = Intent(ACTION_REQUEST)
            .setComponent(component)
            .putExtra(EXTRA_HEADER, header)
            .putExtra(EXTRA_MESSAGE, message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return finish(request, Failure(FAILURE_NO_APP, "cannot start Renbeza app: $e", request.id, cause = e))
        }
        log("Request sent: %s -> %s", request, component)
        options.timeout?.let { seconds ->
            main.postDelayed({
                if (pending[request.id] === request) finish(request, Failure(FAILURE_TIMEOUT, "no answer within ${seconds}s", request.id))
            }, seconds * 1000L)
        }
    }

    @Suppress("DEPRECATION")
    private fun onAnswer(intent: Intent) {
        val header = intent.getParcelableExtra<PersistableBundle>(EXTRA_HEADER) ?: return
        val requestHeader = Bundles.get(header, HeaderKeys.REQUEST)
        val id = Bundles.get(requestHeader, HeaderKeys.Request.ID) ?: return
        // answers of unknown or ended requests are dropped
        val request = pending[id] ?: return
        val protocol = Protocols.CURRENT
        val type = mapper.parseRequestType(requestHeader, protocol) ?: request.type
        val component = resolve()
        val targetApp = RenbezaTargetApp(component?.packageName ?: "N/A", client.options.integrator.target)
        val descriptor = mapper.parseSessionInfo(Bundles.get(header, HeaderKeys.DESCRIPTOR), protocol, component?.packageName, targetApp)
        mapper.parseRequest(intent.getParcelableExtra(EXTRA_CONFIG), id, descriptor, false, protocol)?.let {
            client.clientManager.capabilities = it
            request.capabilities = it
            SessionDefaults.update(it)
        }

        val failure = intent.getParcelableExtra<PersistableBundle>(EXTRA_FAILURE)
        if (failure != null) {
            val code = failure.getInt(K.CODE)
            val action = request.action
            val stores = failure.getPersistableBundle(K.STORES)
            when {
                // the app offers its stores to choose from
                code == FAILURE_STORE_REQUIRED && stores != null && action is ConfigureRenbeza ->
                    chooseStore(request, action, stores.readloop(protocol, log) { b, _, _, _ -> b?.let { BundleParsers.parseStoreOf(it, protocol) } } ?: emptyList())
                code == FAILURE_INVALID_CREDENTIALS && action is LoginRenbeza && failure.getBoolean(K.VALUE) ->
                    askCredentials(request, action, LoginRenbeza.State.INVALID_CREDENTIALS)
                else -> finish(request, Failure(code, failure.getString(K.MESSAGE) ?: "failed", id, Tier.REMOTE))
            }
            return
        }

        val result = intent.getParcelableExtra<PersistableBundle>(EXTRA_RESULT)
        val value = try {
            decode(type, result)
        } catch (e: Exception) {
            return finish(request, Failure(FAILURE_DECODE, "cannot decode answer: $e", id, cause = e))
        }
        succeed(request, value)
    }

    private fun decode(type: MessageType?, result: PersistableBundle?): Any? {
        val protocol = Protocols.CURRENT
        return when (type) {
            MessageType.LOGIN, MessageType.LOGIN_AT, MessageType.LAUNCH -> result?.getBoolean(K.VALUE) ?: false
            MessageType.CONFIGURE, MessageType.CONFIGURE_AT -> BundleParsers.parseStoreOf(result!!, protocol)
            MessageType.RELEASE -> client.clientManager.capabilities ?: throw IllegalStateException("no capabilities")
            MessageType.PURCHASE, MessageType.REFUND -> BundleParsers.parseTransaction(result!!, protocol)
            MessageType.GET_TRANSACTION -> result?.let { BundleParsers.parseTransaction(it, protocol) }
            MessageType.GET_TRANSACTIONS -> result.readloop(protocol, null, optional = false) { b: PersistableBundle?, _: PagedList.PageInfo?, _: Int, _: Int -> BundleParsers.parseTransaction(b!!, protocol) } ?: emptyList<Any>()
            MessageType.GET_BATCHES -> result.readloop(protocol, null, optional = false) { b: PersistableBundle?, _: PagedList.PageInfo?, _: Int, _: Int -> BundleParsers.parseBatch(b!!, protocol) } ?: emptyList<Any>()
            MessageType.GET_RECEIPT -> result?.let { BundleParsers.parseReceipt(it) }
            null -> throw IllegalStateException("no message type")
        }
    }

    private fun chooseStore(request: PendingRequest, action: ConfigureRenbeza, stores: List<Store>) {
        action.onStores(request, stores) { _, store ->
            if (request.state.final) return@onStores
            if (store == null) finish(request, Failure(FAILURE_STORE_REQUIRED, "no store chosen", request.id))
            else send(request, MessageType.CONFIGURE, PersistableBundle().apply { putString(K.STORE_ID, store.id) })
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun succeed(request: PendingRequest, value: Any?) {
        if (pending.remove(request.id) == null) return
        log("Request succeeded: %s", request)
        // the dispatcher moves the request's state and calls its action back
        results.remove(request.id)?.invoke(value)
    }

    private fun finish(request: PendingRequest, failure: Failure) {
        if (pending.remove(request.id) == null) return
        log("Request failed: %s -> %s", request, failure)
        results.remove(request.id)?.invoke(failure)
    }

    companion object {
        const val ACTION_REQUEST = "io.renbeza.client.action.REQUEST"
        const val ACTION_RESPONSE = "io.renbeza.client.action.RESPONSE"
        const val EXTRA_HEADER = "RENBEZA_HEADER"
        const val EXTRA_MESSAGE = "RENBEZA_MESSAGE"
        const val EXTRA_CONFIG = "RENBEZA_CONFIG"
        const val EXTRA_RESULT = "RENBEZA_RESULT"
        const val EXTRA_FAILURE = "RENBEZA_FAILURE"

        const val FAILURE_ABORTED = 800
        const val FAILURE_DECODE = 310
        const val FAILURE_TIMEOUT = 330
        const val FAILURE_NO_APP = 1100
        const val FAILURE_INVALID_CREDENTIALS = 2100
        const val FAILURE_NO_SUCH_STORE = 2400
        const val FAILURE_STORE_REQUIRED = 2450
        const val FAILURE_CONFIGURATION = 2800
        const val FAILURE_NOT_READY = 2900
        const val FAILURE_DECLINED = 3000
    }
}

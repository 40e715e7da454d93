package io.renbeza.client

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.core.ClientManager
import io.renbeza.client.meta.common.ClockSync
import io.renbeza.client.meta.dispatch.Client2
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.transport.RequestTransport

/**
 * The settings of a client: the context it runs in and the integrator it acts for.
 */
class ClientOptions(
    context: Context,
    val integrator: Integrator,
    val compatibility: ClientCompatibility? = null
) {
    val application: Context = context.applicationContext ?: context

    /** Takes the failures of actions that have no request to take them. */
    var failureHandler: Action<*>? = null

    /** The handler callbacks run on, the main one when null. */
    var handler: Handler? = null

    /** Whether callback runs name their thread after the callback. */
    var threadNaming: Boolean = true

    var statsOptions: StatsOptions? = null

    /** How long (ms) the Renbeza app waits before switching back to a request that must remain in the background. */
    var switchBackTimeout: Long? = null

    /** The activity the Renbeza app returns to, the last resumed one when null. */
    var activityToResume: ComponentName? = null

    /** How long (ms) a result may wait for the POS app to be resumed. */
    var resumedDeadline: Long? = null

    var supportability: ClientCompatibility? = null
}

/** What the request stats log: a limit on a request's total duration (ms), and the callback ids to watch. */
class StatsOptions(val durationTotalLimit: Long? = null, val callbackIds: Set<Int> = emptySet())

/**
 * The client of the Renbeza app: its managers for config and transactions, the client manager
 * that knows the app's readiness, and the log.
 */
class Client(override val options: ClientOptions) : Client2 {

    override val log = Logger("Renbeza")

    override val clientManager = ClientManager(this)

    internal val transport = RequestTransport<Action<*>>(this)

    val configManager = ConfigManager(this)

    val transactionManager = TransactionManager(this)

    /** The action of [request] (a request or an action) when it is a handler of [type]. */
    override fun <T : Any> handlerOf(request: Any?, type: Class<T>): T? =
        ((request as? PendingRequest)?.action ?: request)?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    /** The Renbeza app's answers carry no clock of its own, so there is none to compare. */
    override fun clock(): ClockSync? = null

    fun dispose() {
        configManager.dispose(true)
        transactionManager.dispose(true)
        transport.dispose()
        clientManager.dispose()
    }
}

object Renbeza {

    private var client: Client? = null

    /** The client made before, unless it was disposed; else a new one from [options]. */
    @JvmStatic
    @Synchronized
    fun clientOrNew(options: () -> ClientOptions): Client =
        client?.takeUnless { it.clientManager.disposed } ?: Client(options()).also { client = it }
}

/**
 * Whether the Renbeza app can take transactions: it needs a login and a configured store.
 */
data class Readiness(val authenticated: Boolean, val configured: Boolean, val expired: Boolean? = null) {

    val ready: Boolean get() = authenticated && configured && expired != true

    fun describe(): String = "authenticated=$authenticated, configured=$configured" + (expired?.let { ", expired=$it" } ?: "")
}

/**
 * Hands the readiness of the Renbeza app to [callback], or the failure when no Renbeza app is
 * installed.
 */
fun ClientManager.readiness(callback: (Readiness?, Failure?) -> Unit) {
    val failure = client.transport.findApp()
    if (failure != null) {
        callback(null, failure)
    } else {
        callback(capabilities?.readiness ?: Readiness(authenticated = false, configured = false), null)
    }
}

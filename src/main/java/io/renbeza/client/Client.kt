package io.renbeza.client

import android.content.Context
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.core.ClientManager
import io.renbeza.client.meta.core.MetaClient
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
}

/**
 * The client of the Renbeza app: its managers for config and transactions, the client manager
 * that knows the app's readiness, and the log.
 */
class Client(val options: ClientOptions) : MetaClient {

    override val log = Logger("Renbeza")

    override val clientManager = ClientManager(this)

    internal val transport = RequestTransport(this)

    val configManager = ConfigManager(this)

    val transactionManager = TransactionManager(this)

    fun dispose() {
        clientManager.dispose()
        transport.dispose()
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

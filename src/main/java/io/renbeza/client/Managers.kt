package io.renbeza.client

import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.dispatch.PendingRequest

/** An action of the config manager: login, configuration, launch, release. */
interface ConfigAction<R> : Action<R>

/** An action of the transaction manager: payments, refunds and lookups. */
interface TransactionAction<R> : Action<R>

class ConfigManager internal constructor(private val client: Client) : Manager<ConfigAction<*>> {

    override val disposed: Boolean get() = client.clientManager.disposed

    override fun requestFor(action: ConfigAction<*>, onRequest: RequestHandlerOnRequest) {
        onRequest.onRequest(PendingRequest(this, action, client.transport))
    }

    /** Wipes the char arrays of the credentials once they are no longer needed. */
    fun clobber(credentials: RenbezaCredentials) = credentials.clear()
}

class TransactionManager internal constructor(private val client: Client) : Manager<TransactionAction<*>> {

    override val disposed: Boolean get() = client.clientManager.disposed

    override fun requestFor(action: TransactionAction<*>, onRequest: RequestHandlerOnRequest) {
        requestFor(action, null, onRequest)
    }

    fun requestFor(action: TransactionAction<*>, requestCode: Long?, onRequest: RequestHandlerOnRequest) {
        onRequest.onRequest(PendingRequest(this, action, client.transport, requestCode))
    }
}

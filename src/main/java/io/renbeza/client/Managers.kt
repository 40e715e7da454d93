package io.renbeza.client

import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.cache.Cache
import io.renbeza.client.meta.dispatch.ActionChannel
import io.renbeza.client.meta.dispatch.Descriptor
import io.renbeza.client.meta.dispatch.DispatchContext
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestInfo
import io.renbeza.client.meta.dispatch.RequestStore
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.monitor.Monitor
import io.renbeza.client.meta.platform.TaskSwitcher
import io.renbeza.client.meta.session.Session
import io.renbeza.client.meta.support.Registry
import io.renbeza.client.meta.transport.RequestTransport
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.StateStore
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.concurrent.ConcurrentHashMap

/** An action of the config manager: login, configuration, launch, release. */
interface ConfigAction<R> : Action<R>

/** An action of the transaction manager: payments, refunds and lookups. */
interface TransactionAction<R> : Action<R>

/**
 * A dispatcher of the client for the actions of [type]: what a request of each action needs
 * (login, store, the request it looks up) and the arguments it is checked by.
 */
@Suppress("UNCHECKED_CAST")
abstract class ActionManager<A : Action<*>> internal constructor(client: Client, name: String, type: Class<*>) : RequestDispatcher<A>(
    RequestStore(name, type as Class<A>, DispatchContext(client.log)),
    name, client, Registry(), client.log, Monitor(), lazy { Session<A>(client) }, ConcurrentHashMap(),
    Scheduler(), Cache(), TaskSwitcher(client.options.application), StateStore(),
    lazy { client.transport as RequestTransport<A> }
) {

    override fun requestFor(action: A, onRequest: RequestHandlerOnRequest) {
        requestFor(action, null, onRequest)
    }

    override fun requestWithOptions(action: A, operation: Int, validation: Int): RequestInfo<A> =
        RequestInfo(action, descriptorOf(action), operation, argumentsOf(action))

    override fun getActionType(action: A): Class<out A> = (MessageType.of(action)?.action ?: action.javaClass) as Class<out A>

    override fun actionClassFor(messageId: MessageId): Class<out A>? =
        MessageType.values().getOrNull(messageId.identifier)?.takeIf { it.kind == messageId.typeCode }?.action as Class<out A>?

    /** Requests of a type answer asynchronously; transactions may take [TRANSACTION_LIMIT] ms in all. */
    override fun findDispatcher(type: Class<out A>, internal: Boolean): ActionChannel<A> = object : ActionChannel<A> {
        override fun isAsync(): Boolean = true
        override fun durationTotalLimit(): Long? = if (TransactionAction::class.java.isAssignableFrom(type)) TRANSACTION_LIMIT else null
    }

    override fun describeRequest(request: PendingRequest): String = "${request.type} ${request.id}"

    private fun descriptorOf(action: A): Descriptor<A> {
        val type = getActionType(action)
        return when (action) {
            // a login needs no store; throttling counts the logins by their unset requiresAuth
            is LoginRenbeza -> Descriptor(type, requiresConfig = false)
            is ConfigureRenbeza -> Descriptor(type, requiresAuth = true, requiresConfig = false)
            is PaymentTransaction, is RefundTransaction -> Descriptor(type, requiresAuth = true, requiresConfig = true)
            // a lookup by request id refers to that request (its first argument)
            is GetTransaction, is GetReceipt -> Descriptor(type, requiresAuth = true, requiresConfig = true, requiresRecord = true,
                callbackParams = listOf(Descriptor.CallbackParam(1, 5)))
            is GetTransactions -> Descriptor(type, requiresAuth = true, requiresConfig = true)
            is TransactionAction<*> -> Descriptor(type, requiresAuth = true, requiresConfig = true)
            else -> Descriptor(type, requiresAuth = false, requiresConfig = false)
        }
    }

    /** The arguments a request of [action] needs. */
    private fun argumentsOf(action: A): List<Any?> = when (action) {
        is PaymentTransaction -> listOf(action.parameters)
        is RefundTransaction -> listOf(action.parameters)
        is GetTransaction -> listOf(action.requestId)
        is GetReceipt -> listOf(action.requestId)
        else -> emptyList()
    }

    companion object {
        const val TRANSACTION_LIMIT = 120_000L
    }
}

class ConfigManager internal constructor(client: Client) : ActionManager<ConfigAction<*>>(client, "config", ConfigAction::class.java) {

    override val priority: Int get() = 1

    /** Wipes the char arrays of the credentials once they are no longer needed. */
    fun clobber(credentials: RenbezaCredentials) = credentials.clear()
}

class TransactionManager internal constructor(client: Client) : ActionManager<TransactionAction<*>>(client, "transaction", TransactionAction::class.java) {

    override val priority: Int get() = 2
}

package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.TransactionAction
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.transport.RequestTransport
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.UUID

/**
 * The request of an action, from its creation until the Renbeza app's answer (or an abort) ends
 * it.
 */
class PendingRequest(
    val manager: Manager<*>,
    val action: Action<*>,
    private val transport: RequestTransport,
    override val requestCode: Long? = null
) : Request, ClientRequest, JsonValue {

    override val id: String = UUID.randomUUID().toString()

    @Volatile
    override var state: RequestState = RequestState.CREATED

    override val options = RequestOptions()

    val type: MessageType? = MessageType.of(action)

    val created: Long = System.currentTimeMillis()

    val disposed: Boolean get() = manager.disposed

    override val transactionRequestId: String?
        get() = when (action) {
            is GetTransaction -> action.requestId
            is GetReceipt -> action.requestId
            is TransactionAction<*> -> id
            else -> null
        }

    override fun process(): Boolean = transport.process(this)

    override fun abort(code: Int, reason: String): Boolean = transport.abort(this, code, reason)

    override fun reference(): String? = (action as? RefundTransaction)?.parameters?.posReferenceNumber

    override fun transaction(): ClientRequest? = if (action is TransactionAction<*>) this else null

    override fun processingAction(): ProcessingAction? = action as? ProcessingAction

    override fun actionType(): Class<*> = type?.action ?: action.javaClass

    override fun writeJson(out: OutputBuilder<*>) {
        out.write("id", id)
        out.write("transactionRequestId", transactionRequestId)
        out.write("type", type)
        out.write("state", state)
        out.write("requestCode", requestCode)
        out.write("created", created)
    }

    override fun toString(): String = "Request($id, $type, $state)"
}

package io.renbeza.client.meta.message

import io.renbeza.client.meta.dispatch.PendingRequest

/** The id of a message: its [identifier] within messages of [typeCode]. */
data class MessageId(val identifier: Int, val typeCode: Int) {
    fun code(): Int = identifier
}

/** A message of the Renbeza app about a request. */
open class Message(val id: MessageId)

/** A message that calls back an action of a request. */
class CallbackMessage(id: MessageId) : Message(id)

/** A request id as scheduled with the Renbeza app: [name] is the request's id. */
class Scheduled(val name: String, val messageId: MessageId?) {
    override fun toString(): String = name
}

/** The key of [scheduled] by message: its message id and request id. */
fun messageKey(scheduled: Scheduled): String = scheduled.messageId?.let { "${it.typeCode}.${it.identifier}:${scheduled.name}" } ?: scheduled.name

/**
 * The message protocol of a request: which messages it handles (update, result) and which it
 * has acknowledged.
 */
class Protocol(private val config: Config = Config()) {

    /** What runs once a request's result first changes its state. */
    class Config(private val hook: ((PendingRequest) -> Unit)? = null) {
        fun completionHook(): ((PendingRequest) -> Unit)? = hook

        /** Whether the protocol itself takes the failures of its requests. */
        fun handlesFailure(): Boolean = false
    }

    private val acknowledged = java.util.concurrent.CopyOnWriteArraySet<MessageId>()

    fun config(): Config = config

    /** True when [id] is a message this protocol handles and has not acknowledged yet. */
    fun handle(request: PendingRequest, id: MessageId, data: Any?): Any? =
        (id.code() == update().code() || id.code() == result().code()) && id !in acknowledged

    fun acknowledge(id: MessageId) {
        acknowledged.add(id)
    }

    companion object {
        private val UPDATE = MessageId(1, 0)
        private val RESULT = MessageId(2, 0)

        @JvmStatic
        fun update(): MessageId = UPDATE

        @JvmStatic
        fun result(): MessageId = RESULT
    }
}

package io.renbeza.client.meta.session

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.MetaClient

/** The requests of one session with the Renbeza app: [queue] holds those not yet ended. */
class Session<A : Action<*>>(val client: MetaClient) {

    val queue = Queue()

    class Queue {
        private val requests = java.util.concurrent.ConcurrentLinkedQueue<Request>()

        /** Adds [request], dropping those that have ended. */
        fun add(request: Request) {
            requests.removeIf { it.state.final }
            requests.add(request)
        }

        /** Aborts every request of the queue with code 800 and [reason]. */
        fun cancelAll(reason: String) {
            generateSequence { requests.poll() }.forEach { it.abort(800, reason) }
        }
    }
}

object SessionDefaults {

    @Volatile
    private var capabilities: Capabilities? = null

    /** What the Renbeza app last reported it supports, before any request had its own. */
    @JvmStatic
    fun capabilities(): Capabilities = capabilities ?: throw IllegalStateException("no capabilities reported yet")

    @JvmStatic
    fun update(capabilities: Capabilities?) {
        if (capabilities != null) this.capabilities = capabilities
    }
}

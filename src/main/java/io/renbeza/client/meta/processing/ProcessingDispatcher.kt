package io.renbeza.client.meta.processing

import android.os.Handler
import android.os.Looper
import io.renbeza.client.Action
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Makes the requests of a dispatcher from the infos of its actions and runs its delayed tasks;
 * busy while a request it made has not ended.
 */
class ProcessingDispatcher<A : Action<*>>(private val dispatcher: RequestDispatcher<A>) {

    private val main = Handler(Looper.getMainLooper())

    private val scheduled = ConcurrentHashMap<String, Runnable>()

    @Volatile
    private var disposed = false

    /** Whether a request made here is still pending. */
    val isBusy: Boolean get() = dispatcher.requested().any { !it.state.final }

    /**
     * Makes the request of [info], with its callbacks on [handler], registers it as pending and
     * hands it to [observer]; false once disposed.
     */
    fun enqueue(info: RequestInfo<A>?, handler: Any?, requestCode: Long?, observer: (PendingRequest) -> Unit): Boolean {
        if (disposed || info == null) return false
        val request = PendingRequest(dispatcher, info.action, requestCode, info, handler as? Handler ?: dispatcher.handlerFor(info.action))
        dispatcher.requests.cache.pending[request.id] = request
        dispatcher.client.clientManager.register(request)
        observer(request)
        return true
    }

    /** Runs [task] after [delay] ms under [tag], replacing a task scheduled under it before. */
    fun schedule(delay: Long, tag: String, task: Runnable) {
        val run = Runnable {
            scheduled.remove(tag)
            if (!disposed) task.run()
        }
        scheduled.put(tag, run)?.let { main.removeCallbacks(it) }
        main.postDelayed(run, delay)
    }

    /** Aborts the pending requests after [delay] ms with [reason] and drops the scheduled tasks. */
    fun dispose(delay: Int, reason: String) {
        disposed = true
        scheduled.values.forEach { main.removeCallbacks(it) }
        scheduled.clear()
        main.postDelayed({ dispatcher.requested().forEach { it.abort(800, reason) } }, delay.toLong())
    }
}

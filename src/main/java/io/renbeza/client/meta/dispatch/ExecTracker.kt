package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import io.renbeza.client.Request
import io.renbeza.client.meta.core.MetaClient
import io.renbeza.client.meta.logging.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One timed run of a callback: its id, when it started and how long it took, whether it ran on
 * the main thread, was posted from another thread, ran for a disposed request, and what it threw.
 */
class ExecStat(
    val code: Int,
    val startTime: Long,
    val type: String,
    val timedOut: Boolean,
    val handling: Boolean,
    val direct: Boolean,
    val throwable: Throwable?
) {
    val duration: Long = System.currentTimeMillis() - startTime

    override fun toString(): String =
        "$type ${CallbackNames.nameOf(code, true)}: ${duration}ms" + (if (handling) " posted" else "") + (throwable?.let { " raised $it" } ?: "")
}

typealias ExecStats = ExecStat

/** The exec stats of a request or handler, in the order they ran. */
class ExecStatList : CopyOnWriteArrayList<ExecStat>() {
    fun record(stat: ExecStat) {
        add(stat)
    }
}

/**
 * A handler whose runs are named after the callback they deliver ([threadNaming]) and timed into
 * [execStats].
 */
open class NamedHandler(looper: Looper, val name: String?, val threadNaming: Boolean = true) : Handler(looper) {
    val execStats = ExecStatList()
}

typealias ExecHandler = NamedHandler
typealias DispatchHandler = NamedHandler
typealias ThreadingHandler = NamedHandler

/** The names of the callback ids, e.g. 110 onFailure. */
object CallbackNames {

    private val names = mapOf(
        10 to "onRequest", 100 to "onSuccess", 110 to "onFailure", 300 to "onRequest (client)",
        310 to "onRequestOptions", 320 to "onAbort", 340 to "onProcessing", 345 to "onMustRemainInBackground",
        350 to "onFinal"
    )

    /** The name of [id]; with [orId], the id itself when it has no name. */
    @JvmStatic
    @JvmOverloads
    fun nameOf(id: Int?, orId: Boolean = false): String? = names[id] ?: if (orId) id?.toString() else null

    @JvmStatic
    @JvmOverloads
    fun name(id: Int?, orId: Boolean = false): String? = nameOf(id, orId)

    @JvmStatic
    @JvmOverloads
    fun describe(id: Int?, orId: Boolean = false): String? = nameOf(id, orId)

    @JvmStatic
    @JvmOverloads
    fun callbackType(id: Int?, orId: Boolean = false): String? = nameOf(id, orId)
}

typealias Callbacks = CallbackNames
typealias CallbackIds = CallbackNames

/**
 * What runs on this thread: the handler callbacks are delivered on, the callback id being run,
 * and the failure it raised (with whether to raise it again). Each thread keeps its own.
 */
interface ExecScope {

    private class Frame(val callbackId: Int?, var failure: Pair<Throwable?, Boolean> = null to false)

    private companion object {
        val frames = ThreadLocal<ArrayList<Frame>>()
        @Volatile var client: MetaClient? = null
        val main: Handler by lazy { NamedHandler(Looper.getMainLooper(), "renbeza-main", threadNaming = false) }
    }

    private fun frames(): ArrayList<Frame> = frames.get() ?: ArrayList<Frame>().also { frames.set(it) }

    private fun frame(): Frame = frames().lastOrNull() ?: Frame(null).also { frames().add(it) }

    /** Makes [client] the one callbacks report to. */
    fun attach(client: MetaClient?) {
        Companion.client = client
    }

    /** The handler of this thread, the main one where this thread has no looper. */
    fun currentHandler(): Handler = Looper.myLooper()?.let { if (it == Looper.getMainLooper()) main else Handler(it) } ?: main

    fun handler(): Handler = currentHandler()

    /** Whether this thread is [handler]'s. */
    fun isCurrent(handler: Handler?): Boolean = handler != null && handler.looper.thread === Thread.currentThread()

    fun isOnHandlerThread(handler: Handler?): Boolean = isCurrent(handler)
    fun isOnThread(handler: Handler?): Boolean = isCurrent(handler)
    fun isMain(handler: Handler?): Boolean = isCurrent(handler)

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    fun onMainThread(): Boolean = isMainThread()
    fun mainThread(): Boolean = isMainThread()
    fun isBlocking(): Boolean = isMainThread()
    fun overdue(): Boolean = isMainThread()
    fun timedOut(): Boolean = isMainThread()
    fun isInterrupted(): Boolean = Thread.currentThread().isInterrupted
    val inDispatch: Boolean get() = frames().any { it.callbackId != null }

    /** Keeps what the running callback threw. */
    fun setFailure(failure: Pair<Throwable?, Boolean>) {
        frame().failure = failure
    }

    fun recordFailure(failure: Pair<Throwable?, Boolean>) = setFailure(failure)
    fun setError(failure: Pair<Throwable?, Boolean>) = setFailure(failure)
    fun setLastFailure(failure: Pair<Throwable?, Boolean>) = setFailure(failure)
    fun updateFailure(failure: Pair<Throwable?, Boolean>) = setFailure(failure)
    fun record(failure: Pair<Throwable?, Boolean>) = setFailure(failure)

    /** What the running callback threw, cleared for the next one. */
    fun takeFailure(): Pair<Throwable?, Boolean> = frame().failure.also { frame().failure = null to false }

    fun error(): Pair<Throwable?, Boolean> = takeFailure()
    fun lastFailure(): Pair<Throwable?, Boolean> = takeFailure()
    fun currentFailure(): Pair<Throwable?, Boolean> = takeFailure()
    fun failure(): Pair<Throwable?, Boolean> = takeFailure()

    /**
     * Ends the run of [callbackId]: what it threw is logged, and raised again when [rethrow] says
     * so.
     */
    fun complete(callbackId: Int, error: Throwable?, rethrow: Boolean) {
        if (error == null) return
        logger()?.log(6, error, "Callback %s raised: %s", CallbackNames.nameOf(callbackId, true), error)
        if (rethrow) throw error
    }

    fun finish(callbackId: Int, error: Throwable?, rethrow: Boolean) = complete(callbackId, error, rethrow)
    fun report(callbackId: Int, error: Throwable?, rethrow: Boolean) = complete(callbackId, error, rethrow)

    /** Runs [block] as callback [callbackId] of this thread. */
    fun <T> running(callbackId: Int, block: () -> T): T {
        frames().add(Frame(callbackId))
        try {
            return block()
        } finally {
            frames().removeAt(frames().size - 1)
        }
    }

    /** The id of the callback this thread runs, null outside callbacks. */
    fun currentCallbackId(): Int? = frames().lastOrNull { it.callbackId != null }?.callbackId

    fun current(): Int? = currentCallbackId()

    fun counter(): Int? = currentCallbackId()

    /** [id], else the callback this thread runs, else [fallback]. */
    fun idOf(id: Int?, fallback: Int?): Int? = id ?: currentCallbackId() ?: fallback

    fun nextCallbackId(id: Int?, fallback: Int?): Int? = idOf(id, fallback) ?: 100

    fun logger(): Logger? = client?.log
    fun log(): Logger? = logger()
    val log: Logger? get() = logger()

    fun client(): MetaClient? = client
    val client: MetaClient? get() = client()

    /**
     * Runs [block] now when this thread is [handler]'s and returns null; otherwise returns the
     * handler to post it to.
     */
    fun runIfCurrent(handler: Handler?, callbackId: Int?, request: Any?, ifDisposed: Boolean, block: () -> Unit): Handler? {
        val target = handler ?: currentHandler()
        if (!isCurrent(target)) return target
        if (ifDisposed || request !is PendingRequest || !request.disposed) {
            if (callbackId == null) block() else running(callbackId, block)
        }
        return null
    }

    /** Posts [block] to [handler] as callback [callbackId], after [delay] ms. */
    fun post(handler: Any?, callbackId: Int?, request: Any?, delay: Long, ifDisposed: Boolean, block: () -> Unit) {
        val run = Runnable {
            if (ifDisposed || request !is PendingRequest || !request.disposed) {
                if (callbackId == null) block() else running(callbackId, block)
            }
        }
        ((handler as? Handler) ?: main).postDelayed(run, delay)
    }

    fun post(handler: Any?, callbackId: Int?, request: Any?, delay: Int, ifDisposed: Boolean, task: Runnable) =
        post(handler, callbackId, request, delay.toLong(), ifDisposed) { task.run() }

    fun Handler.dispatchNow(callbackId: Int, request: Request?, ifDisposed: Boolean, block: () -> Unit): Handler? =
        runIfCurrent(this, callbackId, request, ifDisposed, block)

    fun Handler.post(callbackId: Int, ifAction: Any?, new: Boolean, block: () -> Unit) =
        post(this, callbackId, ifAction, 0L, new, block)
}

/** The exec scope of the dispatchers. */
object ExecTracker : ExecScope

typealias Dispatch = ExecTracker
typealias DispatchState = ExecTracker
typealias ExecContext = ExecTracker
typealias CallbackDispatcher = ExecTracker
typealias CallbackScope = ExecTracker
typealias Handlers = ExecTracker

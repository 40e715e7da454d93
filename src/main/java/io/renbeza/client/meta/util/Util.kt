package io.renbeza.client.meta.util

import io.renbeza.client.Request
import io.renbeza.client.meta.dispatch.PendingRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs the dispatchers' work in order: one lock that requests, records and states are changed
 * under.
 */
class Scheduler(private val lock: Any = Any()) {
    fun monitor(): Any = lock
    fun lock(): Any = lock
    fun getLock(): Any = lock
    fun asLock(): Any = lock
}

/** Runs [block] in the scheduler's order and returns what it gives; [timeout] (ms) is not waited out. */
fun <T> Scheduler.guarded(timeout: Long?, block: () -> T): T = block()

/** The states of a dispatcher's requests, changed under [lock] in transactions. */
class StateStore(private val lock: Any = Any()) {
    fun lock(): Any = lock
}

fun <T> StateStore.transact(timeout: Long?, block: () -> T): T = block()

/** Something whose state lives in a state store. */
interface Stateful

/** Something that owns a log. */
interface LogOwner

object Threads {

    /** Runs [task] in the scheduler's order and returns its result. */
    @JvmStatic
    fun run(scheduler: Scheduler, task: () -> Any?): Any? = scheduler.guarded(null, task)

    /** Runs [task] on this thread named "[id] [name]" for the time it takes. */
    @JvmStatic
    fun runNamed(id: String, name: String, task: () -> Unit) = ThreadUtil.withThreadName(id, name, task)

    /** Starts [task] on a thread of its own named "[id] [name]". */
    @JvmStatic
    fun start(id: String, name: String, task: () -> Unit): Thread = Thread(task, "$name $id").apply { start() }
}

fun runNamed(id: String, name: String, task: () -> Unit) = Threads.runNamed(id, name, task)

fun startThread(id: String, name: String, task: () -> Unit): Thread = Threads.start(id, name, task)

object ThreadUtil {

    /** What [block] gives, null when it throws. */
    @JvmStatic
    fun <T> tryRun(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun <T> withThreadName(id: String, name: String, block: () -> T): T {
        val thread = Thread.currentThread()
        val previous = thread.name
        thread.name = "$name $id"
        try {
            return block()
        } finally {
            thread.name = previous
        }
    }
}

/** Whether [value] was disposed; [default] for what can't be. */
fun isDisposed(value: Any?, default: Boolean): Boolean = when (value) {
    is PendingRequest -> value.disposed
    else -> default
}

object Checks {
    @JvmStatic
    fun isDisposed(value: Any?, default: Boolean): Boolean = io.renbeza.client.meta.util.isDisposed(value, default)
}

typealias Disposables = Checks

/** Whether [request] is still on its way; [default] for what isn't a request. */
fun isRunning(request: Any?, default: Boolean): Boolean = when (request) {
    is Request -> !request.state.final
    else -> default
}

/** Numbers, booleans and characters: values alike by value. */
fun isPrimitive(value: Any): Boolean = value is Number || value is Boolean || value is Char

/** "Type(a, b)" of [values], as the dispatchers describe themselves. */
fun Any.toStringOf(values: Array<Any?>): String = javaClass.simpleName + values.joinToString(", ", "(", ")")

object TimeFormat {
    /** [time] (ms) as 2024-05-01 12:00:00.000. */
    @JvmStatic
    fun format(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(Date(time))
}

typealias TimeSkew = TimeFormat

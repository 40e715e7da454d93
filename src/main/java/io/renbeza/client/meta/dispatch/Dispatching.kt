package io.renbeza.client.meta.dispatch

import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestState
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.common.ClockSync
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.MetaClient
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.logging.Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

/**
 * The client as its dispatchers see it: its options, the handlers registered for requests, its
 * clock against the Renbeza app's and its logs.
 */
interface Client2 : MetaClient {

    val options: ClientOptions

    val clientOptions: ClientOptions get() = options

    /** The handler of [type] for [request] (a request or an action), null when there is none. */
    fun <T : Any> handlerOf(request: Any?, type: Class<T>): T?

    fun <T : Any> findHandler(request: Any?, type: Class<T>): T? = handlerOf(request, type)

    fun <T : Any> lookup(request: Any?, type: Class<T>): T? = handlerOf(request, type)

    /** The Renbeza app's clock against the device's, once an answer told it. */
    fun clock(): ClockSync?

    /** The log of request and callback stats. */
    fun statsLog(): Logger? = log

    /** The log of callback traces. */
    fun tracer(): Logger? = log
}

/** Selects records of a dispatcher; the predicate answers 1 to take a record. */
interface Dispatcher<A : Action<*>> : Iterable<Processed> {

    fun filter(predicate: (RequestRecord<out A>, Int, Int) -> Int): Matches<RequestRecord<out A>>

    /** The records a selection took, in order. */
    class Matches<T>(private val items: List<T>) : Iterable<T> by items {
        fun size(): Int = items.size
        override fun toString(): String = items.toString()
    }

    /** The dispatchers share the exec scope of the thread they run on. */
    companion object : ExecScope
}

interface Lifecycle {
    fun dispose(clear: Boolean)
}

interface Lifecycle2 : Lifecycle

/** Processes requests and hands out their options. */
interface DeliveryDispatcher<A : Action<*>> {
    fun process(p: Request): Boolean
    fun options(request: Request): RequestOptions
}

/** What a dispatcher knows of its requests: records, processed, requested and active ones. */
interface RequestRegistry<A : Action<*>> {

    fun getRecord(requestId: String): RequestRecord<out A>?

    fun observeRecords(predicate: (ClientRequest, Int, Int) -> Int): Selection<ClientRequest>

    fun processed(requestId: String): Processed?

    fun processed(): List<Processed>

    fun requested(requestId: String): Request?

    fun requested(): List<Request>

    fun active(): List<ParsedRequest<out A>>

    /** The requests a predicate took. */
    class Selection<T>(val items: List<T>) : Iterable<T> by items
}

/** A part of a client. */
interface ClientComponent

interface RemoteDispatcher<A : Action<*>> : Manager<A>

interface ActionDispatcher<A : Action<*>> {
    /** Creates the request for [action] and hands it to [callback]; false when it was refused. */
    fun requestFor(action: A, requestCode: Long?, callback: RequestHandlerOnRequest?): Boolean
}

interface ManagerComponent {
    fun getProcessing(): Boolean
}

/** What the dispatcher built of an action before requesting it: its type descriptor and arguments. */
class RequestInfo<A : Action<*>>(
    val action: A,
    val request: Descriptor<A>,
    val operation: Int,
    val args: List<Any?>,
    val isInternal: Boolean = false
) {
    fun deadline(): Int = operation

    val requiresAuth: Boolean? get() = request.requiresAuth

    val requiresRecord: Boolean get() = request.requiresRecord

    fun actionName(): String = request.actionType.simpleName

    fun matches(action: Action<*>?): Boolean = action != null && request.actionType.isInstance(action)

    @Volatile
    private var resolution: RequestState? = null

    /** How the request of this info ended when it was aborted, else null. */
    fun resolution(): RequestState? = resolution

    fun resolve(state: RequestState) {
        resolution = state
    }

    /** Strict requests take a failure as it came. */
    fun isStrict(): Boolean = request.requiresRecord

    /** The failure of the arguments at [validation]: each is needed, none may be null or blank. */
    fun validate(log: Logger?, options: ClientRequestOptions, validation: Int): RequestFailure? {
        val index = args.indexOfFirst { it == null || it is String && it.isBlank() }
        if (index < 0) return null
        log?.log(4, null, "Invalid argument #%d: %s", index + 1, this)
        return RequestFailure(options.requestId?.idString, 310, 145, validation + 70, message = "invalid action argument #${index + 1}: '${args[index]}'")
    }

    override fun toString(): String = "RequestInfo(${actionName()}, $operation, $args)"
}

typealias Info<A> = RequestInfo<A>
typealias ResponseData<A> = RequestInfo<A>

/**
 * What requests of an action type need: a login, a configured store, the record they refer to, a
 * pinpad; and which parameters are callbacks.
 */
class Descriptor<A : Action<*>>(
    val actionType: Class<out A>,
    val requiresAuth: Boolean? = null,
    val requiresConfig: Boolean? = null,
    val requiresRecord: Boolean = false,
    val requiresPinpad: Boolean = false,
    private val callbackParams: List<CallbackParam> = emptyList()
) {
    /** A callback parameter: its 1-based [index] and kind. */
    class CallbackParam(val index: Int, val kind: Int)

    fun callbackParam(kind: Int): CallbackParam? = callbackParams.firstOrNull { it.kind == kind }
}

/** An argument as wrapped for its parameter: [flags] bit 1 checks its value, bit 2 allows another parameter instance. */
class ParameterValue<T>(private val parameter: Parameter<T>, private val value: T?, private val flags: Int) {

    class Parameter<T>(val name: String, val value: T?)

    fun flags(): Int = flags
    fun value(): T? = value
    fun parameter(): Parameter<T> = parameter

    override fun equals(other: Any?): Boolean = other is ParameterValue<*> && other.value == value && other.parameter.name == parameter.name
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = "${parameter.name}=$value"
}

/** Handles the requests of one action type. */
interface ActionHandler<A : Action<*>> {

    fun isAsync(): Boolean

    /** The longest a request of this type may take in all (ms), null for no limit. */
    fun durationTotalLimit(): Long? = null

    /** A callback of the handler, answering request [responseTo]. */
    interface Callback {
        fun responseTo(): Int
    }
}

/** The channel requests of one action type travel; [Reply] is what a message gets back. */
interface ActionChannel<A : Action<*>> : ActionHandler<A> {
    interface Reply {
        fun payload(): Any?
    }
}

/** A request that the dispatcher created and handed on. */
class ParsedRequest<A : Action<*>>(val request: PendingRequest, val info: RequestInfo<A>) {
    override fun toString(): String = "ParsedRequest($request)"
}

/** A processed request with what it ended with. */
class ProcessedRequest(
    override val id: String,
    override val state: RequestState,
    override val failure: Failure?,
    private val result: Any?,
    private val duration: Long?
) : Processed {
    fun summary(): String = "$state in ${duration ?: 0}ms: ${failure ?: result}"
    override fun toString(): String = "ProcessedRequest($id, ${summary()})"
}

typealias InternalRequest = PendingRequest
typealias Outcome<A> = RequestRecord<A>

/** An action of the client itself, handled apart from the public ones. */
interface InternalAction

/** An action that takes its failure itself; true when it did. */
interface AsyncAction {
    fun deliverFailure(manager: Manager<*>, request: Request?, failure: Failure, capabilities: Capabilities?): Boolean
}

/** An action that may decline a failure; true when it took it. */
interface FailureAwareAction {
    fun consumeFailure(manager: Manager<*>, request: Request?, failure: Failure, capabilities: Capabilities?): Boolean
}

/** An action whose caller waits for its request under [lock] while [waiting]. */
interface DispatchAction<R> : Action<R> {
    val lock: Lock
    val waiting: Boolean
}

/** A callback of a request that takes the failure of its own dispatch. */
interface RequestCallback<T> {
    fun responseTo(): Int
    /** Takes the failure ([Failure] or FailureException) of the dispatch of [request]. */
    fun dispatchCallback(request: Request, failure: Any)
}

object CallbackDispatch {
    /** How a callback message was answered. */
    enum class Outcome { ACKNOWLEDGED, IGNORED, FAILED }
}

/**
 * The callback stats of a request type: whether they are in use, how many errors and warnings
 * they hold, and the stats of each callback.
 */
class Options(val callback: Int) {
    var isInUse = false
    var errors = 0
    var warnings = 0
    private val stats = HashMap<Int, List<CallbackStat>>()

    fun get(id: Int): List<CallbackStat> = stats[id] ?: emptyList()

    override fun toString(): String = "(errors=$errors, warnings=$warnings, ids=${stats.keys})"
}

object Locks {
    /** Runs [block] holding [lock]; null when interrupted while waiting for it. */
    @JvmStatic
    fun <T> locked(lock: Lock, block: () -> T): T? {
        try {
            lock.lockInterruptibly()
        } catch (e: InterruptedException) {
            return null
        }
        try {
            return block()
        } catch (e: InterruptedException) {
            return null
        } finally {
            lock.unlock()
        }
    }
}

typealias Stages = CallbackNames

object HandlerFor {
    /** The handler a callback message of [request] runs on. */
    @JvmStatic
    fun resolve(request: PendingRequest?, messageId: Any?, internal: Boolean): Handler? = request?.handler
}

/** Times that take units, e.g. the clock skew in minutes. */
fun ClockSync.skew(unit: TimeUnit): Long = unit.convert(skew(), TimeUnit.MILLISECONDS)
fun ClockSync.localTime(): Long = deviceTime()
fun ClockSync.remoteTime(): Long = serverTime()
fun ClockSync.source(): String = timeZone().id

package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.data.Payload
import io.renbeza.client.meta.message.CallbackMessage
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.processing.ProcessingDispatcher
import io.renbeza.client.meta.session.Session
import java.util.SortedSet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// The steps of a request dispatcher that its parts call on it: building requests, moving their
// states and records, delivering results and failures to their actions.

typealias RequestOptions2 = RequestOptions

fun <A : Action<*>> RequestDispatcher<A>.session(): Session<A> = lazySession.value

fun <A : Action<*>> RequestDispatcher<A>.store(): RequestStore<A> = requests

fun <A : Action<*>> RequestDispatcher<A>.createStore(): ProcessingDispatcher<A> = ProcessingDispatcher(this)

/** The dispatcher's short name in logs: its tag. */
fun <A : Action<*>> RequestDispatcher<A>.code(): String = tag

fun <A : Action<*>> RequestDispatcher<A>.capabilities(): Capabilities? = client.clientManager.capabilities

/** The message kind of the dispatcher's actions, e.g. the transaction kind. */
fun <A : Action<*>> RequestDispatcher<A>.typeCode(): Int =
    MessageType.values().firstOrNull { requests.actionType.isAssignableFrom(it.action) }?.kind ?: 0

fun <A : Action<*>> RequestDispatcher<A>.classOf(action: A): Class<out A>? = getActionType(action)

fun <A : Action<*>> RequestDispatcher<A>.dispatcherFor(action: A): ActionChannel<A> =
    findDispatcher(getActionType(action), action is InternalAction)

fun <A : Action<*>> RequestDispatcher<A>.buildInfo(action: A, operation: Int, validation: Int): RequestInfo<A>? =
    requestWithOptions(action, operation, validation)

/** The handler of [action], the main one when it names none. */
fun <A : Action<*>> RequestDispatcher<A>.resolveHandler(action: Action<*>?): Handler =
    handlerFor(action) ?: Handler(Looper.getMainLooper())

fun <A : Action<*>> RequestDispatcher<A>.findHandler(request: PendingRequest): Handler = handlerFor(request as Request?)

/** [thread] as a handler that names runs after callbacks when [threadNaming] says so. */
fun <A : Action<*>> RequestDispatcher<A>.namedHandler(thread: Handler?, threadNaming: Boolean): Handler? =
    thread as? NamedHandler ?: NamedHandler(thread?.looper ?: Looper.getMainLooper(), null, threadNaming)

fun <A : Action<*>> RequestDispatcher<A>.submit(action: A, operation: Int, requestCode: Long?, onRequest: RequestHandlerOnRequest?, callback: CallerCallback<Request>?): Boolean =
    startRequest(action, operation, requestCode, onRequest, callback)

// region Callbacks

/** Runs [block] as callback [callbackId] of [request] on its handler; [ifDisposed] runs it for a disposed one too. */
fun <A : Action<*>> RequestDispatcher<A>.callback(request: PendingRequest, callbackId: Int, ifDisposed: Boolean = true, block: () -> Unit) =
    with(this) { request.dispatchCallback(callbackId, true, ifDisposed, block) }

/** Posts [block] as callback [callbackId] of [request] ([now]: run it at once on the request's own handler). */
fun <A : Action<*>> RequestDispatcher<A>.post(request: Request?, callbackId: Int, ifDisposed: Boolean, now: Boolean, block: () -> Unit) {
    if (request == null) return ExecTracker.post(null, callbackId, null, 0L, ifDisposed, block)
    with(this) { request.dispatchCallback(callbackId, now, ifDisposed, block) }
}

fun <A : Action<*>> RequestDispatcher<A>.schedule(request: PendingRequest, callbackId: Int, block: () -> Unit) =
    post(request, callbackId, false, false, block)

/** Runs [block] for [request], timed into its stats. */
fun <A : Action<*>> RequestDispatcher<A>.deliver(request: PendingRequest, block: () -> Unit) {
    val id = ExecTracker.currentCallbackId() ?: 0
    val started = System.currentTimeMillis()
    var error: Throwable? = null
    try {
        block()
    } catch (e: Throwable) {
        error = e
        log.log(6, e, "Callback %s raised: %s", CallbackNames.nameOf(id, true), request)
    } finally {
        request.stats().record(ExecStat(id, started, "exec", ExecTracker.isMainThread(), false, request.disposed, error))
    }
}

/** Delivers the completed [value] of [request]: its result (callback 100), or its failure (110). */
fun <A : Action<*>> RequestDispatcher<A>.deliver(request: PendingRequest, value: Any?, result: Any?, data: Any?, moveToForeground: Boolean) =
    dispatchResult(request, value, result, data, moveToForeground)

fun <A : Action<*>> RequestDispatcher<A>.succeed(request: PendingRequest, value: Any?, moveToForeground: Boolean) =
    dispatchSuccess(request, value, moveToForeground)

fun <A : Action<*>> RequestDispatcher<A>.fail(request: PendingRequest, value: Any?, result: Any?, reason: Any?, moveToForeground: Boolean) =
    handleFailure(request, result, reason ?: value, moveToForeground, 110, true, false)

fun <A : Action<*>> RequestDispatcher<A>.afterSuccess(requestCode: Long?, request: PendingRequest, result: Any?) =
    deliverFinal(requestCode, request, result)

fun <A : Action<*>> RequestDispatcher<A>.markState(request: PendingRequest, state: String) = markState(request, state, 340)

fun <A : Action<*>> RequestDispatcher<A>.moveToForeground(request: PendingRequest?, reason: String) {
    resumeActivity(request, reason)
}

fun <A : Action<*>> RequestDispatcher<A>.appSwitch(request: PendingRequest, reason: String) {
    resumeActivity(request, reason)
}

/** Applies the options of [delegate] to [request], then processes it. */
fun <A : Action<*>> RequestDispatcher<A>.applyOptionsAndProcess(delegate: RequestHandlerOnRequestOptions, request: Request) {
    applyOptionsAndProcess(delegate, request as? PendingRequest, request.options)
    request.process()
}

/** Waits up to [timeout] ms, with the action's lock let go, while its caller still waits for the request. */
fun <A : Action<*>> RequestDispatcher<A>.waitForRequest(timeout: Long, action: DispatchAction<*>, thread: String) {
    val end = System.currentTimeMillis() + timeout
    action.lock.unlock()
    try {
        while (action.waiting && System.currentTimeMillis() < end) Thread.sleep(10)
    } finally {
        action.lock.lock()
    }
}

// endregion

// region Failures

/** The failure [reason] stands for, code 310 for anything that is not one. */
fun <A : Action<*>> RequestDispatcher<A>.createFailure(reason: Any?): Failure =
    FailureUtil.failure(reason) ?: Failure(310, reason?.toString() ?: "failed")

/** The failure of [throwable] raised by the [type] of [request] in callback [callbackId]. */
fun <A : Action<*>> RequestDispatcher<A>.createFailure(request: PendingRequest?, type: String, throwable: Throwable, callbackId: Int? = null, id: MessageId? = null): Failure =
    createFailure(request as ClientRequest?, type, throwable, callbackId, null, id) as Failure

fun <A : Action<*>> RequestDispatcher<A>.failureOf(request: PendingRequest?, type: String, throwable: Throwable, callbackId: Int = 110): Failure =
    createFailure(request, type, throwable, callbackId)

fun <A : Action<*>> RequestDispatcher<A>.callbackFailure(request: PendingRequest?, type: String, throwable: Throwable, callbackId: Int): Failure =
    createFailure(request, type, throwable, callbackId)

fun <A : Action<*>> RequestDispatcher<A>.reasonFor(request: PendingRequest?, type: String, throwable: Throwable, callbackId: Int): Failure =
    createFailure(request, type, throwable, callbackId)

fun <A : Action<*>> RequestDispatcher<A>.failureFor(request: PendingRequest, type: String, throwable: Throwable, callbackId: Int, result: Any?): Failure =
    (createFailure(request as ClientRequest, type, throwable, callbackId, result, null) as Failure)

/** The failure of [reason] for [request], keeping [result] and the callback it came from. */
fun <A : Action<*>> RequestDispatcher<A>.failureFor(reason: Any?, request: PendingRequest?, result: Any?, callbackId: Int?): Failure =
    createFailure(reason, request, result, callbackId)

/** The failure [reason] stands for, null when it stands for none. */
fun <A : Action<*>> RequestDispatcher<A>.failureOf(reason: Any?): Failure? = FailureUtil.failure(reason)

/** The failure of [request] that [result] holds, null when it holds none. */
fun <A : Action<*>> RequestDispatcher<A>.failureOf(request: PendingRequest, result: Any?): Failure? =
    FailureUtil.failure(result)?.let { if (it.requestId == null) it.merge(Failure(it.code, it.message, request.id)) else it }

/** A failure of a non-strict request counts under its detailed code where it has one. */
fun <A : Action<*>> RequestDispatcher<A>.adjustFailure(failure: Failure?, strict: Boolean): Failure? =
    if (failure == null || strict || failure.detailedCode != null) failure
    else Failure(failure.code, failure.message, failure.requestId, failure.tier, failure.code, failure.cause, failure.status)

fun <A : Action<*>> RequestDispatcher<A>.attachCallback(failure: ProcessingData, callbackId: Int?) {
    failure.callbackId = callbackId
}

/** Keeps [result] with [failure] for the stats, and returns the failure. */
fun <A : Action<*>> RequestDispatcher<A>.completeWithFailure(failure: RequestFailure, request: ClientRequest?, result: Any?, callbackId: Int?): Any? {
    failure.setData(result)
    return failure
}

/** Internal checks fail with messages that start with "!", e.g. "!callback". */
fun <A : Action<*>> RequestDispatcher<A>.messageCheck(message: String?): Boolean = message?.startsWith("!") == true

fun <A : Action<*>> RequestDispatcher<A>.kindOf(throwable: Throwable): String = when (throwable) {
    is FailureException -> "failure"
    is Error -> "error"
    else -> "exception"
}

fun <A : Action<*>> RequestDispatcher<A>.completeFailure(failure: Failure, async: Boolean, time: Long) =
    FailureReporter.report(failure, async, time, createOptions())

fun <A : Action<*>> RequestDispatcher<A>.handleFailure(request: Request?, result: Any? = null, failure: Any?, moveToForeground: Boolean, callbackId: Int? = 110) =
    handleFailure(request, result, failure, moveToForeground, callbackId, true, false)

fun <A : Action<*>> RequestDispatcher<A>.dispatchFailure(request: PendingRequest?, result: Any?, failure: Any?, moveToForeground: Boolean, callbackId: Int) =
    handleFailure(request, result, failure, moveToForeground, callbackId, true, false)

fun <A : Action<*>> RequestDispatcher<A>.failRequest(request: PendingRequest, failure: Any?, moveToForeground: Boolean, callbackId: Int) =
    handleFailure(request, null, failure, moveToForeground, callbackId, true, false)

/** Fails [request], refused before it was sent, and lets it go. */
fun <A : Action<*>> RequestDispatcher<A>.notifyFailure(failure: Failure, request: Request, result: Any?, callbackId: Int?) {
    handleFailure(request, result, failure, false, callbackId ?: 110, true, false)
    purgeRequest(request.id)
    (request as? PendingRequest)?.let { client.clientManager.unregister(it) }
}

fun <A : Action<*>> RequestDispatcher<A>.dispatchResult(request: PendingRequest?, reason: Any?, async: Boolean, callbackId: Int?) =
    handleFailure(request, null, reason, !async, callbackId, true, false)

fun <A : Action<*>> RequestDispatcher<A>.handleDispatchFailure(request: PendingRequest?, failure: Any?, rethrow: Boolean, callbackId: Int) =
    handleFailure(request, null, failure, false, callbackId, !rethrow, false)

/** Posts the failure [block] gives as callback [callbackId] of [request]. */
fun <A : Action<*>> RequestDispatcher<A>.dispatchWith(request: PendingRequest, callbackId: Int, block: () -> Failure) =
    post(request, callbackId, true, false) { handleFailure(request, null, block(), true, callbackId, true, false) }

// endregion

// region Validation

fun <A : Action<*>> RequestDispatcher<A>.compareValues(ordinal: Int, infoArg: Any?, copyArg: Any?): Pair<Int, Any>? =
    compareValues(ordinal, infoArg, copyArg, false)

/**
 * How far the Renbeza app supports the action of [info]: a request that wants full compatibility
 * fails on partial support (151), and a callback parameter needs its response (152).
 */
fun <A : Action<*>> RequestDispatcher<A>.checkCompatibility(
    info: RequestInfo<*>?,
    validation: Int,
    callbackArg: Any?,
    callbackParam: Descriptor.CallbackParam?,
    capabilities: Capabilities?,
    compatibility: ClientCompatibility?
): Pair<Int?, Any?> {
    val wanted = compatibility ?: client.options.compatibility
    return when {
        info == null -> null to null
        wanted == ClientCompatibility.FULL && capabilities?.supportedActions?.get(info.request.actionType) == ClientCompatibility.PARTIAL ->
            151 to "partially supported: $info"
        callbackParam != null && callbackArg == null -> 152 to ("no callback response: $info" to callbackParam.index)
        else -> null to null
    }
}

/** Logs the options of a request the Renbeza app of [capabilities] doesn't support; no failure. */
fun <A : Action<*>> RequestDispatcher<A>.createOptions(options: RequestOptions, capabilities: Capabilities?): ProcessingData? =
    capabilities?.takeIf { it.descriptor != null }?.let { logUnsupportedOptions(options, it) as ProcessingData? }

/** The failure of a callback response of [request] at [validation]: a callback parameter needs one. */
fun <A : Action<*>> RequestDispatcher<A>.dispatchCallback(request: ClientRequest?, validation: Int, callbackArg: Any?, callbackParam: ActionHandler.Callback?): RequestFailure? =
    if (callbackParam == null || callbackArg != null) null
    else RequestFailure(request?.requestId(), 310, 1002, validation + 70, message = "invalid action callback response: null for ${callbackParam.responseTo()}")

/** The standard failure of [info] at [validation]; none without an info. */
fun <A : Action<*>> RequestDispatcher<A>.validate(info: RequestInfo<*>?, validation: Int): ProcessingData? =
    info?.let { validate(it, validation) }

fun <A : Action<*>> RequestDispatcher<A>.findHandlerFor(action: A?): ActionHandler<A>? = action?.let { findHandlerFor(it) }

/** Reports [failure]; a failure that is no request failure is reported as one. */
fun <A : Action<*>> RequestDispatcher<A>.reportFailure(failure: Failure, internal: Boolean, time: Long): Failure =
    failure.also { FailureReporter.report(it, internal, time, createOptions()) }

fun <A : Action<*>> RequestDispatcher<A>.isAborted(resolution: RequestState?): Boolean = resolution == RequestState.ABORTED

/** Whether [request] may be processed now: the checks before it is sent. */
fun <A : Action<*>> RequestDispatcher<A>.validate(request: Request): Failure? = validateRequest(request, 2, null, null)

/** The failure of the action of [request] against the Renbeza app's capabilities, null when it may be sent. */
fun <A : Action<*>> RequestDispatcher<A>.checkRequest(request: PendingRequest): Failure? =
    checkCompatibility(request) ?: validateAction(request, 2)

/** Primes the options of [request] and registers it with the client before it is sent. */
fun <A : Action<*>> RequestDispatcher<A>.prepare(request: PendingRequest) {
    primeOptions(request)
    request.mustRemainInBackground?.let { client.clientManager.hold(it) }
}

/** The failure of a callback message for [request] that was looked up with [handler]: none without a request or handler is 1091. */
fun <A : Action<*>> RequestDispatcher<A>.checkCallback(request: PendingRequest?, handler: Handler?): ClientFailure? =
    if (request != null && handler != null) null
    else ClientFailure(320, "no request for callback", 1091, Tier.REMOTE)

// endregion

// region States and records

/**
 * Moves [request] to [state] with [data] as its outcome; the record of the move is returned.
 */
fun <A : Action<*>> RequestDispatcher<A>.updateState(
    request: PendingRequest,
    state: RequestState,
    data: Any? = null,
    observer: ((Boolean, Boolean, Boolean) -> Boolean)? = null,
    deadline: Long? = null
): RequestRecord<out A> = updateState(request, state, data, observer ?: NO_OBSERVER, deadline)

/** What a state update without an observer passes on: nothing is observed. */
private val NO_OBSERVER: (Boolean, Boolean, Boolean) -> Boolean = { _, _, _ -> true }

fun <A : Action<*>> RequestDispatcher<A>.record(
    request: PendingRequest,
    state: RequestState,
    data: Any?,
    observer: ((Boolean, Boolean, Boolean) -> Boolean)? = null,
    deadline: Long? = null
): RequestRecord<out A> = updateState(request, state, data, observer, deadline)

/** Moves [request] on to a state that is not final. */
fun <A : Action<*>> RequestDispatcher<A>.advance(request: PendingRequest, state: RequestState, observer: ((Boolean, Boolean, Boolean) -> Boolean)?, deadline: Long?) {
    record(request, state, null, observer, deadline)
}

/** Ends [request] in [state]: its record is stored and it leaves the pending ones. */
fun <A : Action<*>> RequestDispatcher<A>.finish(request: PendingRequest, state: RequestState, observer: ((Boolean, Boolean, Boolean) -> Boolean)?, deadline: Long?) {
    commit(request, state, request.let { requests[it.id]?.outcome() }, observer, deadline)
    requests.retire(request.id)
    client.clientManager.unregister(request)
    request.mustRemainInBackground?.takeIf { it }?.let { client.clientManager.hold(false) }
}

/** Ends the request of a stale [record] in [state]. */
fun <A : Action<*>> RequestDispatcher<A>.finish(record: RequestRecord<out A>, state: RequestState) {
    replaceState(record, state, true)
}

/** Completes [request] with the Renbeza app's answer: a value, or a failure. */
fun <A : Action<*>> RequestDispatcher<A>.finish(request: PendingRequest?, result: Any?, notify: Boolean) {
    if (request == null) return
    val failure = FailureUtil.failure(result)
    if (failure != null) completeRequest(request, null, failure) else completeRequest(request, result, null)
}

/**
 * Completes [request] with [result] or [failure]; with neither, a request that was not sent
 * fails as the transport tells why.
 */
fun <A : Action<*>> RequestDispatcher<A>.complete(request: PendingRequest, result: Any?, data: Any?, failure: Failure?, notify: Boolean) {
    if (request.state == RequestState.NOT_PROCESSED && failure == null && data == null && result == null) {
        val reason = lazyDispatcher.value.findApp() ?: Failure(310, "request not processed", request.id)
        commit(request, RequestState.NOT_PROCESSED, reason, null, null)
        requests.retire(request.id)
        client.clientManager.unregister(request)
        handleFailure(request, null, reason, notify, 110, true, false)
        return
    }
    completeRequest(request, result, failure ?: data)
}

fun <A : Action<*>> RequestDispatcher<A>.withState(record: RequestRecord<out A>, state: RequestState): RequestRecord<out A> = record.with(state)

fun <A : Action<*>> RequestDispatcher<A>.withFailure(record: RequestRecord<out A>, failure: Failure, state: RequestState): RequestRecord<out A> =
    record.with(state, failure)

fun <A : Action<*>> RequestDispatcher<A>.settle(record: RequestRecord<out A>) {
    storeRecord(record, emit = true)
    if (record.state.final) purgeRequest(record.id())
}

/** The record of [request] with [data] as its outcome, in the request's state. */
fun <A : Action<*>> RequestDispatcher<A>.resultOf(request: PendingRequest, data: Any?): RequestRecord<out A> =
    RequestRecord(request, request.state, data)

/** What a [payload] of the Renbeza app holds for [request]: its failure, or its result. */
fun <A : Action<*>> RequestDispatcher<A>.resultOf(request: PendingRequest, payload: Payload, strict: Boolean): Any? =
    payload.failure?.let { Failure(it.getInt("code", 310), it.getString("message") ?: "failed", request.id, Tier.REMOTE) } ?: payload.result

/**
 * Stores [record], returning it with the one it replaced (an unchanged placeholder when there was
 * none); the record of an ended request replaces its completed one.
 */
fun <A : Action<*>> RequestDispatcher<A>.applyResult(
    record: RequestRecord<out A>,
    observer: (Boolean, Boolean, Boolean) -> Boolean,
    deadline: Long?
): Pair<RequestRecord<out A>, RequestRecord<out A>> {
    requests.replaceRetired(record)?.let { return record to it }
    val (new, old) = storeRecord(record, observer.takeUnless { it === NO_OBSERVER }, deadline, true)
    return new to (old ?: RequestRecord(record.request, RequestState.CREATED, null, changed = false))
}

/** Hands the result of [payload] to [onResponse]; false when it has none. */
fun <A : Action<*>> RequestDispatcher<A>.dispatchResponse(request: PendingRequest, payload: Payload, data: Any?, onResponse: (Any?, PersistableBundle?, Failure?) -> Boolean): Boolean =
    onResponse(payload.result ?: data, payload.extras, null)

/** Delivers a callback [message] of [request]: acknowledged when its protocol handles it, else null. */
fun <A : Action<*>> RequestDispatcher<A>.deliverCallback(
    request: PendingRequest,
    message: CallbackMessage,
    data: Any?,
    callback: (Request, CallbackMessage, Any?, CallbackDispatch.Outcome?, PersistableBundle?, Any?, Boolean) -> Int?
): Boolean? {
    if (request.protocol().handle(request, message.id, data) != true) return null
    request.protocol().acknowledge(message.id)
    callback(request, message, data, CallbackDispatch.Outcome.ACKNOWLEDGED, null, null, false)
    return true
}

// endregion

// region Abort

/**
 * Aborts [request] with [reason]: it ends ABORTED, the transport lets it go, and its action gets
 * the failure (detailed code [detailedCode]).
 */
fun <A : Action<*>> RequestDispatcher<A>.performAbort(lock: ReentrantLock?, request: ClientRequest, detailedCode: Int, reason: String?, quick: Boolean, coerced: Boolean): Pair<Boolean, RequestFailure> {
    val failure = RequestFailure(request.requestId(), detailedCode, 800, 80, Tier.LOCAL, reason ?: "aborted")
    val pending = request as? PendingRequest ?: return false to failure
    val aborted = (lock?.withLock { abortPending(pending, failure, quick, coerced) }) ?: abortPending(pending, failure, quick, coerced)
    if (aborted) {
        post(pending, 320, true, false) { dispatchAbort(pending, failure as? ClientFailure, false) }
        handleFailure(pending, null, failure, !pending.isBackground(false), 110, true, false)
    }
    return aborted to failure
}

private fun <A : Action<*>> RequestDispatcher<A>.abortPending(request: PendingRequest, failure: Failure, quick: Boolean, coerced: Boolean): Boolean {
    if (request.state.final) return false
    // a request on its way can only be let go of, unless the abort is coerced
    if (request.state == RequestState.PROCESSING && !coerced && !quick) return false
    request.setAborted(if (quick) RequestHandlerOnAbort.Aborted.GRANTED_QUICK else RequestHandlerOnAbort.Aborted.GRANTED, failure.message)
    if (lazyDispatcher.isInitialized()) lazyDispatcher.value.release(request)
    commit(request, RequestState.ABORTED, failure, null, null)
    requests.retire(request.id)
    client.clientManager.unregister(request)
    return true
}

fun <A : Action<*>> RequestDispatcher<A>.abort(request: PendingRequest, code: Int, reason: String, quick: Boolean): Boolean =
    abortRequest(request, code, reason, true, quick).first

// endregion

// region Stats

/** The callback ids whose stats a request keeps. */
fun <A : Action<*>> RequestDispatcher<A>.callbackTypes(): List<Int> = listOf(10, 100, 110, 300, 310, 320, 340, 345, 350)

/**
 * Adds the runs of a callback of [request] to [collected] when its id is [monitored]; true when a
 * run raised or took over a second.
 */
fun <A : Action<*>> RequestDispatcher<A>.collectCallbackStats(
    request: PendingRequest,
    stats: List<ExecStat>,
    handler: String?,
    monitored: SortedSet<Int>?,
    collected: MutableList<CallbackStat>?
): Boolean {
    if (stats.isEmpty()) return false
    val id = stats.first().code
    val warn = stats.any { it.throwable != null || it.duration > 1000 }
    if (monitored != null && id in monitored) {
        collected?.add(CallbackStat(id, CallbackNames.nameOf(id, true) ?: "$id", stats.size, stats.sumOf { it.duration }, warn))
    }
    return warn
}

// endregion

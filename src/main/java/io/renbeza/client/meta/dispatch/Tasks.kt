package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnFinal
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestState
import io.renbeza.client.meta.core.ClientManager
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// The tasks a dispatcher hands to its scheduler, threads and handlers.

/**
 * Starts the request of [action] holding [lock]: the action is validated, and either its caller
 * is told the failure (callback 110) or its request is made and handed on.
 */
class RequestLockTask<A : Action<*>>(
    private val lock: ReentrantLock,
    private val timeout: Long?,
    private val dispatcher: RequestDispatcher<A>,
    private val action: A,
    private val operation: Int,
    private val requestCode: Long?,
    private val callerCallback: CallerCallback<Request>?,
    private val onRequest: RequestHandlerOnRequest?
) : () -> Any? {

    override fun invoke(): Any? = lock.withLock {
        val handler = dispatcher.findHandlerFor(action)
        val info = dispatcher.buildInfo(action, operation, 1)
        val reason = dispatcher.validateAction(info, action, validation = 1)
        if (reason != null) {
            ExecTracker.post(handler, 110, null, 0, false, CallbackTask(callerCallback, dispatcher, action, requestCode, reason))
            return@withLock false
        }
        val store = dispatcher.store
        store.enqueue(info, handler, requestCode, ObserverTask(System.currentTimeMillis(), store.isBusy, dispatcher, onRequest, action, requestCode, callerCallback))
    }
}

/** Tells the caller of [action] (or the dispatcher's failure handling) why its request was refused. */
class CallbackTask<A : Action<*>>(
    private val callerCallback: CallerCallback<Request>?,
    private val dispatcher: RequestDispatcher<A>,
    private val action: A,
    private val requestCode: Long?,
    private val reason: Failure
) : Runnable {

    override fun run() {
        if (callerCallback != null) callerCallback(null, reason)
        else dispatcher.handleDispatchFailure(action, null, requestCode, reason, false, true)
    }
}

/**
 * Takes the request made for an action: it goes to the action's [onRequest] handler, or to its
 * caller's [callerCallback].
 */
class ObserverTask<A : Action<*>>(
    private val requestClock: Long,
    private val busy: Boolean,
    private val dispatcher: RequestDispatcher<A>,
    private val onRequest: RequestHandlerOnRequest?,
    private val action: A,
    private val requestCode: Long?,
    private val callerCallback: CallerCallback<Request>?
) : (PendingRequest) -> Unit {

    override fun invoke(request: PendingRequest) {
        dispatcher.session().queue.add(request)
        val log = dispatcher.log
        if (busy && log.isLoggable(3)) log.log(3, null, "Request made while busy after %dms: %s", System.currentTimeMillis() - requestClock, request)
        dispatcher.post(request, 10, false, true) {
            if (onRequest != null) dispatcher.dispatchRequest(request, onRequest)
            else dispatcher.dispatchRequest(request, null, callerCallback ?: CallerCallback { _, _ -> })
        }
    }
}

/** Aborts [request] holding [lock]; true when it was aborted. */
class AbortLockTask<A : Action<*>>(
    private val lock: ReentrantLock,
    private val timeout: Long?,
    private val request: PendingRequest,
    private val dispatcher: RequestDispatcher<A>,
    private val failure: Failure?,
    private val aborted: RequestHandlerOnAbort.Aborted
) : () -> Any? {
    override fun invoke(): Any? = lock.withLock { AbortTask(request, dispatcher, failure, aborted).invoke() }
}

/**
 * Aborts [request] as [aborted] with [failure]: it ends ABORTED, its abort handler and its action
 * are told; false when it had already ended.
 */
class AbortTask<A : Action<*>>(
    private val request: PendingRequest,
    private val dispatcher: RequestDispatcher<A>,
    private val failure: Failure?,
    private val aborted: RequestHandlerOnAbort.Aborted
) : () -> Any? {

    override fun invoke(): Any? {
        if (request.state.final) return false
        val reason = failure ?: ClientFailure(800, "aborted", origin = io.renbeza.client.Tier.LOCAL)
        request.setAborted(aborted, reason.message)
        if (dispatcher.lazyDispatcher.isInitialized()) dispatcher.lazyDispatcher.value.release(request)
        dispatcher.commit(request, RequestState.ABORTED, reason, null, null)
        dispatcher.requests.retire(request.id)
        dispatcher.client.clientManager.unregister(request)
        dispatcher.post(request, 320, true, false) {
            dispatcher.dispatchAbort(request, reason as? ClientFailure, false)
            dispatcher.handleFailure(request, null, reason, !request.isBackground(false), 110, true, false)
        }
        return true
    }
}

/**
 * Runs once the POS app has had [uuid]'s request in the background for a while: a request whose
 * app is still not resumed is aborted with [detailedCode].
 */
class ClientTask<A : Action<*>>(
    private val clientManager: ClientManager,
    private val request: PendingRequest,
    private val dispatcher: RequestDispatcher<A>,
    private val uuid: UUID,
    private val detailedCode: Int
) : Runnable {

    override fun run() {
        if (clientManager.resumedActivity == null && !request.state.final) {
            dispatcher.abortRequest(request, detailedCode, "POS app not resumed: $uuid", true, false)
        }
    }
}

/** Calls [onFinal] for an [action] that got no request, as callback [code] on a named thread. */
class FinalDispatchTask<A : Action<*>>(
    private val action: Action<*>,
    private val code: Int,
    private val request: PendingRequest?,
    private val handling: Boolean,
    private val handler: NamedHandler?,
    private val name: String?,
    private val onFinal: RequestHandlerOnFinal,
    private val dispatcher: RequestDispatcher<A>,
    private val requestCode: Long?,
    private val produced: Any?
) : () -> Unit {

    override fun invoke() = runFinal(code, request, handling, handler, onFinal, dispatcher, requestCode, null, produced)
}

/** Calls [onFinal] for [request], as callback [code] on a named thread. */
class RequestFinalTask<A : Action<*>>(
    private val target: PendingRequest,
    private val code: Int,
    private val request: PendingRequest,
    private val handling: Boolean,
    private val handler: NamedHandler?,
    private val name: String?,
    private val onFinal: RequestHandlerOnFinal,
    private val dispatcher: RequestDispatcher<A>,
    private val requestCode: Long?,
    private val finalRequest: Request?,
    private val produced: Any?
) : () -> Unit {

    override fun invoke() = runFinal(code, request, handling, handler, onFinal, dispatcher, requestCode, finalRequest, produced)
}

private fun runFinal(
    code: Int,
    request: PendingRequest?,
    handling: Boolean,
    handler: NamedHandler?,
    onFinal: RequestHandlerOnFinal,
    dispatcher: RequestDispatcher<*>,
    requestCode: Long?,
    finalRequest: Request?,
    produced: Any?
) {
    if (request?.disposed == true) return
    request?.callbackIds()?.add(code)
    val started = System.currentTimeMillis()
    try {
        ExecTracker.running(code) { onFinal.onFinal(dispatcher, requestCode, finalRequest, produced) }
    } catch (t: Throwable) {
        ExecTracker.record(t to false)
    } finally {
        val (error, rethrow) = ExecTracker.failure()
        val stat = ExecStat(code, started, "exec", ExecTracker.timedOut(), handling, false, error)
        request?.callbackStats()?.record(stat)
        request?.callbackIds()?.remove(code)
        handler?.execStats?.record(stat)
        ExecTracker.report(code, error, rethrow)
    }
}

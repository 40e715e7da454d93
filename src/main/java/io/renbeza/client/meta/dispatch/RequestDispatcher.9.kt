package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.Manager
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.cache.RequestCache
import io.renbeza.client.meta.core.Named
import io.renbeza.client.meta.core.Scheduler
import io.renbeza.client.meta.core.atomic
import io.renbeza.client.meta.core.isDisposed
import io.renbeza.client.meta.core.namedThread
import io.renbeza.client.meta.log.LogEntry
import io.renbeza.client.meta.logger.Logger2
import io.renbeza.client.meta.message.Code16
import io.renbeza.client.meta.message.Scheduled
import io.renbeza.client.meta.message.messageKey
import io.renbeza.client.meta.registry.Registry
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class RequestDispatcher<A : Action<*>>(

    val client: Client2,

    val scheduler: Scheduler,

    val log: Logger2,

    val cache: RequestCache,

    val lazyDispatcher: Lazy<Registry<A>>
    
) : Manager<A>, Dispatcher<A>, Named, Lifecycle2 { 

    /**
     * Settles a result for a pending request. The dispatch decision and the state change happen
     * atomically under the scheduler's monitor. Delivery happens after the lock is released, so
     * action callbacks never run while it is held.
     */
    fun completeRequest(request: PendingRequest, result: Any?, data: Any?) {

        request.options.markStage(2)
        val appContext = client.clientManager.context()
        val code = appContext.code()

        // Decides under the scheduler's lock how the result is dispatched:
        // 0 not at all, 1 with an app switch, 2 directly, 3 delayed.
        fun resolve(): Pair<Int, Any?> {

            val pending = store().tables().pendingStates()[request.id]
            var dispatch = 2
            val outcome: Pair<Int, Any?>

            if (request.state.final) {

                val current = ExceptionUtils.failureOf(data, true)
                val failure = if (request.state == RequestState.ABORTED
                    && request.aborted != RequestHandlerOnAbort.Aborted.GRANTED_QUICK) {
                    FailureUtil.failure(pending?.outcome())
                } else {
                    null
                }

                // Only a failure on a request aborted without GRANTED_QUICK is delivered late, and
                // only when its detailed code equals the one already recorded for the request. It
                // then goes through dispatch 1. Every other result for a final request is logged
                // and dropped as dispatch 0.
                if (failure != null && failure.detailedCode == current?.detailedCode) {
                    outcome = 1 to failure
                } else {
                    val ignored = ExceptionUtils.failureOf(data, true)
                    // Benign failures of remote origin are expected after completion, so they are
                    // logged at level 3 instead of 5.
                    val level = if (ignored != null && ignored.isBenign() && ignored.origin == Tier.REMOTE) 3 else 5
                    val logger = log
                    if (logger != null && logger.isEnabled(level)) {
                        var entry: Any? = null
                        try {
                            entry = logger.format("Request already %s, ignoring result: '%s' -> %s: %s",
                                arrayOf<Any?>(request.state.name.lowercase(Locale.ROOT), code, request, data ?: result))
                        } catch (ignoredError: Throwable) {
                        }
                        if (entry is LogEntry) {
                            logger.log(logger.tag(), level, entry)
                        } else if (entry != null) {
                            logger.logFormatted(logger.tag(), level, entry, emptyArray())
                        }
                    }
                    outcome = 0 to null
                }

            } else {

                // An outcome already stored as COMPLETED wins over the incoming one. A stored
                // ClientFailure keeps the request FAILED. Any other stored value keeps it
                // SUCCEEDED, and the incoming result is used only when the stored value is null.
                val completion = if (pending != null && pending.state() == RequestState.COMPLETED) {
                    val previous = pending.outcome()
                    if (previous is ClientFailure) {
                        val logger = log
                        if (logger != null && logger.isEnabled(3)) {
                            var entry: Any? = null
                            try {
                                val (known: Boolean, cause: Throwable?) = if (previous.matches(data)) {
                                    true to null
                                } else if (data is Throwable) {
                                    false to data
                                } else if (request.chunked) {
                                    false to previous.asFailureException()
                                } else {
                                    false to null
                                }
                                entry = if (known) {
                                    logger.format("Request already failed: '%s' -> %s: %s",
                                        arrayOf<Any?>(code, request, previous))
                                } else {
                                    logger.formatWithCause(cause,
                                        "Request already failed, ignoring failure: '%s' -> %s: %s -> %s",
                                        arrayOf<Any?>(code, request, data, previous))
                                }
                            } catch (ignoredError: Throwable) {
                            }
                            if (entry is LogEntry) {
                                logger.log(logger.tag(), 3, entry)
                            } else if (entry != null) {
                                logger.logFormatted(logger.tag(), 3, entry, emptyArray())
                            }
                        }
                        // The chunked flag is kept only when the earlier outcome is a failure. A
                        // chunked request then gets dispatch 0 and is not delivered again.
                        Triple(RequestState.FAILED, previous, request.chunked)
                    } else {
                        val value = previous ?: result
                        val logger = log
                        if (logger != null && data != null && logger.isEnabled(3)) {
                            var entry: Any? = null
                            try {
                                entry = logger.formatWithCause(ExceptionUtils.causeOf(data),
                                    "Request already completed, ignoring failure: '%s' -> %s: %s -> %s",
                                    arrayOf<Any?>(code, request, data, value))
                            } catch (ignoredError: Throwable) {
                            }
                            if (entry is LogEntry) {
                                logger.log(logger.tag(), 3, entry)
                            } else if (entry != null) {
                                logger.logFormatted(logger.tag(), 3, entry, emptyArray())
                            }
                        }
                        Triple(RequestState.SUCCEEDED, value, false)
                    }
                } else {
                    // A non-null data means failure. The value is then result if present, else
                    // data, so a failure with a null result carries data as its value.
                    Triple(if (data == null) RequestState.SUCCEEDED else RequestState.FAILED, result ?: data, false)
                }

                val (state, value, chunked) = completion
                val deadline = request.options.resumedDeadline ?: 0L

                if (chunked) {
                    dispatch = 0
                } else if (code == "B") {
                    if (!request.source().isExternal()) {
                        if (lazyDispatcher.value.isActive()) {
                            if (client.clientManager.findPending { it.dependsOn(request) }.firstOrNull() == null) {
                                if (request.isAppSwitched()) {
                                    if (deadline != 0L) {
                                        dispatch = 3
                                    }
                                } else {
                                    dispatch = 1
                                }
                            }
                        } else {
                            dispatch = 1
                        }
                    }
                } else {
                    dispatch = 1
                }

                // delivers the held back result once the request is resumed
                val observer: ((Boolean, Boolean, Boolean) -> Boolean)? = if (dispatch >= 3) {
                    { resumed, _, _ ->
                        deliver(request, value, result, data, resumed)
                        true
                    }
                } else {
                    null
                }

                // Final states go through finish and others through advance. Both happen inside
                // the lock, so a concurrent lookup never sees the decision without the state
                // change.
                if (state.final) {
                    finish(request, state, observer = observer, deadline = deadline)
                } else {
                    advance(request, state, observer = observer, deadline = deadline)
                }
                outcome = dispatch to value
            }

            return outcome
        }

        // A ReentrantLock monitor is locked explicitly, and any other monitor object falls back to
        // synchronized. The same pattern in lookupCallback keeps both paths under one lock.
        val lock = scheduler.monitor() as? ReentrantLock
        val (dispatch, value) = if (lock != null) {
            scheduler.atomic(context = null) { lock.withLock { resolve() } }
        } else {
            synchronized(scheduler.monitor()) {
                scheduler.atomic(context = null) { resolve() }
            }
        }

        // Dispatch 0 still brings the app forward when the request was app-switched. Dispatch 3
        // only logs, because the observer delivers later.
        if (dispatch != 1 && dispatch != 2) {
            if (dispatch != 3) {
                if (request.isAppSwitched()) {
                    appSwitch(request, "app-switch - dispatch none")
                }
            } else {
                val logger = log
                if (logger != null && logger.isEnabled(3)) {
                    var entry: Any? = null
                    try {
                        entry = logger.format("Delaying result: '%s' -> %s: %s -> %s",
                            arrayOf<Any?>(code, request, this, value))
                    } catch (ignoredError: Throwable) {
                    }
                    if (entry is LogEntry) {
                        logger.log(logger.tag(), 3, entry)
                    } else if (entry != null) {
                        logger.logFormatted(logger.tag(), 3, entry, emptyArray())
                    }
                }
            }
        } else {
            // Foreground delivery is requested only for dispatch 1.
            deliver(request, value, result, data, dispatch == 1)
        }
    }

    /**
     * Dispatches a successful result to the request's action.
     */
    fun dispatchSuccess(request: PendingRequest, result: Any?, moveToForeground: Boolean) {
        
        if (moveToForeground) {
            appSwitch(request, "app-switch - dispatch success")
        }

        val logger = log
        if (logger != null && logger.isEnabled(4)) {
            val entry: Any? = try {
                logger.format("Request success: %s -> %s", arrayOf<Any?>(request, result))
            } catch (ignoredError: Throwable) {
                null
            }
            if (entry is LogEntry) {
                logger.log(logger.tag(), 4, entry)
            } else if (entry != null) {
                logger.logFormatted(logger.tag(), 4, entry, emptyArray())
            }
        }

        try {

            @Suppress("UNCHECKED_CAST")
            val action = request.action as Action<Any?>
            // A missing callback id throws into the outer catch, which fails the request with
            // callback id 100 instead of reporting success.
            val actionId = Dispatch.nextCallbackId(Dispatch.counter(), null)
                ?: throw ExceptionUtils.withClient(IllegalStateException("!callback", null), currentClient())
            val actionName = CallbackNames.name(actionId, true)

            val handler = Dispatch.handler()
            // finished is true when this runs off the dispatch handler's current thread. It marks
            // the thread name with "!" and is recorded in the exec stats.
            val finished = !Dispatch.isCurrent(handler)
            val workerHandler = handler as? ThreadingHandler

            fun dispatch() {
                val disposed = isDisposed(request, false)
                // A disposed request skips the action callback, except for callback id 110, and is
                // only logged.
                if (disposed && actionId != 110) {
                    val dispatchLog = Dispatch.logger()
                    if (dispatchLog != null && dispatchLog.isEnabled(5)) {
                        val entry: Any? = try {
                            val text = request.toString()
                            val id = request.id
                            val message = "!dispatch: " + actionName + " ~ " + (id ?: text)
                            dispatchLog.formatWithCause(
                                ExceptionUtils.withClient(IllegalStateException(message, null), Dispatch.client()),
                                "Cannot dispatch, disposed: %s ~ %s", arrayOf<Any?>(actionName, text))
                        } catch (ignoredError: Throwable) {
                            null
                        }
                        if (entry is LogEntry) {
                            dispatchLog.log(dispatchLog.tag(), 5, entry)
                        } else if (entry != null) {
                            dispatchLog.logFormatted(dispatchLog.tag(), 5, entry, emptyArray())
                        }
                    }
                } else {
                    // The id is in activeCallbacks only while onSuccess runs. The finally block
                    // removes it even if recording fails.
                    request.activeCallbacks()?.add(actionId)

                    val start = System.currentTimeMillis()
                    try {
                        // Errors from onSuccess are stored in Dispatch rather than rethrown. This
                        // lets the stats and Dispatch.finish see them, and keeps them out of the
                        // outer catch, so a throwing action does not turn the success into a
                        // failure.
                        try {
                            action.onSuccess(request, result)
                        } catch (e: Throwable) {
                            Dispatch.setError(e to false)
                        }
                    } finally {
                        val (error, reported) = Dispatch.error()
                        val stats = ExecStats(actionId, start, "exec", Dispatch.isBlocking(), finished, disposed, error)
                        request.stats().record(stats)
                        request.activeCallbacks()?.remove(actionId)
                        workerHandler?.execStats?.record(stats)
                        Dispatch.finish(actionId, error, reported)
                    }
                }
            }

            // Without a worker handler, or when it asks for thread naming, the callback runs under
            // a thread name built from the callback id and the short request id.
            if (workerHandler == null || workerHandler.threadNaming) {
                namedThread("$actionId-${request.shortId()}",
                    (workerHandler?.name ?: "renbeza-thread") + (if (finished) "!" else "")) {
                    dispatch()
                }
            } else {
                dispatch()
            }

        } catch (e: Throwable) {

            // If reporting the error itself throws, afterSuccess still runs and the logging error
            // propagates without failing the request.
            try {
                log.report(6, e, "Dispatch success raised %s: %s -> %s",
                    arrayOf<Any?>(ExceptionUtils.describe(e), result, this))
            } catch (logError: Throwable) {
                afterSuccess(request.requestCode, request, result)
                throw logError
            }

            failRequest(request,
                failure = (e as? FailureException) ?: failureFor(request, "success", e, 100, result),
                moveToForeground = moveToForeground, callbackId = 100)
            // After a dispatch failure, afterSuccess is skipped.
            return
        }

        afterSuccess(request.requestCode, request, result)
    }

    /**
     * Looks up the request for the given request id and invokes the callback with it
     * and the failure, if any.
     */
    fun lookupCallback(requestId: Scheduled?, exact: Boolean, messageId: Code16?,
            callback: (PendingRequest?, ClientFailure?) -> Unit) {
        
        // Without a request id, nothing is looked up and the callback gets a remote failure.
        if (requestId == null) {
            callback(null, ClientFailure(code = 320, detailedCode = 1090, origin = Tier.REMOTE,
                details = "no request id for callback"))
            return
        }

        fun lookup(): Pair<PendingRequest?, Boolean> {

            val requests = store().tables()
            val messageIdName = messageKey(requestId)
            // The request is looked up by id name first, then by message key unless exact is set.
            // Pending states use the same fallback.
            var request = requests.requests()[requestId.name]

            if (request == null) {
                request = if (exact) null else requests.requests()[messageIdName]
            }

            var delivered = true

            if (request == null) {

                var pending = requests.pendingStates()[requestId.name]

                if (pending == null) {
                    pending = if (exact) null else requests.pendingStates()[messageIdName]
                }

                // A pending state past NOT_PROCESSED means the request already completed. The
                // callback then gets no failure, even when the request is null.
                if (pending != null && pending.state() > RequestState.NOT_PROCESSED) {
                    val logger = log
                    if (logger != null && logger.isEnabled(4)) {
                        var entry: Any? = null
                        try {
                            entry = logger.format("Already completed, ignoring: %s", arrayOf<Any?>(pending))
                        } catch (ignoredError: Throwable) {
                        }
                        if (entry is LogEntry) {
                            logger.log(logger.tag(), 4, entry)
                        } else if (entry != null) {
                            logger.logFormatted(logger.tag(), 4, entry, emptyArray())
                        }
                    }
                    delivered = false
                }
            }

            return request to delivered
        }

        val lock = scheduler.monitor() as? ReentrantLock
        val (pending, delivered) = if (lock != null) {
            scheduler.atomic(context = null) { lock.withLock { lookup() } }
        } else {
            synchronized(scheduler.monitor()) {
                scheduler.atomic(context = null) { lookup() }
            }
        }

        // checkCallback runs outside the lock and only when the lookup allowed delivery.
        callback(pending,
            if (delivered) checkCallback(pending, HandlerFor.resolve(pending, messageId, false)) else null)
    }
}

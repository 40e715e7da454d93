package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.core.ManagerDelegate
import io.renbeza.client.meta.data.Payload
import io.renbeza.client.meta.logger.LogMessage
import io.renbeza.client.meta.logger.Logger
import io.renbeza.client.meta.logging.ClientLog
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.execute
import io.renbeza.client.meta.util.isDisposed
import io.renbeza.client.meta.util.runNamed
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Base for managers that hand a PendingRequest to its request handlers and turn any failure while
 * doing so into a dispatched result, so a request is never left without a response.
 */
abstract class RequestDispatcher<A : Action<*>> : Manager<A>, ActionDispatcher<A>, Named, ManagerComponent {

    @JvmField
    val client: ClientContext

    @JvmField
    val scheduler: Scheduler

    @JvmField
    val log: ClientLog

    @JvmField
    val lazyDispatcher: Lazy<ManagerDelegate<A>>

    /**
     * Runs the client-registered handler (callback id 300), if any, and then the given onRequest
     * (callback id 10). A handler that throws does not stop the next one, because its exception is
     * only stored through Dispatcher.updateFailure.
     */
    fun dispatchRequest(request: PendingRequest, onRequest: RequestHandlerOnRequest) {
        // Tracks which stage is running, so the outer catch reports the failure against 300 or 10.
        var callbackId = 300
        try {
            val requestLogger: Logger? = getLog()
            if (requestLogger != null && requestLogger.isLoggable(4)) {
                // Building the message is guarded so a failing toString or format never aborts the
                // dispatch. A null message is simply not written.
                val message: Any? = try {
                    requestLogger.message("Request obtained: %s -> %s", request, this)
                } catch (e: Throwable) {
                    null
                }
                if (message is LogMessage) {
                    requestLogger.write(requestLogger.tag(), 4, message)
                } else if (message != null) {
                    requestLogger.writeFormatted(requestLogger.tag(), 4, message)
                }
            }

            // A handler registered at the client is dispatched first, then the given one
            val clientHandler = client.findHandler(request, RequestHandlerOnRequest::class.java)
            // With no client handler, only the given onRequest runs.
            if (clientHandler != null) {
                val dispatcher = Dispatcher
                val callbackName = Callbacks.callbackType(300, true)
                val handler = dispatcher.currentHandler()
                val offThread = !dispatcher.isOnHandlerThread(handler)
                // Any handler that is not a DispatchHandler takes the named-thread path, and its
                // exec stats are not recorded on a handler.
                val dispatchHandler = handler as? DispatchHandler

                // Without thread naming the request runs directly, else on a named thread
                if (dispatchHandler != null && !dispatchHandler.threadNaming) {
                    // A disposed request skips the handler. This path logs a warning for it; the
                    // runNamed path skips it silently.
                    val disposed = isDisposed(request, false)
                    if (!disposed) {

                        request.requestIds?.add(300)
                        val execStart: Long = System.currentTimeMillis()

                        try {

                            clientHandler.onRequest(request)

                        } catch (e: Throwable) {
                            // Stored rather than rethrown, so the finally below still records
                            // stats and completes callback 300, and onRequest still runs
                            // afterwards.
                            dispatcher.updateFailure(e to false)
                        } finally {
                            // Reads back the failure stored above, or whatever the dispatcher
                            // already held if the handler returned normally.
                            val (requestException, failureFlag) = dispatcher.currentFailure()
                            val execStats = ExecStat(
                                300,
                                execStart,
                                "exec",
                                dispatcher.mainThread(),
                                offThread,
                                disposed,
                                requestException
                            )

                            request.responseStats.record(execStats)

                            // Remove after request handling complete
                            request.requestIds.remove(300)

                            dispatchHandler.execStats.record(execStats)

                            // Completion comes last, after the request and handler stats both hold
                            // this run.
                            dispatcher.complete(300, requestException, failureFlag)
                        }

                    } else {
                        val dispatchLogger = dispatcher.logger()
                        if (dispatchLogger != null && dispatchLogger.isLoggable(5)) {
                            val message: Any? = try {
                                val text = request.toString()
                                val id = request.id
                                val reason = "!dispatch: $callbackName ~ ${id ?: text}"
                                val dispatchClient = dispatcher.client()
                                val exception = withClient(IllegalStateException(reason, null), dispatchClient)
                                dispatchLogger.failureMessage(exception, "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                            } catch (e: Throwable) {
                                null
                            }
                            if (message is LogMessage) {
                                dispatchLogger.write(dispatchLogger.tag(), 5, message)
                            } else if (message != null) {
                                dispatchLogger.writeFormatted(dispatchLogger.tag(), 5, message)
                            }
                        }
                    }
                } else {
                    // The task is named after the callback id and request reference, and the
                    // thread after the handler, or "northwind-thread" when there is none. A "!"
                    // marks a call made off the handler thread; for example, a handler named
                    // "main" called from elsewhere gives "main!".
                    runNamed(
                        "300-${request.requestReference}",
                        (dispatchHandler?.name ?: "northwind-thread") + if (offThread) "!" else ""
                    ) {
                        val disposed = isDisposed(request, false)
                        if (!disposed) {
                            request.requestIds?.add(300)
                            val execStart: Long = System.currentTimeMillis()
                            try {
                                clientHandler.onRequest(request)
                            } catch (e: Throwable) {
                                Dispatcher.updateFailure(e to false)
                            } finally {
                                val (requestException, failureFlag) = Dispatcher.currentFailure()
                                val execStats = ExecStat(
                                    300,
                                    execStart,
                                    "exec",
                                    Dispatcher.mainThread(),
                                    offThread,
                                    disposed,
                                    requestException
                                )
                                request.responseStats.record(execStats)
                                request.requestIds.remove(300)
                                dispatchHandler?.execStats?.record(execStats)
                                Dispatcher.complete(300, requestException, failureFlag)
                            }
                        }
                    }
                }
            }

            // From here on, an escaping failure belongs to the given onRequest stage.
            callbackId = 10
            val dispatcher = Dispatcher
            val callbackName = Callbacks.callbackType(10, true)
            val handler = dispatcher.currentHandler()
            val offThread = !dispatcher.isOnHandlerThread(handler)
            val dispatchHandler = handler as? DispatchHandler

            if (dispatchHandler != null && !dispatchHandler.threadNaming) {
                val disposed = isDisposed(request, false)
                if (!disposed) {

                    request.requestIds?.add(10)
                    val execStart: Long = System.currentTimeMillis()

                    try {

                        onRequest.onRequest(request)

                    } catch (e: Throwable) {
                        dispatcher.updateFailure(e to false)
                    } finally {
                        val (requestException, failureFlag) = dispatcher.currentFailure()
                        val execStats = ExecStat(
                            10,
                            execStart,
                            "exec",
                            dispatcher.mainThread(),
                            offThread,
                            disposed,
                            requestException
                        )

                        request.responseStats.record(execStats)

                        // Remove after request handling complete
                        request.requestIds.remove(10)

                        dispatchHandler.execStats.record(execStats)

                        dispatcher.complete(10, requestException, failureFlag)
                    }

                } else {
                    val dispatchLogger = dispatcher.logger()
                    if (dispatchLogger != null && dispatchLogger.isLoggable(5)) {
                        val message: Any? = try {
                            val text = request.toString()
                            val id = request.id
                            val reason = "!dispatch: $callbackName ~ ${id ?: text}"
                            val dispatchClient = dispatcher.client()
                            val exception = withClient(IllegalStateException(reason, null), dispatchClient)
                            dispatchLogger.failureMessage(exception, "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                        } catch (e: Throwable) {
                            null
                        }
                        if (message is LogMessage) {
                            dispatchLogger.write(dispatchLogger.tag(), 5, message)
                        } else if (message != null) {
                            dispatchLogger.writeFormatted(dispatchLogger.tag(), 5, message)
                        }
                    }
                }
            } else {
                runNamed(
                    "10-${request.requestReference}",
                    (dispatchHandler?.name ?: "northwind-thread") + if (offThread) "!" else ""
                ) {
                    val disposed = isDisposed(request, false)
                    if (!disposed) {
                        request.requestIds?.add(10)
                        val execStart: Long = System.currentTimeMillis()
                        try {
                            onRequest.onRequest(request)
                        } catch (e: Throwable) {
                            Dispatcher.updateFailure(e to false)
                        } finally {
                            val (requestException, failureFlag) = Dispatcher.currentFailure()
                            val execStats = ExecStat(
                                10,
                                execStart,
                                "exec",
                                Dispatcher.mainThread(),
                                offThread,
                                disposed,
                                requestException
                            )
                            request.responseStats.record(execStats)
                            request.requestIds.remove(10)
                            dispatchHandler?.execStats?.record(execStats)
                            Dispatcher.complete(10, requestException, failureFlag)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Only failures outside the handler calls reach this point, such as a failing runNamed
            // or logger. A FailureException is passed on as it is; anything else is wrapped with
            // the current callback id.
            getLog().log(6, e, "Dispatch request raised %s: %s -> %s", e.simpleClassName, request, this)
            val failure = e as? FailureException ?: createFailure(request, "request", e, callbackId)
            // Dispatched synchronously, so the caller gets a result even though dispatching
            // failed.
            dispatchResult(request, reason = failure, async = false, callbackId = callbackId)
        }
    }

    /**
     * Runs dispatch and routes any exception it raises to the callback, or to the request result
     * when there is no callback.
     */
    fun dispatchCallback(request: PendingRequest, callback: RequestCallback<*>?, dispatch: () -> Unit) {
        try {

            dispatch()

        } catch (e: Throwable) {

            // Without a callback, the id falls back to whichever callback the dispatcher is
            // currently running.
            val callbackId = if (callback != null) callback.responseTo() else Dispatcher.currentCallbackId()

            // Falls back to "callback" when the id has no known type.
            val callbackType = Callbacks.callbackType(callbackId, true) ?: "callback"

            getLog().log(6, e, "Dispatch %s raised %s: %s -> %s", callbackType, e.simpleClassName, request, this)

            val callbackFailure = e as? FailureException ?: createFailure(request, callbackType, e, callbackId)

            if (callback != null) {
                callback.dispatchCallback(request, callbackFailure)
            } else {
                dispatchResult(request, reason = callbackFailure, async = false, callbackId = callbackId)
            }
        }
    }

    /**
     * Checks the payload for a failure and otherwise dispatches the response, serialised on the
     * scheduler's lock.
     */
    fun dispatchSynchronized(
        request: PendingRequest,
        payload: Payload,
        data: Any?,
        onResponse: (Payload, Any?, PersistableBundle?, DispatchFailure?) -> Boolean
    ) {
        // A ReentrantLock is taken inside the scheduled task, so it is held while the task body
        // runs on the executing thread.
        val lock = scheduler.asLock() as? ReentrantLock
        if (lock != null) {
            scheduler.execute(name = null) {
                lock.withLock {
                    // When the payload resolves to a failure, it is dispatched under id 110 and
                    // onResponse is never called.
                    val failure = failureOf(request, resultOf(request, payload, false))
                    if (failure != null) {
                        dispatchWith(request, 110) { failure }
                    } else {
                        dispatchResponse(request, payload, data) { result, extras, reason ->
                            onResponse(payload, result, extras, reason)
                        }
                    }
                }
            }
        } else {
            // Any other lock object is used as a monitor around the execute call itself. The body
            // is covered only if execute runs it before returning.
            synchronized(scheduler.asLock()) {
                scheduler.execute(name = null) {
                    val failure = failureOf(request, resultOf(request, payload, false))
                    if (failure != null) {
                        dispatchWith(request, 110) { failure }
                    } else {
                        dispatchResponse(request, payload, data) { result, extras, reason ->
                            onResponse(payload, result, extras, reason)
                        }
                    }
                }
            }
        }
    }
}

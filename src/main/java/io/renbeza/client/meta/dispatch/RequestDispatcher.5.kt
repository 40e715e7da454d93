package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.log.Logger2
import io.renbeza.client.meta.record.LogRecord
import io.renbeza.client.meta.util.Checks
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.Threads

abstract class RequestDispatcher<A : Action<*>>(

        @JvmField
        val client: Client2,

        @JvmField
        val logger: Logger2

) : Manager<A>, Dispatcher<A>, Named, Lifecycle2 {

    /**
     * Reports a dispatch failure for action, which may be null, to its callback or to the client
     * failure handler. It then runs the final dispatch for requestCode. When recurse is true, one
     * retry is made if handling the failure itself fails.
     */
    fun handleDispatchFailure(action: A?, capabilities: Capabilities? = null, requestCode: Long?, reason: Any?, moveToForeground: Boolean, recurse: Boolean) {

        // Moving to the foreground forces remaining to -1, so the background note in the log is
        // left out. Otherwise remaining comes from the client manager and is only shown when
        // positive.
        val remaining = if (moveToForeground) {
            this.moveToForeground(null, "app-switch - dispatch failure")
            -1
        } else {
            client.clientManager.remainingInBackground()
        }

        // Taken once, before any callback runs, so completeFailure gets the time of the failure
        // rather than the time delivery finished.
        val now = System.currentTimeMillis()

        // determine dispatch options
        val asyncAction = action as? AsyncAction
        // With no AsyncAction and no handler found for the action, the failure is handled as
        // synchronous.
        val async = asyncAction != null || findHandlerFor(action)?.isAsync() == true

        // determine/create failure
        val failure = createFailure(reason)

        val background = if (remaining > 0) {
            ", must remain in background still ($remaining)"
        } else {
            ""
        }

        // cleared when the failure is handed on to a recursive call, which then completes it
        var finish = true
        try {
            try {
                val failureException = failure.asFailureException()
                // Logs the cause when there is one, so the stack trace shows the underlying error
                // rather than the wrapper.
                log.log(6, failureException.cause ?: failureException, "Failure%s: %#s -> %s: %s", background, failure, action, this)

                if (asyncAction != null) {
                    val callbackId = 110
                    // errors while dispatching the callback are logged, not raised
                    try {
                        val callbackName = CallbackNames.nameOf(callbackId, true)
                        val handler = ExecTracker.currentHandler()
                        // Foreign means the current handler is not the tracker's current one; it
                        // adds the "!" suffix to the thread name and is recorded in the stat.
                        val foreign = !ExecTracker.isCurrent(handler)
                        val execHandler = handler as? ExecHandler
                        val pending = asyncAction as? PendingRequest
                        // Without an ExecHandler, or when the handler asks for it, the callback
                        // runs under a temporary thread id and name. For example, pending number 7
                        // on a foreign handler gives id "110-7" and name "renbeza-thread!";
                        // without a pending request the id is just "110".
                        if (execHandler == null || execHandler.threadNaming) {
                            val threadId = if (pending == null) callbackId.toString() else "$callbackId-${pending.number()}"
                            val threadName = (execHandler?.name ?: "renbeza-thread") + if (foreign) "!" else ""
                            Threads.runNamed(threadId, threadName) {
                                val disposed = Checks.isDisposed(asyncAction, false)
                                // callbackId is fixed at 110, so this condition always holds and
                                // the callback runs even for a disposed action; disposed is then
                                // only recorded in the stat.
                                if (!disposed || callbackId == 110) {
                                    // Added before the call and removed in the finally block, so
                                    // the active set is restored even when the callback throws.
                                    pending?.activeCallbacks()?.add(callbackId)
                                    val started = System.currentTimeMillis()
                                    try {
                                        // The failure is completed only when deliverFailure
                                        // returns true; otherwise completing it is left to whoever
                                        // accepted the delivery.
                                        if (asyncAction.deliverFailure(this, null, failure, capabilities)) {
                                            completeFailure(failure, true, now)
                                        }
                                    } catch (t: Throwable) {
                                        // Callback errors are recorded, not rethrown. takeFailure
                                        // then reads them back in the finally block, so the stat
                                        // and ExecTracker.finish always see the outcome.
                                        ExecTracker.recordFailure(t to false)
                                    } finally {
                                        // Runs on success and on error alike, so every invocation
                                        // yields one ExecStat for the pending request and one for
                                        // the handler, plus one finish call.
                                        val (error, handled) = ExecTracker.takeFailure()
                                        val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                        if (pending != null) {
                                            pending.callbackStats().record(stat)
                                            pending.activeCallbacks().remove(callbackId)
                                        }
                                        execHandler?.execStats?.record(stat)
                                        ExecTracker.finish(callbackId, error, handled)
                                    }
                                } else {
                                    val trackerLog = ExecTracker.log
                                    if (trackerLog != null && trackerLog.isLoggable(5)) {
                                        // toString or entry creation may throw; that only drops
                                        // this log entry. A LogRecord is written as is, any other
                                        // entry is formatted first, and null writes nothing.
                                        val entry = try {
                                            val text = asyncAction.toString()
                                            // Falls back to the action's text when it is not a
                                            // PendingRequest.
                                            val id = pending?.id ?: text
                                            trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                        } catch (t: Throwable) {
                                            null
                                        }
                                        if (entry is LogRecord) {
                                            trackerLog.write(trackerLog.tag(), 5, entry)
                                        } else if (entry != null) {
                                            trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                        }
                                    }
                                }
                            }
                        } else {
                            val disposed = Checks.isDisposed(asyncAction, false)
                            if (!disposed || callbackId == 110) {
                                pending?.activeCallbacks()?.add(callbackId)
                                val started = System.currentTimeMillis()
                                try {
                                    if (asyncAction.deliverFailure(this, null, failure, capabilities)) {
                                        completeFailure(failure, true, now)
                                    }
                                } catch (t: Throwable) {
                                    ExecTracker.recordFailure(t to false)
                                } finally {
                                    val (error, handled) = ExecTracker.takeFailure()
                                    val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                    if (pending != null) {
                                        pending.callbackStats().record(stat)
                                        pending.activeCallbacks().remove(callbackId)
                                    }
                                    execHandler?.execStats?.record(stat)
                                    ExecTracker.finish(callbackId, error, handled)
                                }
                            } else {
                                val trackerLog = ExecTracker.log
                                if (trackerLog != null && trackerLog.isLoggable(5)) {
                                    val entry = try {
                                        val text = asyncAction.toString()
                                        val id = pending?.id ?: text
                                        trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                    } catch (t: Throwable) {
                                        null
                                    }
                                    if (entry is LogRecord) {
                                        trackerLog.write(trackerLog.tag(), 5, entry)
                                    } else if (entry != null) {
                                        trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Any error from dispatching the callback ends here, logged with the
                        // callback name when one is known, so handling the failure goes on to the
                        // final dispatch.
                        val described = CallbackNames.nameOf(callbackId)
                        val target = if (described == null) asyncAction.toString() else "$described -> $asyncAction"
                        ExecTracker.log?.report(6, e, "Suppressed %s callback %s: %s", Entity.POS, Errors.describe(e), target)
                    }
                } else {
                    // Outside the AsyncAction path the failure is completed before any callback
                    // runs, whether or not action is null. With a null action nothing is called
                    // back and only the final dispatch follows.
                    completeFailure(failure, async, now)
                    val callbackId = 110
                    if (async) {
                        if (action != null) {
                            // errors while dispatching the callback are logged, not raised
                            try {
                                val callbackName = CallbackNames.nameOf(callbackId, true)
                                val handler = ExecTracker.currentHandler()
                                val foreign = !ExecTracker.isCurrent(handler)
                                val execHandler = handler as? ExecHandler
                                val pending = action as? PendingRequest
                                if (execHandler == null || execHandler.threadNaming) {
                                    val threadId = if (pending == null) callbackId.toString() else "$callbackId-${pending.number()}"
                                    Threads.runNamed(threadId, (execHandler?.name ?: "renbeza-thread") + if (foreign) "!" else "") {
                                        val disposed = Checks.isDisposed(action, false)
                                        if (!disposed || callbackId == 110) {
                                            pending?.activeCallbacks()?.add(callbackId)
                                            val started = System.currentTimeMillis()
                                            try {
                                                action.onFailure(this, null, failure)
                                            } catch (t: Throwable) {
                                                ExecTracker.recordFailure(t to false)
                                            } finally {
                                                val (error, handled) = ExecTracker.takeFailure()
                                                val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                                if (pending != null) {
                                                    pending.callbackStats().record(stat)
                                                    pending.activeCallbacks().remove(callbackId)
                                                }
                                                execHandler?.execStats?.record(stat)
                                                ExecTracker.finish(callbackId, error, handled)
                                            }
                                        } else {
                                            val trackerLog = ExecTracker.log
                                            if (trackerLog != null && trackerLog.isLoggable(5)) {
                                                val entry = try {
                                                    val text = action.toString()
                                                    val id = pending?.id ?: text
                                                    trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                                } catch (t: Throwable) {
                                                    null
                                                }
                                                if (entry is LogRecord) {
                                                    trackerLog.write(trackerLog.tag(), 5, entry)
                                                } else if (entry != null) {
                                                    trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    val disposed = Checks.isDisposed(action, false)
                                    if (!disposed || callbackId == 110) {
                                        pending?.activeCallbacks()?.add(callbackId)
                                        val started = System.currentTimeMillis()
                                        try {
                                            action.onFailure(this, null, failure)
                                        } catch (t: Throwable) {
                                            ExecTracker.recordFailure(t to false)
                                        } finally {
                                            val (error, handled) = ExecTracker.takeFailure()
                                            val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                            if (pending != null) {
                                                pending.callbackStats().record(stat)
                                                pending.activeCallbacks().remove(callbackId)
                                            }
                                            execHandler?.execStats?.record(stat)
                                            ExecTracker.finish(callbackId, error, handled)
                                        }
                                    } else {
                                        val trackerLog = ExecTracker.log
                                        if (trackerLog != null && trackerLog.isLoggable(5)) {
                                            val entry = try {
                                                val text = action.toString()
                                                val id = pending?.id ?: text
                                                trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                            } catch (t: Throwable) {
                                                null
                                            }
                                            if (entry is LogRecord) {
                                                trackerLog.write(trackerLog.tag(), 5, entry)
                                            } else if (entry != null) {
                                                trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                val described = CallbackNames.nameOf(callbackId)
                                val target = if (described == null) action.toString() else "$described -> $action"
                                ExecTracker.log?.report(6, e, "Suppressed %s callback %s: %s", Entity.POS, Errors.describe(e), target)
                            }
                        }
                    } else {
                        // Unlike the async branch, errors from the naming, tracking or logging
                        // steps here are not suppressed. They reach the outer catch, where they
                        // are logged and may trigger the single retry.
                        if (action != null) {
                            val callbackName = CallbackNames.nameOf(callbackId, true)
                            val handler = ExecTracker.currentHandler()
                            val foreign = !ExecTracker.isCurrent(handler)
                            val execHandler = handler as? ExecHandler
                            val pending = action as? PendingRequest
                            if (execHandler == null || execHandler.threadNaming) {
                                val threadId = if (pending == null) callbackId.toString() else "$callbackId-${pending.number()}"
                                Threads.runNamed(threadId, (execHandler?.name ?: "renbeza-thread") + if (foreign) "!" else "") {
                                    val disposed = Checks.isDisposed(action, false)
                                    if (!disposed || callbackId == 110) {
                                        pending?.activeCallbacks()?.add(callbackId)
                                        val started = System.currentTimeMillis()
                                        try {
                                            action.onFailure(this, null, failure)
                                        } catch (t: Throwable) {
                                            ExecTracker.recordFailure(t to false)
                                        } finally {
                                            val (error, handled) = ExecTracker.takeFailure()
                                            val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                            if (pending != null) {
                                                pending.callbackStats().record(stat)
                                                pending.activeCallbacks().remove(callbackId)
                                            }
                                            execHandler?.execStats?.record(stat)
                                            ExecTracker.finish(callbackId, error, handled)
                                        }
                                    } else {
                                        val trackerLog = ExecTracker.log
                                        if (trackerLog != null && trackerLog.isLoggable(5)) {
                                            val entry = try {
                                                val text = action.toString()
                                                val id = pending?.id ?: text
                                                trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                            } catch (t: Throwable) {
                                                null
                                            }
                                            if (entry is LogRecord) {
                                                trackerLog.write(trackerLog.tag(), 5, entry)
                                            } else if (entry != null) {
                                                trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                            }
                                        }
                                    }
                                }
                            } else {
                                val disposed = Checks.isDisposed(action, false)
                                if (!disposed || callbackId == 110) {
                                    pending?.activeCallbacks()?.add(callbackId)
                                    val started = System.currentTimeMillis()
                                    try {
                                        action.onFailure(this, null, failure)
                                    } catch (t: Throwable) {
                                        ExecTracker.recordFailure(t to false)
                                    } finally {
                                        val (error, handled) = ExecTracker.takeFailure()
                                        val stat = ExecStat(callbackId, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                                        if (pending != null) {
                                            pending.callbackStats().record(stat)
                                            pending.activeCallbacks().remove(callbackId)
                                        }
                                        execHandler?.execStats?.record(stat)
                                        ExecTracker.finish(callbackId, error, handled)
                                    }
                                } else {
                                    val trackerLog = ExecTracker.log
                                    if (trackerLog != null && trackerLog.isLoggable(5)) {
                                        val entry = try {
                                            val text = action.toString()
                                            val id = pending?.id ?: text
                                            trackerLog.entry(Errors.withClient(IllegalStateException("!dispatch: $callbackName ~ $id", null), ExecTracker.client), "Cannot dispatch, disposed: %s ~ %s", callbackName, text)
                                        } catch (t: Throwable) {
                                            null
                                        }
                                        if (entry is LogRecord) {
                                            trackerLog.write(trackerLog.tag(), 5, entry)
                                        } else if (entry != null) {
                                            trackerLog.writeFormatted(trackerLog.tag(), 5, entry)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: FailureException) {
                // hand the failure to the client's failure handler, or raise it if there is none
                val failureHandler = client.clientOptions.failureHandler ?: throw e
                val callbackName = CallbackNames.nameOf(110, true)
                val handler = ExecTracker.currentHandler()
                val foreign = !ExecTracker.isCurrent(handler)
                val execHandler = handler as? ExecHandler
                val pending = failureHandler as? PendingRequest
                // No disposed check guards this path, so the client failure handler is always
                // invoked; disposed only ends up in the stat.
                if (execHandler == null || execHandler.threadNaming) {
                    val threadId = if (pending == null) 110.toString() else "110-${pending.number()}"
                    Threads.runNamed(threadId, (execHandler?.name ?: "renbeza-thread") + if (!foreign) "" else "!") {
                        val disposed = Checks.isDisposed(failureHandler, false)
                        pending?.activeCallbacks()?.add(110)
                        val started = System.currentTimeMillis()
                        try {
                            failureHandler.onFailure(this, null, failure)
                        } catch (t: Throwable) {
                            ExecTracker.recordFailure(t to false)
                        } finally {
                            val (error, handled) = ExecTracker.takeFailure()
                            val stat = ExecStat(110, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                            if (pending != null) {
                                pending.callbackStats().record(stat)
                                pending.activeCallbacks().remove(110)
                            }
                            execHandler?.execStats?.record(stat)
                            ExecTracker.finish(110, error, handled)
                        }
                    }
                } else {
                    val disposed = Checks.isDisposed(failureHandler, false)
                    pending?.activeCallbacks()?.add(110)
                    val started = System.currentTimeMillis()
                    try {
                        failureHandler.onFailure(this, null, failure)
                    } catch (t: Throwable) {
                        ExecTracker.recordFailure(t to false)
                    } finally {
                        val (error, handled) = ExecTracker.takeFailure()
                        val stat = ExecStat(110, started, "exec", ExecTracker.inDispatch, foreign, disposed, error)
                        if (pending != null) {
                            pending.callbackStats().record(stat)
                            pending.activeCallbacks().remove(110)
                        }
                        execHandler?.execStats?.record(stat)
                        ExecTracker.finish(110, error, handled)
                    }
                }
            }
        } catch (e: FailureException) {
            // failures raised while handling a failure are passed on unchanged
            throw e
        } catch (e: Throwable) {
            log.log(6, e, "Dispatch failure %s %s%s: %s -> %s: %s", if (recurse) "suppressed" else "raised", background, Errors.describe(e), failure, action, this)
            // At most one retry: the nested call passes recurse = false, so a second error is only
            // logged. The retry wraps the error as the new reason and does not pass capabilities
            // on.
            if (recurse) {
                finish = false
                handleDispatchFailure(action, requestCode = requestCode, reason = failureOf(null, "failure", e), moveToForeground = moveToForeground, recurse = false)
            }
        } finally {
            // Runs on every exit, including a rethrown FailureException, so the final dispatch
            // happens exactly once per failure; when a retry is made, only the nested call runs
            // it.
            if (finish) {
                dispatchFinalWithoutRequest(requestCode, action, failure)
            }
        }
    }

    /**
     * Runs dispatch for this request on the handler chosen for it. The pending request is null
     * when the request is not a PendingRequest.
     */
    fun Request.dispatchCallback(callbackId: Int, nowIfDispatching: Boolean, ifDisposed: Boolean, dispatch: () -> Unit) {
        val pending = this as? PendingRequest
        val handler = handlerFor(pending)
        with(ExecTracker) {
            if (nowIfDispatching) {
                // with is inline, so this return leaves dispatchCallback. A null result from
                // dispatchNow ends here; any other result falls through to posting.
                if (handler.dispatchNow(callbackId, pending, ifDisposed, dispatch) == null) {
                    return
                }
            }
            // Also the only path when nowIfDispatching is false. ifDisposed is passed on as new.
            handler.post(callbackId = callbackId, ifAction = pending, new = ifDisposed, block = dispatch)
        }
    }
}

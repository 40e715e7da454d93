package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.logging.Logger2
import io.renbeza.client.meta.records.LogRecord
import io.renbeza.client.meta.util.StateStore
import io.renbeza.client.meta.util.Stateful
import io.renbeza.client.meta.util.isDisposed
import io.renbeza.client.meta.util.runNamed
import io.renbeza.client.meta.util.transact
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Base for action managers that dispatch requests and track their state in a shared StateStore.
 * handleFailure routes every dispatch failure through state update, logging, callback delivery and
 * final delivery.
 */
abstract class RequestDispatcher<A : Action<*>>(
        @JvmField val client: ClientContext,
        @JvmField val states: StateStore,
        @JvmField val logger: Logger2
) : Manager<A>, RemoteDispatcher<A>, Stateful, ClientComponent {

    // Logs a failure, hands it to the action (or to the client's failure handler) and finally
    // delivers it, unless the failure is stale or was re-dispatched.
    fun handleFailure(
            request: Request?,
            result: Any? = null,
            reason: Any?,
            moveToForeground: Boolean,
            callbackId: Int?,
            recurse: Boolean,
            stale: Boolean
    ) {
        val pending = request as? PendingRequest
        val now = System.currentTimeMillis()
        // The failure is built once, before the state update, so the same object is stored in the
        // FAILED state, logged, delivered and reported as final.
        val failure = failureFor(reason, pending, result, callbackId)
        if (pending != null) {
            // Both paths run updateState with the store's lock held. A ReentrantLock is taken
            // inside the transaction, while any other lock object's monitor is held around the
            // whole transaction.
            val lock = states.lock() as? ReentrantLock
            if (lock != null) {
                states.transact(timeout = null) {
                    lock.withLock {
                        updateState(pending, RequestState.FAILED, failure, { _, _, _ -> false }, null)
                    }
                }
            } else {
                synchronized(states.lock()) {
                    states.transact(timeout = null) {
                        updateState(pending, RequestState.FAILED, failure, { _, _, _ -> false }, null)
                    }
                }
            }
        }

        // bp stays -1 when switching to the foreground. Only a positive hold count adds the "must
        // remain in background" text to the log lines.
        var bp = -1
        if (moveToForeground) this.moveToForeground(pending, "app-switch - dispatch failure")
        else bp = client.clientManager.backgroundHolds()

        val info = if (bp > 0) ", must remain in background still ($bp)" else ""
        // Stale failures are logged one level lower, 5 instead of 6.
        val level = if (stale) 5 else 6
        // Stale failures never deliver a final result. Non-stale ones always do in the finally
        // block, even when a FailureException propagates, unless a recursive re-dispatch takes
        // over the delivery.
        var reportFinal = !stale

        try {
            try {
                // The cause, when present, is logged in place of the wrapping exception, so the
                // log shows the underlying error.
                val exception = failure.asFailureException(pending)
                if (pending != null) {
                    log.log(level, exception.cause ?: exception, "Failure%s: %#s -> %s: %s", info, failure, pending, this)
                    val action = pending.action as? FailureAwareAction
                    // Here handled counts as true either because the action is failure-aware or
                    // because the request config handles failures. In the branch below, where the
                    // action is null, only the config decides.
                    val handled = action != null || pending.config().handlesFailure()
                    if (action == null) {
                        reportFailure(failure, handled, now)
                        val dispatcher = CallbackDispatcher
                        val id = 110
                        // Only this branch lets a throwable from runNamed reach the outer catch,
                        // which may re-dispatch it. Stale or already-handled failures still get
                        // onFailure, but in the else branch any error around delivery is logged
                        // and suppressed.
                        if (!stale && !handled) {
                            val label = CallbackNames.nameOf(id, true)
                            val handler = dispatcher.handler()
                            val posted = !dispatcher.isCurrent(handler)
                            val named = handler as? NamedHandler
                            val deliver: () -> Unit = {
                                val disposed = isDisposed(pending, false)
                                if (!disposed || id == 110) {
                                    // The callback id is listed as pending only while the callback
                                    // runs. It is removed in finally, so it never outlives a
                                    // throwing callback.
                                    pending.pendingCallbacks()?.add(id)
                                    val started = System.currentTimeMillis()
                                    try {
                                        pending.action.onFailure(this, pending, failure)
                                    } catch (t: Throwable) {
                                        // A throwing callback is not propagated. It is stored as
                                        // the dispatcher's last failure, then read back for the
                                        // stat and handed to complete.
                                        dispatcher.setLastFailure(t to false)
                                    } finally {
                                        val (thrown, flag) = dispatcher.lastFailure()
                                        // Each callback run is recorded with its start time,
                                        // thread, whether it was posted, whether the request was
                                        // disposed, and any throwable.
                                        val stat = ExecStat(id, started, "exec", dispatcher.onMainThread(), posted, disposed, thrown)
                                        pending.stats().add(stat)
                                        pending.pendingCallbacks().remove(id)
                                        if (named != null) named.execStats.add(stat)
                                        dispatcher.complete(id, thrown, flag)
                                    }
                                } else {
                                    val callbackLog = dispatcher.logger()
                                    if (callbackLog != null && callbackLog.isLoggable(5)) {
                                        var record: LogRecord? = null
                                        try {
                                            val text = pending.toString()
                                            val message = "!dispatch: $label ~ ${pending.id ?: text}"
                                            val context = dispatcher.client()
                                            record = callbackLog.record(attachClient(IllegalStateException(message, null), context),
                                                    "Cannot dispatch, disposed: %s ~ %s", label, text)
                                        } catch (ignored: Throwable) {
                                            // the disposed record is best effort only
                                        }
                                        if (record is LogRecord) callbackLog.write(callbackLog.tag(), 5, record)
                                        else if (record != null) callbackLog.writeFormatted(callbackLog.tag(), 5, record)
                                    }
                                }
                            }
                            // runs on a named thread unless the handler opts out of thread naming
                            if (named == null || named.threadNaming) {
                                // The thread is named "110-<key>" and runs under the handler's
                                // name or "renbeza-thread". A "!" is appended when the work was
                                // posted from another thread, so handler "main" becomes "main!".
                                runNamed("$id-${pending.key()}", (named?.name ?: "renbeza-thread") + if (posted) "!" else "") { deliver() }
                            } else {
                                deliver()
                            }
                        } else {
                            try {
                                val label = CallbackNames.nameOf(id, true)
                                val handler = dispatcher.handler()
                                val posted = !dispatcher.isCurrent(handler)
                                val named = handler as? NamedHandler
                                val deliver: () -> Unit = {
                                    val disposed = isDisposed(pending, false)
                                    if (!disposed || id == 110) {
                                        pending.pendingCallbacks()?.add(id)
                                        val started = System.currentTimeMillis()
                                        try {
                                            pending.action.onFailure(this, pending, failure)
                                        } catch (t: Throwable) {
                                            dispatcher.setLastFailure(t to false)
                                        } finally {
                                            val (thrown, flag) = dispatcher.lastFailure()
                                            val stat = ExecStat(id, started, "exec", dispatcher.onMainThread(), posted, disposed, thrown)
                                            pending.stats().add(stat)
                                            pending.pendingCallbacks().remove(id)
                                            if (named != null) named.execStats.add(stat)
                                            dispatcher.complete(id, thrown, flag)
                                        }
                                    } else {
                                        val callbackLog = dispatcher.logger()
                                        if (callbackLog != null && callbackLog.isLoggable(5)) {
                                            var record: LogRecord? = null
                                            try {
                                                val text = pending.toString()
                                                val message = "!dispatch: $label ~ ${pending.id ?: text}"
                                                val context = dispatcher.client()
                                                record = callbackLog.record(attachClient(IllegalStateException(message, null), context),
                                                        "Cannot dispatch, disposed: %s ~ %s", label, text)
                                            } catch (ignored: Throwable) {
                                                // the disposed record is best effort only
                                            }
                                            if (record is LogRecord) callbackLog.write(callbackLog.tag(), 5, record)
                                            else if (record != null) callbackLog.writeFormatted(callbackLog.tag(), 5, record)
                                        }
                                    }
                                }
                                if (named == null || named.threadNaming) {
                                    runNamed("$id-${pending.key()}", (named?.name ?: "renbeza-thread") + if (posted) "!" else "") { deliver() }
                                } else {
                                    deliver()
                                }
                            } catch (e: Throwable) {
                                val name = CallbackNames.nameOf(id)
                                val text = if (name == null) pending.toString() else "$name -> $pending"
                                val callbackLog = dispatcher.logger()
                                callbackLog?.emit(6, e, "Suppressed %s callback %s: %s", Entity.POS, describe(e), text)
                            }
                        }
                    } else {
                        val dispatcher = CallbackDispatcher
                        val id = 110
                        try {
                            val label = CallbackNames.nameOf(id, true)
                            val handler = dispatcher.handler()
                            val posted = !dispatcher.isCurrent(handler)
                            val named = handler as? NamedHandler
                            val deliver: () -> Unit = {
                                val disposed = isDisposed(pending, false)
                                if (disposed && id != 110) {
                                    val callbackLog = dispatcher.logger()
                                    if (callbackLog != null && callbackLog.isLoggable(5)) {
                                        var record: LogRecord? = null
                                        try {
                                            val text = pending.toString()
                                            val message = "!dispatch: $label ~ ${pending.id ?: text}"
                                            val context = dispatcher.client()
                                            record = callbackLog.record(attachClient(IllegalStateException(message, null), context),
                                                    "Cannot dispatch, disposed: %s ~ %s", label, text)
                                        } catch (ignored: Throwable) {
                                            // the disposed record is best effort only
                                        }
                                        if (record is LogRecord) callbackLog.write(callbackLog.tag(), 5, record)
                                        else if (record != null) callbackLog.writeFormatted(callbackLog.tag(), 5, record)
                                    }
                                } else {
                                    pending.pendingCallbacks()?.add(id)
                                    val started = System.currentTimeMillis()
                                    try {
                                        val capabilities = pending.capabilities
                                        // A FailureAwareAction may decline the failure. It is
                                        // reported as handled only when consumeFailure returns
                                        // true. This differs from the plain-action path, which
                                        // reports before delivery.
                                        if (action.consumeFailure(this, pending, failure, capabilities)) {
                                            reportFailure(failure, true, now)
                                        }
                                    } catch (t: Throwable) {
                                        dispatcher.setLastFailure(t to false)
                                    } finally {
                                        val (thrown, flag) = dispatcher.lastFailure()
                                        val stat = ExecStat(id, started, "exec", dispatcher.onMainThread(), posted, disposed, thrown)
                                        pending.stats().add(stat)
                                        pending.pendingCallbacks().remove(id)
                                        if (named != null) named.execStats.add(stat)
                                        dispatcher.complete(id, thrown, flag)
                                    }
                                }
                            }
                            if (named == null || named.threadNaming) {
                                runNamed("$id-${pending.key()}", (named?.name ?: "renbeza-thread") + if (posted) "!" else "") { deliver() }
                            } else {
                                deliver()
                            }
                        } catch (e: Throwable) {
                            val name = CallbackNames.nameOf(id)
                            val text = if (name == null) pending.toString() else "$name -> $pending"
                            val callbackLog = dispatcher.logger()
                            callbackLog?.emit(6, e, "Suppressed %s callback %s: %s", Entity.POS, describe(e), text)
                        }
                    }
                } else {
                    // A request that is not a PendingRequest is only logged and then thrown. The
                    // catch below always rethrows it because pending is null, so the caller gets
                    // the exception and a non-stale final result is still delivered with a null
                    // pending.
                    if (request == null) {
                        log.log(level, exception.cause ?: exception, "Failure%s: %#s -> no request: %s", info, failure, this)
                    } else {
                        log.log(level, exception.cause ?: exception, "Failure%s: %#s -> invalid request: %s -> %s",
                                info, failure, request, this)
                    }
                    throw exception
                }
            } catch (e: FailureException) {
                // without a failure handler or a pending request the failure is raised to the caller
                val failureHandler = client.clientOptions.failureHandler ?: throw e
                val dispatcher = CallbackDispatcher
                if (pending == null) throw e
                CallbackNames.nameOf(110, true)
                val handler = dispatcher.handler()
                val posted = !dispatcher.isCurrent(handler)
                val named = handler as? NamedHandler
                // The client-wide failure handler is called even for a disposed request. Disposal
                // is only recorded in the exec stat.
                val deliver: () -> Unit = {
                    val disposed = isDisposed(pending, false)
                    pending.pendingCallbacks()?.add(110)
                    val started = System.currentTimeMillis()
                    try {
                        failureHandler.onFailure(this, pending, failure)
                    } catch (t: Throwable) {
                        dispatcher.setLastFailure(t to false)
                    } finally {
                        val (thrown, flag) = dispatcher.lastFailure()
                        val stat = ExecStat(110, started, "exec", dispatcher.onMainThread(), posted, disposed, thrown)
                        pending.stats().add(stat)
                        pending.pendingCallbacks().remove(110)
                        if (named != null) named.execStats.add(stat)
                        dispatcher.complete(110, thrown, flag)
                    }
                }
                if (named == null || named.threadNaming) {
                    runNamed("110-${pending.key()}", (named?.name ?: "renbeza-thread") + if (posted) "!" else "") { deliver() }
                } else {
                    deliver()
                }
            }
        } catch (e: FailureException) {
            // FailureExceptions pass through unlogged and are never re-dispatched. Only other
            // throwables go through the recovery below.
            throw e
        } catch (e: Throwable) {
            log.log(6, e, "Dispatch failure %s %s%s: %s -> %s",
                    if (recurse) "suppressed" else "raised", describe(e), info, failure, pending, this)
            // Re-dispatch goes only one level deep, since the inner call passes recurse = false. A
            // second dispatch failure is then logged and dropped. The inner call reports the final
            // result, so this call clears reportFinal to avoid delivering it twice.
            if (recurse) {
                reportFinal = false
                handleFailure(pending, reason = reasonFor(pending, "failure", e, 110), moveToForeground = moveToForeground,
                        callbackId = 110, recurse = false, stale = stale)
            }
        } finally {
            if (reportFinal) deliverFinal(pending?.requestCode, pending, failure)
        }
    }
}

package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.log.ClientLog
import io.renbeza.client.meta.logging.LogEntry
import io.renbeza.client.meta.message.Message
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.ProtocolCache
import io.renbeza.client.meta.store.ActionStore
import io.renbeza.client.meta.util.LogOwner
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.TimeSkew
import io.renbeza.client.meta.util.isPrimitive
import io.renbeza.client.meta.util.isRunning
import io.renbeza.client.meta.util.startThread
import java.util.concurrent.TimeUnit
import kotlin.math.sign

abstract class RequestDispatcher<A : Action<*>> : Manager<A>, Dispatcher<A>, LogOwner, Lifecycle {

    @JvmField
    val requests: RequestStore<A>

    @JvmField
    val client: Client

    @JvmField
    val scheduler: Scheduler

    @JvmField
    val log: ClientLog?

    @JvmField
    val cache: ProtocolCache?

    abstract val store: ActionStore<A>

    abstract fun getActionType(action: A): Class<out A>

    /**
     * Runs the abort handler of [request], if any; returns false when the dispatch itself failed.
     */
    fun dispatchAbort(request: InternalRequest, failure: ClientFailure?, moveToForeground: Boolean): Boolean {
        // The request's own abort handler takes precedence over the client's.
        val abort = request.abortHandler() ?: client.handlerOf(request, RequestHandlerOnAbort::class.java)
        if (abort != null) {
            try {
                val callbacks = CallbackScope
                val callbackId = callbacks.idOf(callbacks.current(), null)
                    ?: throw IllegalStateException("!callback", null).withClient(currentClient())
                val name = CallbackNames.nameOf(callbackId, true)
                val handler = callbacks.handler()
                // Posted means the caller is not on the handler's thread. It adds "!" to the
                // thread prefix and is recorded in the ExecStat.
                val posted = !callbacks.isOnThread(handler)
                val dispatchHandler = handler as? DispatchHandler
                // Only handlers that opt out of thread naming run the abort handler inline
                val inline = dispatchHandler != null && !dispatchHandler.threadNaming
                if (!inline) {
                    // For example, callback 42 and short id "ab12" give "42-ab12".
                    val threadName = "$callbackId" + "-" + request.shortId()
                    val prefix = (dispatchHandler?.name ?: "client-thread") + if (posted) "!" else ""
                    startThread(threadName, prefix) {
                        val running = isRunning(request, false)
                        // The abort handler is skipped, with only a log entry, while the request
                        // is still running, unless the callback id is 110; otherwise it runs even
                        // though the request has stopped.
                        if (running && callbackId != 110) {
                            val logger = callbacks.logger()
                            if (logger != null && logger.isEnabled(5)) {
                                val entry: LogEntry? = try {
                                    val text = request.toString()
                                    val id = request.id
                                    val message = "!dispatch: $name ~ ${id ?: text}"
                                    logger.errorEntry(IllegalStateException(message, null).withClient(callbacks.client()),
                                            "Cannot dispatch, disposed: %s ~ %s", name, text)
                                } catch (e: Throwable) {
                                    null
                                }
                                if (entry is LogEntry) {
                                    logger.write(logger.tag(), 5, entry)
                                } else if (entry != null) {
                                    logger.writeFormatted(logger.tag(), 5, entry)
                                }
                            }
                        } else {
                            // Marked active before the handler runs and removed in finally, so the
                            // set reflects in-flight aborts.
                            request.activeCallbacks()?.add(callbackId)
                            val started = System.currentTimeMillis()
                            try {
                                abort.onAbort(request, request.aborted ?: RequestHandlerOnAbort.Aborted.GRANTED_QUICK,
                                        failure, request.abortDetails())
                            } catch (e: Throwable) {
                                // Errors from onAbort are recorded, not thrown. The finally block
                                // always records an ExecStat, clears the active id and finishes
                                // the callback.
                                callbacks.setError(e to false)
                            } finally {
                                val (error, rethrown) = callbacks.error()
                                val stat = ExecStat(callbackId, started, "exec", callbacks.isInterrupted(), posted, running, error)
                                request.execStats().add(stat)
                                request.activeCallbacks().remove(callbackId)
                                dispatchHandler?.execStats?.add(stat)
                                callbacks.finish(callbackId, error, rethrown)
                            }
                        }
                    }
                } else {
                    val running = isRunning(request, false)
                    if (running && callbackId != 110) {
                        val logger = callbacks.logger()
                        if (logger != null && logger.isEnabled(5)) {
                            val entry: LogEntry? = try {
                                val text = request.toString()
                                val id = request.id
                                val message = "!dispatch: $name ~ ${id ?: text}"
                                logger.errorEntry(IllegalStateException(message, null).withClient(callbacks.client()),
                                        "Cannot dispatch, disposed: %s ~ %s", name, text)
                            } catch (e: Throwable) {
                                null
                            }
                            if (entry is LogEntry) {
                                logger.write(logger.tag(), 5, entry)
                            } else if (entry != null) {
                                logger.writeFormatted(logger.tag(), 5, entry)
                            }
                        }
                    } else {
                        request.activeCallbacks()?.add(callbackId)
                        val started = System.currentTimeMillis()
                        try {
                            abort.onAbort(request, request.aborted ?: RequestHandlerOnAbort.Aborted.GRANTED_QUICK,
                                    failure, request.abortDetails())
                        } catch (e: Throwable) {
                            callbacks.setError(e to false)
                        } finally {
                            val (error, rethrown) = callbacks.error()
                            val stat = ExecStat(callbackId, started, "exec", callbacks.isInterrupted(), posted, running, error)
                            request.execStats().add(stat)
                            request.activeCallbacks().remove(callbackId)
                            dispatchHandler?.execStats?.add(stat)
                            callbacks.finish(callbackId, error, rethrown)
                        }
                    }
                }
                // True once dispatched. On the thread path the handler may not have run yet, and a
                // handler error does not change this result.
                return true
            } catch (e: Throwable) {
                // Setup failures, such as no current callback id, are routed to handleFailure. A
                // FailureException is passed as-is; anything else is wrapped with 320.
                getLog().report(6, e, "Dispatch abort raised %s: %s -> %s", e.describe(), request, this)
                handleFailure(request,
                        failure = e as? FailureException ?: failureOf(request, "request abort", e, 320),
                        moveToForeground = moveToForeground,
                        callbackId = 320)
                return false
            }
        } else {
            // Having no abort handler counts as a successful dispatch.
            return true
        }
    }

    /**
     * Dispatches a message callback for [request], or a failure if resolving its data failed.
     */
    fun <T> dispatchCallback(request: InternalRequest, messageId: MessageId, data: T, callbackId: Int, callback: (ActionChannel.Reply, T) -> Unit): Boolean {
        val reply = request.protocol().handle(request, messageId, data)
        return when {
            // Nothing is scheduled when data is null or the protocol gives no Reply. The caller
            // gets false.
            data != null && reply is ActionChannel.Reply -> {
                val post = request.resolve(data, reply.payload())
                val value = post.first
                val failure = post.second as ClientFailure?
                var id = callbackId
                val task: () -> Unit
                if (failure != null) {
                    // A failure while resolving data replaces the caller's callback and is
                    // scheduled under id 110. It moves to the foreground only when the request is
                    // not in the background.
                    task = { handleFailure(request, null, failure, !request.isBackground(false)) }
                    id = 110
                } else {
                    task = { callback(reply, value as T) }
                }
                schedule(request, id, block = task)
                true
            }
            else -> false
        }
    }

    /**
     * Strings and non-null primitives count as textual; null never does.
     */
    fun isTextual(value: Any?): Boolean = (value != null && isPrimitive(value)) || value is String

    abstract fun findDispatcher(type: Class<out A>, internal: Boolean): ActionChannel<A>

    fun handlerFor(action: Action<*>?): Handler? {
        val handled = action as? Handled
        val thread = handled?.handler ?: client.clientOptions.handler
        val local = thread as? DispatchHandler
        // Thread naming comes first from a DispatchHandler, then from the action, then from client
        // options.
        return namedHandler(thread, local?.threadNaming ?: handled?.threadNaming ?: client.clientOptions.threadNaming)
    }

    fun getDispatcher(request: InternalRequest): ActionChannel<A> = dispatcherFor(request.action as A)

    fun validateClient(validation: Int): ClientFailure? {
        // The Android check runs first, so its failure skips the clock and manager validation.
        checkAndroidVersion(validation)?.apply { return this }
        val client = client
        val manager = client.clientManager
        // The clock check applies only to validation 2 and only when the manager is not
        // quarantined.
        if (manager.quarantinedUntil == null && validation == 2) {
            val sup = client.clock()
            if (sup != null) {
                val time = sup.skew(TimeUnit.MINUTES)
                // Accepted skew is from 240 minutes behind to 720 minutes ahead. For example, -300
                // fails with direction ">", and 720 passes.
                if (time < -4*60 || time > 12*60) {
                    val direction = if (time.sign >= 0) "<" else ">"
                    return ClientFailure(message = "device time skewed ${time}m: ${TimeSkew.format(sup.localTime())} $direction ${TimeSkew.format(sup.remoteTime())} (${sup.source()})",
                            code = 199,
                            location = Tier.LOCAL,
                            vendorCode = 330,
                            caller = 170)
                }
            }
        }
        return manager.validate(manager.integratorId(), manager.integratorName(), manager.supportedVersions(), manager.environment(), validation = validation)
    }

    fun updateState(request: InternalRequest, state: RequestState, data: Any?, observer: (Boolean, Boolean, Boolean) -> Boolean, deadline: Long?): Outcome<out A> {
        if (!request.state.final) {
            request.moveTo(state)
            // Processing counters track background requests only.
            if (request.isBackground(true)) {
                if (state == RequestState.PROCESSING) {
                    val counter = requests.processing()
                    counter.set(counter.get() + 1)
                } else if (state.final && state != RequestState.NOT_PROCESSED) {
                    val counter = requests.processing()
                    // Clamped at zero so an unmatched final state cannot drive the counter
                    // negative. NOT_PROCESSED never decrements, since that request never counted
                    // as processing.
                    counter.set((requests.processing().get() - 1).coerceAtLeast(0))
                }
            }
            // Duration is recorded once, and only when a processed time exists.
            if (state.complete && request.duration == null) {
                request.processed?.let { request.recordDuration(System.currentTimeMillis() - it.toLong()) }
            }
        }

        // The result is applied even when the state is already final. Only the state move and
        // counters are skipped.
        return applyResult(resultOf(request, data), observer, deadline).let { (new, old) ->
            if (new.changed() && !old.changed()) {
                if (request.shouldThrottle()) {
                    request.options.throttle(2)
                }
                val hook = request.protocol().config().completionHook()
                val log = getLog()
                if (hook != null) {
                    try {
                        hook(request)
                    } catch (e: Throwable) {
                        log?.log(5, e, "__01e91ecbe8c6ac8981b3570350a10b8a4c1159d0d8a0892cd7e8b0f452d800ee__%s", e.toString())
                    }
                }
            }
            new as Outcome<out A>
        }
    }

    open fun onMessage(request: InternalRequest, message: Message, data: Any?, callback: (Request, Message, Any?, ActionChannel.Reply?, PersistableBundle?, Any?, Boolean) -> Int): Boolean? {
        val protocol = request.protocol()
        val id = message.id
        if (request.action is ProcessingAction && id.code() == Protocol.update().code()) {
            if (protocol.handle(request, id, data) == true) {
                // The callback receives true in place of null update data.
                markState(request, data.toString())
                callback(request, message, data ?: true, null, null, null, false)
                return true
            }
        }
        if (request.action is ProcessingAction && id.code() == Protocol.result().code()) {
            if (protocol.handle(request, id, data) == true) {
                // Acknowledge, complete and the callback run under the scheduler lock, so they are
                // not interleaved with other holders. The early return releases the lock.
                synchronized(scheduler.lock()) {
                    val result = if (isRetryable(request, data)) {
                        protocol.acknowledge(id)
                        complete(request, data)
                        true
                    } else {
                        // Not retryable: nothing is acknowledged or completed, but the callback
                        // still runs and the result is null.
                        null
                    }
                    callback(request, message, true, null, null, null, false)
                    return result
                }
            }
        }
        // Reached by any other message, and also by update or result messages that the protocol
        // did not handle.
        val failure = ClientFailure(message = "unexpected message callback: $id", vendorCode = 470, code = 5011, location = Tier.REMOTE)
        callback(request, message, null, null, null, failure, false)
        return false
    }

    /**
     * Checks the Android version compatibility.
     */
    fun checkAndroidVersion(validation: Int): ClientFailure? {
        val device = client.clientManager.descriptor
        val value = device.apiLevel()
        // Hard failures: api below 26 gives code 1, target below 23 gives code 2. A minimum below
        // 23 is only logged. The caller is offset by 70, so validation 2 gives 72.
        if (value < 26) {
            return ClientFailure(message = "invalid Android api: $value < 26",
                    code = 1,
                    vendorCode = 10,
                    caller = validation + 70)
        }
        val target = device.targetApi()
        if (target < 23) {
            return ClientFailure(message = "invalid Android api target: $target < 23",
                    code = 2,
                    vendorCode = 10,
                    caller = validation + 70)
        }
        val minimum = device.minimumApi()
        val log = client.log
        if (log != null && minimum != null && minimum < 23 && log.isEnabled(5)) {
            val entry: LogEntry? = try {
                log.entry("Unexpected Android minimum api: %s < %s", minimum, 23)
            } catch (e: Throwable) {
                null
            }
            if (entry is LogEntry) {
                log.write(log.tag(), 5, entry)
            } else if (entry != null) {
                log.writeFormatted(log.tag(), 5, entry)
            }
        }
        return null
    }

}

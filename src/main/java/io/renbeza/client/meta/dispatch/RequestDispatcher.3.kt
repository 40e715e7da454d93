package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.ClientUtil
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.meta.cache.Cache
import io.renbeza.client.meta.log.Logger2
import io.renbeza.client.meta.logging.LogEntry
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.processing.ProcessingDispatcher
import io.renbeza.client.meta.util.Disposables
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.ThreadUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class RequestDispatcher<A : Action<*>>(
        override val log: Logger2,
        private val client: Client2,
        private val scheduler: Scheduler,
        private val cache: Cache,
        val requests: RequestStore<A>
) : Manager<A>, DeliveryDispatcher<A>, Named, Lifecycle2 {

    private val store: ProcessingDispatcher<A> by lazy { createStore() }

    abstract val priority: Int

    @Suppress("UNCHECKED_CAST")
    fun requestWithOptions(
            action: DispatchAction<*>,
            code: Long?,
            process: Action.Caller.Process?,
            timeout: Long,
            options: RequestHandlerOnRequestOptions?
    ): Request? {
        val handler = resolveHandler(action)

        val blocking = ClientUtil.blocking(process)
        // tryRun yields true only when the check ran and found the handler's thread dead. A
        // blocking caller would otherwise wait on a thread that can never run the request.
        if (blocking && ThreadUtil.tryRun { !handler.looper.thread.isAlive } == true) {
            return null
        }
        // a blocking call on the handler's own thread is dispatched from the handler instead
        if (blocking && Handlers.isCurrent(handler) &&
                Dispatch.runIfCurrent(handler, null, null, false) {
                    request(action as A, 210, code) { it.process() }
                } == null) {
            return null
        }

        // Blocking callers get higher priorities. ActivityOrWait is 230 and Wait is 220, while
        // every other process, including null, gets 210.
        val priority = when (process) {
            Action.Caller.Process.ActivityOrWait -> 230
            Action.Caller.Process.Wait -> 220
            else -> 210
        }
        val thread = Thread.currentThread().name
        val started = System.currentTimeMillis()

        var current: Request? = null
        if (request(action as A, priority, code) { element ->
                    current = element
                    var waiting = true
                    if (blocking) {
                        // The waiting flag is read under the same lock the caller waits on. A
                        // caller that has already timed out is then seen as gone, and the request
                        // is aborted instead of processed.
                        Locks.locked(action.lock) {
                            waiting = action.waiting
                        }
                    }
                    if (waiting) {
                        options?.onRequestOptions(element, element.options)
                        if (ClientUtil.process(process)) {
                            element.process()
                        }
                    } else {
                        // the caller gave up waiting before the request got here
                        val seconds = TimeUnit.SECONDS.convert(System.currentTimeMillis() - started, TimeUnit.MILLISECONDS)
                        abort(element as PendingRequest, -1, "request timeout waiting on '$thread' for ~${seconds}s: ${element.id}", true)
                    }
                } && blocking) {
            // The caller waits under action.lock. current is returned only after that wait, so it
            // holds the request if the callback ran by then and null otherwise.
            Locks.locked(action.lock) {
                waitForRequest(timeout, action, thread)
            }
            return current
        }
        return null
    }

    fun applyOptionsAndProcess(
            delegate: RequestHandlerOnRequestOptions,
            request: PendingRequest?,
            options: RequestOptions2
    ): RequestOptions2 {
        if (request == null) {
            return options
        }

        try {
            val self = Dispatch
            val start = Stages.name(310, true)
            val outer = self.currentHandler()
            val async = !self.isCurrent(outer)
            val nested = outer as? NamedHandler

            fun execute() {
                val disposed = Disposables.isDisposed(request, false)
                if (!disposed) {
                    request.activeStages()?.add(310)
                    val started = System.currentTimeMillis()
                    try {
                        delegate.onRequestOptions(request, options)
                    } catch (e: Throwable) {
                        // The failure is stored rather than thrown so the finally block can record
                        // the exec stat and complete stage 310 whatever happened.
                        self.setFailure(e to false)
                    } finally {
                        val (error, rethrow) = self.takeFailure()
                        val stat = ExecStat(310, started, "exec", self.isMainThread(), async, disposed, error)
                        request.execStats().add(stat)
                        request.activeStages()!!.remove(310)
                        nested?.execStats?.add(stat)
                        self.complete(310, error, rethrow)
                    }
                    return
                }

                val logger = self.logger()
                // A disposed request is not run. It is only reported at level 5, and only when a
                // logger is present and that level is enabled.
                if (logger == null || !logger.isEnabled(5)) {
                    return
                }
                var entry: Any? = null
                try {
                    val text = request.toString()
                    val id = request.id
                    val message = "!dispatch: $start ~ ${id ?: text}"
                    entry = logger.formatFailure(
                            Errors.withClient(IllegalStateException(message, null), self.client()),
                            "Cannot dispatch, disposed: %s ~ %s",
                            arrayOf(start, text)
                    )
                } catch (e: Throwable) {
                    // a failing log message is not reported
                }
                if (entry is LogEntry) {
                    logger.write(logger.tag(), 5, entry)
                    return
                }
                if (entry != null) {
                    logger.print(logger.tag(), 5, entry, arrayOf())
                }
            }

            // The thread is renamed for the call when there is no named handler or that handler
            // asks for naming. With tag "abc" and no handler, an async call runs as "310-abc"
            // under "renbeza-thread!".
            if (nested == null || nested.threadNaming) {
                val name = nested?.name ?: "renbeza-thread"
                ThreadUtil.withThreadName("310-" + request.tag(), name + if (async) "!" else "") {
                    execute()
                }
                return options
            }
            execute()
            return options
        } catch (e: Throwable) {
            log.logFailure(6, e, "Dispatch request options raised %s: %s -> %s", arrayOf(Errors.describe(e), request, this))
            // Any failure is dispatched at stage 310 as a FailureException, and the options are
            // returned unchanged.
            val failure = e as? FailureException ?: callbackFailure(request, "request options", e, 310)
            dispatchFailure(request, null, failure, false, 310)
            return options
        }
    }

    fun invokeOptionsAsync(request: PendingRequest, options: RequestOptions2): RequestOptions2 {
        val delegate = client.lookup(request, RequestHandlerOnRequestOptions::class.java) ?: return options
        // When the block can run in place, runIfCurrent yields null and the options are returned
        // at once. Otherwise the returned handler is posted to.
        val handler = Dispatch.runIfCurrent(findHandler(request), 310, request, false) {
            applyOptionsAndProcess(delegate, request, options)
        } ?: return options

        val lock = ReentrantLock()
        val condition = lock.newCondition()

        Dispatch.post(handler, 310, request, 0, false) {
            try {
                applyOptionsAndProcess(delegate, request, options)
            } finally {
                // The signal is sent in finally so the waiter is released even if applying the
                // options throws.
                lock.withLock {
                    condition.signal()
                }
            }
        }

        val started = System.currentTimeMillis()

        var message: String? = null
        var attempt = 1
        // There are at most four one-second waits, about 4s in all. The loop stops early on
        // signal, on interrupt (null) or once the request reaches a final state.
        while (attempt < 5) {
            val waiting = Locks.locked(lock) { !condition.await(1, TimeUnit.SECONDS) }
            if (waiting == false) {
                break
            }
            if (waiting == null) {
                message = "Interrupted while waiting for request options after %dms: %s -> %s"
                break
            }
            if (request.state.final) {
                message = "Request completed concurrently while waiting for request options after %dms: %s -> %s"
                break
            }
            attempt++
            message = "Request options not available after %dms: %s -> %s"
        }

        val logger: Logger? = log
        // message stays null only when the first wait was signalled, so that case logs nothing.
        if (logger == null || message == null || !logger.isEnabled(5)) {
            return options
        }
        var entry: Any? = null
        try {
            entry = logger.format(message, arrayOf(System.currentTimeMillis() - started, request, options))
        } catch (e: Throwable) {
            // a failing log message is not reported
        }
        if (entry is LogEntry) {
            logger.write(logger.tag(), 5, entry)
            return options
        }
        if (entry != null) {
            logger.print(logger.tag(), 5, entry, arrayOf())
        }
        return options
    }

    companion object {
        @JvmStatic
        fun processWithOptions(options: RequestHandlerOnRequestOptions?, request: Request) {
            // The options callback runs before process, so its changes apply to the processed
            // request.
            options?.onRequestOptions(request, request.options)
            request.process()
        }
    }
}

package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Entity
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnFinal
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.meta.d.Store
import io.renbeza.client.meta.e.Logger2
import io.renbeza.client.meta.h.LogEntry
import io.renbeza.client.meta.n.Named
import io.renbeza.client.meta.n.Scheduler
import io.renbeza.client.meta.n.Threads
import io.renbeza.client.meta.n.isDirectDispatch
import java.util.concurrent.locks.ReentrantLock

abstract class RequestDispatcher<A : Action<*>>(

    val client: Client2,

    val scheduler: Scheduler,

    override val log: Logger2,

    val lazyDispatcher: Lazy<Store<A>>

) : Manager<A>, Dispatcher<A>, Named, Lifecycle2 {

    fun dispatchFinalWithoutRequest(requestCode: Long?, action: Action<*>?, produced: Any?) {
        // Delivers the final callback of an action that has no request.
        client.handlerOf(action, RequestHandlerOnFinal::class.java)?.let { onFinal ->

            // Log, verbose available and enabled?
            val log: Logger2? = this.log
            if (log != null && log.isEnabled(2)) {

                // A failure while building the entry drops the log line instead of the callback; a
                // LogEntry is written, any other value is printed.
                val requestLog: Any? = try {
                    log.entry(
                        "Action final, no request: %s = %s -> %s",
                        requestCode ?: "no code", action, this
                    )
                } catch (t: Throwable) {
                    null
                }

                if (requestLog is LogEntry) {
                    log.write(log.tag(), 2, requestLog)
                } else if (requestLog != null) {
                    log.print(log.tag(), 2, requestLog)
                }
            }

            try {

                // A null action still gets the verbose log line above, but no callback is
                // delivered.
                action ?: return

                //

                val name = CallbackNames.describe(350, true)
                val handler = DispatchState.handler()
                val handling = !DispatchState.isMain(handler)

                //

                val namedHandler = handler as? NamedHandler

                val pr = action as? PendingRequest

                // Run on a named thread unless the handler has thread naming turned off
                if (namedHandler == null || namedHandler.threadNaming) {
                    // Without a pending request the thread id is just "350"; with one it is
                    // "350-<request code>".
                    val threadId = when (pr) {
                        null -> 350.toString()
                        else -> "350-${pr.code}"
                    }

                    val identifier = namedHandler?.name ?: "acme-thread"

                    Threads.runNamed(
                        threadId,
                        identifier + (if (handling) "!" else ""),
                        task = FinalDispatchTask(
                            action,
                            350,
                            pr,
                            handling,
                            namedHandler,
                            name,
                            onFinal,
                            this,
                            requestCode,
                            produced
                        )
                    )

                    // Once the task is handed to a named thread, nothing below runs; the inline
                    // path is only for handlers with thread naming off.
                    return
                }

                //

                val directDispatch = action.isDirectDispatch(false)

                // The inline call is used only when direct dispatch is off; otherwise the action
                // counts as disposed and is only logged.
                if (!directDispatch) {

                    // The id stays registered only while onFinal runs; both exits remove it again.
                    pr?.callbackIds()?.add(350)

                    val startTime = System.currentTimeMillis()

                    try {

                        onFinal.onFinal(this, requestCode, null, produced)

                    } catch (t: Throwable) {

                        // The finally block records stats and reports even if record() throws, and
                        // failure() is read after it so it sees the recorded throwable.
                        try {
                            DispatchState.record(t to false)
                        } finally {
                            val tf = DispatchState.failure()

                            val finalRec = ExecStat(
                                code = 350,
                                startTime = startTime,
                                type = "exec",
                                timedOut = DispatchState.timedOut(),
                                handling = handling,
                                direct = directDispatch,
                                throwable = tf.first
                            )

                            pr?.callbackStats()?.record(finalRec)
                            pr?.callbackIds()?.remove(350)
                            namedHandler?.execStats?.record(finalRec)

                            DispatchState.report(
                                350,
                                tf.first,
                                tf.second
                            )
                        }

                        // Return here so the success path's stats are not recorded a second time.
                        return
                    }

                    val tf = DispatchState.failure()

                    val finalRec = ExecStat(
                        code = 350,
                        startTime = startTime,
                        type = "exec",
                        handling = handling,
                        timedOut = DispatchState.timedOut(),
                        direct = directDispatch,
                        throwable = tf.first
                    )

                    pr?.callbackStats()?.record(finalRec)
                    pr?.callbackIds()?.remove(350)
                    namedHandler?.execStats?.record(finalRec)

                    DispatchState.report(
                        350,
                        tf.first,
                        tf.second
                    )

                    return
                }

                // Direct dispatch is not possible, the action is disposed

                val state = DispatchState.logger()

                if (state == null || !state.isEnabled(5)) return

                val entry: Any? = try {
                    val text = action.toString()
                    // Falls back to the action text when there is no pending request.
                    val id = pr?.id ?: text
                    val message = "!dispatch: $name ~ $id"
                    state.failureEntry(
                        IllegalStateException(message, null).attach(DispatchState.client()),
                        "Cannot dispatch, disposed: %s ~ %s",
                        name,
                        text
                    )
                } catch (t: Throwable) {
                    null
                }

                if (entry is LogEntry) {
                    state.write(state.tag(), 5, entry)
                } else if (entry != null) {
                    state.print(state.tag(), 5, entry)
                }

            } catch (t: Throwable) {
                // Anything escaping the dispatch, including a failed hand-off, is reported at
                // level 6 and not rethrown.
                this.log.report(
                    6,
                    t,
                    "Dispatch final raised %s: %s = %s -> %s",
                    t.logString(),
                    requestCode ?: "no code",
                    action,
                    this
                )
            }

        }
    }

    fun deliverFinal(requestCode: Long?, request: PendingRequest?, produced: Any?) {

        // A disposed request is dropped before close() and before logRequestStats, so it gets no
        // final callback and no stats log.
        if (request != null && request.disposed) return

        // Closed whether or not a final handler exists, and before the handler lookup.
        request?.close()

        val onFinal = client.handlerOf(request, RequestHandlerOnFinal::class.java)

        if (onFinal != null) {

            // Log, verbose available and enabled?
            val log: Logger2? = this.log
            if (log != null && log.isEnabled(2)) {

                val requestLog: Any? = try {
                    log.entry(
                        "Request final: %s = %s -> %s",
                        requestCode ?: "no code", request, this
                    )
                } catch (t: Throwable) {
                    null
                }

                if (requestLog is LogEntry) {
                    log.write(log.tag(), 2, requestLog)
                } else if (requestLog != null) {
                    log.print(log.tag(), 2, requestLog)
                }
            }

            // The code is fixed at 350, so the check against 110 below always holds and
            // directDispatch alone decides.
            val code = 350

            if (request != null) {

                try {

                    // The labelled run makes each return@request leave only this block, so
                    // logRequestStats below still runs after a hand-off, a disposed log or a
                    // failed callback.
                    run request@{

                        val name = CallbackNames.describe(code, true)
                        val handler = DispatchState.handler()
                        val handling = !DispatchState.isMain(handler)
                        val namedHandler = handler as? NamedHandler

                        // Run on a named thread unless the handler has thread naming turned off
                        if (namedHandler == null || namedHandler.threadNaming) {
                            Threads.runNamed(
                                "$code-${request.code}",
                                (namedHandler?.name ?: "acme-thread") + (if (handling) "!" else ""),
                                task = RequestFinalTask(
                                    request,
                                    code,
                                    request,
                                    handling,
                                    namedHandler,
                                    name,
                                    onFinal,
                                    this@RequestDispatcher,
                                    requestCode,
                                    request,
                                    produced
                                )
                            )

                            // Thread name example: code 350 and request code 7 give "350-7", and
                            // the name gets a trailing "!" when not on the main handler.
                            return@request
                        }

                        val directDispatch = request.isDirectDispatch(false)

                        // Direct dispatch means the request can't be called back here: only a
                        // level 5 failure entry is logged and onFinal is never invoked.
                        if (directDispatch && code != 110) {

                            val state = DispatchState.logger()

                            if (state == null || !state.isEnabled(5)) return@request

                            val entry: Any? = try {
                                val text = request.toString()
                                val id = request.id
                                val message = "!dispatch: $name ~ ${id ?: text}"
                                state.failureEntry(
                                    IllegalStateException(message, null).attach(DispatchState.client()),
                                    "Cannot dispatch, disposed: %s ~ %s",
                                    name,
                                    text
                                )
                            } catch (t: Throwable) {
                                null
                            }

                            if (entry is LogEntry) {
                                state.write(state.tag(), 5, entry)
                            } else if (entry != null) {
                                state.print(state.tag(), 5, entry)
                            }

                            return@request
                        }

                        request.callbackIds()?.add(code)

                        val startTime = System.currentTimeMillis()

                        try {

                            onFinal.onFinal(this@RequestDispatcher, requestCode, request, produced)

                        } catch (t: Throwable) {

                            try {
                                DispatchState.record(t to false)
                            } finally {
                                val tf = DispatchState.failure()

                                val finalRec = ExecStat(
                                    code = code,
                                    startTime = startTime,
                                    type = "exec",
                                    timedOut = DispatchState.timedOut(),
                                    handling = handling,
                                    direct = directDispatch,
                                    throwable = tf.first
                                )

                                // Stats and ids are recorded in the same order as the failure path
                                // so every invocation leaves exactly one ExecStat.
                                request.callbackStats().record(finalRec)
                                request.callbackIds()?.remove(code)
                                namedHandler?.execStats?.record(finalRec)

                                DispatchState.report(
                                    code,
                                    tf.first,
                                    tf.second
                                )
                            }

                            return@request
                        }

                        val tf = DispatchState.failure()

                        val finalRec = ExecStat(
                            code = code,
                            startTime = startTime,
                            type = "exec",
                            timedOut = DispatchState.timedOut(),
                            handling = handling,
                            direct = directDispatch,
                            throwable = tf.first
                        )

                        request.callbackStats().record(finalRec)
                        request.callbackIds()?.remove(code)
                        namedHandler?.execStats?.record(finalRec)

                        DispatchState.report(
                            code,
                            tf.first,
                            tf.second
                        )
                    }

                } catch (t: Throwable) {

                    // Description example: "name -> request"; if describe() returns null only the
                    // request text is used.
                    var description = CallbackNames.describe(code)
                    if (description == null) {
                        description = request?.toString()
                    } else if (request != null) {
                        description = "$description -> $request"
                    }

                    // With no logger from DispatchState the failure is dropped silently.
                    DispatchState.logger()?.emit(
                        6,
                        t,
                        "Suppressed %s callback %s: %s",
                        Entity.POS,
                        t.logString(),
                        description
                    )
                }
            }

        }

        //

        if (request != null) {
            // Runs whether or not a final handler was found, as long as the request wasn't
            // disposed.
            logRequestStats(request)
        }
    }

    fun disposeRequests(requests: MutableList<Request>?): Unit {

        // The current requests are copied into the caller's list, if one is given, before the
        // store is disposed.
        val requested = requested().apply {
            requests?.addAll(this)
        }

        //

        if (lazyDispatcher.isInitialized()) {

            // Disposal is immediate with no requests pending and delayed by 50 otherwise.
            val delay = when (requested.isEmpty()) {
                true -> 0
                else -> 50
            }

            with(store) {
                this.dispose(delay, "client disposed")
            }
        }

    }

    override fun dispose(clear: Boolean) {

        disposeRequests(null)

    }

    fun request(action: A, operation: Int, requestCode: Long?, callback: RequestHandlerOnRequest?): Boolean {
        return startRequest(action, operation, requestCode, callback, null)
    }

    fun startRequest(
        action: A,
        operation: Int,
        requestCode: Long?,
        handlerOnRequest: RequestHandlerOnRequest?,
        abortCallerCallback: CallerCallback<Request>?
    ): Boolean {
        // The scheduler's monitor is either a lock handed to the task or used for synchronization
        val monitor = scheduler.monitor()
        // A ReentrantLock monitor is passed to the task to lock; any other monitor is held with
        // synchronized around the run.
        val lock = monitor as? ReentrantLock

        val result = if (lock != null) {
            Threads.run(
                scheduler,
                task = RequestLockTask(
                    lock,
                    null,
                    this,
                    action,
                    operation,
                    requestCode,
                    abortCallerCallback,
                    handlerOnRequest
                )
            )
        } else {

            synchronized(scheduler.monitor()) {

                Threads.run(scheduler) {

                    // The handler is looked up before validation so a rejection can be posted on
                    // it.
                    val handler = findHandlerFor(action)

                    //

                    val info = buildInfo(action, operation, 1)

                    // A non-null reason rejects the action: the caller callback is posted with
                    // code 110 and the request is not enqueued.
                    val reason = validateAction(info, action, validation = 1)

                    if (reason != null) {

                        // Report the failure to the caller on the handler
                        with(DispatchState) {
                            post(handler, 110, null, 0, false, CallbackTask(abortCallerCallback, this@RequestDispatcher, action, requestCode, reason))
                        }

                        return@run false
                    }

                    //

                    val busy = store.isBusy

                    val requestClock = System.currentTimeMillis()

                    //

                    store.enqueue(info, handler, requestCode, ObserverTask(requestClock, busy, this@RequestDispatcher, handlerOnRequest, action, requestCode, abortCallerCallback))
                }

            }
        }

        // The cast throws if the run returns anything but a Boolean.
        return result as Boolean
    }

    fun requestWithOptions(action: A, requestCode: Long?, options: RequestHandlerOnRequestOptions): Boolean {
        // Operation 200; the options are applied only once the request is handed to the callback.
        return request(action, 200, requestCode) { given ->
            applyOptionsAndProcess(options, given)
        }
    }

    fun requestWithCallerCallback(callback: CallerCallback<Request>?, action: A, requestCode: Long?): Boolean {
        // Operation 110 with no request handler, so only the caller callback learns the outcome.
        return startRequest(action, 110, requestCode, null, callback)
    }

    fun scheduleWhenResumed(request: PendingRequest, detailedCode: Int, delay: Long): Boolean {
        val clientManager = client.clientManager
        // Without a resumed activity nothing is scheduled and false is returned.
        val contextAvailable = clientManager.resumedActivity != null

        if (contextAvailable) {
            val uuid = request.code.uuid()
            // The tag is keyed on the request code's uuid, e.g. "mrib:<uuid>".
            val tag = "mrib:$uuid"
            val task = ClientTask(clientManager, request, this, uuid, detailedCode)
            store.schedule(delay, tag, task)
        }

        return contextAvailable
    }

    fun abort(request: PendingRequest, failure: Failure?, aborted: RequestHandlerOnAbort.Aborted): Boolean {
        // The scheduler's monitor is either a lock handed to the task or used for synchronization
        val monitor = scheduler.monitor()
        // Same monitor choice as startRequest: lock handed to the task, or synchronized otherwise.
        val lock = monitor as? ReentrantLock

        val result = if (lock != null) {
            Threads.run(scheduler, task = AbortLockTask(lock, null, request, this, failure, aborted))
        } else {
            synchronized(scheduler.monitor()) {
                Threads.run(scheduler, task = AbortTask(request, this, failure, aborted))
            }
        }

        return result as Boolean

    }

}

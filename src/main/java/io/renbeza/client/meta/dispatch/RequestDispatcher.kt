package io.renbeza.client.meta.dispatch

import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Entity
import io.renbeza.client.FailureUtil
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.logging.Log
import io.renbeza.client.meta.monitor.Monitor
import io.renbeza.client.meta.session.Session
import io.renbeza.client.meta.session.SessionDefaults
import io.renbeza.client.meta.support.Named
import io.renbeza.client.meta.support.Registry
import io.renbeza.client.meta.trace.TraceRecord
import java.util.concurrent.ConcurrentHashMap

/**
 * Base manager that tracks the requests of its actions and dispatches their results and callbacks.
 */
abstract class RequestDispatcher<A : Action<*>>(
    @JvmField val requests: RequestStore<A>,
    @JvmField val tag: String,
    @JvmField val client: Client2,
    @JvmField val registry: Registry,
    @JvmField val logger: Log,
    @JvmField val monitor: Monitor,
    @JvmField val lazySession: Lazy<Session<A>>,
    @JvmField val handlers: ConcurrentHashMap<Pair<Class<out Action<*>>, Boolean>, ActionHandler<*>>
) : Manager<A>, Dispatcher<A>, Named, Lifecycle2 {

    override val disposed: Boolean get() = client.clientManager.disposed

    fun purgeRequest(requestId: String) {

        val cache = requests.cache
        val completed = cache.completed
        // Past the limit, each call drops at most one completed record, so the map shrinks by only
        // one per purge.
        if (completed.size > cache.completedLimit) {
            val store = client.clientManager.store
            val i = completed.keys.iterator()
            // only the oldest completed record is dropped
            if (i.hasNext()) {
                completed.remove(i.next())?.recycle(store)
            }
        }

        with (cache.pending) {
            // The finished request is removed first so it does not count toward the cap of 16.
            remove(requestId)
            // Trims pending back toward 16, but only CREATED entries are removed, so the map can
            // stay above 16 if too few are CREATED.
            if (size > 16) {
                val i = entries.iterator()
                while (i.hasNext() && size > 16) {
                    val it = i.next().value
                    if (it.state == RequestState.CREATED) {
                        i.remove()
                        log.printer.print(5, "Purged pending request: %s -> %s", arrayOf<Any?>(it, this@RequestDispatcher))
                    }
                }
            }
        }

    }

    override fun iterator(): Iterator<Processed> = requests.processed().iterator()

    fun cancelAll(reason: String) {
        session().queue.cancelAll(reason)
    }

    override fun filter(predicate: (RequestRecord<out A>, Int, Int) -> Int): Dispatcher.Matches<RequestRecord<out A>> {
        return requests.select(requests.records(), predicate)
    }

    fun validate(info: Info<*>, validation: Int): ProcessingData? {
        // Only validation mode 1 on a pinpad-capable info yields standard failure 300, and only if
        // the lookup finds it.
        if (validation == 1 && PinpadManager.isSupported(info)) {
            val entry = StandardFailure.lookup(300)
            if (entry != null) {
                return entry.failure
            }
        }
        return null
    }


    fun isRetryable(request: PendingRequest, data: Any?): Boolean {

        // Requests in a final state are never retried.
        if (request.state.final)
            return false

        if (data is ProcessingData) {

            // Failure code 430 is not retried until at least 3 retries are recorded; a null retry
            // count is treated the same as fewer than 3.
            if (FailureUtil.hasFailureCode(data, 430)) {
                val retries = request.retries
                if (retries == null || retries < 3) {
                    return false
                }
            }

        } else if (data == null && !request.call.policy.retry.allowEmpty) {
            return false
        }

        return true

    }

    open fun createFailure(data: Any?, request: Request?, result: Any?, callbackId: Int? = null): ProcessingData {

        val failure = ProcessingData.create(data, (request as? PendingRequest)?.source, request?.requestCode)
        failure.result = result
        attachCallback(failure, callbackId)
        return failure

    }

    fun deferUntilForeground(p: PendingRequest, q: Any?) {

        val background = p.call.mustRemainInBackground() ?: return

        callback(p, 345) {
            deliver(p) { background.onMustRemainInBackground(p, q) }
        }

    }

    fun complete(request: PendingRequest, data: Any?) {

        var q = data
        // A failure is rewrapped for this request, keeping its result, before it is recorded.
        if (data is ProcessingData) {
            q = createFailure(data, request, data.result)
        }

        // The state is recorded before the processing callback and the background callback run.
        record(request, RequestState.COMPLETED, q)
        markState(request, "COMPLETED", 340)
        deferUntilForeground(request, q)

    }

    fun checkCompatibility(request: PendingRequest): ProcessingData? {

        val options = request.options
        // A compatibility set on the request overrides the client default; only FULL produces
        // options.
        val compatibility = options.compatibility ?: client.options.compatibility

        if (compatibility == ClientCompatibility.FULL) {

            return createOptions(options, request.capabilities)

        }

        return null

    }

    fun finishStaleRequests() {

        // The predicate keeps only records whose state is not final.
        for (record in requests.select(requests.records()) { record, _, _ -> if (record.state.final) 0 else 1 }) {
            // A failure with reason code 800 becomes ABORTED, any other failure FAILED, and no
            // failure SUCCEEDED.
            val result = record.failure()?.let { if (it.reason.code == 800) RequestState.ABORTED else RequestState.FAILED }
                ?: RequestState.SUCCEEDED
            finish(record, result)
        }

    }

    fun logCallbackStats(request: PendingRequest, options: Options, log: String, remainingCallbacks: Set<Int>?, stats: MutableList<CallbackStat>?): Boolean {
        options.isInUse = true

        val tracer = client.tracer()
        val failed = options.errors > 0
        // Errors log at level 5, warnings only at 3, and otherwise at 2.
        val level = if (failed) 5 else if (options.warnings > 0) 3 else 2

        if (tracer != null && tracer.isLoggable(level)) {
            // If formatting throws, the log line is skipped and the stats are still collected.
            val message: Any? = try {
                tracer.format("Request %s callback %s stats: %s -> %s: %s",
                        arrayOf<Any?>(Entity.POS, options.callback, options, log, request))
            } catch (e: Throwable) {
                null
            }
            if (message is TraceRecord) {
                tracer.emit(tracer.tag(), level, message)
            } else if (message != null) {
                tracer.print(tracer.tag(), level, message, emptyArray<Any?>())
            }
        }

        remainingCallbacks?.forEach { stats?.addAll(options.get(it)) }

        // The result reports errors, not whether anything was logged.
        return failed

    }

    fun handlerFor(request: Request?): Handler {
        val pending = request as? PendingRequest
        // The handler is cached on pending requests; other requests resolve a handler on every
        // call, with no action.
        pending?.handler?.let { return it }
        val handler = resolveHandler(pending?.call?.action)
        pending?.handler = handler
        return handler
    }

    fun dispatchResult(p: PendingRequest, q: Any?, result: Any?, reason: Any?, finished: Boolean) {

        if (!p.disposed) {

            if (p.state == RequestState.SUCCEEDED) {
                callback(p, 100) { succeed(p, q, finished) }
            } else {
                callback(p, 110, false) { fail(p, q, result, reason, finished) }
            }

        } else {
            log
        }

    }

    fun markState(p: PendingRequest, r: String, callbackId: Int) {

        p.setStatus(r)
        val action = p.call.processingAction() ?: return
        callback(p, callbackId) {
            deliver(p) { action.onProcessing(p, r) }
        }

    }

    fun capabilitiesOf(request: PendingRequest?): Capabilities {

        return request?.capabilities ?: SessionDefaults.capabilities()

    }

    fun commit(request: PendingRequest, state: RequestState, data: Any?,
               observer: ((Boolean, Boolean, Boolean) -> Boolean)?, deadline: Long?): RequestRecord<out A> {
        val record = record(request, state, data, observer, deadline)
        // Purging runs after recording, so the request leaves pending only once its record exists.
        purgeRequest(request.requestId)
        return record
    }

    fun failPending(request: PendingRequest, failure: ProcessingData) {

        for (record in requests.select(requests.records()) { record, _, _ -> if (record.requestId == request.requestId) 1 else 0 }) {
            // CREATED becomes NOT_PROCESSED, NOT_PROCESSED is left unchanged, and PROCESSING
            // becomes COMPLETED.
            val state = when (record.state) {
                RequestState.CREATED -> RequestState.NOT_PROCESSED
                RequestState.NOT_PROCESSED -> null
                RequestState.PROCESSING -> RequestState.COMPLETED
                // records that already failed are left as they are
                else -> if (record.failure() != null) null else RequestState.COMPLETED
            }
            if (state != null) {
                settle(withFailure(record, failure, state))
            }
        }

    }

}

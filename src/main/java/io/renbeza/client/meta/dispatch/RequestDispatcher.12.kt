package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.log.ClientLog
import io.renbeza.client.meta.logging.LogMessage
import io.renbeza.client.meta.transport.RequestTransport
import io.renbeza.client.meta.util.Loggable
import io.renbeza.client.meta.util.Synchronizer
import io.renbeza.client.meta.util.TimeFormat
import io.renbeza.client.meta.util.guarded
import io.renbeza.client.meta.util.toStringOf
import java.util.concurrent.locks.ReentrantLock
import kotlin.Lazy
import kotlin.concurrent.withLock

abstract class RequestDispatcher<A : Action<*>>(

        @JvmField val requests: RequestStore<A>,
        @JvmField val name: String,
        @JvmField val client: Client,
        @JvmField val scheduler: Synchronizer,
        @JvmField val log: ClientLog?,
        @JvmField val lazyDispatcher: Lazy<RequestTransport<A>>

) : Manager<A>, Dispatcher<A>, Loggable, Lifecycle {

    /**
     * Logs the stats of the given [request].
     */
    fun logRequestStats(request: PendingRequest) {

        val statsOptions = client.clientOptions.statsOptions

        val durationTotalLimit: Long? = statsOptions?.durationTotalLimit

        // A configured limit overrides the dispatcher's limit, and negative values become 0. With
        // neither, the limit is null and the stats always log as a warning.
        val requestDurationLimit = when {
            durationTotalLimit != null -> durationTotalLimit.coerceAtLeast(0L)
            else -> getDispatcher(request)?.durationTotalLimit()
        }

        val requestAppTo = request.handler?.toString()

        request.conclude()

        val result = processed(request.id)

        (result?.failure as? RequestFailure)?.setData(null)

        val processedRequest = result as? ProcessedRequest

        // A missing total duration counts as 0, so it can exceed a limit only if that limit is
        // negative.
        val requestDuration = request.durationTotal() ?: 0L

        // An empty id list means nothing is monitored. The sorted set keeps the ids ordered in the
        // log lines.
        val monitoredCallbackStatIds = statsOptions?.callbackIds
                                               ?.takeIf { it.isNotEmpty() }
                                               ?.toSortedSet()

        // callback stats are only collected if callback stat ids are monitored
        val monitoredCallbackStats = monitoredCallbackStatIds?.let { mutableListOf<CallbackStat>() }

        // warn if no limit applies or the limit is exceeded, or if at least one of the caller types warns
        var warn = !(requestDurationLimit != null && requestDuration <= requestDurationLimit)

        // do not use "all" predicate as it would short circuit the iteration
        callbackTypes().forEach { type ->
            warn = collectCallbackStats(request, request.callbacks(type), requestAppTo, monitoredCallbackStatIds, monitoredCallbackStats)
                    .let { logged -> warn || logged }
        }

        val statsLog = client.statsLog()

        // 5 = warning, 4 = info
        val level = if (warn) 5 else 4

        if (statsLog != null && statsLog.isLoggable(level)) {
            // A formatting failure yields null and nothing is logged, so stats logging never
            // throws into the caller.
            val message: LogMessage? = try {
                statsLog.format(
                        "Request stats: (created, processed, duration, duration-total, duration-obtain, state) = " +
                        "(%s, %s, %dms, %dms, %dms, %s) => %s",
                        TimeFormat.format(request.created),
                        request.processed?.let { TimeFormat.format(it.toLong()) },
                        request.duration ?: 0L,
                        requestDuration,
                        request.durationObtain() ?: 0L,
                        request.state,
                        processedRequest?.summary(),
                        request
                )
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                statsLog.log(statsLog.tag(), level, message)
            } else if (message != null) {
                statsLog.logFormat(statsLog.tag(), level, message)
            }
        }

        if (monitoredCallbackStatIds != null && monitoredCallbackStats != null) {

            if (statsLog != null && statsLog.isLoggable(4)) {
                val message: LogMessage? = try {
                    statsLog.format("Callback stat ids monitored: %s", monitoredCallbackStatIds.map { CallbackIds.describe(it, true) })
                } catch (e: Throwable) {
                    null
                }
                if (message is LogMessage) {
                    statsLog.log(statsLog.tag(), 4, message)
                } else if (message != null) {
                    statsLog.logFormat(statsLog.tag(), 4, message)
                }
            }

            // Sorting fixes the log order; stats are then numbered from 1.
            monitoredCallbackStats.sort()

            monitoredCallbackStats.forEachIndexed { index, stat ->
                val statLevel = if (stat.warn) 5 else 4
                if (statsLog != null && statsLog.isLoggable(statLevel)) {
                    val message: LogMessage? = try {
                        statsLog.format("Callback %s stat #%d: %s", stat.name, index + 1, stat)
                    } catch (e: Throwable) {
                        null
                    }
                    if (message is LogMessage) {
                        statsLog.log(statsLog.tag(), statLevel, message)
                    } else if (message != null) {
                        statsLog.logFormat(statsLog.tag(), statLevel, message)
                    }
                }
                // Invoked ids are removed, so the ids left afterwards are the monitored ones that
                // were never invoked. A second stat with the same id removes nothing more.
                monitoredCallbackStatIds.remove(stat.id)
            }

            if (monitoredCallbackStatIds.isNotEmpty() && statsLog != null && statsLog.isLoggable(4)) {
                val message: LogMessage? = try {
                    statsLog.format("Callback stat ids monitored not invoked: %s", monitoredCallbackStatIds.map { CallbackIds.describe(it, true) })
                } catch (e: Throwable) {
                    null
                }
                if (message is LogMessage) {
                    statsLog.log(statsLog.tag(), 4, message)
                } else if (message != null) {
                    statsLog.logFormat(statsLog.tag(), 4, message)
                }
            }

        }

    }

    /**
     * Finishes the given [request] with [result] shortly after, unless it has reached a final state by then.
     */
    fun finishDeferred(request: PendingRequest?, result: Any?) {
        // The posted block re-checks the state under the scheduler lock, because the request may
        // reach a final state between the transport's callback and this run. A null request still
        // gets finished.
        post(request, 110, false, false) {
            synchronized(scheduler.getLock()) {
                if (request?.state?.final != true) {
                    finish(request, result = result, notify = true)
                }
            }
        }
    }

    fun getClient(): Client = client

    final override fun getName(): String = name

    override fun getProcessing(): Boolean = requests.processing

    override fun getLog(): ClientLog? = log

    override fun active(): List<ParsedRequest<out A>> = requests.active()

    override fun options(request: Request): RequestOptions = request.options

    final override fun process(p: Request): Boolean {

        val processRequest: () -> Boolean = processing@{

            val failure = validate(p)

            if (failure != null) {

                // The state is captured at validation time. A request that is already final gets
                // no failure notification.
                val isFinal = p.state.final

                post(p, 110, !isFinal, false) {
                    if (!isFinal) notifyFailure(failure, p, null, null)
                }

                return@processing false

            }

            // This cast throws ClassCastException if a request that passes validate is not a
            // PendingRequest.
            val request = p as PendingRequest

            // Only unchunked requests without an origin are prepared and checked. All others go
            // straight to the transport.
            if (!request.chunked && request.origin() == null) {

                prepare(request)

                // A request disposed during prepare stops here without any completion or
                // notification.
                if (request.disposed) return@processing false

                val requestFailure = checkRequest(request)

                if (requestFailure != null) {
                    post(request, 110, true, false) {
                        complete(request, null, null, requestFailure, true)
                    }
                    return@processing false
                }

            }

            // The first call here initializes the transport. Its result is handed to
            // finishDeferred rather than finishing inline.
            if (lazyDispatcher.value.send(request) { result: Any? -> finishDeferred(request, result) }) {

                // Only tracked requests get an observer, and that observer logs their stats.
                val observer: ((Boolean, Boolean, Boolean) -> Boolean)? = when {
                    request.isTracked() -> { _, _, _ ->
                        logRequestStats(request)
                        true
                    }
                    else -> null
                }

                // The request takes the timestamp of the state change itself.
                request.setTimestamp(updateState(request, RequestState.PROCESSING, observer = observer).timestamp())

                val logger = getLog()

                if (logger != null && logger.isLoggable(4)) {
                    val message: LogMessage? = try {
                        logger.format("Request processing: %s", request)
                    } catch (e: Throwable) {
                        null
                    }
                    if (message is LogMessage) {
                        logger.log(logger.tag(), 4, message)
                    } else if (message != null) {
                        logger.logFormat(logger.tag(), 4, message)
                    }
                }

                true

            } else {

                request.setTimestamp(updateState(request, RequestState.NOT_PROCESSED).timestamp())

                // An unsent chunked request is only marked NOT_PROCESSED, not completed.
                if (!request.chunked) {
                    post(request, 350, false, false) {
                        complete(request, null, null, null, true)
                    }
                }

                false

            }

        }

        // The whole of process runs under the scheduler lock, with no timeout. A ReentrantLock is
        // taken with withLock, and any other lock object is used as a monitor.
        val lock = scheduler.getLock() as? ReentrantLock

        return if (lock != null) {
            scheduler.guarded(timeout = null) { lock.withLock(processRequest) }
        } else {
            synchronized(scheduler.getLock()) {
                scheduler.guarded(timeout = null, block = processRequest)
            }
        }

    }

    override fun processed(requestId: String): Processed? = requests.processed(requestId)

    override fun processed(): List<Processed> = requests.processed()

    final override fun requestFor(action: A, requestCode: Long?, callback: RequestHandlerOnRequest?): Boolean =
            submit(action, 100, requestCode, callback, null)

    override fun requested(requestId: String): Request? = requests.requested(requestId)

    override fun requested(): List<Request> = requests.requested()

    final override fun toString(): String = toStringOf(
            arrayOf<Any?>(code(), requests)
    )

    abstract fun describeRequest(request: PendingRequest): String

    fun primeOptions(request: PendingRequest) {

        val options = request.options

        // Apply request options

        val requestOptionConfig = request
                .spec()
                .optionsConfigurator()

        // The configurator runs first. Every later step only fills null fields, so values it sets
        // win over client options and built-in defaults.
        requestOptionConfig?.invoke(options)

        // Apply Client options

        val clientOptions = client.clientOptions

        if (options.activityToResume == null)
            // Precedence is the request's own value, then the client option, then the resume
            // tracker's last activity. The inferred flag is only set on the tracker path, and it
            // is true only when the tracker found an activity.
            options.activityToResume = clientOptions.run {
                activityToResume ?: client
                        .clientManager
                        .resumeTracker()
                        .lastActivity()
                        .also { options.setActivityToResumeInferred(it != null) }
            }

        // Without a token, the request code becomes the token; for example, request code 42 gives
        // the token "42".
        if (options.token == null && request.requestCode != null)
            options.token = request.requestCode.toString()

        if (options.resumedDeadline == null)
            options.resumedDeadline = clientOptions.resumedDeadline

        if (options.compatibility == null)
            options.compatibility = clientOptions.compatibility

        // Compatibility falls back to FULL when neither the request nor the client sets it.
        if (options.compatibility == null)
            options.compatibility = ClientCompatibility.FULL

        if (options.supportability == null)
            options.supportability = clientOptions.supportability

        // Supportability falls back to PARTIAL when neither the request nor the client sets it.
        if (options.supportability == null)
            options.supportability = ClientCompatibility.PARTIAL

        // Only a request that must remain in the background keeps a switch-back timeout, filled
        // from client options if unset. False or null clears it, even if the options configurator
        // set one.
        when (request.mustRemainInBackground) {
            true -> if (options.switchBackTimeout == null)
                options.switchBackTimeout = client.clientOptions.switchBackTimeout
            else -> options.switchBackTimeout = null
        }

        // Freeze only after every default has been applied, so the logged options are the final
        // ones.
        options.freeze(1)

        val logger = getLog()

        // 3 = debug
        if (logger != null && logger.isLoggable(3)) {
            val message: LogMessage? = try {
                logger.format("Request options primed: %s -> %s", options, request)
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                logger.log(logger.tag(), 3, message)
            } else if (message != null) {
                logger.logFormat(logger.tag(), 3, message)
            }
        }

    }

}

/*
 * Takes an action request from validation to its final delivery. Requests are validated, started
 * or aborted while the scheduler's monitor is held, sent through the lazily created transport in
 * process, and completeRequest then sends each result to immediate, app-switched, delayed or no
 * delivery. Most callback deliveries follow one pattern: pick the current handler, run inline or
 * on a renamed thread, mark the callback id active, time the call into an ExecStat and park any
 * thrown error with the dispatch helper. Request state lives in the request store's tables and
 * changes only while the scheduler's monitor or the state store's lock is held, whether that is a
 * ReentrantLock or a plain object.
 */
package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.ActionDelegate
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ClientUtil
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnFinal
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.languageOrNull
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.cache.Cache
import io.renbeza.client.meta.codec.Bundles as BundleUtils
import io.renbeza.client.meta.codec.RequestId
import io.renbeza.client.meta.common.Named
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.atomic
import io.renbeza.client.meta.core.namedThread
import io.renbeza.client.meta.data.Payload
import io.renbeza.client.meta.logging.Logger as ClientLog
import io.renbeza.client.meta.logging.Logger as Logger2
import io.renbeza.client.meta.logging.Logger as Log
import io.renbeza.client.meta.logging.LogEntry
import io.renbeza.client.meta.logging.LogEntry as LogMessage
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.message.CallbackMessage
import io.renbeza.client.meta.codec.Code16
import io.renbeza.client.meta.message.Message
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.message.Protocol
import io.renbeza.client.meta.message.Scheduled
import io.renbeza.client.meta.message.messageKey
import io.renbeza.client.meta.monitor.Monitor
import io.renbeza.client.meta.n.isDirectDispatch
import io.renbeza.client.meta.platform.TaskSwitcher
import io.renbeza.client.meta.platform.protocol.MessageKeys
import io.renbeza.client.meta.processing.ProcessingDispatcher
import io.renbeza.client.meta.logging.LogEntry as LogRecord
import io.renbeza.client.meta.registry.RegistryVersions
import io.renbeza.client.meta.runtime.Disposal
import io.renbeza.client.meta.runtime.Loggable
import io.renbeza.client.meta.runtime.execute
import io.renbeza.client.meta.runtime.isSimpleValue
import io.renbeza.client.meta.session.Session
import io.renbeza.client.meta.session.SessionDefaults
import io.renbeza.client.meta.support.CallbackQueue
import io.renbeza.client.meta.support.Registry
import io.renbeza.client.meta.logging.LogEntry as TraceRecord
import io.renbeza.client.meta.transport.RequestTransport
import io.renbeza.client.meta.util.Checks
import io.renbeza.client.meta.util.Disposables
import io.renbeza.client.meta.util.LogOwner
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.StateStore
import io.renbeza.client.meta.util.Stateful
import io.renbeza.client.meta.util.ThreadUtil
import io.renbeza.client.meta.util.Threads
import io.renbeza.client.meta.util.TimeFormat
import io.renbeza.client.meta.util.TimeSkew
import io.renbeza.client.meta.util.guarded
import io.renbeza.client.meta.util.isDisposed
import io.renbeza.client.meta.util.isPrimitive
import io.renbeza.client.meta.util.isRunning
import io.renbeza.client.meta.util.runNamed
import io.renbeza.client.meta.util.startThread
import io.renbeza.client.meta.util.toStringOf
import io.renbeza.client.meta.util.transact
import io.renbeza.client.supportedLanguages
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.Lazy
import kotlin.concurrent.withLock
import kotlin.math.sign

/**
 * Base manager that tracks the requests of its actions and dispatches their results and callbacks.
 *
 * Base for action managers that dispatch requests and track their state in a shared StateStore.
 * handleFailure routes every dispatch failure through state update, logging, callback delivery and
 * final delivery.
 *
 * Base for managers that hand a PendingRequest to its request handlers and turn any failure while
 * doing so into a dispatched result, so a request is never left without a response.
 *
 * Delivers callback messages and obtained requests. Each run is timed into an ExecStat, and log
 * formatting failures never interrupt delivery.
 */
abstract class RequestDispatcher<A : Action<*>>(
    @JvmField val requests: RequestStore<A>,
    @JvmField val tag: String,
    @JvmField val client: Client2,
    @JvmField val registry: Registry,
    @JvmField val logger: Log,
    @JvmField val monitor: Monitor,
    @JvmField val lazySession: Lazy<Session<A>>,
    @JvmField val handlers: ConcurrentHashMap<Pair<Class<out Action<*>>, Boolean>, ActionHandler<*>>,
    @JvmField val scheduler: Scheduler,
    @JvmField val cache: Cache,
    @JvmField val taskSwitcher: TaskSwitcher,
    @JvmField val states: StateStore,
    @JvmField val lazyDispatcher: Lazy<RequestTransport<A>>
) : Manager<A>, Dispatcher<A>, Named, Lifecycle2, Lifecycle, DeliveryDispatcher<A>, RequestRegistry<A>, Loggable,
    ClientComponent, RemoteDispatcher<A>, Stateful, ActionDispatcher<A>, ManagerComponent, LogOwner {

    /**
     * The dispatcher keeps no disposal flag of its own; it counts as disposed exactly when the
     * shared client manager does, so disposing the manager disposes every dispatcher built on it.
     */
    override val disposed: Boolean get() = client.clientManager.disposed

    /**
     * Trims the store's caches once a request has settled. The completed map loses one entry when
     * it is over its limit. The pending map loses this request and then its CREATED entries until
     * it holds 16 again. Example: removing the id leaves 18 pending entries and the first three
     * met are CREATED; two are removed and logged, and the loop stops at 16.
     */
    fun purgeRequest(requestId: String) {

        val cache = requests.cache
        val completed = cache.completed
        // Only one entry is removed per call, so a map several entries over completedLimit shrinks
        // by one for each purge.
        if (completed.size > cache.completedLimit) {
            val store = client.clientManager.store
            val i = completed.keys.iterator()
            // only the oldest completed record is dropped
            if (i.hasNext()) {
                // remove returns null when the key is already gone, and the safe call then skips
                // recycling; a removed record is recycled against the client manager's store.
                completed.remove(i.next())?.recycle(store)
            }
        }

        // Inside this block remove, size and entries refer to the pending map, not to the
        // dispatcher.
        with (cache.pending) {
            remove(requestId)
            if (size > 16) {
                val i = entries.iterator()
                // Entries that are not CREATED are skipped even when that leaves the map above 16,
                // so the bound holds only while enough CREATED entries exist.
                while (i.hasNext() && size > 16) {
                    val it = i.next().value
                    if (it.state == RequestState.CREATED) {
                        i.remove()
                        // this@RequestDispatcher is needed because plain this inside with refers
                        // to the pending map.
                        log.printer.print(5, "Purged pending request: %s -> %s", arrayOf<Any?>(it, this@RequestDispatcher))
                    }
                }
            }
        }

    }

    override fun iterator(): Iterator<Processed> = requests.processed().iterator()

    /**
     * Lets one block run under either kind of scheduler monitor. A ReentrantLock must be taken
     * with withLock, because synchronizing on a lock object's intrinsic monitor does not exclude
     * threads that hold the lock itself. Being inline, a return inside block returns from the
     * caller, and the lock or monitor is still released.
     */
    private inline fun <T> withMonitor(monitor: Any, block: () -> T): T {
        val lock = monitor as? ReentrantLock
        return if (lock != null) lock.withLock(block) else synchronized(monitor, block)
    }

    /**
     * Forwards the reason to the session queue's cancelAll; the session is resolved through
     * session(), so the first call may create it.
     */
    fun cancelAll(reason: String) {
        session().queue.cancelAll(reason)
    }

    /**
     * The predicate receives each record plus two Int values and returns an Int verdict; the rest
     * of this class uses 1 for a match and 0 for a miss.
     */
    override fun filter(predicate: (RequestRecord<out A>, Int, Int) -> Int): Dispatcher.Matches<RequestRecord<out A>> {
        return requests.select(requests.records(), predicate)
    }

    /**
     * Only the first validation stage can fail here, and only for info that PinpadManager reports
     * as supported; the failure is looked up under code 300, and if no entry is registered the
     * info passes.
     */
    fun validate(info: Info<*>, validation: Int): ProcessingData? {
        if (validation == 1 && PinpadManager.isSupported(info)) {
            val entry = StandardFailure.lookup(300)
            if (entry != null) {
                return entry.failure
            }
        }
        return null
    }

    /**
     * Decides whether a result message may complete the request. A final request never does. Data
     * carrying failure code 430 passes only after at least three retries: retries of null or 2
     * return false, 3 returns true. Empty data passes only when the call's retry policy allows it;
     * anything else passes.
     */
    fun isRetryable(request: PendingRequest, data: Any?): Boolean {

        if (request.state.final)
            return false

        if (data is ProcessingData) {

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

    /**
     * Wraps the data as ProcessingData tagged with the request's source (only for a
     * PendingRequest) and its request code, stores the given result and attaches the callback id
     * when one is given.
     */
    open fun createFailure(data: Any?, request: Request?, result: Any?, callbackId: Int? = null): ProcessingData {

        val failure = ProcessingData.create(data, (request as? PendingRequest)?.source, request?.requestCode)
        failure.result = result
        attachCallback(failure, callbackId)
        return failure

    }

    fun deferUntilForeground(p: PendingRequest, q: Any?) {

        // Nothing is scheduled unless the call has a mustRemainInBackground handler; the data is
        // passed to it as delivered.
        val background = p.call.mustRemainInBackground() ?: return

        // Callback id 345 is used here; the handler runs through deliver, so it is tracked like
        // the other request callbacks.
        callback(p, 345) {
            deliver(p) { background.onMustRemainInBackground(p, q) }
        }

    }

    /**
     * Records a request as COMPLETED. The steps run in a fixed order: state record, status
     * callback 340, then the background callback 345. Processing failures are re-wrapped first so
     * the stored value carries this request's source and code.
     */
    fun complete(request: PendingRequest, data: Any?) {

        var q = data
        if (data is ProcessingData) {
            // data.result is passed on so the re-wrapped failure keeps the result the original one
            // carried.
            q = createFailure(data, request, data.result)
        }

        record(request, RequestState.COMPLETED, q)
        markState(request, "COMPLETED", 340)
        deferUntilForeground(request, q)

    }

    fun checkCompatibility(request: PendingRequest): ProcessingData? {

        val options = request.options
        // A compatibility set on the request wins over the client-wide option.
        val compatibility = options.compatibility ?: client.options.compatibility

        // Only FULL compatibility produces options here; PARTIAL, NONE or an unset value makes the
        // check return null.
        if (compatibility == ClientCompatibility.FULL) {

            return createOptions(options, request.capabilities)

        }

        return null

    }

    /**
     * Settles every record that is not yet final, as picked by the predicate (1 for non-final). A
     * failure with reason code 800 finishes as ABORTED, any other failure as FAILED, and a record
     * without a failure as SUCCEEDED.
     */
    fun finishStaleRequests() {

        for (record in requests.select(requests.records()) { record, _, _ -> if (record.state.final) 0 else 1 }) {
            val result = record.failure()?.let { if (it.reason.code == 800) RequestState.ABORTED else RequestState.FAILED }
                ?: RequestState.SUCCEEDED
            finish(record, result)
        }

    }

    /**
     * Logs one callback's stats and reports whether it had errors. The options are marked in use
     * first. The level is 5 with errors, 3 with only warnings, and 2 otherwise. Example: errors 0
     * and warnings 2 give level 3 and a false result.
     */
    fun logCallbackStats(request: PendingRequest, options: Options, log: String, remainingCallbacks: Set<Int>?, stats: MutableList<CallbackStat>?): Boolean {
        options.isInUse = true

        val tracer = client.tracer()
        val failed = options.errors > 0
        val level = if (failed) 5 else if (options.warnings > 0) 3 else 2

        if (tracer != null && tracer.isLoggable(level)) {
            // A formatting failure only drops this log line; it never stops the stats collection
            // below.
            val message: Any? = try {
                tracer.format("Request %s callback %s stats: %s -> %s: %s",
                        arrayOf<Any?>(Entity.POS, options.callback, options, log, request))
            } catch (e: Throwable) {
                null
            }
            // The tracer may return a prepared record or a plain message; each goes to its own
            // output method.
            if (message is TraceRecord) {
                tracer.emit(tracer.tag(), level, message)
            } else if (message != null) {
                tracer.print(tracer.tag(), level, message, emptyArray<Any?>())
            }
        }

        // Stats are gathered only when both remainingCallbacks and stats are non-null; each
        // remaining id adds whatever options holds for it.
        remainingCallbacks?.forEach { stats?.addAll(options.get(it)) }

        return failed

    }

    /**
     * The resolved handler is cached on the pending request, so later callbacks of the same
     * request reuse it. Requests that are not PendingRequest resolve a handler from a null action
     * on every call.
     */
    fun handlerFor(request: Request?): Handler {
        val pending = request as? PendingRequest
        pending?.handler?.let { return it }
        val handler = resolveHandler(pending?.call?.action)
        pending?.handler = handler
        return handler
    }

    /**
     * A SUCCEEDED request gets the success path under callback id 100; every other state takes the
     * failure path under id 110, with false passed as the extra flag. Disposed requests get
     * neither callback.
     */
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

    /**
     * Stores the status text on the request before any notification, so the text is in place even
     * when the call has no processing action to notify.
     */
    fun markState(p: PendingRequest, r: String, callbackId: Int) {

        p.setStatus(r)
        val action = p.call.processingAction() ?: return
        callback(p, callbackId) {
            deliver(p) { action.onProcessing(p, r) }
        }

    }

    fun capabilitiesOf(request: PendingRequest?): Capabilities {

        // Falls back to the session defaults when the request, or its capabilities, is null.
        return request?.capabilities ?: SessionDefaults.capabilities()

    }

    /**
     * Writes the record first and purges the caches after, so the pending entry is dropped only
     * once its state has been stored.
     */
    fun commit(request: PendingRequest, state: RequestState, data: Any?,
               observer: ((Boolean, Boolean, Boolean) -> Boolean)?, deadline: Long?): RequestRecord<out A> {
        val record = record(request, state, data, observer, deadline)
        purgeRequest(request.requestId)
        return record
    }

    /**
     * Attaches a failure to every record with this request's id. CREATED becomes NOT_PROCESSED,
     * NOT_PROCESSED is left alone, PROCESSING becomes COMPLETED, and any other state becomes
     * COMPLETED unless the record already carries a failure.
     */
    fun failPending(request: PendingRequest, failure: ProcessingData) {

        for (record in requests.select(requests.records()) { record, _, _ -> if (record.requestId == request.requestId) 1 else 0 }) {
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

    /**
     * Copied from the request store when the dispatcher is built. Properties initialise in
     * declaration order, so name and context must stay above log, which reads both.
     */
    final override val name: String = requests.name

    @JvmField
    val context = requests.context()

    @JvmField
    val services = requests.services()

    /**
     * Open so a subclass can supply its own logger; the default is the context's log tagged with
     * this dispatcher's name.
     */
    open val log = context.log.tagged(name)

    @JvmField
    val callbacks = CallbackQueue(context.callbackHandler())

    @JvmField
    val descriptors = ConcurrentHashMap<Pair<Class<out Action<*>>, Boolean>, Descriptor<*>>(8, 1.0F)

    /**
     * @param compatibility client compatibility of a request being validated to honor
     * @param validateClient whether to check client readiness
     * @return null if valid
     */
    fun validateAction(
        info: ResponseData<*>?,
        action: Action<*>?,
        compatibility: ClientCompatibility? = null,
        validation: Int,
        callbackArg: Any? = null,
        callbackParam: Descriptor.CallbackParam? = null,
        validateClient: Boolean = true
    ): Failure? {
        // The client check is skipped when validateClient is false, as the PendingRequest overload
        // below does; either early failure returns before any action-specific check runs.
        if (validateClient) {
            validateClient(validation)?.let { return it }
        }
        validate(info, validation)?.let { return it }

        // whether the failure concerns an argument of the action
        var argument = true

        // Null capabilities turn off the support and readiness branches below, since both need
        // them.
        val capabilities = capabilities()
        val readiness = capabilities?.readiness

        // Lazy so the compatibility check runs only when every earlier branch of the when below
        // has failed to match.
        val check = lazy {
            checkCompatibility(info, validation, callbackArg, callbackParam, capabilities, compatibility)
        }

        // The first matching branch sets a detailed code and a detail; a null code means the
        // action passed every check.
        val pair: Pair<Int?, Any?> = when {

            info == null ->
                if (action is ActionDelegate<*> && action.invalid.let { it != 0 && (it and 1) == 1 })
                    1005 to "type invariant broken: $action"
                else
                    100 to "unknown type: $action"

            !info.matches(action) -> 100 to "${info.actionName()} !~ $action"

            !requests.actionType.isInstance(action) -> 101 to action

            capabilities?.supportedActions?.get(info.request.actionType) == ClientCompatibility.NONE ->
                150 to "!supported: $info"

            // Authentication is checked only before stage 6. Stages 1 and 2 report 200 and later
            // stages 201; for example stage 4 with an unauthenticated session gives 201.
            readiness != null && validation < 6 && info.request.requiresAuth == true && !readiness.authenticated ->
                (if (validation <= 2) 200 else 201) to "!authenticated: $info (${readiness.describe()})"

            // Configuration is needed when the request says so, or when it leaves the flag null
            // and the peer's SDK is at least the configuration version. capabilities is non-null
            // here because readiness came from it. In the null case expired must not be true, so
            // the expired codes 220 and 221 come only from an explicit requirement.
            readiness != null && validation < 6 && (
                    info.request.requiresConfig == true && !readiness.configured || info.request.requiresConfig == null && capabilities!!.sdkVersion >= RegistryVersions.configurationVersion() && readiness.expired != true && !readiness.configured
                    ) ->
                if (readiness.expired == true)
                    (if (validation <= 2) 220 else 221) to "!configuration expired: $info (${readiness.describe()})"
                else
                    (if (validation <= 2) 210 else 211) to "!configured: $info (${readiness.describe()})"

            // The compatibility result is used whole, detail included, whenever it names a code.
            check.value.first != null -> check.value

            else ->
                buildInfo(action as A, info.deadline(), validation)?.let { producedInfo ->
                    var result: Pair<Int?, Any?>? = null
                    // Each original argument is compared with the argument at the same index of
                    // the rebuilt info, and the first mismatch stops the loop.
                    for (index in 0 until info.args.size) {
                        val produced = producedInfo.args[index]
                        val actual = info.args[index]
                        // a produced failure of this validation stage is let through
                        result =
                            if (produced is Failure && produced.detailedCode == 1002 && validation >= 4 && produced.status == validation + 70) null
                            else compareValues(index, actual, produced)
                        if (result != null) {
                            break
                        }
                    }
                    result ?: run {
                        var code: Int? = null
                        var detail: Any? = null
                        if (validation == 1) {
                            // limit repeated login attempts
                            if (info.request.requiresAuth == null) {
                                // Counts records whose info leaves requiresAuth unset. From three
                                // such records on, the limit trips with more than 8 records or
                                // with at least three that did not fail. Example: 5 records with 2
                                // failures leave 3 that did not fail and give 280; 4 records with
                                // 2 failures pass.
                                val records = requests.query { record, _, _ -> if (record.info.requiresAuth == null) 1 else 0 }
                                val size = records.size()
                                if (size >= 3) {
                                    val failures = records.count { it.state.failure }
                                    if (size > 8 || size - failures >= 3) {
                                        code = 280
                                        // The nested failure carries its own codes; it is merged
                                        // into the outer failure further down.
                                        detail = Failure(
                                            code = 310,
                                            detailedCode = 280,
                                            status = 200,
                                            tier = Tier.LOCAL,
                                            message = "too many login attempts: $size/$failures"
                                        )
                                    }
                                }
                            }

                            // not allowed to continue while the referred request is incomplete
                            if (code == null && !info.isInternal && info.request.requiresRecord) {
                                // Callback parameter 5 holds a 1-based position, converted to a
                                // 0-based index into the arguments.
                                info.request.callbackParam(5)?.let { param ->
                                    val index = param.index - 1
                                    (info.args[index] as? Failure)?.let {
                                        // A Failure already sitting in that argument is thrown as
                                        // an exception, not returned as a validation result.
                                        throw it.toException()
                                    }
                                    // Class.cast passes null through and throws ClassCastException
                                    // for any value that is not a String.
                                    val key = String::class.java.cast(info.args[index])
                                    if (key != null) {
                                        val record = requests[key]
                                        if (record != null) {
                                            val state = record.state
                                            // A referenced request that is not complete blocks
                                            // this one with 180, unless the referenced request
                                            // needs a record itself.
                                            if (!state.complete && !record.info.requiresRecord) {
                                                code = 180
                                                detail = "!complete: $key=$state"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        code to detail
                    }
                } ?: (100 to null)
        }

        val detailedCode = pair.first
        var detail = pair.second
        // With no code the action-level checks passed, and the info's own validation for this
        // stage decides the result.
        if (detailedCode == null) {
            return failureFor(info, validation)
        }

        // detail may carry the index of the offending argument
        var index: Any? = null
        (detail as? Pair<*, *>)?.let {
            index = it.second
            detail = it.first
        }

        // Maps the detailed code to the general one. Example: 145 gives 310, 210 gives 2950, 211
        // gives 470 and 1005 gives 200.
        val code =
            when (detailedCode) {
                180 -> 500
                150, 151, 152, 153, 1005, 1006, 1007 -> 200
                200 -> 2900
                210 -> 2950
                220 -> 2960
                201, 211, 221 -> 470
                in 1000..1063 -> 320
                else -> 310
            }

        val usage = detailedCode in 140..147
        // Only argument-usage codes, code 320 and detailed code 152 keep the argument wording.
        // Example: detailed 150 maps to 200 and yields the bare "invalid action".
        if (!usage && code != 320 && detailedCode != 152) {
            argument = false
        }

        val cause = detail as? Failure
        if (cause != null) {
            // A nested failure without a status takes this stage's status, validation + 70; its
            // message then becomes the detail text.
            if (cause.status == 0) {
                cause.status = validation + 70
            }
            detail = cause.message
        }

        var message = "invalid action"
        if (argument) {
            // Example: stage 5, detailed 140 at index 2 builds "invalid action callback response
            // argument usage #2"; stage 4 gives "invalid action callback"; stages 1 to 3 keep
            // "invalid action".
            if (validation >= 4) {
                message =
                    if (validation != 5 && validation != 7) "invalid action callback"
                    else "invalid action callback response"
            }
            message += " argument"
            if (usage) {
                message += " usage"
            }
            if (index != null) {
                message += " #$index"
            }
        }

        // status is validation + 70, so stage 1 gives 71 and stage 7 gives 77.
        val failure = Failure(
            code = code,
            detailedCode = detailedCode,
            status = validation + 70,
            message = if (detail != null) "$message: $detail" else message
        )
        // A nested failure absorbs the new one through merge; otherwise the new failure is
        // returned as built.
        return cause?.merge(failure) ?: failure
    }

    /**
     * Takes the info, its action and the request's compatibility from the request; the client
     * check is turned off by the last argument.
     */
    fun validateAction(
        request: PendingRequest?,
        validation: Int = 1,
        callbackArg: Any? = null,
        callbackParam: Descriptor.CallbackParam? = null
    ): Failure? =
        validateAction(
            request?.info,
            request?.info?.action,
            request?.options?.compatibility,
            validation,
            callbackArg,
            callbackParam,
            false
        )

    /**
     * Logs the request options not supported by the Renbeza version of [capabilities].
     *
     * @return always null.
     */
    open fun logUnsupportedOptions(options: RequestOptions, capabilities: Capabilities): Failure? {
        // Example for the thresholds below: a 2500 ms timeout is flagged on versions below
        // SWITCH_BACK_1S but passes from that version on; a null timeout is never flagged.
        val version = capabilities.app.version
        val switchBackTimeout = options.switchBackTimeout

        // the minimum switch-back timeout depends on the Renbeza version
        val timeoutTooShort =
            if (version < RenbezaVersions.SWITCH_BACK_3S) switchBackTimeout != null && switchBackTimeout.toLong() < 6000L
            else if (version < RenbezaVersions.SWITCH_BACK_1S) switchBackTimeout != null && switchBackTimeout.toLong() < 3000L
            else switchBackTimeout != null && switchBackTimeout.toLong() < 1000L

        // Only checked from SWITCH_BACK_3S on; a locale without a language yields null, so == true
        // keeps it from counting.
        val languageUnsupported =
            version >= RenbezaVersions.SWITCH_BACK_3S && options.locale.languageOrNull()?.let { it !in capabilities.supportedLanguages() } == true

        // Counts the flagged options, 0, 1 or 2; only a count above zero is logged, and the method
        // returns null in every case.
        val unsupported = (if (timeoutTooShort) 1 else 0) + (if (languageUnsupported) 1 else 0)

        val log = log
        if (log != null && unsupported > 0 && log.isEnabled(5)) {
            // A formatting failure only drops the log line.
            val message = try {
                log.format("%d unsupported request option(s): %s -> %s", unsupported, version, options)
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                log.write(log.tag(), 5, message)
            } else if (message != null) {
                log.writeFormatted(log.tag(), 5, message)
            }
        }
        return null
    }

    /**
     * Kept as a separate Lazy so disposeRequests can check isInitialized and avoid creating a
     * store only to dispose it.
     */
    private val lazyStore = lazy { createStore() }

    internal val store: ProcessingDispatcher<A> by lazyStore

    abstract val priority: Int

    @Suppress("UNCHECKED_CAST")
    fun requestWithOptions(
            action: DispatchAction<*>,
            code: Long?,
            process: Action.Caller.Process?,
            timeout: Long,
            options: RequestHandlerOnRequestOptions?
    ): Request? {
        // Resolved first because both the dead-thread check and the same-thread check below need
        // it.
        val handler = resolveHandler(action)

        val blocking = ClientUtil.blocking(process)
        // A blocking call cannot wait on a handler whose thread is dead, so it returns null. If
        // the alive check itself fails, tryRun gives null, the comparison with true is false and
        // the call goes ahead.
        if (blocking && ThreadUtil.tryRun { !handler.looper.thread.isAlive } == true) {
            return null
        }
        // a blocking call on the handler's own thread is dispatched from the handler instead
        if (blocking && Handlers.isCurrent(handler) &&
                Dispatch.runIfCurrent(handler, null, null, false) {
                    // Operation 210 is used for the in-place run; a null result from runIfCurrent
                    // ends the call with null.
                    request(action as A, 210, code) { it.process() }
                } == null) {
            return null
        }

        // The process mode becomes the operation code: ActivityOrWait 230, Wait 220, anything else
        // 210.
        val priority = when (process) {
            Action.Caller.Process.ActivityOrWait -> 230
            Action.Caller.Process.Wait -> 220
            else -> 210
        }
        // Name and start time are captured now for the timeout message written when the caller has
        // stopped waiting.
        val thread = Thread.currentThread().name
        val started = System.currentTimeMillis()

        var current: Request? = null
        // The lambda runs when the request is obtained and records it in current, which is
        // returned to a blocking caller.
        if (request(action as A, priority, code) { element ->
                    current = element
                    var waiting = true
                    if (blocking) {
                        // Only a blocking caller can have stopped waiting; action.waiting is read
                        // under the action's lock, and non-blocking calls always count as waiting.
                        Locks.locked(action.lock) {
                            waiting = action.waiting
                        }
                    }
                    if (waiting) {
                        options?.onRequestOptions(element, element.options)
                        // The options callback runs even when the process mode says not to process
                        // now; only process() depends on ClientUtil.process.
                        if (ClientUtil.process(process)) {
                            element.process()
                        }
                    } else {
                        // the caller gave up waiting before the request got here
                        val seconds = TimeUnit.SECONDS.convert(System.currentTimeMillis() - started, TimeUnit.MILLISECONDS)
                        abort(element as PendingRequest, -1, "request timeout waiting on '$thread' for ~${seconds}s: ${element.id}", true)
                    }
                } && blocking) {
            Locks.locked(action.lock) {
                waitForRequest(timeout, action, thread)
            }
            return current
        }
        // Non-blocking calls and rejected requests both return null.
        return null
    }

    fun applyOptionsAndProcess(
            delegate: RequestHandlerOnRequestOptions,
            request: PendingRequest?,
            options: RequestOptions2
    ): RequestOptions2 {
        // Without a request nothing runs and the options are returned as given.
        if (request == null) {
            return options
        }

        try {
            val self = Dispatch
            // The stage name is used only in the log entry for a disposed request.
            val start = Stages.name(310, true)
            val outer = self.currentHandler()
            // async is true when the current thread is not the outer handler's; it goes into the
            // stat and adds "!" to the thread name.
            val async = !self.isCurrent(outer)
            val nested = outer as? NamedHandler

            // Runs the options delegate as stage 310: the stage is marked active, the call is
            // timed, and any error is parked with Dispatch and taken back in finally so the stat
            // records it before complete settles it.
            fun execute() {
                val disposed = Disposables.isDisposed(request, false)
                if (!disposed) {
                    request.activeStages()?.add(310)
                    val started = System.currentTimeMillis()
                    try {
                        delegate.onRequestOptions(request, options)
                    } catch (e: Throwable) {
                        self.setFailure(e to false)
                    } finally {
                        val (error, rethrow) = self.takeFailure()
                        val stat = ExecStat(310, started, "exec", self.isMainThread(), async, disposed, error)
                        request.execStats().add(stat)
                        // activeStages was added to above, so the stage entry set is expected to
                        // exist here.
                        request.activeStages()!!.remove(310)
                        nested?.execStats?.add(stat)
                        self.complete(310, error, rethrow)
                    }
                    return
                }

                val logger = self.logger()
                // A disposed request only produces a level-5 log entry; the delegate is not
                // called.
                if (logger == null || !logger.isEnabled(5)) {
                    return
                }
                var entry: Any? = null
                // The log entry carries an IllegalStateException tied to the client; a failure
                // while building it is dropped.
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
                // The same options instance is returned on every path, including after a failure.
                return options
            }
            execute()
            return options
        } catch (e: Throwable) {
            // Errors that escape execute are logged at level 6; a FailureException is dispatched
            // as it is, and any other error is wrapped as a stage-310 callback failure.
            log.logFailure(6, e, "Dispatch request options raised %s: %s -> %s", arrayOf(Errors.describe(e), request, this))
            val failure = e as? FailureException ?: callbackFailure(request, "request options", e, 310)
            dispatchFailure(request, null, failure, false, 310)
            return options
        }
    }

    fun invokeOptionsAsync(request: PendingRequest, options: RequestOptions2): RequestOptions2 {
        // Without a client options delegate for this request the options are returned untouched.
        val delegate = client.lookup(request, RequestHandlerOnRequestOptions::class.java) ?: return options
        // A null result from runIfCurrent ends the call with the options returned; otherwise the
        // returned handler receives the work by post below and this thread waits for it.
        val handler = Dispatch.runIfCurrent(findHandler(request), 310, request, false) {
            applyOptionsAndProcess(delegate, request, options)
        } ?: return options

        // done is written and read only while lock is held, so a signal cannot be lost between the
        // check and the await.
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        var done = false

        Dispatch.post(handler, 310, request, 0, false) {
            try {
                applyOptionsAndProcess(delegate, request, options)
            } finally {
                // Set in finally so the waiting thread is released even when the options callback
                // throws.
                lock.withLock {
                    done = true
                    condition.signal()
                }
            }
        }

        val started = System.currentTimeMillis()

        var message: String? = null
        var attempt = 1
        // Waits up to four rounds of one second each. Locks.locked gives null on interruption,
        // false once done is set, true after a timed-out round. A message set by a timed-out round
        // stays set, so a completion after that round is still logged with its elapsed time.
        while (attempt < 5) {
            val waiting = Locks.locked(lock) { if (!done) condition.await(1, TimeUnit.SECONDS); !done }
            if (waiting == false) {
                break
            }
            if (waiting == null) {
                message = "Interrupted while waiting for request options after %dms: %s -> %s"
                break
            }
            // A request that reached a final state meanwhile ends the wait, since its options no
            // longer matter.
            if (request.state.final) {
                message = "Request completed concurrently while waiting for request options after %dms: %s -> %s"
                break
            }
            attempt++
            message = "Request options not available after %dms: %s -> %s"
        }

        val logger: Logger? = log
        // Nothing is logged without a message or below level 5; the entry carries elapsed
        // milliseconds, the request and the options.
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
            options?.onRequestOptions(request, request.options)
            request.process()
        }
    }

    // region Requests

    open fun applyLocale(options: ClientRequestOptions, request: PersistableBundle?): ClientRequestOptions {
        // The locale is taken from the header's language tag, for example "de-CH" through
        // Locale.forLanguageTag; without one the options keep their locale.
        BundleUtils.getString(request, MessageKeys.Options.LOCALE)?.let { latestLocale ->
            options.setLocale(Locale.forLanguageTag(latestLocale))
        }
        return options
    }

    /**
     * Every options object gets this dispatcher's log, so messages from it share this dispatcher's
     * tag.
     */
    open fun createOptions(requestId: RequestId? = null): ClientRequestOptions = ClientRequestOptions(requestId, getLog())

    open fun createOptionsWithHeader(requestId: RequestId, header: PersistableBundle?, protocol: Protocol): ClientRequestOptions =
            applyLocale(createOptions(requestId), BundleUtils.getBundle(header, MessageKeys.OPTIONS, protocol))

    fun findHandlerFor(action: A): ActionHandler<A>? {
        val type = classOf(action)
        // InternalAction decides the internal flag of the lookup key; an action whose class cannot
        // be found has no handler.
        return if (type != null) findHandler(type, action is InternalAction) else null
    }

    fun findHandler(type: Class<out Action<*>>, internal: Boolean): ActionHandler<A>? {
        // Types outside this store's action type are rejected before the cache is consulted.
        if (requests.actionType()?.isAssignableFrom(type) != true) return null
        // Internal and external handlers of one type are cached under different keys.
        val key = type to internal
        val cached = handlers[key]
        if (cached != null) {
            @Suppress("UNCHECKED_CAST")
            return cached as ActionHandler<A>
        }
        // Only handlers that could be created are cached
        @Suppress("UNCHECKED_CAST")
        val created = findDispatcher(type as Class<out A>, internal) ?: return null
        handlers[key] = created
        return created
    }

    abstract fun requestWithOptions(action: A, operation: Int, validation: Int): RequestInfo<A>

    fun actionClassForIdentifier(identifier: Int): Class<out A>? =
            actionClassFor(MessageId(identifier, typeCode()))

    abstract fun actionClassFor(messageId: MessageId): Class<out A>?

    // endregion

    // region Validation

    fun validateRequest(
            request: Request?,
            validation: Int,
            callbackArg: Any?,
            callbackParam: ActionHandler.Callback?
    ): RequestFailure? {

        // 1 - Client valid?

        validateClient(validation)?.let {
            return it
        }

        // 2 - Request valid?

        val checkToPerform = validation == 2 // Perform

        // Picks a reason code. Example: a null request gives 190 at stage 3 or later and 165
        // before; a request owned by another manager gives 167; a request with no payload gives
        // 194.
        val reason: Int? = if (request == null) {
            if (validation >= 3) 190 else 165
        } else if (request !is ClientRequest) {
            166
        } else when {
            request.disposed -> 191
            request.manager !== this -> 167
            // At stage 2 a request that already has a processed value was handled before: 169 when
            // its resolution is aborted, 171 otherwise.
            checkToPerform && request.processed != null ->
                if (isAborted(request.info().resolution())) 169 else 171
            // Should still be in CREATED state
            checkToPerform && request.state != RequestState.CREATED -> 168
            // Should be pending, or already recorded when validating 5 or 7 without a callback
            withMonitor(scheduler.monitor()) {
                // Both tables are read while the scheduler's monitor is held, so the pending and
                // record checks see one consistent state.
                val pending = requests.tables().pending()
                val records = requests.tables().records()
                val id = request.id
                // A pending request passes this check.
                if (pending.containsKey(id)) {
                    false
                } else if (request.chunked &&
                        records[BundleUtils.idOf(request.requestId())]?.state() == RequestState.SUCCEEDED) {
                    // Exception, chunked requests are registered once their record succeeded
                    pending[id] = request
                    false
                } else {
                    // true rejects the request. It passes only at stages 5 and 7 without a
                    // callback parameter when a record already exists; otherwise a request missing
                    // from pending fails with 192 when final or 1080.
                    callbackParam != null || validation != 5 && validation != 7 || !records.containsKey(id)
                }
            } -> if (request.state.final) 192 else 1080
            // Should not have a final record, except when validating 5 or 7
            validation != 5 && validation != 7 && withMonitor(scheduler.monitor()) {
                // A missing record or a missing state counts as not final.
                requests.tables().records()[request.id]?.state()?.final ?: false
            } -> 193
            request.payload() == null -> 194
            request.chunked && !request.chunking().status().isReady() -> 170
            // Should not expire within the next 305 seconds
            checkToPerform && request.expiresWithin(305000L, TimeUnit.MILLISECONDS) -> 330
            else -> null
        }

        // 3 - Process request failures

        val clientRequest = request as? ClientRequest

        // Groups reasons: 165 to 171 are invalid (310), 190 to 199 stale (330), 1080 and 1081
        // unknown or in use (320). Reasons outside these ranges, including null, yield no code and
        // go on to the info and callback checks.
        val (code, name) = when (reason) {
            in 165..171 -> 310 to "invalid"
            in 190..199 -> 330 to "stale"
            1081 -> 320 to "code in use: ${clientRequest?.requestCode}"
            1080 -> 320 to "unknown"
            else -> null to null
        }

        val info = clientRequest?.info()

        // 4a - Reject as failure
        if (code != null) {
            // origin is validation + 70 like the action failures; the message reads "request
            // invalid", "request stale" and so on.
            return RequestFailure(
                    requestId = clientRequest?.requestId(),
                    code = code,
                    detailedCode = reason,
                    origin = validation + 70,
                    message = "request $name")
        }

        // 4b - Otherwise validate the request info, then the callback
        return failureFor(info, validation) ?: dispatchCallback(clientRequest, validation, callbackArg, callbackParam)
    }

    fun failureFor(info: RequestInfo<*>?, validation: Int): RequestFailure? =
            info?.validate(getLog(), createOptions(), validation)

    fun reportFailure(failure: RequestFailure, internal: Boolean, time: Long): RequestFailure =
            failure.also { FailureReporter.report(failure, internal, time, createOptions()) }
                    .also { getLog() }

    // endregion

    // region Activity

    /**
     * Brings the activity to resume of the request to the foreground, moving its task when it belongs to this
     * application, launching it otherwise. Returns null when the request has no activity to resume.
     */
    fun resumeActivity(request: Request?, reason: String): Boolean? {
        val application: Context = client.clientOptions.application
        // Returns null, not false, when the request has no activity to resume, so callers can tell
        // "nothing to do" from "could not resume".
        val activityToResume: ComponentName = (request as? ClientRequest)?.options?.activityToResume ?: return null

        // Moving an existing task is tried only for an activity of this application; if the move
        // fails the code falls through to launching.
        if (activityToResume.packageName == application.packageName && taskSwitcher.moveToFront(activityToResume, reason)) {
            return true
        }

        val resumable = request as ClientRequest
        // A request that suppresses launching, or that is chunked, gets false with no launch
        // attempt.
        if (resumable.options.suppressLaunch() == true || resumable.chunked) {
            return false
        }

        val log: Logger? = getLog()
        if (log != null && log.isEnabled(2)) {
            val message: Any? = try {
                log.format("Cannot move task to foreground, launching activity: %s -> %s", arrayOf<Any?>(reason, request))
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                log.emit(log.tag(), 2, message)
            } else if (message != null) {
                log.emitFormatted(log.tag(), 2, message, arrayOf<Any?>())
            }
        }

        val intent = Intent()
        intent.component = activityToResume
        intent.putExtra("RENBEZA_TIME", System.currentTimeMillis())
        intent.putExtra("RENBEZA_REQUEST_ID", resumable.id)
        intent.putExtra("RENBEZA_REQUEST_STATE", resumable.state.toString())
        intent.putExtra("RENBEZA_TOKEN", resumable.options.token)
        val posData: PersistableBundle? = resumable.options.posData
        if (posData != null) {
            intent.putExtra("RENBEZA_POS_DATA", posData)
        }
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from an application
        // context; SINGLE_TOP reuses the activity when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // Any exception from startActivity, such as a missing activity, is logged at level 5 and
        // gives false.
        return try {
            application.startActivity(intent)
            getLog()
            true
        } catch (e: Exception) {
            getLog().logFailure(5, e, "Cannot start activity to resume: %s -> %s", arrayOf<Any?>(resumable.id, activityToResume))
            false
        }
    }

    // endregion

    /**
     * Checks that the value of an argument flagged with 1 matches the value of its parameter.
     */
    fun checkMismatch(arg: ParameterValue<*>): Pair<Int, Any>? {
        // Only arguments with flag bit 1 are checked; other flags return null.
        val flags = arg.flags()
        if (flags != 0 && (flags and 1) == 1) {
            // equals decides first: unequal values give 145 "mismatch".
            if (arg.value() != arg.parameter().value) {
                return 145 to "${arg.value()} != ${arg.parameter().value} mismatch"
            }
            if (arg.value() === arg.parameter().value) {
                return null
            }
            val value = arg.value()
            // Equal values that are not the same instance pass only when simple or strings.
            // Example: two equal but distinct lists give 145 "!==".
            if (value != null && isSimpleValue(value) || value is String) {
                return null
            }
            return 145 to "${arg.value()} !== ${arg.parameter().value} mismatch"
        }
        return null
    }

    /**
     * Compares two values, returning the mismatch code with its description and the next ordinal.
     */
    fun compareValues(ordinal: Int, infoArg: Any?, copyArg: Any?, wrapped: Boolean): Pair<Int, Any>? {
        // Same instance passes. One null gives 142, unequal values 140. Equal parameter values are
        // compared field by field. Equal simple values and strings pass. Other equal but distinct
        // objects give 141.
        val mismatch: Pair<Int, Any>? = if (infoArg === copyArg) {
            null
        } else if (infoArg == null || copyArg == null) {
            142 to "$infoArg != $copyArg"
        } else if (infoArg != copyArg) {
            140 to "$infoArg != $copyArg"
        } else if (infoArg is ParameterValue<*> && copyArg is ParameterValue<*>) {
            compareTo(ordinal, infoArg, copyArg)
        } else if (isSimpleValue(infoArg) || infoArg is String) {
            null
        } else {
            141 to "$infoArg !== $copyArg"
        }
        if (mismatch == null) return null
        val detail = mismatch.second
        // The ordinal is shifted to 1-based and packed with the detail. Example: ordinal 0 with
        // 140 "a != b" returns (140, ("a != b", 1)); wrapped adds " (wrapped)" to the text.
        return mismatch.first to ((if (wrapped) "$detail (wrapped)" else detail) to ordinal + 1)
    }

    /**
     * Compares two argument values, their flags, parameters and values.
     */
    fun compareTo(ordinal: Int, infoArg: ParameterValue<*>, copyArg: ParameterValue<*>): Pair<Int, Any>? {

        // Wrapped value differs from actual value
        checkMismatch(infoArg)?.let { return it }
        // Each side is checked against its own parameter before the two sides are compared.
        checkMismatch(copyArg)?.let { return it }

        // Flags should be equal
        if (infoArg.flags() != copyArg.flags()) {
            // Different flags give 146 before the parameters are looked at.
            return 146 to "$infoArg !== $copyArg"
        }

        // Parameters should be the same instance unless flagged with 2
        val flags = infoArg.flags()
        // Parameters must be the same instance unless flag bit 2 is set. Example: flags 1 requires
        // identity; flags 3 allows distinct parameters.
        if ((flags == 0 || (flags and 2) != 2) && infoArg.parameter() !== copyArg.parameter()) {
            return 147 to "${infoArg.parameter()} !== ${copyArg.parameter()}"
        }

        // Wrapped values differ
        return compareValues(ordinal, infoArg.value(), copyArg.value(), true)
    }

    /**
     * Aborts the request while holding the scheduler's monitor, through its lock when it is a [ReentrantLock].
     */
    fun abortRequest(request: ClientRequest, detailedCode: Int, reason: String?, coerced: Boolean, quick: Boolean): Pair<Boolean, RequestFailure> {
        // With a ReentrantLock the lock is passed to performAbort instead of being taken here;
        // with a plain monitor the synchronized block holds it and null is passed.
        val lock = scheduler.monitor() as? ReentrantLock
        return if (lock != null) {
            scheduler.execute(owner = null, block = {
                performAbort(lock, request, detailedCode, reason, quick, coerced)
            })
        } else {
            synchronized(scheduler.monitor()) {
                scheduler.execute(owner = null, block = {
                    performAbort(null, request, detailedCode, reason, quick, coerced)
                })
            }
        }
    }

    // region Failure handling

    fun createFailure(request: ClientRequest?, type: String, throwable: Throwable, callbackId: Int?, result: Any?, messageId: MessageId?): Any? {
        // messageCheck on the throwable's message picks 315 over 310.
        val reason = if (messageCheck(throwable.message)) 315 else 310
        // Example: callback id 110 with message id m turns into "<callback name> = m -
        // <throwable>"; with neither, the throwable itself is quoted.
        val quoted: Any = if (callbackId != null) {
            "${Callbacks.nameOf(callbackId, true)} = ${if (messageId == null) throwable else "$messageId - $throwable"}"
        } else if (messageId == null) {
            throwable
        } else {
            "$messageId - $throwable"
        }
        val kind = kindOf(throwable)
        // Under 310, NoSuchMethodError and NoSuchFieldError give 992, otherwise the kind picks
        // 993, 991 or 990; under 315 the category is always 131.
        val category = if (reason == 310) {
            if (throwable !is NoSuchMethodError && throwable !is NoSuchFieldError) {
                when (kind) {
                    "failure" -> 993
                    "error" -> 991
                    else -> 990
                }
            } else {
                992
            }
        } else {
            131
        }
        // origin 80 and a LOCAL tier mark the failure as raised on this side; the throwable is
        // kept as the cause.
        val failure = RequestFailure(
                code = reason,
                detailedCode = category,
                origin = 80,
                tier = Tier.LOCAL,
                message = "${Entity.POS} $type raised \$$kind: $quoted",
                cause = throwable)
        return completeWithFailure(failure, request, result, callbackId)
    }

    // endregion

    // region Records

    override fun getRecord(requestId: String): RequestRecord<out A>? = requests.getRecord(requestId)

    fun replaceState(record: RequestRecord<out A>, state: RequestState, emit: Boolean): RequestRecord<out A> {
        // The record with its new state is stored first and the caches purged after, as in commit.
        val first = storeRecord(withState(record, state), emit = emit).first
        purgeRequest(record.id())
        return first
    }

    override fun observeRecords(predicate: (ClientRequest, Int, Int) -> Int): RequestRegistry.Selection<ClientRequest> =
            requests.observeRecords(predicate)

    /**
     * Stores the updated record, or removes it once final and terminal, returning it with the record it replaced.
     */
    fun storeRecord(
            updatedRecord: RequestRecord<*>,
            observer: ((Boolean, Boolean, Boolean) -> Boolean)? = null,
            deadline: Long? = null,
            emit: Boolean
    ): Pair<RequestRecord<out A>, RequestRecord<out A>?> {
        // The final-and-terminal test decides between removal and replacement; in both cases the
        // record that was there is told it was replaced, with emit deciding whether that is
        // emitted.
        val records = requests.tables().records()

        val emitter = client.clientManager.recordEmitter()
        // Final records with a terminal outcome are removed; all others are stored or replaced
        // under their id.
        val stale = if (updatedRecord.state().final && updatedRecord.outcome().isTerminal()) {
            records.remove(updatedRecord.id())?.replaced(emitter, emit)
        } else {
            records.put(updatedRecord.id(), updatedRecord)?.replaced(emitter, emit)
        }

        // Keep the reference of the replaced record
        if (updatedRecord.reference() == null) {
            // A new record without a reference inherits the reference of the record it replaced.
            updatedRecord.setReference(stale?.reference())
        }

        if (observer != null) {
            // The observer is attached with the deadline only when one is given; completeRequest
            // uses this to hold back delayed results.
            updatedRecord.observe(observer, emitter, deadline)
        }

        @Suppress("UNCHECKED_CAST")
        return (updatedRecord as RequestRecord<out A>) to (stale as RequestRecord<out A>?)
    }

    // endregion

    fun handleDispatchFailure(action: A?, capabilities: Capabilities? = null, requestCode: Long?, reason: Any?, moveToForeground: Boolean, recurse: Boolean) {

        // Moving to the foreground sets remaining to -1, so the "must remain in background" suffix
        // is left out of the log.
        val remaining = if (moveToForeground) {
            this.moveToForeground(null, "app-switch - dispatch failure")
            -1
        } else {
            client.clientManager.remainingInBackground()
        }

        val now = System.currentTimeMillis()

        // determine dispatch options
        val asyncAction = action as? AsyncAction
        // The action counts as async when it is an AsyncAction or its handler reports itself
        // async.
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
                // The cause is logged in place of the wrapper when one exists, at level 6.
                log.log(6, failureException.cause ?: failureException, "Failure%s: %#s -> %s: %s", background, failure, action, this)

                // Async actions decide through deliverFailure; only a true result completes the
                // failure here.
                if (asyncAction != null) {
                    val callbackId = 110
                    // errors while dispatching the callback are logged, not raised
                    try {
                        val callbackName = CallbackNames.nameOf(callbackId, true)
                        val handler = ExecTracker.currentHandler()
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
                                // callbackId is 110 on this path, so failure delivery goes ahead
                                // even for a disposed action; the disposed flag is still recorded
                                // in the stat.
                                if (!disposed || callbackId == 110) {
                                    pending?.activeCallbacks()?.add(callbackId)
                                    val started = System.currentTimeMillis()
                                    try {
                                        if (asyncAction.deliverFailure(this, null, failure, capabilities)) {
                                            completeFailure(failure, true, now)
                                        }
                                    } catch (t: Throwable) {
                                        // Errors are parked with ExecTracker and taken back in
                                        // finally, so the stat records them before finish settles
                                        // them.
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
                        val described = CallbackNames.nameOf(callbackId)
                        val target = if (described == null) asyncAction.toString() else "$described -> $asyncAction"
                        ExecTracker.log?.report(6, e, "Suppressed %s callback %s: %s", Entity.POS, Errors.describe(e), target)
                    }
                } else {
                    // Here the failure is completed before the action hears of it, unlike the
                    // async-action branch, which completes only when deliverFailure returns true.
                    completeFailure(failure, async, now)
                    val callbackId = 110
                    if (async) {
                        // A null action gets nothing delivered, though the failure was already
                        // completed above.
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
                        // This synchronous branch has no try of its own, so errors outside the
                        // callback reach the outer handler, are logged there and may start the one
                        // retry.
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
                // The callback name is computed here but not used by this delivery.
                val callbackName = CallbackNames.nameOf(110, true)
                val handler = ExecTracker.currentHandler()
                val foreign = !ExecTracker.isCurrent(handler)
                val execHandler = handler as? ExecHandler
                val pending = failureHandler as? PendingRequest
                if (execHandler == null || execHandler.threadNaming) {
                    val threadId = if (pending == null) 110.toString() else "110-${pending.number()}"
                    Threads.runNamed(threadId, (execHandler?.name ?: "renbeza-thread") + if (!foreign) "" else "!") {
                        // There is no disposed gate here: the client's failure handler runs
                        // whether or not it counts as disposed.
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
            // The log says "suppressed" when a retry follows and "raised" when this is already the
            // retry.
            log.log(6, e, "Dispatch failure %s %s%s: %s -> %s: %s", if (recurse) "suppressed" else "raised", background, Errors.describe(e), failure, action, this)
            if (recurse) {
                // finish is cleared so the final callback is delivered only by the inner call; the
                // inner call has recurse false and cannot retry again.
                finish = false
                handleDispatchFailure(action, requestCode = requestCode, reason = failureOf(null, "failure", e), moveToForeground = moveToForeground, recurse = false)
            }
        } finally {
            if (finish) {
                // The final callback is delivered once, whether delivery succeeded or failed.
                dispatchFinalWithoutRequest(requestCode, action, failure)
            }
        }
    }

    fun Request.dispatchCallback(callbackId: Int, nowIfDispatching: Boolean, ifDisposed: Boolean, dispatch: () -> Unit) {
        // Cast once so the handler lookup can use the request's cached handler.
        val pending = this as? PendingRequest
        val handler = handlerFor(pending)
        with(ExecTracker) {
            if (nowIfDispatching) {
                // When dispatchNow gives null the callback is treated as run now and nothing is
                // posted; any other result falls through to the post.
                if (handler.dispatchNow(callbackId, pending, ifDisposed, dispatch) == null) {
                    return
                }
            }
            // ifDisposed is passed as new to the handler's post.
            handler.post(callbackId = callbackId, ifAction = pending, new = ifDisposed, block = dispatch)
        }
    }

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
        // The failure is built before any state change so the same instance is stored, logged and
        // delivered.
        val failure = failureFor(reason, pending, result, callbackId)
        if (pending != null) {
            // The state becomes FAILED inside a state-store transaction, and the lock is held
            // around the update. The observer always returns false.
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

        // bp stays -1 when the app moves to the foreground, which suppresses the background
        // suffix; otherwise it holds the manager's count of background holds.
        var bp = -1
        if (moveToForeground) this.moveToForeground(pending, "app-switch - dispatch failure")
        else bp = client.clientManager.backgroundHolds()

        val info = if (bp > 0) ", must remain in background still ($bp)" else ""
        // Stale failures log at level 5 instead of 6 and skip the final callback.
        val level = if (stale) 5 else 6
        var reportFinal = !stale

        try {
            try {
                val exception = failure.asFailureException(pending)
                if (pending != null) {
                    log.log(level, exception.cause ?: exception, "Failure%s: %#s -> %s: %s", info, failure, pending, this)
                    val action = pending.action as? FailureAwareAction
                    // handled counts a failure-aware action or a request config that handles
                    // failures; in the branch below it reduces to the config flag.
                    val handled = action != null || pending.config().handlesFailure()
                    if (action == null) {
                        reportFailure(failure, handled, now)
                        val dispatcher = CallbackDispatcher
                        val id = 110
                        // Both branches call onFailure. A fresh, unhandled failure runs it without
                        // a local catch, so errors reach the outer handler. A stale or handled one
                        // wraps it so errors are only logged.
                        if (!stale && !handled) {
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
                                        // A failure-aware action decides: a true result from
                                        // consumeFailure reports the failure as handled.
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
                    if (request == null) {
                        log.log(level, exception.cause ?: exception, "Failure%s: %#s -> no request: %s", info, failure, this)
                    } else {
                        log.log(level, exception.cause ?: exception, "Failure%s: %#s -> invalid request: %s -> %s",
                                info, failure, request, this)
                    }
                    // Without a pending request the failure is thrown to the catch below.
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
                // The client's failure handler runs with no disposed gate; disposed is recorded
                // only in the stat.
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
            throw e
        } catch (e: Throwable) {
            log.log(6, e, "Dispatch failure %s %s%s: %s -> %s",
                    if (recurse) "suppressed" else "raised", describe(e), info, failure, pending, this)
            if (recurse) {
                reportFinal = false
                // The retry wraps the new error as callback 110 and keeps stale, so a stale
                // failure stays stale.
                handleFailure(pending, reason = reasonFor(pending, "failure", e, 110), moveToForeground = moveToForeground,
                        callbackId = 110, recurse = false, stale = stale)
            }
        } finally {
            // Skipped for stale failures and when a retry has taken over, so the final callback
            // goes out at most once per failure.
            if (reportFinal) deliverFinal(pending?.requestCode, pending, failure)
        }
    }

    fun dispatchRequest(request: PendingRequest, onRequest: RequestHandlerOnRequest) {
        // callbackId tracks the phase, 300 while the client-level handler runs and 10 afterwards,
        // so a failure caught below is tagged with the phase it came from.
        var callbackId = 300
        try {
            val requestLogger: Logger? = getLog()
            if (requestLogger != null && requestLogger.isLoggable(4)) {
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
            // The client-level handler runs before the given one, and only when the client has one
            // for this request.
            if (clientHandler != null) {
                val dispatcher = Dispatcher
                val callbackName = Callbacks.callbackType(300, true)
                val handler = dispatcher.currentHandler()
                val offThread = !dispatcher.isOnHandlerThread(handler)
                val dispatchHandler = handler as? DispatchHandler

                // Without thread naming the request runs directly, else on a named thread
                if (dispatchHandler != null && !dispatchHandler.threadNaming) {
                    val disposed = isDisposed(request, false)
                    if (!disposed) {

                        // The id marks the callback as running for the length of the call; it is
                        // removed in finally even when the handler throws.
                        request.requestIds?.add(300)
                        val execStart: Long = System.currentTimeMillis()

                        try {

                            clientHandler.onRequest(request)

                        } catch (e: Throwable) {
                            // Handler errors are parked with the dispatcher instead of escaping,
                            // so the stat and complete below both see them.
                            dispatcher.updateFailure(e to false)
                        } finally {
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

                            dispatcher.complete(300, requestException, failureFlag)
                        }

                    } else {
                        // A disposed request skips the handler and only gets a level-5 entry.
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
                    // The thread is named "300-<reference>", under the handler's name or a
                    // fallback name, with "!" when called off the handler thread.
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

            // From here on failures count as the given handler's, callback 10.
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
            // Only errors outside the parked handler calls reach here; a FailureException is
            // dispatched as it is, other errors are wrapped with the phase's callback id.
            getLog().log(6, e, "Dispatch request raised %s: %s -> %s", e.simpleClassName, request, this)
            val failure = e as? FailureException ?: createFailure(request, "request", e, callbackId)
            dispatchResult(request, reason = failure, async = false, callbackId = callbackId)
        }
    }

    fun dispatchCallback(request: PendingRequest, callback: RequestCallback<*>?, dispatch: () -> Unit) {
        try {

            // Errors from dispatch are turned into a failure for this request instead of
            // propagating.
            dispatch()

        } catch (e: Throwable) {

            // The callback's responseTo id names the failing callback; without a callback the
            // dispatcher's current id is used.
            val callbackId = if (callback != null) callback.responseTo() else Dispatcher.currentCallbackId()

            // Falls back to the word "callback" when the id has no registered type name.
            val callbackType = Callbacks.callbackType(callbackId, true) ?: "callback"

            getLog().log(6, e, "Dispatch %s raised %s: %s -> %s", callbackType, e.simpleClassName, request, this)

            val callbackFailure = e as? FailureException ?: createFailure(request, callbackType, e, callbackId)

            // A callback gets the failure back through its own dispatch; without one the failure
            // is dispatched as the request's result.
            if (callback != null) {
                callback.dispatchCallback(request, callbackFailure)
            } else {
                dispatchResult(request, reason = callbackFailure, async = false, callbackId = callbackId)
            }
        }
    }

    fun dispatchSynchronized(
        request: PendingRequest,
        payload: Payload,
        data: Any?,
        onResponse: (Payload, Any?, PersistableBundle?, DispatchFailure?) -> Boolean
    ) {
        // Both paths run the same body while the scheduler's monitor is held: a payload whose
        // result carries a failure is dispatched as callback 110, any other payload goes to
        // dispatchResponse.
        val lock = scheduler.asLock() as? ReentrantLock
        if (lock != null) {
            scheduler.execute(name = null) {
                lock.withLock {
                    val failure = failureOf(request, resultOf(request, payload, false))
                    if (failure != null) {
                        dispatchWith(request, 110) { failure }
                    } else {
                        // The payload is put in front of dispatchResponse's arguments before they
                        // reach onResponse.
                        dispatchResponse(request, payload, data) { result, extras, reason ->
                            onResponse(payload, result, extras, reason)
                        }
                    }
                }
            }
        } else {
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

    /**
     * Handles a message that is to be delivered to a request.
     */
    fun onMessage(request: PendingRequest, message: CallbackMessage, data: Any?, callback: (Request, CallbackMessage, Any?, CallbackDispatch.Outcome?, PersistableBundle?, Any?, Boolean) -> Int?) {

        val id = message.id

        try {
            val target: Logger? = log
            val isFailure = data is ProcessingData
            // Failure data logs at level 5, other callbacks at level 3.
            val level = if (isFailure) 5 else 3

            if (target != null && target.isLoggable(level)) {
                val entry: Any? = try {
                    target.entry("Callback: %s = %s -> %#s: %s", arrayOf(id, data, request, this))
                } catch (ex: Throwable) {
                    null
                }
                if (entry is LogEntry) {
                    target.write(target.tag(), level, entry)
                } else if (entry != null) {
                    target.print(target.tag(), level, entry, arrayOf())
                }
            }

            // deliverCallback gives true when the callback was handled, false when it was refused
            // and null when nothing took it.
            val handled = deliverCallback(request, message, data, callback)

            val ignoredTarget: Logger? = log
            // Anything but true counts as ignored: null logs at level 4, false at level 5.
            val ignoredLevel = if (handled == null) 4 else 5
            val ignored = handled != true

            if (ignoredTarget != null && ignored && ignoredTarget.isLoggable(ignoredLevel)) {
                val entry: Any? = try {
                    ignoredTarget.entry("Callback ignored: %s -> %#s: %s", arrayOf(id, request, this))
                } catch (ex: Throwable) {
                    null
                }
                if (entry is LogEntry) {
                    ignoredTarget.write(ignoredTarget.tag(), ignoredLevel, entry)
                } else if (entry != null) {
                    ignoredTarget.print(ignoredTarget.tag(), ignoredLevel, entry, arrayOf())
                }
            }

        } catch (ex: Throwable) {

            val target: Logger? = log
            val isFailureException = ex is FailureException

            // FailureException errors are not logged here; all other errors are logged at level 6
            // with their type.
            if (target != null && !isFailureException && target.isLoggable(6)) {
                val entry: Any? = try {
                    target.failureEntry(ex, "Dispatch callback raised %s: %s -> %s: %s", arrayOf(FormatUtils.typeOf(ex), id, request, this))
                } catch (inner: Throwable) {
                    null
                }
                if (entry is LogEntry) {
                    target.write(target.tag(), 6, entry)
                } else if (entry != null) {
                    target.print(target.tag(), 6, entry, arrayOf())
                }
            }

            // The failure goes to callback with null data and a false flag.
            val failure = ex as? FailureException ?:
                    createFailure(request, "callback", ex, id = id)

            callback(request, message, null, null, null, failure, false)

        }

    }

    /**
     * Dispatches an obtained request, first to its [RequestHandlerOnRequest], if any, then to [callback].
     */
    fun dispatchRequest(request: PendingRequest?, reason: Any?, callback: CallerCallback<Request>) {

        var code = 300

        // A reason is turned into a failure once, up front; strict request info changes how it is
        // adjusted.
        val failure = if (reason == null) {
            null
        } else {
            adjustFailure(failureOf(reason), request?.info()?.isStrict() == true)
        }

        try {

            if (request != null) {

                val target: Logger? = log

                if (target != null && target.isLoggable(4)) {
                    val entry: Any? = try {
                        target.entry("Request obtained: %s -> %s", arrayOf(request, this))
                    } catch (ex: Throwable) {
                        null
                    }
                    if (entry is LogEntry) {
                        target.write(target.tag(), 4, entry)
                    } else if (entry != null) {
                        target.print(target.tag(), 4, entry, arrayOf())
                    }
                }

                val requestHandler = client.handlerOf(request, RequestHandlerOnRequest::class.java)

                if (requestHandler != null) {

                    val context = ExecContext
                    val callbackName = CallbackNames.nameOf(300, true)
                    val current = context.currentHandler()
                    val async = !context.isCurrent(current)
                    val named = current as? NamedHandler

                    // Unnamed handlers and handlers with thread naming run the work on a thread of its own.
                    if (named == null || named.threadNaming) {

                        // Names the thread "300-<serial>" under the handler's name or a fallback
                        // name, adding "!" when called from another thread.
                        Threads.start("300-" + request.serial(), (named?.name ?: "examplecorp-thread") + (if (async) "!" else "")) {
                            val disposed = Disposal.isDisposed(request, false)
                            if (!disposed) {
                                request.activeCodes()?.add(300)
                                val start = System.currentTimeMillis()
                                try {
                                    requestHandler.onRequest(request)
                                } catch (ex: Throwable) {
                                    ExecContext.setError(ex to false)
                                } finally {
                                    val (error, rethrow) = ExecContext.error()
                                    // overdue is recorded in the stat's fourth slot together with
                                    // the async flag and any parked error.
                                    val stat = ExecStat(300, start, "exec", ExecContext.overdue(), async, disposed, error)
                                    request.execStats().record(stat)
                                    request.activeCodes().remove(300)
                                    if (named != null) {
                                        named.execStats.record(stat)
                                    }
                                    ExecContext.finish(300, error, rethrow)
                                }
                            } else {
                                val disposedTarget: Logger? = ExecContext.log()
                                if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                                    val entry: Any? = try {
                                        val text = request.toString()
                                        val id = request.id
                                        val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                        disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), ExecContext.client()),
                                                "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                                    } catch (ex: Throwable) {
                                        null
                                    }
                                    if (entry is LogEntry) {
                                        disposedTarget.write(disposedTarget.tag(), 5, entry)
                                    } else if (entry != null) {
                                        disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                                    }
                                }
                            }
                        }

                    } else {

                        val disposed = Disposal.isDisposed(request, false)

                        if (!disposed) {
                            request.activeCodes()?.add(300)
                            val start = System.currentTimeMillis()
                            try {
                                requestHandler.onRequest(request)
                            } catch (ex: Throwable) {
                                context.setError(ex to false)
                            } finally {
                                val (error, rethrow) = context.error()
                                val stat = ExecStat(300, start, "exec", context.overdue(), async, disposed, error)
                                request.execStats().record(stat)
                                request.activeCodes().remove(300)
                                if (named != null) {
                                    named.execStats.record(stat)
                                }
                                context.finish(300, error, rethrow)
                            }
                        } else {
                            val disposedTarget: Logger? = context.log()
                            if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                                val entry: Any? = try {
                                    val text = request.toString()
                                    val id = request.id
                                    val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                    disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), context.client()),
                                            "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                                } catch (ex: Throwable) {
                                    null
                                }
                                if (entry is LogEntry) {
                                    disposedTarget.write(disposedTarget.tag(), 5, entry)
                                } else if (entry != null) {
                                    disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                                }
                            }
                        }

                    }
                }
            }

            // With a null request the method returns right here, so the caller's callback is not
            // invoked.
            code = if (request != null) 10 else 110

            val context = ExecContext

            if (request == null) {
                return
            }

            val callbackName = CallbackNames.nameOf(code, true)
            val current = context.currentHandler()
            val async = !context.isCurrent(current)
            val named = current as? NamedHandler

            // Named handlers without thread naming run the callback in place.
            if (named != null && !named.threadNaming) {

                val disposed = Disposal.isDisposed(request, false)

                // code is 10 on this path, so a disposed request skips the callback and only gets
                // a log entry.
                if (disposed && code != 110) {
                    val disposedTarget: Logger? = context.log()
                    if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                        val entry: Any? = try {
                            val text = request.toString()
                            val id = request.id
                            val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                            disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), context.client()),
                                    "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                        } catch (ex: Throwable) {
                            null
                        }
                        if (entry is LogEntry) {
                            disposedTarget.write(disposedTarget.tag(), 5, entry)
                        } else if (entry != null) {
                            disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                        }
                    }
                    return
                }

                request.activeCodes()?.add(code)
                val start = System.currentTimeMillis()
                try {
                    // The callback receives the request together with the failure built from
                    // reason, which is null when no reason was given.
                    callback.invoke(request, failure)
                } catch (ex: Throwable) {
                    context.setError(ex to false)
                } finally {
                    val (error, rethrow) = context.error()
                    val stat = ExecStat(code, start, "exec", context.overdue(), async, disposed, error)
                    request.execStats().record(stat)
                    request.activeCodes().remove(code)
                    if (named != null) {
                        named.execStats.record(stat)
                    }
                    context.finish(code, error, rethrow)
                }

            } else {

                Threads.start("$code-" + request.serial(), (named?.name ?: "examplecorp-thread") + (if (async) "!" else "")) {
                    val disposed = Disposal.isDisposed(request, false)
                    if (disposed && code != 110) {
                        val disposedTarget: Logger? = ExecContext.log()
                        if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                            val entry: Any? = try {
                                val text = request.toString()
                                val id = request.id
                                val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), ExecContext.client()),
                                        "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                            } catch (ex: Throwable) {
                                null
                            }
                            if (entry is LogEntry) {
                                disposedTarget.write(disposedTarget.tag(), 5, entry)
                            } else if (entry != null) {
                                disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                            }
                        }
                    } else {
                        request.activeCodes()?.add(code)
                        val start = System.currentTimeMillis()
                        try {
                            callback.invoke(request, failure)
                        } catch (ex: Throwable) {
                            ExecContext.setError(ex to false)
                        } finally {
                            val (error, rethrow) = ExecContext.error()
                            val stat = ExecStat(code, start, "exec", ExecContext.overdue(), async, disposed, error)
                            request.execStats().record(stat)
                            request.activeCodes().remove(code)
                            if (named != null) {
                                named.execStats.record(stat)
                            }
                            ExecContext.finish(code, error, rethrow)
                        }
                    }
                }

            }

        } catch (ex: Throwable) {

            log.report(6, ex, "Dispatch request raised %s: %s -> %s", arrayOf(FormatUtils.typeOf(ex), request, this))

            // A FailureException is passed on as it is; other errors are wrapped under the
            // callback code in effect when they occurred.
            val dispatchFailure = ex as? FailureException ?:
                    createFailure(request, "request", ex, code)

            handleDispatchFailure(request, failure = dispatchFailure, rethrow = false, callbackId = code)

        }
    }

 

    fun completeRequest(request: PendingRequest, result: Any?, data: Any?) {

        // Marks stage 2 on the options before the store is read.
        request.options.markStage(2)
        val appContext = client.clientManager.context()
        // The context code chooses the dispatch rule below; only code "B" gets the detailed
        // decision.
        val code = appContext.code()

        // Decides under the scheduler's lock how the result is dispatched:
        // 0 not at all, 1 with an app switch, 2 directly, 3 delayed.
        fun resolve(): Pair<Int, Any?> {

            // The pending-state entry reflects a completion recorded earlier by another path, if
            // there is one.
            val pending = store().tables().pendingStates()[request.id]
            var dispatch = 2
            val outcome: Pair<Int, Any?>

            // A request that is already final is not changed again: the result is either
            // redelivered as the matching abort failure or ignored.
            if (request.state.final) {

                val current = ExceptionUtils.failureOf(data, true)
                // Only an abort not granted as quick contributes the pending outcome's failure.
                val failure = if (request.state == RequestState.ABORTED
                    && request.aborted != RequestHandlerOnAbort.Aborted.GRANTED_QUICK) {
                    FailureUtil.failure(pending?.outcome())
                } else {
                    null
                }

                // A matching detailed code means this result confirms the abort; it is delivered
                // with an app switch (1).
                if (failure != null && failure.detailedCode == current?.detailedCode) {
                    outcome = 1 to failure
                } else {
                    val ignored = ExceptionUtils.failureOf(data, true)
                    // Benign remote failures are ignored at level 3; everything else is logged at
                    // level 5.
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

                // A completion recorded earlier wins over this result: a stored ClientFailure
                // makes the request FAILED, anything else SUCCEEDED with that stored value, or
                // with this result when none was stored.
                val completion = if (pending != null && pending.state() == RequestState.COMPLETED) {
                    val previous = pending.outcome()
                    if (previous is ClientFailure) {
                        val logger = log
                        if (logger != null && logger.isEnabled(3)) {
                            var entry: Any? = null
                            try {
                                // The log entry carries a cause only when the data differs from
                                // the stored failure: the data itself when it is a Throwable, the
                                // stored failure as an exception for chunked requests.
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
                    // With no earlier completion, null data means success. The stored value is the
                    // result when there is one, otherwise the data.
                    Triple(if (data == null) RequestState.SUCCEEDED else RequestState.FAILED, result ?: data, false)
                }

                val (state, value, chunked) = completion
                // A missing resume deadline counts as 0, which turns off the delayed branch.
                val deadline = request.options.resumedDeadline ?: 0L

                // Example for code "B": an internal request, active transport, no dependent
                // pending requests, app-switched, deadline 30000 gives 3 (delayed). With deadline
                // 0 it stays 2. When not app-switched it is 1. Dependents keep it at 2, and an
                // inactive transport gives 1. Chunked results are never dispatched here.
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

                // Final states finish the request; others only advance it, both carrying the
                // observer and deadline.
                if (state.final) {
                    finish(request, state, observer = observer, deadline = deadline)
                } else {
                    advance(request, state, observer = observer, deadline = deadline)
                }
                outcome = dispatch to value
            }

            return outcome
        }

        // resolve runs inside scheduler.atomic while the scheduler's monitor is held, so the state
        // checks and the state change happen together.
        val lock = scheduler.monitor() as? ReentrantLock
        val (dispatch, value) = if (lock != null) {
            scheduler.atomic(context = null) { lock.withLock { resolve() } }
        } else {
            synchronized(scheduler.monitor()) {
                scheduler.atomic(context = null) { resolve() }
            }
        }

        if (dispatch != 1 && dispatch != 2) {
            // Dispatch 0 only switches back when the request was app-switched; dispatch 3 only
            // logs the delay, and the record's observer delivers later.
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
            // Delivery happens outside the lock; dispatch 1 moves the app to the foreground and
            // dispatch 2 does not.
            deliver(request, value, result, data, dispatch == 1)
        }
    }

    /**
     * Dispatches a successful result to the request's action.
     */
    fun dispatchSuccess(request: PendingRequest, result: Any?, moveToForeground: Boolean) {
        
        if (moveToForeground) {
            // The app switch happens before the success is logged or delivered.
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
            // A null id from the callback counter is raised as an IllegalStateException tied to
            // the current client; the catch below turns it into a failure.
            val actionId = Dispatch.nextCallbackId(Dispatch.counter(), null)
                ?: throw ExceptionUtils.withClient(IllegalStateException("!callback", null), currentClient())
            val actionName = CallbackNames.name(actionId, true)

            val handler = Dispatch.handler()
            // True when called from another thread than the handler's; it goes into the stat and
            // adds "!" to the thread name.
            val finished = !Dispatch.isCurrent(handler)
            val workerHandler = handler as? ThreadingHandler

            fun dispatch() {
                val disposed = isDisposed(request, false)
                // A disposed request skips onSuccess and only gets a log entry, unless the drawn
                // id is 110.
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
                    request.activeCallbacks()?.add(actionId)

                    val start = System.currentTimeMillis()
                    try {
                        // The inner catch parks the error so the finally block records it in the
                        // stat before finish.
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

            if (workerHandler == null || workerHandler.threadNaming) {
                namedThread("$actionId-${request.shortId()}",
                    (workerHandler?.name ?: "renbeza-thread") + (if (finished) "!" else "")) {
                    dispatch()
                }
            } else {
                dispatch()
            }

        } catch (e: Throwable) {

            // If even the log call fails, afterSuccess still runs and the log error is rethrown.
            try {
                log.report(6, e, "Dispatch success raised %s: %s -> %s",
                    arrayOf<Any?>(ExceptionUtils.describe(e), result, this))
            } catch (logError: Throwable) {
                afterSuccess(request.requestCode, request, result)
                throw logError
            }

            // A failed dispatch turns the success into a failure as callback 100, and the method
            // returns before afterSuccess.
            failRequest(request,
                failure = (e as? FailureException) ?: failureFor(request, "success", e, 100, result),
                moveToForeground = moveToForeground, callbackId = 100)
            return
        }

        // Reached only when the success dispatch itself did not throw.
        afterSuccess(request.requestCode, request, result)
    }

    /**
     * Looks up the request for the given request id and invokes the callback with it
     * and the failure, if any.
     */
    fun lookupCallback(requestId: Scheduled?, exact: Boolean, messageId: Code16?,
            callback: (PendingRequest?, ClientFailure?) -> Unit) {
        
        if (requestId == null) {
            // A missing id fails at once with 320/1090 as a remote-tier failure, without touching
            // the store.
            callback(null, ClientFailure(code = 320, detailedCode = 1090, origin = Tier.REMOTE,
                details = "no request id for callback"))
            return
        }

        fun lookup(): Pair<PendingRequest?, Boolean> {

            val requests = store().tables()
            val messageIdName = messageKey(requestId)
            // The exact name is tried first; unless exact is set, the message-key form of the id
            // is tried as a fallback, for requests and for pending states alike.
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

                // States compare by enum order, so a pending state past NOT_PROCESSED means the
                // request has already completed and the callback is marked not delivered.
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

            // The request may be null here; it is found only in the requests table, never in the
            // pending states.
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

        // An undelivered callback gets a null failure; a delivered one is checked against the
        // handler resolved for its message id. Example: an unknown id with no pending entry passes
        // (null, checkCallback(null, …)).
        callback(pending,
            if (delivered) checkCallback(pending, HandlerFor.resolve(pending, messageId, false)) else null)
    }

    fun dispatchFinalWithoutRequest(requestCode: Long?, action: Action<*>?, produced: Any?) {
        // Delivers the final callback of an action that has no request.
        client.handlerOf(action, RequestHandlerOnFinal::class.java)?.let { onFinal ->

            // Log, verbose available and enabled?
            val log: Logger2? = this.log
            // Logged at level 2 before the action check, so the entry appears even when the action
            // is null.
            if (log != null && log.isEnabled(2)) {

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

                // Without an action there is nothing to call back; the log entry above has already
                // been written.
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
                    // The thread id is "350", or "350-<code>" when the action is a pending
                    // request.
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

                    // The named-thread task handles the call and its stats, so nothing more runs
                    // here.
                    return
                }

                //

                val directDispatch = action.isDirectDispatch(false)

                // When direct dispatch is off the handler runs inline with a null request; when it
                // is on only the disposed entry is logged.
                if (!directDispatch) {

                    pr?.callbackIds()?.add(350)

                    val startTime = System.currentTimeMillis()

                    try {

                        // No request exists here, so onFinal gets null in that position and the
                        // produced value as its result.
                        onFinal.onFinal(this, requestCode, null, produced)

                    } catch (t: Throwable) {

                        // On error the stat is recorded and reported inside finally, and the
                        // method returns so the normal-path recording below is not run twice.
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
                // Errors from this whole delivery are logged at level 6 and go no further.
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

        // Nothing happens for a disposed request, not even the stats log at the end.
        if (request != null && request.disposed) return

        // The request is closed before its final callback is looked up or run.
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

            val code = 350

            // Without a request only the log entry is written; the final handler is not invoked.
            if (request != null) {

                try {

                    // The labelled run lets each branch leave the delivery with return@request and
                    // still reach the stats log below.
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

                            return@request
                        }

                        val directDispatch = request.isDirectDispatch(false)

                        // A request that reports direct dispatch gets only the disposed log entry;
                        // code is 350 here, so the 110 exemption never applies.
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

                            // The request is passed both as the request and in place of its
                            // action, with the produced value as the result.
                            onFinal.onFinal(this@RequestDispatcher, requestCode, request, produced)

                        } catch (t: Throwable) {

                            // Parking the error and recording the stat in finally make sure the
                            // stat is written even if parking fails.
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

                    // The description falls back to the request's text when callback 350 has no
                    // name.
                    var description = CallbackNames.describe(code)
                    if (description == null) {
                        description = request?.toString()
                    } else if (request != null) {
                        description = "$description -> $request"
                    }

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
            // Stats are logged for every non-disposed request, whether or not a final handler
            // exists.
            logRequestStats(request)
        }
    }

    fun disposeRequests(requests: MutableList<Request>?): Unit {

        // The caller's list, when given, gets every request still requested.
        val requested = requested().apply {
            requests?.addAll(this)
        }

        //

        if (lazyStore.isInitialized()) {

            // The delay is 0 with no outstanding requests and 50 otherwise, giving them a short
            // grace period before disposal.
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

        // clear is not used; disposal always goes through disposeRequests without collecting
        // requests.
        disposeRequests(null)

    }

    fun request(action: A, operation: Int, requestCode: Long?, callback: RequestHandlerOnRequest?): Boolean {
        // Starts with no abort callback, so a validation failure has no caller to report to.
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
        val lock = monitor as? ReentrantLock

        // The lock path hands the whole sequence to RequestLockTask; the monitor path below runs
        // the same steps inline.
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

                    // The handler is looked up first because a validation failure is posted to it.
                    val handler = findHandlerFor(action)

                    //

                    val info = buildInfo(action, operation, 1)

                    // Validation runs at stage 1 with the client check included.
                    val reason = validateAction(info, action, validation = 1)

                    if (reason != null) {

                        // Report the failure to the caller on the handler
                        with(DispatchState) {
                            // The failure reaches the caller through a posted callback 110 on the
                            // action's handler, not through the return value.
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

        // Both tasks return a Boolean, which is unchecked here.
        return result as Boolean
    }

    fun requestWithOptions(action: A, requestCode: Long?, options: RequestHandlerOnRequestOptions): Boolean {
        // Operation 200 runs the request with the options delegate applied to the obtained
        // request.
        return request(action, 200, requestCode) { given ->
            applyOptionsAndProcess(options, given)
        }
    }

    fun requestWithCallerCallback(callback: CallerCallback<Request>?, action: A, requestCode: Long?): Boolean {
        // Operation 110, with only the caller callback to receive a validation failure.
        return startRequest(action, 110, requestCode, null, callback)
    }

    fun scheduleWhenResumed(request: PendingRequest, detailedCode: Int, delay: Long): Boolean {
        val clientManager = client.clientManager
        // Nothing is scheduled without a resumed activity, and false tells the caller so.
        val contextAvailable = clientManager.resumedActivity != null

        if (contextAvailable) {
            val uuid = request.code.uuid()
            // The tag is "mrib:" plus the request code's uuid, so each request has one tag.
            val tag = "mrib:$uuid"
            val task = ClientTask(clientManager, request, this, uuid, detailedCode)
            store.schedule(delay, tag, task)
        }

        return contextAvailable
    }

    fun abort(request: PendingRequest, failure: Failure?, aborted: RequestHandlerOnAbort.Aborted): Boolean {
        // The scheduler's monitor is either a lock handed to the task or used for synchronization
        val monitor = scheduler.monitor()
        val lock = monitor as? ReentrantLock

        val result = if (lock != null) {
            // Both tasks do the abort while the monitor is held; only the lock path passes the
            // lock into the task.
            Threads.run(scheduler, task = AbortLockTask(lock, null, request, this, failure, aborted))
        } else {
            synchronized(scheduler.monitor()) {
                Threads.run(scheduler, task = AbortTask(request, this, failure, aborted))
            }
        }

        return result as Boolean

    }

    abstract fun getActionType(action: A): Class<out A>

    /**
     * Runs the abort handler of [request], if any; returns false when the dispatch itself failed.
     */
    fun dispatchAbort(request: InternalRequest, failure: ClientFailure?, moveToForeground: Boolean): Boolean {
        // The request's own abort handler takes precedence over one registered with the client.
        val abort = request.abortHandler() ?: client.handlerOf(request, RequestHandlerOnAbort::class.java)
        if (abort != null) {
            try {
                val callbacks = CallbackScope
                // A missing current callback id is raised as an IllegalStateException and handled
                // as a dispatch failure below.
                val callbackId = callbacks.idOf(callbacks.current(), null)
                    ?: throw IllegalStateException("!callback", null).withClient(currentClient())
                val name = CallbackNames.nameOf(callbackId, true)
                val handler = callbacks.handler()
                val posted = !callbacks.isOnThread(handler)
                val dispatchHandler = handler as? DispatchHandler
                // Only handlers that opt out of thread naming run the abort handler inline
                val inline = dispatchHandler != null && !dispatchHandler.threadNaming
                if (!inline) {
                    // The thread is named "<callback id>-<short id>" under the handler's name or a
                    // fallback name, with "!" when posted from another thread.
                    val threadName = "$callbackId" + "-" + request.shortId()
                    val prefix = (dispatchHandler?.name ?: "client-thread") + if (posted) "!" else ""
                    startThread(threadName, prefix) {
                        val running = isDisposed(request, false)
                        // The abort handler is skipped, with only a log entry, when the request
                        // is disposed, unless the callback id is 110; otherwise it runs.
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
                                // A request without an abort kind is reported as GRANTED_QUICK.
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
                } else {
                    val running = isDisposed(request, false)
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
                // Errors thrown by the abort handler are parked, not thrown, so reaching here
                // counts as dispatched.
                return true
            } catch (e: Throwable) {
                getLog().report(6, e, "Dispatch abort raised %s: %s -> %s", e.describe(), request, this)
                // The failure is built from the error as callback 320 and handled like any request
                // failure.
                handleFailure(request,
                        failure = e as? FailureException ?: failureOf(request, "request abort", e, 320),
                        moveToForeground = moveToForeground,
                        callbackId = 320)
                return false
            }
        } else {
            // With no abort handler there is nothing to fail, so the abort counts as dispatched.
            return true
        }
    }

    /**
     * Dispatches a message callback for [request], or a failure if resolving its data failed.
     */
    fun <T> dispatchCallback(request: InternalRequest, messageId: MessageId, data: T, callbackId: Int, callback: (ActionChannel.Reply, T) -> Unit): Boolean {
        // The protocol decides whether the message is a reply; only non-null data with an
        // ActionChannel.Reply is resolved.
        val reply = request.protocol().handle(request, messageId, data)
        return when {
            data != null && reply is ActionChannel.Reply -> {
                val post = request.resolve(data, reply.payload())
                val value = post.first
                val failure = post.second as ClientFailure?
                var id = callbackId
                val task: () -> Unit
                // A failure while resolving replaces the callback with failure handling under id
                // 110, moving to the foreground unless the request is a background one.
                if (failure != null) {
                    task = { handleFailure(request, null, failure, !request.isBackground(false)) }
                    id = 110
                } else {
                    task = { callback(reply, value as T) }
                }
                // The task is scheduled, not run inline; true means it was scheduled, false that
                // the message was not a reply.
                schedule(request, id, block = task)
                true
            }
            else -> false
        }
    }

    /**
     * Primitive values and strings count as textual; null does not.
     */
    fun isTextual(value: Any?): Boolean = (value != null && isPrimitive(value)) || value is String

    abstract fun findDispatcher(type: Class<out A>, internal: Boolean): ActionChannel<A>

    fun handlerFor(action: Action<*>?): Handler? {
        val handled = action as? Handled
        // The action's own handler wins over the client's.
        val thread = handled?.handler ?: client.clientOptions.handler
        val local = thread as? DispatchHandler
        // Thread naming comes from a DispatchHandler first, then from the action, then from the
        // client options.
        return namedHandler(thread, local?.threadNaming ?: handled?.threadNaming ?: client.clientOptions.threadNaming)
    }

    fun getDispatcher(request: InternalRequest): ActionChannel<A> = dispatcherFor(request.action as A)

    fun validateClient(validation: Int): ClientFailure? {
        // The Android API check comes first and ends validation on failure.
        checkAndroidVersion(validation)?.apply { return this }
        val client = client
        val manager = client.clientManager
        // The clock skew check applies only at stage 2 and only while the manager is not
        // quarantined.
        if (manager.quarantinedUntil == null && validation == 2) {
            val sup = client.clock()
            if (sup != null) {
                val time = sup.skew(TimeUnit.MINUTES)
                // Allowed skew is -240 to +720 minutes. Example: -300 minutes fails with direction
                // ">"; +600 passes.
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
        // Everything else is validated by the manager from its integrator, versions and
        // environment.
        return manager.validate(manager.integratorId(), manager.integratorName(), manager.supportedVersions(), manager.environment(), validation = validation)
    }

    fun updateState(request: InternalRequest, state: RequestState, data: Any?, observer: (Boolean, Boolean, Boolean) -> Boolean, deadline: Long?): Outcome<out A> {
        // A final request keeps its state; the result below is still applied.
        if (!request.state.final) {
            request.moveTo(state)
            // Only background requests count toward the processing counter: PROCESSING adds one,
            // any other final state except NOT_PROCESSED takes one away, never below 0.
            if (request.isBackground(true)) {
                if (state == RequestState.PROCESSING) {
                    val counter = requests.processing()
                    counter.set(counter.get() + 1)
                } else if (state.final && state != RequestState.NOT_PROCESSED) {
                    val counter = requests.processing()
                    counter.set((requests.processing().get() - 1).coerceAtLeast(0))
                }
            }
            // The duration is recorded once, when the state first becomes complete, measured from
            // the processed timestamp.
            if (state.complete && request.duration == null) {
                request.processed?.let { request.recordDuration(System.currentTimeMillis() - it.toLong()) }
            }
        }

        // applyResult returns the new and the previous outcome; throttling and the completion hook
        // run only when the new one has changed and the previous one had not.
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
        // An update message for a processing action marks the status with the data's text; the
        // callback receives the data, or true when the data is null.
        if (request.action is ProcessingAction && id.code() == Protocol.update().code()) {
            if (protocol.handle(request, id, data) == true) {
                markState(request, data.toString())
                callback(request, message, data ?: true, null, null, null, false)
                return true
            }
        }
        if (request.action is ProcessingAction && id.code() == Protocol.result().code()) {
            if (protocol.handle(request, id, data) == true) {
                // The result is handled while the scheduler's lock is held. Because withMonitor is
                // inline, return here leaves onMessage, and the lock is released on the way out.
                withMonitor(scheduler.lock()) {
                    // A retryable result is acknowledged and completes the request; otherwise the
                    // method returns null while the callback still runs.
                    val result = if (isRetryable(request, data)) {
                        protocol.acknowledge(id)
                        complete(request, data)
                        true
                    } else {
                        null
                    }
                    callback(request, message, true, null, null, null, false)
                    return result
                }
            }
        }
        // Any other message, or one the protocol rejects, is answered with a remote-tier failure,
        // vendor code 470 and code 5011, and the method returns false.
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
        // Example: API level 25 fails with code 1, "invalid Android api: 25 < 26".
        if (value < 26) {
            return ClientFailure(message = "invalid Android api: $value < 26",
                    code = 1,
                    vendorCode = 10,
                    caller = validation + 70)
        }
        val target = device.targetApi()
        // A target below 23 fails with code 2.
        if (target < 23) {
            return ClientFailure(message = "invalid Android api target: $target < 23",
                    code = 2,
                    vendorCode = 10,
                    caller = validation + 70)
        }
        val minimum = device.minimumApi()
        val log = client.log
        // A minimum API below 23 is only logged, never failed.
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

    /**
     * Logs the stats of the given [request].
     */
    fun logRequestStats(request: PendingRequest) {

        val statsOptions = client.clientOptions.statsOptions

        val durationTotalLimit: Long? = statsOptions?.durationTotalLimit

        // A configured total limit, clamped at 0, wins over the dispatcher's own limit.
        val requestDurationLimit = when {
            durationTotalLimit != null -> durationTotalLimit.coerceAtLeast(0L)
            else -> getDispatcher(request)?.durationTotalLimit()
        }

        // Captured before conclude in case concluding changes the request.
        val requestAppTo = request.handler?.toString()

        request.conclude()

        // The processed entry is read after conclude, so its summary reflects the concluded
        // request.
        val result = processed(request.id)

        (result?.failure as? RequestFailure)?.setData(null)

        val processedRequest = result as? ProcessedRequest

        // A request without a total duration counts as 0 ms.
        val requestDuration = request.durationTotal() ?: 0L

        // An empty id set counts as no monitoring, and the TreeSet keeps the ids sorted for the
        // log.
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

            // Sorted so the numbered "stat #n" lines come out in a stable order.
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
                // Each logged stat removes its id, so whatever is left names monitored callbacks
                // that never ran. Example: monitoring {100, 110, 350} with stats for 100 and 350
                // reports 110 as not invoked.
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
        // Posted as callback 110, so the finish happens on the request's handler after the current
        // work.
        post(request, 110, false, false) {
            withMonitor(scheduler.getLock()) {
                // A request that became final in the meantime is left alone; a null request is
                // still passed to finish.
                if (request?.state?.final != true) {
                    finish(request, result = result, notify = true)
                }
            }
        }
    }

    override fun getProcessing(): Boolean = requests.processing

    override fun getLog(): ClientLog = log

    override fun active(): List<ParsedRequest<out A>> = requests.active()

    override fun options(request: Request): RequestOptions = request.options

    final override fun process(p: Request): Boolean {

        val processRequest: () -> Boolean = processing@{

            // A request that fails validation is reported through a posted callback; notifyFailure
            // is skipped when the request is already final.
            val failure = validate(p)

            if (failure != null) {

                val isFinal = p.state.final

                post(p, 110, !isFinal, false) {
                    if (!isFinal) notifyFailure(failure, p, null, null)
                }

                return@processing false

            }

            val request = p as PendingRequest

            // Requests that are chunked or have an origin skip preparation and the request check.
            if (!request.chunked && request.origin() == null) {

                prepare(request)

                // Preparing may dispose the request, which then stops without a failure.
                if (request.disposed) return@processing false

                val requestFailure = checkRequest(request)

                if (requestFailure != null) {
                    // A request-check failure completes the request through a posted callback 110.
                    post(request, 110, true, false) {
                        complete(request, null, null, requestFailure, true)
                    }
                    return@processing false
                }

            }

            // The transport reports the outcome later through finishDeferred; a true return means
            // the request was sent.
            if (lazyDispatcher.value.send(request) { result: Any? -> finishDeferred(request, result) }) {

                // Tracked requests get an observer that logs their stats.
                val observer: ((Boolean, Boolean, Boolean) -> Boolean)? = when {
                    request.isTracked() -> { _, _, _ ->
                        logRequestStats(request)
                        true
                    }
                    else -> null
                }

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

                // A request the transport did not take becomes NOT_PROCESSED.
                request.setTimestamp(updateState(request, RequestState.NOT_PROCESSED).timestamp())

                // A non-chunked request is then completed through callback 350 with no result.
                if (!request.chunked) {
                    post(request, 350, false, false) {
                        complete(request, null, null, null, true)
                    }
                }

                false

            }

        }

        // The whole sequence runs while the scheduler's lock is held, with no timeout, so
        // validation, sending and the state change happen together.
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

        // The request's own configurator runs first; every client default below only fills values
        // that are still null, so the configurator's choices win.
        requestOptionConfig?.invoke(options)

        // Apply Client options

        val clientOptions = client.clientOptions

        if (options.activityToResume == null)
            // The activity to resume comes from the client options, or else from the last activity
            // the resume tracker saw; only the tracker path sets the inferred flag, true when it
            // found one.
            options.activityToResume = clientOptions.run {
                activityToResume ?: client
                        .clientManager
                        .resumeTracker()
                        .lastActivity()
                        .also { options.setActivityToResumeInferred(it != null) }
            }

        if (options.token == null && request.requestCode != null)
            // A request without a token uses its request code as text.
            options.token = request.requestCode.toString()

        if (options.resumedDeadline == null)
            options.resumedDeadline = clientOptions.resumedDeadline

        if (options.compatibility == null)
            options.compatibility = clientOptions.compatibility

        // The fallback chain is request, client, then FULL for compatibility and PARTIAL for
        // supportability.
        if (options.compatibility == null)
            options.compatibility = ClientCompatibility.FULL

        if (options.supportability == null)
            options.supportability = clientOptions.supportability

        if (options.supportability == null)
            options.supportability = ClientCompatibility.PARTIAL

        // Only requests that must remain in background keep a switch-back timeout; all others have
        // it cleared, even if the configurator set one.
        when (request.mustRemainInBackground) {
            true -> if (options.switchBackTimeout == null)
                options.switchBackTimeout = client.clientOptions.switchBackTimeout
            else -> options.switchBackTimeout = null
        }

        // Freezing happens after all defaults are in place, at level 1.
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

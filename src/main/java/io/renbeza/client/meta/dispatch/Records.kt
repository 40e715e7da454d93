package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.logging.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * What a dispatcher keeps of one request: its state, what it ended with (a result or a failure),
 * and when; a record is replaced, not changed, when the request moves on.
 */
class RequestRecord<A : Action<*>>(
    val request: PendingRequest,
    val state: RequestState,
    private val outcome: Any?,
    private val timestamp: Long = System.currentTimeMillis(),
    private var reference: String? = request.reference(),
    private val changed: Boolean = true
) {
    val requestId get() = request.requestId

    @Suppress("UNCHECKED_CAST")
    val info: RequestInfo<A> get() = request.info as RequestInfo<A>

    fun id(): String = request.id

    fun state(): RequestState = state

    fun outcome(): Any? = outcome

    fun failure(): Failure? = outcome as? Failure

    fun timestamp(): Long = timestamp

    /** Whether the record changed the state it replaced. */
    fun changed(): Boolean = changed

    fun reference(): String? = reference

    fun setReference(reference: String?) {
        this.reference = reference
    }

    /** Tells the emitter that this record was replaced; returns it. */
    fun replaced(emitter: RecordEmitter, emit: Boolean): RequestRecord<A> {
        if (emit) emitter.replaced(id())
        return this
    }

    /** Calls [observer] when the POS app is resumed, the [deadline] passes or the record is replaced, until it answers true. */
    fun observe(observer: (Boolean, Boolean, Boolean) -> Boolean, emitter: RecordEmitter, deadline: Long?) =
        emitter.observe(id(), observer, deadline)

    /** Hands the record on to the client's history of processed requests. */
    fun recycle(store: ProcessedHistory) = store.add(toProcessed())

    fun toProcessed(): Processed =
        ProcessedRequest(id(), state, failure(), outcome.takeUnless { it is Failure }, request.duration)

    fun with(state: RequestState, outcome: Any? = this.outcome): RequestRecord<A> =
        RequestRecord(request, state, outcome, System.currentTimeMillis(), reference, state != this.state || outcome !== this.outcome)

    override fun toString(): String = "RequestRecord(${id()}, $state, $outcome)"
}

/**
 * Observers of records: each is called with (resumed, timed out, replaced) until it answers true.
 * The client manager tells it when the POS app is resumed.
 */
class RecordEmitter {

    private class Entry(val id: String, val observer: (Boolean, Boolean, Boolean) -> Boolean, val timeout: Runnable?)

    private val entries = ConcurrentHashMap<Any, Entry>()

    private val main = Handler(Looper.getMainLooper())

    fun observe(id: String, observer: (Boolean, Boolean, Boolean) -> Boolean, deadline: Long?) {
        val key = Any()
        val timeout = deadline?.takeIf { it > 0 }?.let { Runnable { call(key, false, true, false) } }
        entries[key] = Entry(id, observer, timeout)
        timeout?.let { main.postDelayed(it, deadline) }
    }

    fun resumed() = entries.keys.toList().forEach { call(it, true, false, false) }

    /** The record of [id] was replaced: its observers are called, and dropped with it. */
    fun replaced(id: String) = entries.filterValues { it.id == id }.keys.forEach {
        call(it, false, false, true)
        entries.remove(it)?.timeout?.let { timeout -> main.removeCallbacks(timeout) }
    }

    private fun call(key: Any, resumed: Boolean, timedOut: Boolean, replaced: Boolean) {
        val entry = entries[key] ?: return
        if (entry.observer(resumed, timedOut, replaced) || timedOut) {
            entries.remove(key)
            entry.timeout?.let { main.removeCallbacks(it) }
        }
    }
}

/** The processed requests a client remembers, the latest [limit] of them. */
class ProcessedHistory(private val limit: Int = 64) {

    private val items = LinkedHashMap<String, Processed>()

    @Synchronized
    fun add(processed: Processed) {
        items.remove(processed.id)
        items[processed.id] = processed
        if (items.size > limit) items.remove(items.keys.first())
    }

    @Synchronized
    fun get(id: String): Processed? = items[id]

    @Synchronized
    fun all(): List<Processed> = items.values.toList()
}

/** The requests of a dispatcher waiting to be processed, and its completed records up to [completedLimit]. */
class RequestCache(val completedLimit: Int = 32) {
    val pending: MutableMap<String, Request> = java.util.Collections.synchronizedMap(LinkedHashMap())
    val completed = LinkedHashMap<String, RequestRecord<*>>()
}

/** The tables of a request store: pending requests and the records of all requests. */
class RequestTables(private val cache: RequestCache, private val records: MutableMap<String, RequestRecord<*>>) {

    fun pending(): MutableMap<String, Request> = cache.pending

    fun records(): MutableMap<String, RequestRecord<*>> = records

    /** The records of the requests on their way, by request id. */
    fun pendingStates(): Map<String, RequestRecord<*>> = records

    /** The pending requests of this client by id. */
    fun requests(): Map<String, PendingRequest> = cache.pending.values.filterIsInstance<PendingRequest>().associateBy { it.id }
}

/** What a request store runs in: its log and the handler its callbacks run on. */
class DispatchContext(val log: Logger, private val handler: Handler? = null) {
    fun callbackHandler(): Handler = handler ?: Handler(Looper.getMainLooper())
}

/**
 * The requests of one dispatcher, for actions of [actionType]: pending ones, records and the
 * history of processed ones.
 */
class RequestStore<A : Action<*>>(
    val name: String,
    val actionType: Class<A>,
    private val context: DispatchContext,
    private val history: ProcessedHistory = ProcessedHistory()
) {
    val cache = RequestCache()

    private val records = ConcurrentHashMap<String, RequestRecord<*>>()

    private val tables = RequestTables(cache, records)

    private val processingCount = AtomicInteger()

    /** Whether requests of this store are being processed in the background. */
    val processing: Boolean get() = processingCount.get() > 0

    fun processing(): AtomicInteger = processingCount

    fun actionType(): Class<A>? = actionType

    fun context(): DispatchContext = context

    fun services(): ProcessedHistory = history

    fun tables(): RequestTables = tables

    @Suppress("UNCHECKED_CAST")
    fun records(): List<RequestRecord<out A>> = tables.records().values.toList() as List<RequestRecord<out A>>

    /** The items that [predicate] answers 1 for, given each item, its index and the count. */
    fun <T> select(items: List<T>, predicate: (T, Int, Int) -> Int): Dispatcher.Matches<T> =
        Dispatcher.Matches(items.filterIndexed { index, item -> predicate(item, index, items.size) == 1 })

    fun query(predicate: (RequestRecord<out A>, Int, Int) -> Int): Dispatcher.Matches<RequestRecord<out A>> = select(records(), predicate)

    /** The record of [requestId], of a request on its way or a completed one. */
    @Suppress("UNCHECKED_CAST")
    operator fun get(requestId: String): RequestRecord<out A>? =
        (tables.records()[requestId] ?: synchronized(cache.completed) { cache.completed[requestId] }) as RequestRecord<out A>?

    /** Puts [record] in place of the completed record of its request; the one replaced, null when there was none. */
    @Suppress("UNCHECKED_CAST")
    fun replaceRetired(record: RequestRecord<out A>): RequestRecord<out A>? = synchronized(cache.completed) {
        if (cache.completed.containsKey(record.id())) cache.completed.put(record.id(), record) as RequestRecord<out A>? else null
    }

    /** Moves the record of an ended request to the completed ones; the dispatcher trims those. */
    fun retire(requestId: String) {
        val record = tables.records().remove(requestId) ?: return
        synchronized(cache.completed) { cache.completed[requestId] = record }
    }

    fun getRecord(requestId: String): RequestRecord<out A>? = get(requestId)

    fun observeRecords(predicate: (ClientRequest, Int, Int) -> Int): RequestRegistry.Selection<ClientRequest> =
        RequestRegistry.Selection(select(records().map { it.request }, predicate).toList())

    fun processed(requestId: String): Processed? = get(requestId)?.takeIf { it.state.final }?.toProcessed() ?: history.get(requestId)

    fun processed(): List<Processed> = history.all()

    fun requested(requestId: String): Request? = cache.pending[requestId]

    fun requested(): List<Request> = synchronized(cache.pending) { cache.pending.values.toList() }

    @Suppress("UNCHECKED_CAST")
    fun active(): List<ParsedRequest<out A>> = requested().filterIsInstance<PendingRequest>()
        .filter { !it.state.final }.mapNotNull { r -> r.info?.let { ParsedRequest(r, it as RequestInfo<A>) } }

    override fun toString(): String = "RequestStore($name, pending=${cache.pending.size}, records=${records.size})"
}

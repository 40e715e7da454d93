package io.renbeza.client.meta.dispatch

import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.TransactionAction
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.message.Protocol
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The request of an action, from its creation until the Renbeza app's answer (or an abort) ends
 * it.
 */
class PendingRequest(
    private val dispatcher: RequestDispatcher<*>,
    val action: Action<*>,
    override val requestCode: Long?,
    info: RequestInfo<*>,
    /** The handler the request's callbacks run on. */
    var handler: Handler? = null
) : Request, ClientRequest, JsonValue {

    override val manager: Manager<*> get() = dispatcher

    override val id: String = UUID.randomUUID().toString()

    @Volatile
    override var state: RequestState = RequestState.CREATED

    override val options = RequestOptions()

    val type: MessageType? = MessageType.of(action)

    val created: Long = System.currentTimeMillis()

    override val disposed: Boolean get() = manager.disposed

    /** What the dispatcher built of the action. */
    val info: RequestInfo<*> = info

    /** The request's key: its uuid, shown shortened. */
    val code = Key(UUID.fromString(id))

    class Key(private val uuid: UUID) {
        fun uuid(): UUID = uuid
        override fun toString(): String = uuid.toString().substring(0, 8)
    }

    val requestId: String get() = id

    val requestReference: String get() = code.toString()

    /** Where the request comes from: this POS app, or another app through it. */
    val source: String = "pos"

    /** What the Renbeza app reported with this request's answer. */
    @Volatile
    var capabilities: Capabilities? = null

    /** When processing started (ms), null before. */
    @Volatile
    override var processed: Long? = null
        private set

    /** How long processing took (ms), once the request completed. */
    var duration: Long? = null
        private set

    /** How often the request was sent again. */
    var retries: Int? = null

    /** How the abort of the request was granted, once it was aborted. */
    @Volatile
    var aborted: RequestHandlerOnAbort.Aborted? = null

    /** Whether the request must leave the POS app in the background until it ends. */
    var mustRemainInBackground: Boolean? = null

    private var abortDetails: String? = null

    private var status: String? = null

    private var timestamp: Long = created

    private var concluded: Long? = null

    private var closed = false

    private val protocol = Protocol()

    /** The callbacks running for the request, by id. */
    val requestIds: MutableSet<Int> = Collections.synchronizedSet(LinkedHashSet())

    /** The timed runs of the request's callbacks. */
    val responseStats = ExecStatList()

    /** The action, with what its requests may and must do. */
    val call = Call(action)

    class Call(val action: Action<*>) {

        val policy = Policy()

        class Policy {
            val retry = Retry()
        }

        /** A request may be retried without an answer only where its action allows it. */
        class Retry {
            val allowEmpty = false
        }

        fun mustRemainInBackground(): BackgroundAction? = action as? BackgroundAction

        fun processingAction(): ProcessingAction? = action as? ProcessingAction
    }

    override val transactionRequestId: String?
        get() = when (action) {
            is GetTransaction -> action.requestId
            is GetReceipt -> action.requestId
            is TransactionAction<*> -> id
            else -> null
        }

    /** Chunked requests fetch the next page of a list answer; this client asks for whole lists. */
    override val chunked: Boolean get() = false

    override fun process(): Boolean = dispatcher.process(this)

    override fun abort(code: Int, reason: String): Boolean = dispatcher.abort(this, code, reason, true)

    override fun reference(): String? = (action as? RefundTransaction)?.parameters?.posReferenceNumber

    override fun transaction(): ClientRequest? = if (action is TransactionAction<*>) this else null

    override fun processingAction(): ProcessingAction? = action as? ProcessingAction

    override fun actionType(): Class<*> = type?.action ?: action.javaClass

    override fun info(): RequestInfo<*> = info

    override fun requestId(): String = id

    /** The message of the request: its action. */
    override fun payload(): Any? = action

    override fun chunking(): Chunking = Chunking.WHOLE

    /** Whether the request, valid for [VALIDITY] ms from its creation, expires within [amount] of [unit]. */
    override fun expiresWithin(amount: Long, unit: TimeUnit): Boolean =
        created + VALIDITY - System.currentTimeMillis() < unit.toMillis(amount)

    fun activeCallbacks(): MutableSet<Int> = requestIds
    fun activeCodes(): MutableSet<Int> = requestIds
    fun pendingCallbacks(): MutableSet<Int> = requestIds
    fun callbackIds(): MutableSet<Int> = requestIds
    fun activeStages(): MutableSet<Int> = requestIds

    fun callbackStats(): ExecStatList = responseStats
    fun execStats(): ExecStatList = responseStats
    fun stats(): ExecStatList = responseStats

    /** The runs of callback [id]. */
    fun callbacks(id: Int): List<ExecStat> = responseStats.filter { it.code == id }

    fun number(): String = code.toString()
    fun key(): String = code.toString()
    fun serial(): String = code.toString()
    fun shortId(): String = code.toString()
    fun tag(): String = code.toString()

    fun source(): Source = Source.POS

    /** Where a request comes from. */
    enum class Source {
        POS, EXTERNAL;

        fun isExternal(): Boolean = this == EXTERNAL
    }

    /** The request this one continues, null for a request of its own. */
    fun origin(): PendingRequest? = null

    fun protocol(): Protocol = protocol

    fun config(): Protocol.Config = protocol.config()

    fun setStatus(status: String) {
        this.status = status
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun moveTo(state: RequestState) {
        if (state == RequestState.PROCESSING && processed == null) processed = System.currentTimeMillis()
        this.state = state
    }

    fun recordDuration(duration: Long) {
        this.duration = duration
    }

    /** Ends the request's bookkeeping: its total duration counts until now. */
    fun conclude() {
        if (concluded == null) concluded = System.currentTimeMillis()
    }

    fun durationTotal(): Long? = concluded?.let { it - created }

    /** How long the request took from creation until processing started. */
    fun durationObtain(): Long? = processed?.let { it - created }

    fun close() {
        closed = true
    }

    fun setAborted(aborted: RequestHandlerOnAbort.Aborted, details: String?) {
        this.aborted = aborted
        abortDetails = details
        info.resolve(RequestState.ABORTED)
    }

    fun abortDetails(): String? = abortDetails

    /** The abort handler of the request's own action. */
    fun abortHandler(): RequestHandlerOnAbort? = action as? RequestHandlerOnAbort

    /** Whether the Renbeza app was brought to the front for the request. */
    fun isAppSwitched(): Boolean = processed != null && mustRemainInBackground != true

    /** Whether the request's stats are logged when it ends. */
    fun isTracked(): Boolean = true

    /** Whether the request waits on [request], e.g. a lookup of its transaction. */
    fun dependsOn(request: PendingRequest): Boolean = transactionRequestId != null && transactionRequestId == request.transactionRequestId && this !== request

    /** Whether the request runs with the POS app in the background; [default] when unknown. */
    fun isBackground(default: Boolean): Boolean = mustRemainInBackground ?: default

    /** Requests that loop on the Renbeza app are throttled: lookups sent again and again. */
    fun shouldThrottle(): Boolean = (retries ?: 0) > 3

    /** The value of a message's [data] with the failure that resolving it met. */
    fun resolve(data: Any?, payload: Any?): Pair<Any?, Any?> = if (data is io.renbeza.client.Failure) null to data else (payload ?: data) to null

    /** The request's options, set up by its action. */
    fun spec(): Spec = Spec(action)

    class Spec(private val action: Action<*>) {
        fun optionsConfigurator(): ((RequestOptions) -> Unit)? = (action as? OptionsConfigurator)?.let { it::configure }
    }

    override fun writeJson(out: OutputBuilder<*>) {
        out.write("id", id)
        out.write("transactionRequestId", transactionRequestId)
        out.write("type", type)
        out.write("state", state)
        out.write("requestCode", requestCode)
        out.write("created", created)
    }

    override fun toString(): String = "Request($id, $type, $state)"

    companion object {
        /** How long a request may wait to be processed: an hour. */
        const val VALIDITY = 3_600_000L
    }
}

/** An action that must leave the POS app in the background, told once its request completed. */
interface BackgroundAction {
    fun onMustRemainInBackground(request: Request, data: Any?)
}

/** An action that sets up the options of its requests. */
interface OptionsConfigurator {
    fun configure(options: RequestOptions)
}

/** How far a chunked request got: whole lists are always ready. */
enum class Chunking {
    WHOLE;

    fun status(): Chunking = this
    fun isReady(): Boolean = true
}

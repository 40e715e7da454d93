package io.renbeza.client.meta.dispatch

import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.meta.codec.RequestId
import io.renbeza.client.meta.core.MetaClient
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.logging.Logger

/**
 * A failure met while processing a request: where the request came from, its request code, and
 * the result it carried, if any.
 */
class ProcessingData(
    code: Int,
    message: String,
    requestId: String? = null,
    tier: Tier = Tier.LOCAL,
    detailedCode: Int? = null,
    cause: Throwable? = null,
    status: Int = 0,
    val source: String? = null,
    val requestCode: Long? = null
) : Failure(code, message, requestId, tier, detailedCode, cause, status) {

    var result: Any? = null

    /** The callback the failure was raised in, if any. */
    var callbackId: Int? = null

    companion object {
        /** The failure of [data]: a failure as it is, a throwable as code 310, anything else as its text. */
        @JvmStatic
        fun create(data: Any?, source: String?, requestCode: Long?): ProcessingData {
            val failure = Errors.failureOf(data, false) ?: Failure(310, data?.toString() ?: "failed")
            return ProcessingData(
                failure.code, failure.message, failure.requestId, failure.tier, failure.detailedCode, failure.cause,
                failure.status, source, requestCode
            ).also { if (failure is ProcessingData) it.result = failure.result }
        }
    }
}

/** A request that failed validation or a callback: [origin] is the stage, e.g. 72. */
open class RequestFailure(
    requestId: String? = null,
    code: Int,
    detailedCode: Int? = null,
    origin: Int = 0,
    tier: Tier = Tier.LOCAL,
    message: String,
    cause: Throwable? = null
) : Failure(code, message, requestId, tier, detailedCode, cause, origin) {

    /** What came back with the failure, dropped once it is logged. */
    var data: Any? = null
        private set

    fun setData(data: Any?) {
        this.data = data
    }
}

/**
 * A failure of the client itself (device, clock, integrator) or of a message: [vendorCode] is the
 * public code where [code] is the detailed one, [caller] the stage.
 */
class ClientFailure(
    code: Int,
    message: String? = null,
    detailedCode: Int? = null,
    val origin: Tier? = null,
    details: String? = null,
    location: Tier? = null,
    vendorCode: Int? = null,
    caller: Int = 0
) : RequestFailure(
    null, vendorCode ?: code, detailedCode ?: if (vendorCode != null) code else null, caller,
    origin ?: location ?: Tier.LOCAL, message ?: details ?: "failed"
) {
    /** Failures the Renbeza app reports for requests that already ended, e.g. aborted (800). */
    fun isBenign(): Boolean = code == 800 || code == 330

    /** Whether [data] is this failure or one with its codes. */
    fun matches(data: Any?): Boolean {
        val other = Errors.failureOf(data, false) ?: return false
        return other === this || other.code == code && other.detailedCode == detailedCode
    }
}

typealias DispatchFailure = Failure

/** The failures the client knows by code. */
object StandardFailure {

    class Entry(val code: Int, val failure: ProcessingData)

    private val entries = mapOf(
        300 to "pinpad required: the Renbeza app can't take card-present transactions on this device"
    )

    @JvmStatic
    fun lookup(code: Int): Entry? = entries[code]?.let { Entry(code, ProcessingData(code, it, status = 71)) }
}

/** Whether the Renbeza app needs a pinpad for a request (a card-present action without a tap). */
object PinpadManager {
    @JvmStatic
    fun isSupported(info: RequestInfo<*>): Boolean = info.request.requiresPinpad
}

/** Keeps the failures reported for requests, for the log. */
object FailureReporter {

    @JvmStatic
    fun report(failure: Failure, internal: Boolean, time: Long, options: ClientRequestOptions) {
        options.log?.log(if (internal) 4 else 5, failure.cause, "Failure reported at %s%s: %s",
            time, if (internal) " (internal)" else "", failure)
    }
}

/** Describing throwables and turning them, or other data, into failures. */
object Errors {

    /** The type of [error] and its message, e.g. IllegalStateException(!callback). */
    @JvmStatic
    fun describe(error: Throwable): String = error.javaClass.simpleName + (error.message?.let { "($it)" } ?: "")

    @JvmStatic
    fun typeOf(error: Throwable): String = describe(error)

    /** [error], noting the client it was raised for. */
    @JvmStatic
    fun <T : Throwable> withClient(error: T, client: MetaClient?): T {
        if (client != null) error.addSuppressed(ClientNote(client.clientManager.descriptor.toString()))
        return error
    }

    @JvmStatic
    fun <T : Throwable> attach(error: T, client: MetaClient?): T = withClient(error, client)

    /** The failure [data] stands for: a failure, a FailureException's failure, a throwable as 310. */
    @JvmStatic
    fun failureOf(data: Any?, throwables: Boolean): ClientFailure? = when (data) {
        is ClientFailure -> data
        is Failure -> ClientFailure(data.detailedCode ?: data.code, data.message, origin = data.tier, vendorCode = data.code, caller = data.status)
        is FailureException -> failureOf(data.failure, throwables)
        is Throwable -> if (throwables) ClientFailure(990, describe(data), vendorCode = 310) else null
        else -> null
    }

    /** The throwable behind [data], if any. */
    @JvmStatic
    fun causeOf(data: Any?): Throwable? = when (data) {
        is Throwable -> data
        is Failure -> data.cause
        else -> null
    }

    private class ClientNote(message: String) : Throwable("client: $message", null, false, false)
}

typealias ExceptionUtils = Errors
typealias FormatUtils = Errors

fun <T : Throwable> withClient(error: T, client: MetaClient?): T = Errors.withClient(error, client)
fun <T : Throwable> attachClient(error: T, client: MetaClient?): T = Errors.withClient(error, client)
@JvmName("withClientOf")
fun <T : Throwable> T.withClient(client: MetaClient?): T = Errors.withClient(this, client)
fun <T : Throwable> T.attach(client: MetaClient?): T = Errors.withClient(this, client)
fun describe(error: Throwable): String = Errors.describe(error)
@JvmName("describeOf")
fun Throwable.describe(): String = Errors.describe(this)
fun Throwable.logString(): String = Errors.describe(this)
val Throwable.simpleClassName: String get() = javaClass.simpleName

/** The client the running callback reports to. */
fun currentClient(): MetaClient? = ExecTracker.client()

/** Whether the outcome of a record leaves nothing more to come: a failure of this client. */
fun Any?.isTerminal(): Boolean = this is Failure && tier == Tier.LOCAL

/** Options of a request as the dispatcher reads them from the Renbeza app's header. */
class ClientRequestOptions(val requestId: RequestId?, val log: Logger?) : RequestOptions()

package io.renbeza.client

import io.renbeza.client.meta.dispatch.JsonValue
import io.renbeza.client.meta.dispatch.OutputBuilder

/**
 * Why a request failed: a code (e.g. 2400 no such store), the tier it comes from and a message.
 */
open class Failure(
    val code: Int,
    val message: String,
    val requestId: String? = null,
    val tier: Tier = Tier.LOCAL,
    val detailedCode: Int? = null,
    val cause: Throwable? = null,
    /** The stage that produced the failure, e.g. 72 for validation 2; 0 when unknown. */
    var status: Int = 0
) : JsonValue {

    /** The failure a code of which tells why; this one. */
    open val reason: Failure get() = this

    fun toException(): FailureException = asFailureException()

    /** This failure with [other]'s stage and message where this one has none. */
    open fun merge(other: Failure): Failure = Failure(
        code, message.ifEmpty { other.message }, requestId ?: other.requestId, tier, detailedCode ?: other.detailedCode,
        cause ?: other.cause, if (status == 0) other.status else status
    )

    /** The failure as a throwable, for logging. */
    val error: FailureException get() = asFailureException()

    fun asFailureException(): FailureException = FailureException(this)

    /** As a throwable, naming [request] when the failure has no request id of its own. */
    fun asFailureException(request: Request?): FailureException =
        if (requestId != null || request == null) asFailureException() else merge(Failure(code, message, request.id)).asFailureException()

    override fun writeJson(out: OutputBuilder<*>) {
        out.write("code", code)
        out.write("detailedCode", detailedCode)
        out.write("tier", tier)
        out.write("message", message)
        out.write("requestId", requestId)
    }

    override fun toString(): String = "Failure($code, $tier, $message)"
}

class FailureException(val failure: Failure) : Exception("${failure.code}: ${failure.message}", failure.cause)

object FailureUtil {

    @JvmStatic
    fun failure(code: Int, message: String, requestId: String? = null, tier: Tier = Tier.LOCAL): Failure =
        Failure(code, message, requestId, tier)

    /** The failure [outcome] holds, null when it is none. */
    @JvmStatic
    fun failure(outcome: Any?): Failure? = when (outcome) {
        is Failure -> outcome
        is FailureException -> outcome.failure
        else -> null
    }

    @JvmStatic
    fun hasFailureCode(failure: Failure?, code: Int): Boolean = failure?.code == code
}

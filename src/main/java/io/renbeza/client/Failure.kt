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
    val cause: Throwable? = null
) : JsonValue {

    /** The failure as a throwable, for logging. */
    val error: FailureException get() = asFailureException()

    fun asFailureException(): FailureException = FailureException(this)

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

    @JvmStatic
    fun hasFailureCode(failure: Failure?, code: Int): Boolean = failure?.code == code
}

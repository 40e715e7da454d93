package io.renbeza.client

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An action whose result resumes a suspended call, and whose failure throws FailureException
 * there.
 */
internal abstract class Awaiting<R>(private val continuation: CancellableContinuation<R>) : Action<R> {

    override fun onSuccess(request: Request, result: R) {
        if (continuation.isActive) continuation.resume(result)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        if (continuation.isActive) continuation.resumeWithException(failure.asFailureException())
    }
}

private fun <R> CancellableContinuation<R>.processing(request: Request, timeout: Int? = null) {
    timeout?.let { request.options.timeout = it.toLong() }
    invokeOnCancellation { request.abort(800, "call cancelled") }
    request.process()
}

/** [timeout] in seconds. */
internal suspend fun <R> ConfigManager.await(timeout: Int? = null, action: (CancellableContinuation<R>) -> ConfigAction<R>): R =
    suspendCancellableCoroutine { continuation ->
        requestFor(action(continuation)) { continuation.processing(it, timeout) }
    }

internal suspend fun <R> TransactionManager.await(requestCode: Long?, action: (CancellableContinuation<R>) -> TransactionAction<R>): R =
    suspendCancellableCoroutine { continuation ->
        requestFor(action(continuation), requestCode) { continuation.processing(it) }
    }

/** Runs [call], turning a FailureException into the failure of the outcome. */
internal suspend fun <R> catching(call: suspend () -> R): Outcome<R> = try {
    Outcome(call(), null)
} catch (e: FailureException) {
    Outcome(null, e.failure)
}

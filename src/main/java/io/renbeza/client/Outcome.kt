package io.renbeza.client

import io.renbeza.client.meta.codec.PagedList
import io.renbeza.client.meta.dispatch.ChunkInfo

/** The result of a catching call: the value, or the failure that stopped it. */
class Outcome<T>(val value: T?, val failure: Failure?) {
    override fun toString(): String = "Outcome($value, $failure)"
}

operator fun <T> Outcome<T>.component1(): T? = value

operator fun <T> Outcome<T>.component2(): Failure? = failure

fun <T> Outcome<T>.toResult(): Result<T?> =
    failure?.let { Result.failure(it.asFailureException()) } ?: Result.success(value)

/** True for a successful result that holds null, e.g. no such transaction. */
val <T> Result<T>.isSuccessNull: Boolean get() = isSuccess && getOrNull() == null

/** The chunk of a paged list of results, null when the list is whole. */
fun List<*>.chunk(): ChunkInfo? = (this as? PagedList<*>)?.pageInfo?.let {
    ChunkInfo(it.chunk, it.start, it.start + size, it.last, it.capped)
}

package io.renbeza.client.meta.codec

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import java.util.UUID

/** A version of the message protocol; later versions compare greater. */
data class ProtocolVersion(val code: Int) : Comparable<ProtocolVersion> {
    override fun compareTo(other: ProtocolVersion): Int = code.compareTo(other.code)
    override fun toString(): String = "v$code"
}

typealias Protocol = ProtocolVersion

/** A bundle could not be read: [key] of [bundle] is missing or malformed. */
class BundleParseException(
    val protocol: ProtocolVersion,
    val bundle: PersistableBundle?,
    val key: String?,
    cause: Throwable?
) : Exception("cannot decode ${key ?: "bundle"} ($protocol): ${bundle?.keySet()}", cause)

typealias DecodeException = BundleParseException

enum class Compatibility { FULL, PARTIAL }

enum class Strictness { FULL, PARTIAL }

enum class ListOrder { ASCENDING, DESCENDING }

enum class PageType { FIRST, NEXT }

/** A two-part code: the kind in [major], a sequence in [minor]. */
data class Code16(val major: Int, val minor: Byte)

/**
 * The id of a request: its source, code, unique id and label, when it was made and how long it
 * may take, and for a chunked answer its page.
 */
data class RequestId(
    val source: String,
    val code: Code16?,
    val uuid: UUID,
    val label: String,
    val timestamp: Long?,
    val timeout: Long?,
    val pageInfo: PagedList.PageInfo?,
    val elapsed: Long?,
    val compatibility: Compatibility?
) {
    val idString: String get() = uuid.toString()

    fun withCompatibility(compatibility: Compatibility?): RequestId = copy(compatibility = compatibility)

    fun id(): String = idString
    fun kind(): Int? = code?.major
    fun sequence(): Int? = code?.minor?.toInt()
    fun origin(): String = source
    fun timestamp(): Long? = timestamp
    fun reference(): String = label
    fun parameters(): Map<String, Any?> = mapOf("timeout" to timeout, "elapsed" to elapsed)
    fun strictness(): Strictness? = compatibility?.let { Strictness.valueOf(it.name) }
}

/**
 * A list that is one page of a longer one.
 */
class PagedList<T> private constructor(list: List<T>, val pageInfo: PageInfo?, val paging: Paging?) : List<T> by list {

    constructor(list: List<T>, pageInfo: PageInfo) : this(list, pageInfo, null)
    constructor(list: List<T>, paging: Paging) : this(list, null, paging)

    class PageInfo(
        val chunk: Int,
        val start: Int,
        val total: Int?,
        val capped: Boolean,
        val last: Boolean,
        val type: PageType? = null,
        val valid: Boolean = true
    ) {
        var failures = 0
            private set

        fun addFailures(count: Int) {
            failures += count
        }

        override fun toString(): String = "PageInfo($chunk, $start/$total, capped=$capped, last=$last, failures=$failures)"
    }

    class Paging(
        val count: Int,
        val offset: Int,
        val total: Int?,
        val truncated: Boolean,
        val last: Boolean,
        val order: ListOrder?,
        val sorted: Boolean
    ) {
        var skipped = 0
            private set

        fun addSkipped(count: Int) {
            skipped += count
        }

        override fun toString(): String = "Paging($count, $offset/$total, last=$last, skipped=$skipped)"
    }

    override fun toString(): String = "PagedList(${pageInfo ?: paging}, ${toList()})"
}

object Codecs {

    @JvmStatic
    fun kindCode(kind: Int): Int = kind

    /** The action type key of a compatibility entry, e.g. "purchase" for PURCHASE. */
    @JvmStatic
    fun typeKey(key: String): String = key.uppercase()

    @JvmStatic
    fun encodeParameters(parameters: Map<String, Any?>?, protocol: ProtocolVersion): PersistableBundle? {
        if (parameters.isNullOrEmpty()) return null
        return PersistableBundle().apply { parameters.forEach { (name, value) -> Bundles.put(this, name, value) } }
    }
}

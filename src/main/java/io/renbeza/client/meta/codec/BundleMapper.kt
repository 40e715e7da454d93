/*
 * Converts request identifiers, page metadata and element collections to and from
 * PersistableBundle, and wraps bundle decoding with fixed failure rules. Writers fill a
 * caller-supplied bundle or a new one, so page keys can share the bundle that holds a list's
 * indexed elements. Readers differ in how they fail: "must" variants throw DecodeException, while
 * read, may and subBundle return null and optionally log. readloop reverses Collection.toBundle,
 * using the count stored under countKey when present and falling back to the bundle size
 * otherwise.
 */
package io.renbeza.client.meta.codec

import android.os.PersistableBundle
import android.util.Log

import io.renbeza.client.meta.logging.Log2
import io.renbeza.client.meta.logging.LogEntry
import io.renbeza.client.meta.messages.keys.page.PageInfoKeys
import io.renbeza.client.meta.messages.keys.request.RequestIdKeys

import java.util.ArrayList
import java.util.UUID

/**
 * Key for the element count that Collection.toBundle writes and readloop reads.
 */
internal const val countKey = "s"

/**
 * Packs major into the high bits and the low byte of minor into bits 0-7, e.g. major 3, minor 5
 * gives 0x305 = 773; Int.toCode16 splits it back.
 */
internal fun Code16.toBundle(): Int =
    (major shl 8) or (minor.toInt() and 0xFF)

/**
 * Returns null for a null receiver; otherwise writes into bundle when given, so the keys can be
 * merged into an existing bundle.
 */
internal fun RequestId?.toBundle(codec: Protocol, bundle: PersistableBundle? = null): PersistableBundle? {
    if (this == null) return null
    val b = bundle ?: PersistableBundle()
    b[RequestIdKeys.source] = source
    b[RequestIdKeys.code] = code?.toBundle()
    b[RequestIdKeys.id] = idString
    b[RequestIdKeys.label] = label
    b[RequestIdKeys.timestamp] = timestamp
    // Page info is nested as its own bundle, not flattened into this one.
    b[RequestIdKeys.pageInfo] = pageInfo.toBundle(codec)
    b[RequestIdKeys.elapsed] = elapsed
    b[RequestIdKeys.timeout] = timeout
    b[RequestIdKeys.compatibility] = compatibility?.name
    return b
}

internal fun PagedList.PageInfo?.toBundle(codec: Protocol, bundle: PersistableBundle? = null): PersistableBundle? {
    if (this == null) return null
    val b = bundle ?: PersistableBundle()
    b[PageInfoKeys.chunk] = chunk
    b[PageInfoKeys.start] = start
    b[PageInfoKeys.total] = total
    b[PageInfoKeys.last] = last
    b[PageInfoKeys.capped] = capped
    b[PageInfoKeys.valid] = valid
    // The enum is stored by ordinal, so toPageInfo depends on PageType keeping its constant order.
    b[PageInfoKeys.type] = type?.ordinal
    return b
}

internal fun <T> T?.writeBundle(bundle: PersistableBundle? = null, writer: (T, PersistableBundle) -> Unit): PersistableBundle? {
    if (this == null) return null
    val b = bundle ?: PersistableBundle()
    writer(this, b)
    return b
}

/**
 * Each element goes under its index, as written by writer(element, index); page keys and the count
 * may be added to the same bundle afterwards.
 */
internal fun <T> Collection<T>?.toBundle(codec: Protocol, bundle: PersistableBundle? = null, writer: (T, Int) -> PersistableBundle?): PersistableBundle {
    val b = bundle ?: PersistableBundle()
    // Keys present before writing, so that only the newly added element keys are counted below.
    val keys = b.size()
    this?.forEachIndexed { i, v -> b[i] = writer(v, i) }
    val page = (this as? PagedList<*>)?.pageInfo
    // the element count is only stored when the readers could not derive it from the bundle size
    if (page != null || keys > 0) {
        // Computed after the elements and before the count and page keys, e.g. 3 elements into a
        // bundle that already held 2 keys stores 3.
        b[countKey] = b.size() - keys
    }
    // Writes nothing when page is null, because toBundle returns early on a null receiver.
    page.toBundle(codec, b)
    return b
}

internal fun PersistableBundle?.toPageInfo(codec: Protocol): PagedList.PageInfo? {
    if (this == null) return null
    // A bundle without chunk yields no page info at all, which is how readloop tells plain lists
    // from paged ones.
    val chunk = this[PageInfoKeys.chunk] ?: return null
    val start = this[PageInfoKeys.start] ?: 0
    val total = this[PageInfoKeys.total]
    // When last is absent it is derived, e.g. start 10 and total 10 give true; an unknown total
    // gives false.
    val last = this[PageInfoKeys.last] ?: (total != null && start >= total)
    val capped = this[PageInfoKeys.capped] ?: false
    val valid = this[PageInfoKeys.valid] ?: true
    // An ordinal outside PageType's range is caught and turns into a null type instead of failing
    // the page.
    val type = this[PageInfoKeys.type]?.let {
        try {
            PageType.values()[it]
        }
        catch (e: Exception) {
            null
        }
    }
    return PagedList.PageInfo(chunk, start, total, capped, last, type, valid)
}

/**
 * Builds an empty page with chunk 0, start 0, total 0, not capped, marked last.
 */
internal fun <T> pageInfoToEmptyPagedList(): PagedList<T> =
    PagedList<T>(ArrayList(), PagedList.PageInfo(0, 0, 0, false, true))

/**
 * Reverses Code16.toBundle: 773 ushr 8 gives major 3, and toByte keeps the low 8 bits, giving
 * minor 5.
 */
internal fun Int.toCode16() =
    Code16(this ushr 8, this.toByte())

/**
 * Parses the string as a decimal packed code; null or unparsable text gives null rather than an
 * exception.
 */
internal fun String?.toCode16(): Code16? {
    val value = if (this != null) {
        try {
            toInt(10)
        }
        catch (e: Throwable) {
            null
        }
    }
    else null
    return value?.toCode16()
}

/**
 * Returns null when the receiver or value is missing, and also when reader throws, logging the key
 * and bundle if log is set.
 */
internal fun <T, R> PersistableBundle?.read(
    key: Key2<T>,
    codec: Protocol,
    log: Log2? = null,
    reader: (T, Protocol) -> R?
): R? {
    if (this != null) {
        val value = this[key]
        if (value != null) {
            try {
                return reader(value, codec)
            }
            catch (e: Throwable) {
                log?.log(Log.ERROR, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s", key, this, e)
            }
        }
    }
    return null
}

/**
 * Each missing step throws: null bundle, absent key, a throwing reader, or a null result.
 */
@Throws(DecodeException::class)
internal fun <T, R> PersistableBundle?.mustRead(
    key: Key2<T>?,
    codec: Protocol,
    reader: (T, Protocol) -> R?
): R {
    if (this != null) {
        val value = this[key]
        if (value != null) {
            val result = try {
                reader(value, codec)
            }
            catch (error: Throwable) {
                // Reports the nested bundle when the value is one, so the exception points at the
                // innermost bundle involved.
                throw DecodeException(codec, value as? PersistableBundle ?: this, key?.key, error)
            }
            if (result != null) {
                return result
            }
            throw DecodeException(codec, value as? PersistableBundle ?: this, key?.key, null)
        }
    }
    throw DecodeException(codec, this, key?.key, null)
}

@Throws(DecodeException::class)
internal fun <T> PersistableBundle?.must(codec: Protocol, empty: Boolean = false, reader: (PersistableBundle, Protocol) -> T?): T {
    var bundle = this
    if (bundle == null || bundle.isEmpty()) {
        if (!empty)
            throw DecodeException(codec, bundle, null, null)
        bundle = PersistableBundle()
    }
    val result = try {
        reader(bundle, codec)
    }
    catch (e: Throwable) {
        throw DecodeException(codec, bundle, null, e)
    }
    return result ?: throw DecodeException(codec, bundle, null, null)
}

/**
 * Same empty-bundle rule as must, but every failure, including a null or empty input, returns null
 * and only a throwing reader is logged.
 */
internal fun <T> PersistableBundle?.may(codec: Protocol, log: Log2? = null, empty: Boolean = false, reader: (PersistableBundle, Protocol) -> T?): T? {
    var bundle = this
    if (bundle == null || bundle.isEmpty()) {
        if (!empty)
            return null
        bundle = PersistableBundle()
    }
    return try {
        reader(bundle, codec)
    }
    catch (e: Throwable) {
        log?.log(Log.ERROR, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", bundle, e)
        null
    }
}

/**
 * Reads the bundle under key from the source; a missing or empty one returns null without calling
 * reader.
 */
internal fun <T> BundleSource?.subBundle(key: Key2<PersistableBundle>, log: Log2? = null, reader: (PersistableBundle, Protocol) -> T?): T? {
    if (this == null) return null
    val bundle = bundle(key)
    if (bundle != null && !bundle.isEmpty()) {
        try {
            return reader(bundle, protocol)
        }
        catch (e: Throwable) {
            log?.log(Log.ERROR, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s", key, this, e)
        }
    }
    return null
}

/**
 * Catches Exception only, so Errors thrown by reader propagate to the caller.
 */
internal fun <T, R> BundleSource?.subBundle(
    subKey: Key2<PersistableBundle>,
    messageKey: Key2<T>,
    log: Log2? = null,
    reader: (T, Protocol) -> R?
): R? {
    if (this == null) return null
    val message = message(subKey, messageKey) ?: return null
    return try {
        reader(message, protocol)
    }
    catch (e: Exception) {
        log?.log(Log.ERROR, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__3426f164a15896f5bf9ffce4dce23646__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s", subKey, messageKey, this, e)
        null
    }
}

@Throws(DecodeException::class)
internal fun <T, R> BundleSource.subBundleMust(subKey: Key2<PersistableBundle>?, messageKey: Key2<T>?, reader: (T, Protocol) -> R?): R {
    val codec = protocol
    val bundle = bundle(subKey)
    if (bundle == null || bundle.isEmpty()) {
        throw DecodeException(codec, bundle, subKey?.key, null)
    }

    val message = bundle[messageKey]
        ?: throw DecodeException(codec, bundle, messageKey?.key, null)

    val result = try {
        reader(message, codec)
    }
    catch (e: Throwable) {
        throw DecodeException(codec, message as? PersistableBundle ?: bundle, messageKey?.key, e)
    }
    return result ?: throw DecodeException(codec, message as? PersistableBundle ?: bundle, messageKey?.key, null)
}

/**
 * Compatibility defaults to FULL without a log, so the first failing element throws, and to
 * PARTIAL with a log, so failures are skipped and counted.
 */
internal fun <T> PersistableBundle?.readloop(
    codec: Protocol,
    log: Log2? = null,
    compatibility: Compatibility = if (log == null) Compatibility.FULL else Compatibility.PARTIAL,
    optional: Boolean = true,
    reader: (PersistableBundle?, PagedList.PageInfo?, Int, Int) -> T?
): List<T>? {
    if (this == null) return null

    // Uses the stored count when present, else the key count, which holds for bundles written
    // without page info or prior keys.
    val count = get(countKey, Int::class.java) ?: size()
    val page = toPageInfo(codec)

    val list = ArrayList<T>(count)
    var failures = 0

    for (index in 0 until count) {
        try {
            // A null result from reader drops the element without counting it as a failure.
            reader(this[index], page, index, count)?.let { v -> list.add(v) }
        }
        catch (e: Throwable) {
            if (compatibility == Compatibility.FULL) {
                // The key is reported as "[index]", e.g. "[2]" for the third element.
                throw DecodeException(codec, this, "[$index]", e)
            }

            failures += 1
            log?.log(Log.WARN, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", this, index, e)
        }
    }

    val result: List<T>? = if (page == null) {
        // Without page info an empty result becomes null when optional, so callers cannot tell an
        // empty list from no list.
        if (list.isEmpty() && optional) null else list
    }
    else {
        // Skipped elements are recorded on the page so consumers can see it is incomplete.
        page.addFailures(failures)
        PagedList(list, page)
    }

    // The summary is only formatted when ERROR is loggable, and a formatting failure is swallowed
    // so decoding still returns its result.
    if (log != null && failures > 0 && log.isLoggable(Log.ERROR)) {
        val message: Any? = try {
            log.format("__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s", failures, page ?: count)
        }
        catch (e: Throwable) {
            null
        }

        // format may return a LogEntry or another object, each printed through its own call.
        if (message is LogEntry) {
            log.print(log.tag, Log.ERROR, message)
        }
        else if (message != null) {
            log.printf(log.tag, Log.ERROR, message)
        }
    }

    return result
}

/**
 * Mirrors readloop for arrays, with the same FULL and PARTIAL failure rules and "a[i]" as the
 * reported key.
 */
internal fun <T, R> Array<out T>?.mustReadArray(
    codec: Protocol,
    log: Log2? = null,
    compatibility: Compatibility = if (log == null) Compatibility.FULL else Compatibility.PARTIAL,
    optional: Boolean = true,
    reader: (T, Int) -> R?
): List<R>? {
    if (this == null) return null

    val length = size
    val list = ArrayList<R>(length)
    var failures = 0

    for (i in 0 until length) {
        try {
            reader(this[i], i)?.let { v -> list.add(v) }
        }
        catch (e: Throwable) {
            if (compatibility == Compatibility.FULL) {
                throw DecodeException(codec, null, "a[$i]", e)
            }

            failures += 1
            log?.log(Log.WARN, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", this, i, e)
        }
    }

    if (log != null && failures > 0 && log.isLoggable(Log.ERROR)) {
        val message: Any? = try {
            log.format("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failures, length)
        }
        catch (e: Throwable) {
            null
        }

        if (message is LogEntry) {
            log.print(log.tag, Log.ERROR, message)
        }
        else if (message != null) {
            log.printf(log.tag, Log.ERROR, message)
        }
    }

    // An empty result is null when optional, even when every element failed under PARTIAL.
    return if (!list.isEmpty() || !optional) list else null
}

/**
 * predicate fills the bundle and decides whether to keep it; on false, null is returned, though a
 * passed-in bundle keeps whatever predicate wrote.
 */
internal fun <T : Any> T?.filterBundle(
    bundle: PersistableBundle? = null,
    predicate: (T, PersistableBundle) -> Boolean
): PersistableBundle? {
    if (this != null) {
        val b = bundle ?: PersistableBundle()
        if (predicate(this, b))
            return b
    }
    return null
}

internal fun PersistableBundle?.toRequestId(codec: Protocol): RequestId? {
    if (this == null) return null
    // A missing source defaults to "pos".
    val source = this[RequestIdKeys.source] ?: "pos"
    val code = this[RequestIdKeys.code]?.toCode16()
    val id = this[RequestIdKeys.id]
    // the label falls back to the identifier itself
    val label = this[RequestIdKeys.label] ?: id
    val timestamp = this[RequestIdKeys.timestamp]
    val elapsed = this[RequestIdKeys.elapsed]
    val timeout = this[RequestIdKeys.timeout]
    // An unknown compatibility name makes valueOf throw, which escapes this function.
    val compatibility = this[RequestIdKeys.compatibility]?.let { Compatibility.valueOf(it) }
    // Returns null before parsing when the identifier is absent; a present but malformed
    // identifier makes UUID.fromString throw.
    if (id == null || label == null) return null
    val uuid = UUID.fromString(id)
    val pageInfo = this[RequestIdKeys.pageInfo].toPageInfo(codec)
    return RequestId(source, code, uuid, label, timestamp, timeout, pageInfo, elapsed, compatibility)
}

/**
 * reader is called even when the message is absent, receiving null, so it decides whether absence
 * is an error; exceptions are logged and give null.
 */
internal fun <T, R> BundleSource.maybeSubBundleMust(
    subKey: Key2<PersistableBundle>,
    messageKey: Key2<T>,
    log: Log2? = null,
    reader: (T?, Protocol) -> R?
): R? {
    val message = message(subKey, messageKey)
    return try {
        reader(message, protocol)
    }
    catch (e: Exception) {
        log?.log(Log.ERROR, e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__3426f164a15896f5bf9ffce4dce23646__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s", subKey, messageKey, this, e)
        null
    }
}

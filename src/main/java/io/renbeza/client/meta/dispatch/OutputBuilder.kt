package io.renbeza.client.meta.dispatch

import io.renbeza.client.OutputType
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import java.text.DateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A value that writes its fields into an output builder. */
interface JsonValue {
    fun writeJson(out: OutputBuilder<*>)
}

/**
 * Builds an output of [outputType] field by field; [result] finishes it once.
 */
abstract class OutputBuilder<T>(val base: OutputType<T>, val outputType: OutputType<T>) {

    /** The number of fields written so far. */
    var fieldCount = 0
        private set

    private var result: T? = null

    abstract fun copy(): OutputBuilder<T>

    /** Writes one field; false when nothing was written (e.g. a null without [ifNull]). */
    abstract fun writeField(name: String?, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean

    abstract fun finish(): T

    fun type(): OutputType<T> = outputType

    @JvmOverloads
    fun write(name: String?, value: Any?, ifNull: Boolean = false, alternate: Boolean = false): Boolean =
        writeField(name, value, ifNull, alternate).also { if (it) fieldCount++ }

    fun result(): T = result ?: finish().also { result = it }

    /** A new builder of the same type holding [value]'s fields. */
    fun nested(value: JsonValue, alternate: Boolean, index: Int?): OutputBuilder<T> = copy().also { value.writeJson(it) }

    /** A text for people to read, where the value has one. */
    open fun displayName(value: Any): String? = when (value) {
        is Country -> Locale("", value.alpha2).displayCountry
        is Currency -> value.displayName
        is Date -> DateFormat.getDateTimeInstance().format(value)
        is TimeZone -> value.displayName
        is Amount -> value.forDisplay()
        else -> null
    }
}

/** The chunk of a longer list that an answer holds: elements start until end. */
data class ChunkInfo(val chunk: Int, val start: Int, val end: Int, val last: Boolean, val capped: Boolean)

data class ThreadInfo(val id: Long, val name: String?, val unexpected: Boolean, val main: Boolean)

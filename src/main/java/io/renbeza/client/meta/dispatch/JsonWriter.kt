package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientUtil
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.DccPolicy
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.RefundPolicy
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.SurchargePolicy
import io.renbeza.client.domain.Tip
import io.renbeza.client.meta.common.ClockSync
import io.renbeza.client.meta.common.Named
import io.renbeza.client.meta.model.ProcessorInfo
import io.renbeza.client.meta.model.SchemeToken
import io.renbeza.client.meta.parser.field.NamedValue
import io.renbeza.client.meta.text.JsonStrings
import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a JSON object as text: writeField and appendField render each value through toJsonValue
 * and add it to buffer, and finish closes the object. The superclass receives OutputTypes.JSON
 * together with the requested type.
 */
internal class JsonWriter(
    type: OutputType<String> = OutputTypes.JSON,
    json: StringBuilder? = null
) : OutputBuilder<String>(OutputTypes.JSON, type) {

    /**
     * Holds every field written so far, starting with the opening brace of the first field. It is
     * either the builder passed in or a new empty one, and it stays unclosed until finish appends
     * the final brace.
     */
    val buffer = json ?: StringBuilder()

    /**
     * Passes only outputType, so the new writer starts with an empty buffer and carries none of
     * the fields already written.
     */
    override fun copy(): JsonWriter {
        return JsonWriter(outputType)
    }

    override fun writeField(
        name: String?,
        value: Any?,
        ifNull: Boolean,
        alternate: Boolean
    ): Boolean {
        // The first field is prefixed with "{" while fieldCount is zero, so the object opens with
        // that field; later fields get ",". Quoting is set only for CharSequence values, and retry
        // starts as false so a concurrent change gets one more attempt.
        return appendField(name, value, if (fieldCount == 0) "{" else ",", value is CharSequence, ifNull, alternate, false)
    }

    /**
     * Renders each element with no name; the first element has no prefix and the others get ",".
     * Elements use toJsonValue's default ifNull of true, so a null element becomes null instead of
     * being dropped.
     */
    fun writeIterable(value: Iterable<*>, ifNull: Boolean, alternate: Boolean): CharSequence? {
        val json = StringBuilder().append('[')
        for ((index, v) in value.withIndex()) {
            json.append(
                toJsonValue(
                    name = null,
                    value = v,
                    alternate = alternate,
                    index = index,
                    prefix = if (index == 0) "" else ","
                )
            )
        }
        // Length 1 means only "[" was written, so the iterable was empty. An empty list then gives
        // "[]" when ifNull is set and null otherwise, which callers turn into skipping the value.
        return if (json.length > 1 || ifNull) json.append(']') else null
    }

    /**
     * Renders [value] as JSON, preceded by [prefix] and, if [name] is given, by the quoted name.
     * Returns an empty string when nothing is to be written.
     */
    fun toJsonValue(
            name: String?,
            value: Any?,
            alternate: Boolean = false,
            index: Int? = null,
            prefix: String = ",",
            quote: Boolean = value is CharSequence,
            ifNull: Boolean = true
    ): String {
        // The when yields the bare value, and the let below adds prefix and name. Branches that
        // return "" directly leave out the prefix as well, so a skipped value leaves no stray
        // comma or name.
        return when {
            // A null is written as the literal null only when ifNull is set; otherwise the whole
            // field is left out.
            value == null -> if (ifNull) "null" else return ""
            // A string that ClientUtil reports as not available is written in quotes when ifNull
            // is set and is left out otherwise, the same rule as for null.
            value is String && ClientUtil.notAvailable(value) -> if (ifNull) "\"$value\"" else return ""
            // The value is handed to nested with the current alternate flag and index, and the
            // text of its result is used.
            value is JsonValue -> nested(value, alternate, index).result().toString()
            // The builder's result is rendered again with no name or prefix, so it goes through
            // the same branches as any other value.
            value is OutputBuilder<*> -> toJsonValue(null, value.result(), alternate, index, "")
            // The value renders itself for this writer's type.
            value is Output -> value.toOutput(type(), alternate, index)
            // Only the exception's toString text is kept, and it is escaped through the
            // CharSequence branch.
            value is Throwable -> toJsonValue(null, value.toString(), alternate, index, "", true, ifNull)
            value is Country -> {
                // The language member is rendered recursively with an empty prefix so that no
                // comma comes before it.
                var o = "{\"alpha2\":\"${value.alpha2}\",\"alpha3\":\"${value.alpha3}\",\"numeric\":${value.numeric},\"language\":${toJsonValue(null, value.language, prefix = "")}"
                // The display member is added only when displayName returns a non-null text.
                displayName(value)?.also { o += ",\"display\":" + JsonStrings.quote(it) }
                o + "}"
            }
            value is Currency -> {
                var o = "{\"code\":\"${value.currencyCode}\""
                o += ",\"numeric\":${value.numericCode}"
                displayName(value)?.also { o += ",\"display\":" + JsonStrings.quote(it) }
                o + "}"
            }
            value is Date -> {
                // Gives three views of the same instant: epoch milliseconds as a number, a UTC
                // string from ClockSync, and the escaped Date.toString text.
                var o = "{\"time\":${value.time},\"timeUtc\":\"${ClockSync.formatUtc(value)}\",\"timeLocal\":${JsonStrings.quote(value.toString())}"
                displayName(value)?.also { o += ",\"display\":" + JsonStrings.quote(it) }
                o + "}"
            }
            value is TimeZone -> {
                var o = "{\"id\":\"${value.id}\""
                o += ",\"observesDaylightTime\":${value.observesDaylightTime()}"
                displayName(value)?.also { o += ",\"display\":" + JsonStrings.quote(it) }
                o + "}"
            }
            value is Amount -> {
                // The amount is given in minor units, and the currency goes through the Currency
                // branch as a nested object.
                var o = "{\"value\":${value.minor},\"currency\":${toJsonValue(null, value.currency, prefix = "")}"
                displayName(value)?.also { o += ",\"display\":\"${it}\"" }
                o + "}"
            }
            value is Tip -> {
                var o = "{\"amount\":${toJsonValue(null, value.amount, prefix = "")}"
                // The employee reference is escaped and is written only when it is non-null.
                value.employeeReference?.also { o += ",\"employeeReference\":${JsonStrings.quote(it)}" }
                o + "}"
            }
            value is ProcessorInfo -> {
                // the id, when available, is written as a leading member ending with a comma
                var str = "{${ClientUtil.ifAvailable(value.id) { "\"id\":\"$it\"," } ?: ""}\"processor\":\"${value.processor}\""
                // The name is written only when it is available and differs from the processor's
                // name, so the same text does not appear twice.
                if (ClientUtil.available(value.name) && value.name != value.processor.name) str += ",\"name\":\"${value.name}\""
                if (ClientUtil.available(value.acquirerTerminalId)) str += ",\"acquirerTerminalId\":\"${value.acquirerTerminalId}\""
                if (ClientUtil.available(value.acquirerStoreId)) str += ",\"acquirerStoreId\":\"${value.acquirerStoreId}\""
                str + "}"
            }
            value is DccPolicy -> {
                // A null supported value is added to the string as the text null, giving
                // "supported":null. The processor member appears only in alternate mode, and the
                // same pattern is used in the policy branches below.
                var o = "{\"derived\":${value.derived},\"supported\":" + value.supported?.let { "\"${it}\"" }
                if (alternate && value.processor != null) o += ",\"processor\":\"${value.processor}\""
                o + "}"
            }
            value is SurchargePolicy -> {
                var o = "{\"derived\":${value.derived},\"supported\":" + value.supported?.let { "\"${it}\"" }
                // Card holder confirmation is rendered recursively and written only when it is
                // present.
                value.cardHolderConfirmation?.also { o += ",\"cardHolderConfirmation\":" + toJsonValue(null, it, prefix = "") }
                if (alternate && value.processor != null) o += ",\"processor\":\"${value.processor}\""
                o + "}"
            }
            value is LoyaltyPolicy -> {
                var o = "{\"derived\":${value.derived},\"supported\":" + value.supported?.let { "\"${it}\"" }
                if (alternate && value.processor != null) o += ",\"processor\":\"${value.processor}\""
                o + "}"
            }
            value is RefundPolicy -> {
                var o = "{\"derived\":${value.derived},\"linked\":" + value.linked?.let { "\"${it}\"" }
                if (alternate && value.processor != null) o += ",\"processor\":\"${value.processor}\""
                o + "}"
            }
            value is CancellationPolicy -> {
                // A null latest value is written as the text null, not in quotes.
                var o = "{\"derived\":${value.derived},\"latest\":" + value.latest?.let { "\"${it}\"" }
                value.deadline?.also { o += ",\"deadline\":" + toJsonValue(null, it, prefix = "") }
                // The interval is written as a whole number through toLong.
                value.interval?.also { o += ",\"interval\":${value.interval!!.toLong()}" }
                if (alternate && value.processor != null) o += ",\"processor\":\"${value.processor}\""
                o + "}"
            }
            value is CancellationPolicy.Deadline -> "{\"hour\":${value.hour},\"minute\":${value.minute}}"
            value is BatchType -> "\"${value}\""
            // All five chunk members are always written, as numbers or booleans exactly as their
            // toString gives them.
            value is ChunkInfo -> "{\"chunk\":${value.chunk},\"start\":${value.start},\"end\":${value.end},\"last\":${value.last},\"capped\":${value.capped}}"
            value is ThreadInfo -> {
                var o = "{\"id\":${value.id},\"name\":${toJsonValue(null, value.name, prefix = "")}"
                // These flags are written only when they are true, so a missing member means
                // false.
                if (value.unexpected) o += ",\"unexpected\":true"
                if (value.main) o += ",\"main\":true"
                o + "}"
            }
            value is Scheme -> {
                var o = "{\"id\":${value.id}"
                // The name appears only when ClientUtil reports it as available; the id is always
                // written as a number.
                if (!ClientUtil.notAvailable(value.name)) o += ",\"name\":\"${value.name}\""
                o + "}"
            }
            value is ClockSync -> {
                // Each timestamp is wrapped in a Date so it gets the Date object layout, while
                // skew stays a plain number.
                val server = toJsonValue(null, Date(value.serverTime()), prefix = "")
                val device = toJsonValue(null, Date(value.deviceTime()), prefix = "")
                val estimated = toJsonValue(null, Date(value.estimatedTime()), prefix = "")
                val timeZone = toJsonValue(null, value.timeZone(), prefix = "")
                val skew = value.skew()
                "{\"server\":$server,\"device\":$device,\"estimated\":$estimated,\"timeZone\":$timeZone,\"skew\":$skew}"
            }
            value is RenbezaTargetApp -> {
                var o = "{\"packageName\":\"${value.packageName}\",\"target\":\"${value.target}\",\"app\":\"${value.app}\""
                // Name and variant are written together, and only when the variant is available.
                if (!ClientUtil.notAvailable(value.variant)) o += ",\"name\":\"${value.name}\",\"variant\":\"${value.variant}\""
                o + "}"
            }
            value is Locale -> "{\"country\":\"${value.country}\",\"language\":\"${value.language}\"}"
            value is NamedValue -> {
                val name = value.name()
                val v = value.value()
                when {
                    // Null parts are left out. For example, a name of "a" with a null value gives
                    // {"name":"a"}, and when both are null the result is null.
                    name == null && v == null -> "null"
                    name == null -> "{\"value\":\"$v\"}"
                    v == null -> "{\"name\":\"$name\"}"
                    else -> "{\"name\":\"$name\",\"value\":\"$v\"}"
                }
            }
            value is PaymentServiceProvider -> {
                var o = "{\"id\":\"${value.id}\""
                if (!ClientUtil.notAvailable(value.name)) o += ",\"name\":\"${value.name}\""
                o + "}"
            }
            value is CardToken -> {
                val o = "{\"token\":\"${value.token}\",\"provider\":" + toJsonValue(null, value.provider, prefix = "") + "}"
                o
            }
            value is SchemeToken -> {
                val o = "{\"token\":\"${value.token}\",\"scheme\":" + toJsonValue(null, value.scheme, prefix = "") + "}"
                o
            }
            value is Pair<*, *> -> {
                // Each part of the pair is rendered recursively. For example, Pair("a", null)
                // gives {"name":"a"}.
                val first = value.first?.let { "\"name\":" + toJsonValue(null, it, prefix = "") }
                val second = value.second?.let { "\"value\":" + toJsonValue(null, it, prefix = "") }
                when {
                    first == null && second == null -> "null"
                    first == null -> "{$second}"
                    second == null -> "{$first}"
                    else -> "{$first,$second}"
                }
            }
            value is ComponentName -> "{\"packageName\":\"${value.packageName}\",\"className\":\"${value.className}\"}"
            // Named is tested before Enum, so a value that is both is written through the Named
            // branch.
            value is Named -> "\"${value.name}\""
            value is Enum<*> -> "\"${value.name}\""
            value is Class<*> -> "\"${value.name}\""
            // An empty collection with ifNull unset returns "" with no prefix, so no field is
            // written.
            value is Collection<*> -> writeIterable(value, ifNull, alternate)?.toString() ?: return ""
            value is Array<*> -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            // Primitive arrays are not Array<*>, so each kind needs its own branch to be turned
            // into a list.
            value is IntArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is LongArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is ByteArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is ShortArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is DoubleArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is CharArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is BooleanArray -> writeIterable(value.asList(), ifNull, alternate)?.toString() ?: return ""
            value is Map<*, *> -> {
                val json = StringBuilder()
                var i = 0
                for (v in value) {
                    // Keys are turned into text with toString. The first entry's prefix "{" opens
                    // the object, and later entries add ",".
                    json.append(toJsonValue(v.key.toString(), v.value, alternate, i, if (i == 0) "{" else ","))
                    i++
                }
                when {
                    // An empty map gives {} when ifNull is set and is skipped otherwise. Entries
                    // use the default ifNull, so every entry writes something.
                    json.isEmpty() && ifNull -> json.append("{}").toString()
                    json.isNotEmpty() -> json.append('}').toString()
                    else -> return ""
                }
            }
            value is PersistableBundle -> {
                val json = StringBuilder()
                var i = 0
                for (key in value.keySet()) {
                    // Each key's value is read from the bundle and rendered the same way as a map
                    // entry.
                    json.append(toJsonValue(key, value[key], alternate, i, if (i == 0) "{" else ","))
                    i++
                }
                when {
                    json.isEmpty() && ifNull -> json.append("{}").toString()
                    json.isNotEmpty() -> json.append('}').toString()
                    else -> return ""
                }
            }
            // Any other CharSequence is escaped and quoted by JsonStrings.quote.
            value is CharSequence -> JsonStrings.quote(value).toString()
            // This branch is reached only when a caller sets quote for a value that is not a
            // CharSequence. Otherwise toString is used, which covers numbers and booleans.
            quote -> "\"${value}\""
            else -> value.toString()
        }.let {
            val json = StringBuilder()
            // For example, name "id", prefix "," and value 5 give ,"id":5. Without a name only the
            // prefix is added, as for array elements.
            if (name != null) json.append(prefix).append("\"").append(name).append("\":") else {
                json.append(prefix)
            }
            json.append(it).toString()
        }
    }

    /**
     * Returns true when the buffer grew, meaning the field was actually written and not skipped.
     */
    fun appendField(
        name: String?,
        value: Any?,
        prefix: String,
        quoteValue: Boolean,
        ifNull: Boolean,
        alternate: Boolean,
        retry: Boolean
    ): Boolean {
        // The length before writing is stored so the return value can tell whether anything was
        // added.
        val size = buffer.length
        try {
            // toJsonValue builds the whole text before append is called, so a failure during
            // rendering leaves the buffer unchanged and a retry cannot duplicate any output.
            buffer.append(
                toJsonValue(
                    name = name,
                    value = value,
                    alternate = alternate,
                    prefix = prefix,
                    quote = quoteValue,
                    ifNull = ifNull
                )
            )
        } catch (e: ConcurrentModificationException) {
            // a value changed while being rendered: try once more, then give up
            if (retry) throw e
            else {
                // The retry runs with retry set to true, so a second
                // ConcurrentModificationException goes up to the caller.
                appendField(name, value, prefix, quoteValue, ifNull, alternate, true)
            }
        }
        return size != buffer.length
    }

    override fun finish(): String {
        // If no field was written, the buffer is empty and the result is {}. After one field, for
        // example id 5, the result is {"id":5}.
        if (buffer.isEmpty()) buffer.append('{')
        return buffer.append('}').toString()
    }

    override fun toString(): String {
        // Shows the type and the buffer as it is now, which is unclosed until finish runs.
        val type = type()
        return "$type=$buffer"
    }

}

package io.renbeza.client

import io.renbeza.client.meta.dispatch.JsonWriter

object ClientUtil {

    /** The marker of a value the Renbeza app does not have. */
    const val NOT_AVAILABLE = "N/A"

    @JvmStatic
    fun notAvailable(value: String?): Boolean = value == null || value == NOT_AVAILABLE

    @JvmStatic
    fun available(value: String?): Boolean = !notAvailable(value)

    /** Whether the caller waits for the request. */
    @JvmStatic
    fun blocking(process: Action.Caller.Process?): Boolean =
        process == Action.Caller.Process.Wait || process == Action.Caller.Process.ActivityOrWait

    /** Whether the request is processed as soon as it is made. */
    @JvmStatic
    fun process(process: Action.Caller.Process?): Boolean = process != null && process != Action.Caller.Process.None

    @JvmStatic
    fun <R> ifAvailable(value: String?, block: (String) -> R): R? = if (value != null && available(value)) block(value) else null
}

/** The kind of output an [Output] can render itself as. */
class OutputType<T>(val name: String) {
    override fun toString(): String = name
}

object OutputTypes {
    @JvmField
    val JSON = OutputType<String>("json")
}

/** A value that renders itself for an output type. */
interface Output {
    fun toOutput(type: OutputType<*>, alternate: Boolean, index: Int?): String
}

object OutputUtil {

    /** The value as JSON, null when it can't be written. */
    @JvmStatic
    fun toJson(value: Any?): String? = try {
        JsonWriter().toJsonValue(null, value, prefix = "")
    } catch (e: Exception) {
        null
    }
}

fun Any?.toJson(): String? = OutputUtil.toJson(this)

package io.renbeza.client.meta.logging

import android.util.Log

/** A formatted log message, ready to be written. */
class LogEntry(val message: String, val error: Throwable? = null) {
    override fun toString(): String = message
}

/**
 * The log of the codec: level checks, formatting and printing under its [tag].
 */
interface Log2 {
    val tag: String
    fun isLoggable(level: Int): Boolean
    fun format(format: String, vararg args: Any?): Any?
    fun log(level: Int, error: Throwable?, format: String, vararg args: Any?)
    fun print(tag: String, level: Int, entry: LogEntry)
    fun printf(tag: String, level: Int, message: Any)
}

/**
 * The client's log, written to the Android log at [level] (an android.util.Log priority) and
 * above. Called with a format and arguments, optionally preceded by a throwable, it logs at INFO.
 */
open class Logger(override val tag: String, private var level: Int = Log.INFO) : Log2 {

    fun tag(): String = tag

    fun level(): Int = level

    fun setLevel(level: Int) {
        this.level = level
    }

    override fun isLoggable(level: Int): Boolean = level >= this.level

    fun isEnabled(level: Int): Boolean = isLoggable(level)

    /**
     * The message of [format] with [args]; a single array argument stands for the arguments, and
     * %#s (the dispatchers' alternate form) is written as %s.
     */
    override fun format(format: String, vararg args: Any?): LogEntry {
        val values = (args.singleOrNull() as? Array<*>) ?: args
        return LogEntry(if (values.isEmpty()) format else String.format(format.replace("%#s", "%s"), *values))
    }

    /** The message of [format] with [args], logged with [error]. */
    fun formatWithCause(error: Throwable?, format: String, vararg args: Any?): LogEntry = LogEntry(format(format, *args).message, error)

    fun message(format: String, vararg args: Any?): LogEntry = format(format, *args)
    fun entry(format: String, vararg args: Any?): LogEntry = format(format, *args)
    fun entry(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)
    fun record(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)
    fun errorEntry(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)
    fun failureEntry(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)
    fun failureMessage(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)
    fun formatFailure(error: Throwable?, format: String, vararg args: Any?): LogEntry = formatWithCause(error, format, *args)

    /** This log under [tag], at the level this one has. */
    fun tagged(tag: String): TaggedLogger = TaggedLogger(tag, this)

    /** Prints formatted messages at a level under this log's tag. */
    val printer: Printer get() = Printer { level, format, args -> log(level, null, format, *args) }

    fun interface Printer {
        fun print(level: Int, format: String, args: Array<out Any?>)
    }

    override fun log(level: Int, error: Throwable?, format: String, vararg args: Any?) {
        if (!isLoggable(level)) return
        val message = try {
            format(format, *args).toString()
        } catch (e: Exception) {
            format
        }
        Log.println(level, tag, if (error != null) message + "\n" + Log.getStackTraceString(error) else message)
    }

    fun report(level: Int, error: Throwable?, format: String, vararg args: Any?) = log(level, error, format, *args)

    fun emit(level: Int, error: Throwable?, format: String, vararg args: Any?) = log(level, error, format, *args)

    /** Writes [entry] at [level] under [tag], with the stack of its error. */
    fun log(tag: String, level: Int, entry: LogEntry) {
        Log.println(level, tag, entry.error?.let { entry.message + "\n" + Log.getStackTraceString(it) } ?: entry.message)
    }

    /** Writes [message], formatted with [args] where there are any, at [level] under [tag]. */
    fun print(tag: String, level: Int, message: Any, args: Array<out Any?> = emptyArray()) {
        if (message is LogEntry) return log(tag, level, message)
        Log.println(level, tag, if (args.isEmpty()) message.toString() else String.format(message.toString(), *args))
    }

    fun writeFormatted(tag: String, level: Int, message: Any) = print(tag, level, message)
    fun emitFormatted(tag: String, level: Int, message: Any, args: Array<out Any?>) = print(tag, level, message, args)
    fun logFormat(tag: String, level: Int, message: Any) = print(tag, level, message)
    fun logFormatted(tag: String, level: Int, message: Any, args: Array<out Any?>) = print(tag, level, message, args)

    fun logFailure(level: Int, error: Throwable?, format: String, vararg args: Any?) = log(level, error, format, *args)

    override fun print(tag: String, level: Int, entry: LogEntry) = log(tag, level, entry)

    override fun printf(tag: String, level: Int, message: Any) {
        Log.println(level, tag, message.toString())
    }

    fun write(tag: String, level: Int, message: Any) = print(tag, level, message)

    fun emit(tag: String, level: Int, message: Any) = print(tag, level, message)

    operator fun invoke(format: String, vararg args: Any?) = log(Log.INFO, null, format, *args)

    operator fun invoke(error: Throwable?, format: String, vararg args: Any?) =
        log(if (error == null) Log.INFO else Log.WARN, error, format, *args)
}

/** A log under a tag of its own that logs at the level of its [parent]. */
class TaggedLogger(tag: String, private val parent: Logger) : Logger(tag, parent.level()) {
    override fun isLoggable(level: Int): Boolean = parent.isLoggable(level)
}

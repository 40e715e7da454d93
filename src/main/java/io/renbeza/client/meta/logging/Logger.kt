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

    override fun format(format: String, vararg args: Any?): Any? = LogEntry(if (args.isEmpty()) format else String.format(format, *args))

    override fun log(level: Int, error: Throwable?, format: String, vararg args: Any?) {
        if (!isLoggable(level)) return
        val message = try {
            format(format, *args).toString()
        } catch (e: Exception) {
            format
        }
        Log.println(level, tag, if (error != null) message + "\n" + Log.getStackTraceString(error) else message)
    }

    fun logFailure(level: Int, error: Throwable?, format: String, vararg args: Any?) = log(level, error, format, *args)

    override fun print(tag: String, level: Int, entry: LogEntry) {
        Log.println(level, tag, entry.message)
    }

    override fun printf(tag: String, level: Int, message: Any) {
        Log.println(level, tag, message.toString())
    }

    fun write(tag: String, level: Int, message: Any) = printf(tag, level, message)

    fun emit(tag: String, level: Int, message: Any) = printf(tag, level, message)

    operator fun invoke(format: String, vararg args: Any?) = log(Log.INFO, null, format, *args)

    operator fun invoke(error: Throwable?, format: String, vararg args: Any?) =
        log(if (error == null) Log.INFO else Log.WARN, error, format, *args)
}

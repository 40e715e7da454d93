package io.renbeza.client.meta.runtime

import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.guarded

/** Something with a log of its own. */
interface Loggable {
    fun getLog(): Logger?
}

object Disposal {
    @JvmStatic
    fun isDisposed(value: Any?, default: Boolean): Boolean = io.renbeza.client.meta.util.isDisposed(value, default)
}

/** Runs [block] in the scheduler's order, for [owner] or under [name], and returns what it gives. */
fun <T> Scheduler.execute(owner: Any? = null, name: String? = null, block: () -> T): T = guarded(null, block)

/** Values that are alike when equal: primitives, strings and enum constants. */
fun isSimpleValue(value: Any): Boolean = io.renbeza.client.meta.util.isPrimitive(value) || value is String || value is Enum<*>

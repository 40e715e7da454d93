package io.renbeza.client.meta

/** How long callback [id] took in all over a request, and whether that is worth a warning. */
class CallbackStat(val id: Int, val name: String, val count: Int, val duration: Long, val warn: Boolean) : Comparable<CallbackStat> {

    override fun compareTo(other: CallbackStat): Int = compareValuesBy(this, other, { it.id }, { it.duration })

    override fun toString(): String = "$count run(s), ${duration}ms" + if (warn) " (slow)" else ""
}

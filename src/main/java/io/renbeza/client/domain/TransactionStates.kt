package io.renbeza.client.domain

import io.renbeza.client.meta.common.Named

/**
 * A state of a transaction. A name the client does not know (from a newer Renbeza app) is kept
 * with [unknown] set.
 */
data class TransactionState(override val name: String, val final: Boolean, val unknown: Boolean = false) : Named {
    override fun toString(): String = name
}

data class TransactionType(override val name: String, val unknown: Boolean = false) : Named {
    override fun toString(): String = name
}

/** Cardholder verification method. */
data class Cvm(override val name: String, val unknown: Boolean = false) : Named {
    override fun toString(): String = name
}

object TransactionStates {
    @JvmField val PROCESSING = TransactionState("PROCESSING", false)
    @JvmField val COMPLETED = TransactionState("COMPLETED", true)
    @JvmField val DECLINED = TransactionState("DECLINED", true)
    @JvmField val CANCELLED = TransactionState("CANCELLED", true)
    @JvmField val FAILED = TransactionState("FAILED", true)

    private val known = listOf(PROCESSING, COMPLETED, DECLINED, CANCELLED, FAILED)

    @JvmStatic
    fun of(name: String): TransactionState = known.firstOrNull { it.name == name } ?: TransactionState(name, true, true)
}

object TransactionTypes {
    @JvmField val PURCHASE = TransactionType("PURCHASE")
    @JvmField val REFUND = TransactionType("REFUND")

    @JvmStatic
    fun of(name: String): TransactionType = listOf(PURCHASE, REFUND).firstOrNull { it.name == name } ?: TransactionType(name, true)
}

object Cvms {
    @JvmField val NONE = Cvm("NONE")
    @JvmField val PIN = Cvm("PIN")
    @JvmField val CDCVM = Cvm("CDCVM")

    @JvmStatic
    fun of(name: String): Cvm = listOf(NONE, PIN, CDCVM).firstOrNull { it.name == name } ?: Cvm(name, true)
}

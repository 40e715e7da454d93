package io.renbeza.client.domain

import java.util.Currency

object Currencies {

    /** The currency of an ISO 4217 code, or null for an unknown code. */
    @JvmStatic
    fun get(code: String): Currency? = try {
        Currency.getInstance(code.trim().uppercase())
    } catch (e: IllegalArgumentException) {
        null
    }

    /** The currency of an ISO 4217 code, throwing for an unknown code. */
    @JvmStatic
    fun of(code: String): Currency = get(code) ?: throw IllegalArgumentException("unknown currency: $code")
}

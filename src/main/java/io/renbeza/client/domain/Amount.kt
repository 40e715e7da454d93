package io.renbeza.client.domain

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * An amount in the minor units of its currency, e.g. 1234 USD is 12.34 USD.
 */
data class Amount(val minor: Long, val currency: Currency) {

    /** The value in minor units. */
    val value: Long get() = minor

    operator fun plus(other: Amount): Amount = Amount(minor + same(other).minor, currency)

    operator fun minus(other: Amount): Amount = Amount(minor - same(other).minor, currency)

    fun negated(): Amount = Amount(-minor, currency)

    /**
     * The amount formatted for display in the given locale, e.g. "$12.34" for en-US.
     */
    fun forDisplay(locale: Locale = Locale.getDefault()): String {
        val format = NumberFormat.getCurrencyInstance(locale)
        format.currency = currency
        val digits = currency.defaultFractionDigits.coerceAtLeast(0)
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits
        return format.format(minor.toBigDecimal().movePointLeft(digits))
    }

    private fun same(other: Amount): Amount {
        require(other.currency == currency) { "currency mismatch: $this != $other" }
        return other
    }

    override fun toString(): String = "$minor ${currency.currencyCode}"
}

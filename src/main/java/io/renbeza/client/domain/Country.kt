package io.renbeza.client.domain

import java.util.Currency
import java.util.Locale

/**
 * A country by its ISO 3166 codes, with the language of its default locale.
 */
class Country(val alpha2: String, val alpha3: String, val numeric: Int, val language: String) {

    fun locale(): Locale = Locale(language, alpha2)

    fun currency(): Currency = Currency.getInstance(locale())

    override fun equals(other: Any?): Boolean = other is Country && other.alpha2 == alpha2

    override fun hashCode(): Int = alpha2.hashCode()

    override fun toString(): String = alpha2

    companion object {
        @JvmField
        val Denmark = Country("DK", "DNK", 208, "da")

        @JvmField
        val UnitedStatesOfAmerica = Country("US", "USA", 840, "en")
    }
}

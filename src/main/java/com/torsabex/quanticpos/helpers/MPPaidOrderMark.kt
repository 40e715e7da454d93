/*
 * Pairs each paid-order mark with a string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaidOrderMark(val rawValue: String) {
    PAID("paid"),
    VOIDED("voided"),
    NOSALE("noSale"),
    COMP("comp"),
    NONE("none"),
    RETURN("return"),
    REFUND("refund"),
    DISCOUNT("discounted"),
    REWARD("reward"),
    INVOICE("invoice");

    /**
     * Named rawValueOf on the JVM so it doesn't clash with the property's generated getRawValue
     * getter.
     */
    @JvmName("rawValueOf")
    fun getRawValue(): String = rawValue
}

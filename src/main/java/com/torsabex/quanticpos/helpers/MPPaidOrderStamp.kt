/*
 * Holds the same constants and raw strings as MPPaidOrderMark, plus a lenient parser.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaidOrderStamp(val rawValue: String) {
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

    companion object {
        /**
         * Null or blank gives NONE; otherwise matches rawValue or constant name ignoring case, so
         * "Discounted" and "DISCOUNT" both give DISCOUNT, and unknown text gives NONE.
         */
        fun fromRawValue(value: String?): MPPaidOrderStamp {
            if (value.isNullOrBlank()) return NONE
            return entries.firstOrNull {
                it.rawValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true)
            } ?: NONE
        }
    }
}

package com.torsabex.quanticpos.helpers

/**
 * Payment gateway types
 */
enum class MPPaymentGateway(val rawValue: String) {
    NONE("none"),
    HEARTLAND("heartland"),
    CARDCONNECT("cardConnect"),
    METISGIFT("metisGift"),
    CONNECT_PAY("connectPay"),
    CASH("cash"),
    /**
     * The raw value is "walkpay", while MPOrderPayType.WALK_PAY uses "walkPay".
     */
    WALKPAY("walkpay"),
    USERDEFINED("userDefined"),
    FENTERIO("fenterio"),
    DISHOUT("dishout"),
    DISCOUNT("discount"),
    COMP("comp"),
    VOID("void"),
    NMI("nmi"),
    PAYROC("payroc"),
    INVOICE("invoice"),
    REWARD("reward"),
    WORLDPAY("worldpay"),
    IBX("ibx"),
    PAX("pax"),
    MAGENSA("magensa"),
    DIRECT_PAX("directPax"),
    AMP("amp"),
    /**
     * This raw value contains a dot: "auth.net".
     */
    AUTHNET("auth.net"),
    TSYS("tsys"),
    POSITIVEWEBLINK("positiveWebLink"),
    QUEST("quest"),
    DEPOSIT("deposit"),
    PAIDYET("paidYet"),
    DEJAVOO("dejavoo"),
    VALOR("valor"),
    SOFT_PAY("renbeZa");

    companion object {
        /**
         * Converts a raw string value to MPPaymentGateway enum value
         * @param value The string value to convert
         * @return The corresponding MPPaymentGateway enum value, or NONE if not found
         */
        fun fromRawValue(value: String?): MPPaymentGateway {
            // Whitespace-only input also counts as blank and gives NONE.
            if (value.isNullOrBlank()) {
                return NONE
            }
            return entries.find {
                // Matches the raw value or the entry name, ignoring case, so "directPax" and
                // "DIRECT_PAX" both give DIRECT_PAX. An unknown value also gives NONE, so it
                // cannot be told apart from "none".
                it.rawValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true)
            } ?: NONE
        }
    }
}
